package com.alvarex.utils;

/**
 * One entry of the side menu: the id its row takes (and that its click is dispatched on), its icon
 * and its text.
 */
public class HomeMenuData {

	private int viewId;
	private int icon;
	private String text;

	public HomeMenuData(int viewId, int icon, String text) {
		this.viewId = viewId;
		this.icon = icon;
		this.text = text;
	}

	public int getViewId() {
		return viewId;
	}

	public int getIcon() {
		return icon;
	}

	public String getText() {
		return text;
	}
}
