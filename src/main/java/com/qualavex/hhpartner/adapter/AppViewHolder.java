/*
 * Looks up the icon, label, package-name and checkbox views of one app row once, so an adapter can
 * keep them instead of searching the row again.
 */
package com.qualavex.hhpartner.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualavex.hhpartner.R;

class AppViewHolder {
	ImageView icon;
	TextView label;
	TextView packageName;
	CheckBox checkBox = null;
    public AppViewHolder(View base) {
    	icon = (ImageView) base.findViewById(R.id.imgApp);
    	label = (TextView) base.findViewById(R.id.tvAppLabel);
    	packageName = (TextView) base.findViewById(R.id.tvPkgName);
    	checkBox = (CheckBox) base.findViewById(R.id.item_cb);
	}
}
