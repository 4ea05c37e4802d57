/*
 * One row of BitmapTools.createCustomDialog, holding a string resource id and a layout id. onClick
 * does nothing here; an anonymous subclass overrides it to give the row an action, which runs
 * after the dialog closes.
 */
package org.minotra.edu.util;

/**
 * 自定义选择对话框的一项：文字、布局和点击动作
 */
public class DialogItem {
	private int textId;
	private int viewId;

	public DialogItem(int textId, int viewId) {
		this.textId = textId;
		this.viewId = viewId;
	}

	public int getTextId() {
		return textId;
	}

	public int getViewId() {
		return viewId;
	}

	public void onClick() {
	}
}
