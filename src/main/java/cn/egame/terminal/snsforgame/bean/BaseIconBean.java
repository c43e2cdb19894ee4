/*
 * Holds an optional bitmap for a list item and makes each subclass say which URL identifies its
 * icon.
 */
package cn.egame.terminal.snsforgame.bean;

import android.graphics.drawable.BitmapDrawable;

public abstract class BaseIconBean {
	private BitmapDrawable drawable;

	public BitmapDrawable getDrawable() {
		return drawable;
	}

	public void setDrawable(BitmapDrawable drawable) {
		this.drawable = drawable;
	}

	public abstract String getIcon_url();
}
