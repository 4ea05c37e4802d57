/*
 * Lets RadioButtons sit anywhere in a RelativeLayout while keeping at most one of its direct
 * RadioButton children checked. Each RadioButton added through addView gets the shared
 * childListener. When one of them becomes checked, the listener unchecks the other direct
 * RadioButton children, records the id and reports it to the group's OnCheckedChangeListener.
 */
package org.minotra.edu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

/**
 * 相对布局的单选组：子 RadioButton 中只有一个选中
 */
public class RelativeRadioGroup extends RelativeLayout {
	private int checkedId = View.NO_ID;
	private OnCheckedChangeListener onCheckedChangeListener;
	/**
	 * Set while the siblings are being unchecked, so that callbacks fired by that sweep return at
	 * once.
	 */
	private boolean updating;

	private final CompoundButton.OnCheckedChangeListener childListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Unchecking is ignored, so the group reacts only when a button turns on.
			if (!isChecked || updating) {
				return;
			}
			updating = true;
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				if (child instanceof RadioButton && child != buttonView) {
					((RadioButton) child).setChecked(false);
				}
			}
			updating = false;
			// Updated only after the sweep; unchecking a button leaves the last id in place, and
			// until the first check it stays View.NO_ID.
			checkedId = buttonView.getId();
			if (onCheckedChangeListener != null) {
				onCheckedChangeListener.onCheckedChanged(RelativeRadioGroup.this, checkedId);
			}
		}
	};

	public RelativeRadioGroup(Context context) {
		super(context);
	}

	public RelativeRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// Only RadioButtons that reach this addView are wired. The sweep also sees only direct
		// children, so buttons inside a nested layout are outside the group.
		if (child instanceof RadioButton) {
			((RadioButton) child).setOnCheckedChangeListener(childListener);
		}
		super.addView(child, index, params);
	}

	public int getCheckedRadioButtonId() {
		return checkedId;
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		onCheckedChangeListener = listener;
	}

	public interface OnCheckedChangeListener {
		void onCheckedChanged(RelativeRadioGroup group, int checkedId);
	}
}
