/*
 * Shared colour slots and date helpers for a calendar grid of 42 cells (6 rows of 7).
 */
package org.minotra.edu.util;

import java.util.Calendar;

/**
 * 日历控件的颜色与日期工具
 */
public class CalendarUtil {
	/**
	 * Public static colour values shared by every calendar; they are 0 until some code assigns
	 * them.
	 */
	public static int Calendar_DayBgColor;
	public static int unPresentMonth_FontColor;
	public static int isPresentMonth_FontColor;
	public static int calendarClickColor;
	public static int isToday_BgColor;
	public static int Calendar_WeekFontColor;

	/** 日历固定显示 6 行 7 列 */
	private static final int CALENDAR_DAY_COUNT = 42;

	/**
	 * 月、日补足两位，例如 3 为 "03"
	 */
	public static String formatDate(int value) {
		// Pads single digits only: 3 gives "03" and 12 gives "12".
		return value < 10 ? "0" + value : String.valueOf(value);
	}

	/**
	 * 日历最后一格的日期
	 */
	public static Calendar GetEndDate(Calendar startDate) {
		Calendar endDate = Calendar.getInstance();
		// Copies the start into a new Calendar, so the caller's startDate is not moved by the add
		// below.
		endDate.setTimeInMillis(startDate.getTimeInMillis());
		// Adding 41 days gives the 42nd cell, counting the start cell as the first.
		endDate.add(Calendar.DAY_OF_MONTH, CALENDAR_DAY_COUNT - 1);
		return endDate;
	}
}
