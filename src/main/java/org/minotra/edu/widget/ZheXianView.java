/*
 * Draws a weekly line chart on a solid background: six horizontal guide lines, a trend path
 * through one point per list item, a marker bitmap and a score bubble at each point, week labels
 * along the bottom, and an icon with a title in the top-left corner. onDraw splits the view height
 * into seven bands and maps each score linearly onto them. On the first draw after a list is set,
 * it writes each item's label, label x and point coordinates back into the items, and the draw
 * helpers then read those stored values. One Paint is shared by the helpers, so each sets the
 * color and style it needs. With a null or empty list, only the guide lines and the title are
 * drawn.
 */
package org.minotra.edu.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.List;

import org.minotra.edu.android.R;
import org.minotra.edu.entity.LineChartInfo;

public class ZheXianView extends View
{

	// 每周指数
	private List<LineChartInfo> lineChartInfos;

	// 有多个小y周
	private int weekNumber = 6;

	// 最大周指数
	private int weekIndexMax = 100;

	// 每周宽度
	private float weekScaleWidth;

	// view实际高度
	private float thisViewHeight;

	// view实际宽度
	private float thisViewWidth;

	// 背景线之间的高度=每个小y在y轴方向占多少像素
	private float backgroundLineYpx;

	// 0指数占多少像素
	private float originScaleYpx;

	// 每n分占多少像素
	private float scoreScaleHeight;

	private Paint paint = new Paint();

	/**
	 * Cleared by drawPopWindow, the last helper in the data branch of onDraw, so positions are
	 * computed only on the first draw of each list.
	 */
	private boolean isCalcViewData = true;

	// 背景线颜色
	private int hLineColor;

	// 走势折线颜色
	private int trendLineColor;

	// 背景颜色
	private int backgroundColor;

	private int popWindowTextColor;

	private float hLineStrokeWidth;

	private float trendLineStrokeWidth;

	private float footTextSize;

	public ZheXianView(Context context)
	{
		super(context);
		init();
	}

	public ZheXianView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public void setLineChartInfoList(List<LineChartInfo> lineChartInfos)
	{
		this.lineChartInfos = lineChartInfos;
		// A new list gets its positions and week labels on the next draw.
		isCalcViewData = true;
	}

	/**
	 * Adds 20 points of headroom, so the highest real score sits below the top guide line instead
	 * of on it. For example, passing 80 stores 100.
	 */
	public void setWeekIndexMax(int weekIndexMax)
	{
		this.weekIndexMax = weekIndexMax + 20;
	}

