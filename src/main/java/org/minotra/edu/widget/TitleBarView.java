/*
 * A title bar built from an inflated layout that holds a left button, a title text and a right
 * text. Each constructor inflates that layout into this frame and routes clicks from the button
 * and the right text to this view's onClick. onClick forwards them by view id to the listener set
 * with setLeftButton or setRightTextView. Those setters set the child's text, make it visible and
 * store the listener; clicks that arrive before a listener is stored are ignored.
 */
package org.minotra.edu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.minotra.edu.android.R;

/**
 * 自定义标题栏
 *
 */
public class TitleBarView extends FrameLayout implements View.OnClickListener {
	/** 左侧按钮*/
	private Button btnLeft;
	/** 标题*/
	private TextView tvTitle;
	/** 右侧文字*/
	private TextView tvRight;
	
	private OnLeftButtonClickListener mOnLeftButtonClickListener;
	private OnRightTextViewClickListener mOnRightTextViewClickListener;

	public TitleBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public TitleBarView(Context context) {
		super(context);
		init(context);
	}
	
	public TitleBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	/**
	 * 初始化方法，获取布局文件并绑定控件
	 * @param context
	 */
	private void init(Context context) {
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// attachToRoot is true, so the layout's views become children of this FrameLayout, and
		// findViewById below finds them.
		mInflater.inflate(R.layout.tltle_bar, this, true);
		
		btnLeft = (Button) this.findViewById(R.id.left_btn);
		tvTitle = (TextView) this.findViewById(R.id.title_textview);
		tvRight = (TextView) this.findViewById(R.id.right_textview);
		
		// This view is the single click handler for both children, and onClick tells them apart by
		// id.
		btnLeft.setOnClickListener(this);
		tvRight.setOnClickListener(this);
	}
	
	/**
	 * 设置标题文字内容
	 * @param title
	 */
	public void setTitle(String title) {
		tvTitle.setVisibility(VISIBLE); 
		tvTitle.setText(title);	
	}
	/**
	 * 设置标题文字内容
	 * @param title
	 */
	public void setTitle(int title) {
		// The int overloads take a string resource id, which TextView resolves to its text.
		tvTitle.setVisibility(VISIBLE); 
		tvTitle.setText(title);	
	}
	
	/**
	 * 设置左侧按钮文字内容和监听器
	 * @param leftString
	 * @param listener
	 */
	public void setLeftButton(String leftString, OnLeftButtonClickListener listener) {
		btnLeft.setText(leftString);
		btnLeft.setVisibility(VISIBLE);
		// A later call replaces the stored listener, and passing null makes clicks on the button
		// do nothing.
		mOnLeftButtonClickListener = listener;
	}
	
	/**
	 * 设置左侧按钮文字内容和监听器
	 * @param leftString
	 * @param listener
	 */
	public void setLeftButton(int leftString, OnLeftButtonClickListener listener) {
		btnLeft.setText(leftString);
		btnLeft.setVisibility(VISIBLE);
		mOnLeftButtonClickListener = listener;
	}
	
	/**
	 * 设置头部右侧TV的内容和监听器
	 * @param rightTV
	 * @param listener
	 */
	public void setRightTextView(String rightTV, OnRightTextViewClickListener listener) {
		tvRight.setText(rightTV);
		tvRight.setVisibility(VISIBLE);
		mOnRightTextViewClickListener = listener;
	}
	
	/**
	 * 设置头部右侧TV的内容和监听器
	 * @param rightTV
	 * @param listener
	 */
	public void setRightTextView(int rightTV, OnRightTextViewClickListener listener) {
		tvRight.setText(rightTV);
		tvRight.setVisibility(VISIBLE);
		mOnRightTextViewClickListener = listener;
	}

	@Override
	public void onClick(View v) {
		// Clicks from ids other than the two registered children fall through and are ignored.
		switch (v.getId()) {
		case R.id.left_btn:
			if (mOnLeftButtonClickListener != null) {
				mOnLeftButtonClickListener.onClick(v);
			}
			break;
		case R.id.right_textview:
			if (mOnRightTextViewClickListener != null) {
				mOnRightTextViewClickListener.onClick(v);
			}
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * 左侧按钮事件监听接口
	 *
	 */
	public interface OnLeftButtonClickListener {
		/**
		 * Receives the clicked child view, not the title bar itself.
		 */
		public void onClick(View view);
	}
	
	/**
	 * 右侧文字事件监听接口
	 *
	 */
	public interface OnRightTextViewClickListener {
		public void onClick(View view);
	}
}
