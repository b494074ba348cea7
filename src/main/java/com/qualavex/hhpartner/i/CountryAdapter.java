/*
 * ArrayAdapter over CountryEntry items that draws two layouts: a full dropdown row with flag, name
 * and dial code, and a compact closed view with only the flag and dial code. The dropdown path
 * keeps its child views in a ViewHolder stored as the row's tag. The closed view looks its
 * children up on every call.
 */
package com.qualavex.hhpartner.i;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualavex.hhpartner.R;

public class CountryAdapter extends ArrayAdapter<CountryEntry>
{
	private LayoutInflater inflater;

	public CountryAdapter(Context context)
	{
		// Passes resource id 0 because both view methods inflate their own layouts. Items must be
		// added later through ArrayAdapter methods.
		super(context, 0);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;

		// Recycled rows already carry a ViewHolder tag, so findViewById runs only for newly
		// inflated rows.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_country_drop, parent, false);

			holder = new ViewHolder();
			holder.flag = (ImageView) convertView.findViewById(R.id.image);
			holder.countryName = (TextView) convertView.findViewById(R.id.country_name);
			holder.countryCode = (TextView) convertView.findViewById(R.id.country_code);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}

		CountryEntry entry = getItem(position);

		// A null item leaves a recycled row showing its previous country.
		if (entry != null) {
			holder.countryName.setText(entry.getName());
			holder.countryCode.setText(entry.getDialCodeText());
			holder.flag.setImageResource(entry.getFlagResId());
		}
		return convertView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CountryEntry entry = getItem(position);
		// Inflated without a parent, so layout params on item_country's root are not applied.
		if (convertView == null)
			convertView = inflater.inflate(R.layout.item_country, null);

		ImageView flag = (ImageView) convertView.findViewById(R.id.image);
		TextView countrycode = (TextView) convertView.findViewById(R.id.textViewCountryCode);
		flag.setImageResource(entry.getFlagResId());
		countrycode.setText(entry.getDialCodeText());
		return convertView;
	}


	private static class ViewHolder
	{
		public ImageView flag;
		public TextView countryName;
		public TextView countryCode;
	}
}