	private void init()
	{
		popWindowTextColor = Color.rgb(119, 119, 119);
		backgroundColor = Color.rgb(1, 202, 168);
		hLineColor = Color.rgb(78, 218, 194);
		trendLineColor = Color.WHITE;
		// Stroke widths are given in sp and converted to pixels with the display metrics, so they
		// scale with the device density and font scale.
		hLineStrokeWidth = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 1, getResources()
						.getDisplayMetrics());
		trendLineStrokeWidth = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 3, getResources()
						.getDisplayMetrics());
		footTextSize = getResources().getDimension(
				R.dimen.mine_study_qushi_bottom_text_size);
		System.out.println("footTextSize " + footTextSize);
	}

	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		// 设置背景颜色
		canvas.drawColor(backgroundColor);
		// Size is read on every draw, so the guide lines and scale follow the current view size.
		// Stored point positions are not recomputed, though.
		thisViewHeight = this.getHeight();
		thisViewWidth = this.getWidth();
		// 背景线之间的高度=每个小y在y轴方向占多少像素
		backgroundLineYpx = thisViewHeight / 7;

		// 0指数占多少像素
		originScaleYpx = backgroundLineYpx * 6;

		// 每n分占多少像素
		scoreScaleHeight = (originScaleYpx - backgroundLineYpx)
				/ weekIndexMax;
		if (lineChartInfos != null && lineChartInfos.size() > 0)
		{
			weekNumber = lineChartInfos.size();
			// 每周宽度，按本列表的周数
			weekScaleWidth = thisViewWidth / weekNumber;
			paint.setTextSize(footTextSize);
			// This block runs once a list, because setWeeks rewrites each label in place and a
			// second pass would wrap "第…周" around it again. Later draws reuse the stored
			// positions, even after a resize.
			if (isCalcViewData)
			{
				for (int i = 0; i < weekNumber; i++)
				{
					LineChartInfo lineChartInfo = lineChartInfos.get(i);
					String weekNumName = "第" + lineChartInfo.getWeeks() + "周";
					lineChartInfos.get(i).setWeeks(weekNumName);
					float textWidth = paint.measureText(weekNumName, 0,
							weekNumName.length());
					// Centers the label in its column. Example: a width of 600 with 6 weeks gives
					// 100-px columns, so for i=2 the center is 250, and a 40-px label starts at
					// 230.
					float textX = i * weekScaleWidth + weekScaleWidth / 2
							- textWidth / 2;
					lineChartInfo.setTextX(textX);
					lineChartInfo.setPointX(i * weekScaleWidth + weekScaleWidth
							/ 2);
					lineChartInfo.setPointY(originScaleYpx
							- scoreScaleHeight * lineChartInfo.getScore());
				}
			}
			// Order sets the layering: labels and guide lines go under the path, markers go on top
			// of the path, and the score bubbles are drawn last, over everything.
			drawFootText(canvas);
			drawHLine(canvas);
			drawPath(canvas);
			drawPoint(canvas);
			drawTitleText(canvas);
			drawPopWindow(canvas);
		}
		else
		{
			drawHLine(canvas);
			drawTitleText(canvas);
		}

	}

	private void drawFootText(Canvas canvas)
	{
		paint.setColor(trendLineColor);
		paint.setAntiAlias(true);
		String text;
		// The baseline sits 10 px above the bottom edge. The text size comes from the paint state
		// set earlier in onDraw.
		float footTextBottomY = thisViewHeight - 10;
		for (int i = 0; i < lineChartInfos.size(); i++)
		{
			text = lineChartInfos.get(i).getWeeks();
			canvas.drawText(text, lineChartInfos.get(i).getTextX(),
					footTextBottomY, paint);
		}
	}

	/**
	 * 绘制水平线
	 */
	private void drawHLine(Canvas canvas)
	{
		paint.setStrokeWidth(hLineStrokeWidth);
		paint.setAntiAlias(true);
		paint.setColor(hLineColor);
		// Draws six lines at 1/7 through 6/7 of the height. The sixth line is the zero-score line.
		for (int i = 1; i <= 6; i++)
		{
			canvas.drawLine(0, i * backgroundLineYpx, thisViewWidth, i
					* backgroundLineYpx, paint);
		}
	}

	private void drawPath(Canvas canvas)
	{
		// Reset clears the style and stroke left by earlier helpers, then sets STROKE so the path
		// is outlined, not filled. The corner effect rounds the joins.
		paint.reset();
		paint.setColor(trendLineColor);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(trendLineStrokeWidth);
		paint.setPathEffect(new CornerPathEffect(5));
		Path path = new Path();
		path.moveTo(lineChartInfos.get(0).getPointX(), lineChartInfos.get(0)
				.getPointY());
		for (LineChartInfo lineChartInfo : lineChartInfos)
			path.lineTo(lineChartInfo.getPointX(), lineChartInfo.getPointY());
		canvas.drawPath(path, paint);
	}

	/**
	 * 绘制坐标点
	 * 
	 */
	private void drawPoint(Canvas canvas)
	{
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(trendLineColor);
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.line_chart_point_bg);
		int bitmapWidth = bitmap.getWidth();
		int bitmapHeight = bitmap.getHeight();
		// Each marker is centered on its point by shifting it left and up by half the bitmap size.
		for (LineChartInfo lineChartInfo : lineChartInfos)
			canvas.drawBitmap(bitmap, lineChartInfo.getPointX()
					- bitmapWidth / 2, lineChartInfo.getPointY()
					- bitmapHeight / 2, paint);
	}

	/**
	 * 弹出窗口
	 */
	private void drawPopWindow(Canvas canvas)
	{
		for (LineChartInfo lineChartInfo : lineChartInfos)
		{
			Bitmap popWindowBitmap = getScoreBackGroundBitmap(String
					.valueOf(lineChartInfo.getScore()));
			// The bubble is centered horizontally on the point and raised by half its height plus
			// 25 px, so it sits above the marker.
			canvas.drawBitmap(popWindowBitmap, lineChartInfo.getPointX()
					- popWindowBitmap.getWidth() / 2, lineChartInfo.getPointY()
					- (popWindowBitmap.getHeight() / 2 + 25), null);

		}
		isCalcViewData = false;
	}

	private void drawTitleText(Canvas canvas)
	{
		String title = getResources().getString(
				R.string.week_study_index_hint_title);
		paint.reset();
		paint.setTextSize(footTextSize);
		paint.setAntiAlias(true);
		paint.setColor(trendLineColor);
		float textPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                10, getResources().getDisplayMetrics());
		Bitmap titleIcon = BitmapFactory.decodeResource(getResources(),
                R.drawable.line_chart_top_title_bg);
		// The icon sits at the padding from the left edge. The title starts 10 px past the icon,
		// with its baseline at the text size plus the padding.
		canvas.drawBitmap(titleIcon, textPadding, footTextSize - 5, paint);
		canvas.drawText(title, titleIcon.getWidth() + 10 + textPadding,
				footTextSize + textPadding, paint);
	}

	private Bitmap getScoreBackGroundBitmap(String text)
	{
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
				12, getResources().getDisplayMetrics());
		Bitmap textBackground = BitmapFactory.decodeResource(getResources(),
				R.drawable.line_chart_text_bg);
		// A fresh bitmap the size of the background image is created for each call. The score text
		// is painted over the background on this new bitmap.
		Bitmap scoreBitmap = Bitmap.createBitmap(textBackground.getWidth(), textBackground.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas bitCanvas = new Canvas(scoreBitmap);
		bitCanvas.drawBitmap(textBackground, 0, 0, null);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(popWindowTextColor);
		paint.setTextSize(textSize);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		int textWidth = (int) paint.measureText(text, 0, text.length());
		// Centers the text horizontally. Placing the baseline at textSize keeps the glyphs inside
		// the top of the bitmap.
		bitCanvas.drawText(text, scoreBitmap.getWidth() / 2 - textWidth / 2, textSize,
				paint);
		return scoreBitmap;
	}
}
