/*
 * Shows a list of setting rows, each with an icon, label, subtitle and check box taken from one
 * ItemInfo. The list passed to the constructor is kept by reference. getCount, getItem and getView
 * read that list directly instead of the base ArrayAdapter's storage. Rows reuse their views
 * through an AppViewHolder stored in each view's tag.
 */
package com.qualavex.hhpartner.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.qualavex.hhpartner.R;
import com.qualavex.hhpartner.h.ItemInfo;

import java.util.ArrayList;

public class SettingAdapter extends ArrayAdapter<ItemInfo> {
    private ArrayList<ItemInfo> items = new ArrayList<ItemInfo>();
    LayoutInflater inflater = null;

    public SettingAdapter(Context ctx, ArrayList<ItemInfo> items){
        // The base class receives no items, so what this adapter shows depends only on the items
        // field.
        super(ctx, R.layout.item_fragment_setting, R.id.tvLabel);
        inflater = (LayoutInflater)ctx.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);

        this.items = items;

    }

    @Override
    public int getCount() {
    	Log.d("-----s", "getCount: "+items.size());
        return items.size();
    }

    @Override
    public ItemInfo getItem(int pos) {
        return items.get(pos);
    }

    @Override
    public long getItemId(int arg0) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int pos, View view, ViewGroup arg2) {
    	Log.d("---sd--------", "getView: "+pos);

        AppViewHolder viewHolder = null;

        // A recycled view without a holder tag is inflated afresh, as if none had been given.
        if(view == null || view.getTag() == null){
            view = inflater.inflate(R.layout.item_fragment_setting, null);
            viewHolder = new AppViewHolder(view);
            view.setTag(viewHolder);

        }
        else {
            viewHolder = (AppViewHolder) view.getTag();
        }


        ItemInfo item = getItem(pos);
        viewHolder.icon.setImageDrawable(item.getIcon());
        viewHolder.label.setText(item.getTitle());
        viewHolder.packageName.setText(item.getSubtitle());
        // Every field is set on each call, since a reused view still shows the values of the row
        // it last displayed.
        viewHolder.checkBox.setChecked(item.isSelected());

        return view;
    }


}
