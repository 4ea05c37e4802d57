/*
 * Adds nothing to Button: both constructors pass straight through, so it acts and styles as a
 * plain Button.
 */
package org.minotra.edu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 订单详情的确认收货按钮
 */
public class XButton extends Button {
	public XButton(Context context) {
		super(context);
	}

	public XButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
