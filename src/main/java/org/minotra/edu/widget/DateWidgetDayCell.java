/*
 * Draws one day cell of a calendar grid and reports taps on it. setData fixes the cell's date and
 * whether it falls in the month being shown, and setBgState marks the day. onDraw paints in
 * layers: a selected or today rectangle, then a dot for state 1, then the centred day number in
 * the in-month or out-of-month colour. A click is passed to the OnItemClick given to setItemClick,
 * if one is set.
 */
package org.minotra.edu.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;

import java.util.Calendar;

import org.minotra.edu.util.CalendarUtil;

/**
 * 日历中的一天：日期数字，今天、选中、有课（bgState 1）和非本月各用自己的颜色
 */
public class DateWidgetDayCell extends View {
	/**
	 * One Calendar is reused by every setData call, and getDate returns this same instance, so a
	 * caller that changes it changes the cell.
	 */
	private final Calendar date = Calendar.getInstance();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean isToday;
	private boolean isPresentMonth;
	private int bgState;
	private OnItemClick itemClick;

	public DateWidgetDayCell(Context context, int width, int height) {
		super(context);
		setFocusable(true);
		setLayoutParams(new LinearLayout.LayoutParams(width, height));
		// itemClick is read when the click happens, so setItemClick may be called at any time
		// after construction; with no listener set, a tap does nothing.
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemClick != null) {
					itemClick.OnClick(DateWidgetDayCell.this);
				}
			}
		});
	}

	public void setItemClick(OnItemClick itemClick) {
		this.itemClick = itemClick;
	}

	/**
	 * month 为 0-11，currentMonth 为日历正在显示的月份
	 */
	public void setData(int year, int month, int day, boolean isToday, int currentMonth) {
		// clear() drops the time fields taken from getInstance, so the cell holds only year, month
		// and day; with a 0-based month, set(year, 1, day) is a February day.
		date.clear();
		date.set(year, month, day);
		this.isToday = isToday;
		// Only the month number is compared, and the year plays no part in this flag.
		this.isPresentMonth = month == currentMonth;
	}

	public Calendar getDate() {
		return date;
	}

	/**
	 * 0 无课，1 有课
	 */
	public void setBgState(int bgState) {
		this.bgState = bgState;
	}

	/**
	 * 本格日期，格式 yyyy-MM-dd
	 */
	public String getDateByCalendar() {
		// MONTH is 0-based, so 1 is added before formatting; month 0 prints through formatDate(1).
		return date.get(Calendar.YEAR) + "-" + CalendarUtil.formatDate(date.get(Calendar.MONTH) + 1) + "-"
				+ CalendarUtil.formatDate(date.get(Calendar.DAY_OF_MONTH));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		paint.setStyle(Paint.Style.FILL);
		// Selection wins over today, so at most one rectangle is drawn; it is inset by 1 pixel on
		// each side, which leaves a gap between neighbouring cells.
		if (isSelected()) {
			paint.setColor(CalendarUtil.calendarClickColor);
			canvas.drawRect(1, 1, width - 1, height - 1, paint);
		} else if (isToday) {
			paint.setColor(CalendarUtil.isToday_BgColor);
			canvas.drawRect(1, 1, width - 1, height - 1, paint);
		}
		if (bgState == 1) {
			paint.setColor(CalendarUtil.Calendar_DayBgColor);
			// The dot sits at 80% of the height with radius width/14, but never below 3: a width
			// of 70 gives 5, while a width of 28 gives 2 and so 3 is used.
			canvas.drawCircle(width / 2f, height * 0.8f, Math.max(3f, width / 14f), paint);
		}
		paint.setColor(isPresentMonth ? CalendarUtil.isPresentMonth_FontColor : CalendarUtil.unPresentMonth_FontColor);
		paint.setTextSize(height / 3f);
		paint.setTextAlign(Paint.Align.CENTER);
		// ascent is negative, so subtracting half of descent plus ascent moves the baseline down
		// until the glyphs' vertical middle sits on the cell centre; the text size is a third of
		// the height.
		canvas.drawText(String.valueOf(date.get(Calendar.DAY_OF_MONTH)), width / 2f,
				height / 2f - (paint.descent() + paint.ascent()) / 2f, paint);
	}

	public interface OnItemClick {
		void OnClick(DateWidgetDayCell item);
	}
}
