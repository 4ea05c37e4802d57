/*
 * A ProgressBar that, on every draw, reports to its listener the screen x at which a view of width
 * viewWidth should start so that it is centered over the current progress point.
 */
package org.minotra.edu.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class ManaMySeekBar extends ProgressBar {
	/**
	 * 滑动过程中seekbar thumb的宽度
	 */
	private final int mThumbWidth = 10;  
	private SeekBarInterface seekBarInterface;
	private int viewWidth;
	/**
	 * A reused buffer that getLocationOnScreen fills with the bar's screen x and y.
	 */
	private int[] mPosition=new int[]{0,0};  
	
	public ManaMySeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setSeekBarProgressInterface(SeekBarInterface seekBarInterface) {
		this.seekBarInterface = seekBarInterface;
	}
	
	/**
	 * Width of the view that follows the progress point; it is 0 until set, which leaves that view
	 * uncentered.
	 */
	public void setViewWidth(int width) {
		this.viewWidth = width;
	}
	
	@Override
	protected synchronized void onDraw(Canvas canvas) {
		//当前进度对应的横向位置，减去所跟随视图宽度的一半使其居中
		int thumb_x = (getProgress() * (getWidth() - mThumbWidth) / getMax()) - viewWidth / 2;  
		super.onDraw(canvas);  
        // The position is clamped at 0 so the following view never starts left of the bar. For
        // example, progress 50 of 100, a bar width of 210 and viewWidth 40 give 50*200/100 - 20 =
        // 80, and with the bar at screen x 30 the listener receives 110.
        if ( thumb_x < 0) {  
        	thumb_x = 0;
        }
        //获取seekBar在屏幕上的位置
        getLocationOnScreen(mPosition);  
        if (seekBarInterface != null) {
        	seekBarInterface.seekBarProgress(mPosition[0] + thumb_x);
        }
	}
	
	public interface SeekBarInterface {
		public void seekBarProgress(int progress);
	}
}
