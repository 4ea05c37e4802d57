/*
 * Draws a ring-shaped progress indicator: a full background circle, a progress arc sweeping
 * clockwise from the top in proportion to progress over maxProgress, the progress number with a
 * percent sign in the center, and two fixed hint lines above and below that number. All drawing
 * happens in onDraw, which reads the fields. setProgress and setProgressNotInUiThread store a new
 * value and request a redraw, while setMaxProgress only stores its value.
 */
package org.minotra.edu.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import org.minotra.edu.android.R;

/**
 * 圆形进度条控件，自定义显示进度的百分比
 */
public class CircleProgressBar extends View {
	/**
	 * 最大进度
	 */
	private int maxProgress = 100;
	/**
	 * 当前进度
	 */
	private int progress = 0;
	/**
	 * 用于定义的圆弧的形状和大小的界限
	 */
	private RectF oval = new RectF();
	/**
	 * One Paint is reused across draws, and onDraw resets its color, stroke width and style before
	 * each shape, so the order of those setter calls matters.
	 */
	private Paint paint = new Paint();
	/**
	 * 圆形颜色
	 */
	private int backgroundColor = this.getResources().getColor(R.color.circle_progressbar_background);
	/**
	 * 圆环颜色
	 */
	private int progressColor = this.getResources().getColor(R.color.circle_progressbar_progress);
	/**
	 * 圆环厚度
	 */
	private int progressStrokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, this.getResources().getDisplayMetrics());
	
	public CircleProgressBar(Context context, AttributeSet attrs){
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		//控件宽高
		int width = this.getWidth(); 
        int height = this.getHeight();
        //为了让控件不会出现椭圆情况必须设置为正圆
        if (width != height) {
            width = Math.min(width, height);
            height = width;
        }
        
        //设置画笔相关属性：设置抗锯齿，设置颜色
        paint.setAntiAlias(true);
        paint.setColor(backgroundColor);
        //重置颜色
        canvas.drawColor(Color.TRANSPARENT);
        //设置空心
        paint.setStrokeWidth(progressStrokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        
        //边界向内收缩strokeWidth的二分之一，使圆环完整显示在控件内
        oval.left = progressStrokeWidth / 2;
        oval.top = progressStrokeWidth / 2;
        oval.right = width - progressStrokeWidth / 2;
        oval.bottom = height - progressStrokeWidth / 2;
        //绘制背景外圆
        canvas.drawArc(oval, 0, 360, false, paint);
        
        // Angle 0 is the 3 o'clock position and angles grow clockwise, so the arc below starts at
        // the top from -90. The float cast keeps the ratio from truncating, so 25 of 100 sweeps 90
        // degrees instead of 0.
        paint.setColor(progressColor);
        //设置圆角线帽
        paint.setStrokeCap(Paint.Cap.ROUND);
        //设置空心
        paint.setStrokeWidth(progressStrokeWidth);
        
        //从顶部开始，按当前进度占最大进度的比例绘制圆弧
        canvas.drawArc(oval, -90, 360 * ((float) progress / maxProgress), false, paint);
        //设置数字
        String number = progress + "%";
        // The text size is a quarter of the side, and the baseline sits half a text size below the
        // center, which roughly centers the digits; side 200 gives 50 px text with its baseline at
        // 125.
        int numberSize = height / 4;
        paint.setTextSize(numberSize);
        paint.setColor(this.getResources().getColor(R.color.black));
        // Subtracting half the measured label width from the center places the label horizontally
        // centered.
        int fontWidth = (int) paint.measureText(number, 0, number.length());
        paint.setStyle(Paint.Style.FILL);
        int fontX = width / 2 - fontWidth/ 2;
        int fontY = height / 2 + numberSize / 2;
        canvas.drawText(number, fontX, fontY, paint);
        
        // The hint text uses the same square size as the ring, so it centers on the same point as
        // the number.
        this.drawHintText(canvas, width, height);
	}
	
	private void drawHintText(Canvas canvas, int parentWidth, int parentHeight) {
		// The hint text gets its own Paint, built on every draw, so the shared paint's stroke and
		// color settings do not carry over to it. Its text size is 18 sp.
		float fontSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, this.getResources().getDisplayMetrics());
        Paint mPaint = new Paint();
        mPaint.setTextSize(fontSize);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(this.getResources().getColor(R.color.member_center_item_gray_font));
        mPaint.setAntiAlias(true);
        
        String textLine0 = "您战胜了";
        String textLine1 = "的人";
        int textWidth0 = (int) mPaint.measureText(textLine0, 0, textLine0.length());
        int textWidth1 = (int) mPaint.measureText(textLine1, 0, textLine1.length());
        int textX0 = parentWidth / 2 - textWidth0 / 2;
        // Both lines start from a baseline that centers them vertically; the 30 sp offset below
        // moves the first line up and the second line down, on either side of the number.
        int textY0 = (int) (parentHeight / 2 + fontSize / 2);
        int textX1 = parentWidth / 2 - textWidth1 / 2;
        int textY1 = (int) (parentHeight / 2 + fontSize / 2);
        //上移，下移动的距离
        float skewingSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 30, this.getResources().getDisplayMetrics());
        canvas.drawText(textLine0, textX0, textY0 - skewingSize, mPaint);
        canvas.drawText(textLine1, textX1, textY1 + skewingSize, mPaint);
	}

	public int getMaxProgress() {
		return maxProgress;
	}

	/**
	 * 设置进行的最大进度
	 * @param maxProgress
	 */
	public void setMaxProgress(int maxProgress) {
		// No redraw is requested here, so the new maximum appears on the next draw, for example
		// after setProgress.
		this.maxProgress = maxProgress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
		// invalidate must be called on the UI thread, and it schedules onDraw with the new value.
		this.invalidate();
	}

	/**
	 * 在非UI线程中设置进度
	 * @param progress
	 */
	public void setProgressNotInUiThread(int progress) {
		this.progress = progress;
		// postInvalidate queues the redraw on the UI thread, so this variant can be called from a
		// worker thread.
		this.postInvalidate();
	}
}
