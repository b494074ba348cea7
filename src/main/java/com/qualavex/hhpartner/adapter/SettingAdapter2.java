/*
 * Shows a list of StateItem entries as settings rows: ArrayAdapter inflates item_setting, and
 * getView then fills the row's arrow, icon and label from the item at that position.
 */
package com.qualavex.hhpartner.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualavex.hhpartner.R;
import com.qualavex.hhpartner.h.StateItem;

import java.util.ArrayList;

public class SettingAdapter2 extends ArrayAdapter<StateItem> {
	/**
	 * Kept by reference from the constructor; the base adapter holds no list of its own, so
	 * getCount and getItem read this one.
	 */
	private ArrayList<StateItem> items;
	
	public SettingAdapter2(Context context, ArrayList<StateItem> items) {
		super(context, R.layout.item_setting,  R.id.textViewSettingName);
		this.items = items;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
        final StateItem item = getItem(position);
        
        ImageView arrow = (ImageView) view.findViewById(R.id.setting_arrow);
        ImageView icon = (ImageView) view.findViewById(R.id.setting_image);
        TextView label = (TextView) view.findViewById(R.id.textViewSettingName);        

        // The arrow shows the item's pressed drawable and the icon its normal one.
        arrow.setImageDrawable(item.getPressed());
        icon.setImageDrawable(item.getNormal());
        label.setText(item.getLabel());

		return view;
	}
	
	@Override
	public StateItem getItem(int position) {
		return items.get(position);
	}

}
