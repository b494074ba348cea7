/*
 * Mutable row model that pairs a title and a subtitle with an optional icon Drawable and a
 * selection flag. The strings and the icon start null and the flag starts false.
 */
package com.qualavex.hhpartner.h;

import android.graphics.drawable.Drawable;

public class ItemInfo {

	private String title;
	private String subtitle; 
	private boolean selected;
	private Drawable icon;

	public ItemInfo() {

	}

	public void setTitle(String text) {
		title = text;
	}

	public String getTitle() {
		return title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public boolean isSelected() {
		return selected;
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}
	
	public void setIcon(Drawable photo) {
		this.icon = photo;
	}

	/**
	 * Plain flag: nothing here clears other items, so any single-choice behaviour is up to the
	 * caller.
	 */
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
