/*
 * Shows a month calendar of six rows by seven day cells, marks the days that have lessons, lists
 * the lessons of a chosen day, shows the remaining lesson count, and opens other screens from a
 * row of buttons. After the first layout pass gives the calendar its width, the grid is built and
 * filled from calStartDate. The remaining-count request is sent, and its reply triggers the
 * month-schedule request. That reply marks the cells and lists today's lessons. The month buttons
 * shift the shown month and year, rebuild the grid dates, clear the marks and fetch that month
 * again.
 */
package org.minotra.edu.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.minotra.edu.activity.AccountSettingsActivity;
import org.minotra.edu.activity.ContactTeacherActivity;
import org.minotra.edu.activity.EliteClubActivity;
import org.minotra.edu.activity.LessonHistoryActivity;
import org.minotra.edu.activity.PresidentMailboxActivity;
import org.minotra.edu.activity.ZiXiBarActivity;
import org.minotra.edu.android.App;
import org.minotra.edu.android.R;
import org.minotra.edu.entity.MonthScheduLeInfo;
import org.minotra.edu.net.HttpAPI;
import org.minotra.edu.util.CalendarUtil;
import org.minotra.edu.util.Constants;
import org.minotra.edu.util.JsonParse;
import org.minotra.edu.widget.DateWidgetDayCell;

public class MinePickedFragment extends BaseFragment implements
		View.OnClickListener {
	/**
	 * 我的界面
	 */
	private LinearLayout layContent = null;
	/**
	 * Holds the 42 cells in row-major order, so cell i shows the date i days after calStartDate;
	 * updateCalendar and changeDateCellBg both rely on this order.
	 */
	private ArrayList<DateWidgetDayCell> days = new ArrayList<DateWidgetDayCell>();
	/**
	 * Public and static, so every instance and any outside reader share one value; it holds the
	 * first date drawn in the grid, which is usually a day of the previous month.
	 */
	public static Calendar calStartDate = Calendar.getInstance();
	private Calendar calToday = Calendar.getInstance();
	private Calendar calCalendar = Calendar.getInstance();
	/**
	 * Selected day; zero milliseconds means nothing is selected. It starts at construction time,
	 * so the first build opens on the current month.
	 */
	private Calendar calSelected = Calendar.getInstance();
	/**
	 * Zero-based month shown (0 is January); together with iMonthViewCurrentYear it is set by
	 * UpdateStartDateForMonth and stepped by the month buttons.
	 */
	private int iMonthViewCurrentMonth = 0;
	private int iMonthViewCurrentYear = 0;
	private int iFirstDayOfWeek = Calendar.SUNDAY;
	private int Calendar_Width = 0;
	private int Cell_Width = 0;
	private int screenWidth = 0;
	/**
	 * Six weeks always suffice, since a month of at most 31 days starting on the last weekday
	 * spans exactly six rows.
	 */
	private final int calendarRowCount = 6;

	private Calendar startDate = null;
	private Calendar endDate = null;
	// 上个月后一个月按钮
	private Button beforeMonBtn, afterMonBtn, lessonsHisBtn, jyClubBtn,
			zxRoomBtn, accountSetBtn, principalBoxBtn, complaintsHotlineBtn;
	private TextView monthNameTv, remainKeshiCtTv;
	/**
	 * Pads the one-based month to two digits, so March becomes "03" in currDate.
	 */
	private DecimalFormat decimalFormat = new DecimalFormat("00");
	private LinearLayout calendarLayout, scheduListLayout;
	private App app;
	/**
	 * Date sent with the schedule request; it starts as Constants.getNowFormatDate() and becomes
	 * the first of the shown month after any month change.
	 */
	private String currDate;
	/**
	 * Null until the first schedule reply arrives; both the cell marking and the lesson list treat
	 * null like an empty list.
	 */
	private List<MonthScheduLeInfo> monthScheduLeInfos;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		app = (App) getActivity().getApplication();
		currDate = Constants.getNowFormatDate();
		View view = inflater.inflate(R.layout.mine_picked_fragment, null);
		monthNameTv = (TextView) view
				.findViewById(R.id.mine_picked_month_name_tv);
		calendarLayout = (LinearLayout) view
				.findViewById(R.id.mine_picked_calendar_layout);
		remainKeshiCtTv = (TextView) view
				.findViewById(R.id.mine_picked_remain_keshi_count_tv);
		// 课程历史按钮
		lessonsHisBtn = (Button) view
				.findViewById(R.id.mine_picked_lessons_his_btn);
		// 精英俱乐部
		jyClubBtn = (Button) view
				.findViewById(R.id.mine_picked_jingying_club_btn);
		// 自习吧教室
		zxRoomBtn = (Button) view.findViewById(R.id.mine_picked_zixi_bar_btn);
		// 账号设置
		accountSetBtn = (Button) view
				.findViewById(R.id.mine_picked_account_set_btn);
		// 校长信箱
		principalBoxBtn = (Button) view
				.findViewById(R.id.mine_picked_principal_box_btn);
		// 投诉热线
		complaintsHotlineBtn = (Button) view
				.findViewById(R.id.mine_picked_complaints_hotline_btn);
		// 前一个月按钮
		beforeMonBtn = (Button) view
				.findViewById(R.id.mine_picked_before_month_btn);
		// 后一个月按钮
		afterMonBtn = (Button) view
				.findViewById(R.id.mine_picked_after_month_btn);
		//课表信息
		scheduListLayout = (LinearLayout) view.findViewById(R.id.mine_picked_schedu_layout);
		
		lessonsHisBtn.setOnClickListener(this);
		jyClubBtn.setOnClickListener(this);
		zxRoomBtn.setOnClickListener(this);
		accountSetBtn.setOnClickListener(this);
		principalBoxBtn.setOnClickListener(this);
		complaintsHotlineBtn.setOnClickListener(this);
		beforeMonBtn.setOnClickListener(this);
		afterMonBtn.setOnClickListener(this);
		initWidget();
		return view;
	}

	protected void initWidget() {
		// Colours are copied into static CalendarUtil fields before any cell exists, so that cells
		// drawn later pick them up.
		CalendarUtil.Calendar_DayBgColor = getResources().getColor(
				R.color.is_today_font_color);
		CalendarUtil.unPresentMonth_FontColor = getResources().getColor(
				R.color.unPresentMonth_FontColor);
		CalendarUtil.isPresentMonth_FontColor = getResources().getColor(
				R.color.isPresentMonth_FontColor);
		CalendarUtil.calendarClickColor = getResources().getColor(
				R.color.calendar_item_click_color);
		CalendarUtil.isToday_BgColor = getResources().getColor(
				R.color.isToday_BgColor);
		CalendarUtil.Calendar_WeekFontColor = getResources().getColor(
				R.color.Calendar_WeekFontColor);

		// The calendar's width is zero until layout has run, so building the grid waits for the
		// first global layout.
		ViewTreeObserver viewTreeObserver = calendarLayout
				.getViewTreeObserver();
		viewTreeObserver
				.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// The listener removes itself first, so the grid is built and the data
						// fetched only once rather than on every later layout pass.
						calendarLayout.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
						screenWidth = calendarLayout.getWidth();
						Calendar_Width = screenWidth;
						// Example: a width of 720 gives 720 / 7 = 102 plus 1 = 103, and seven
						// cells of 103 cover 721 pixels, so the integer division leaves no gap.
						Cell_Width = (Calendar_Width / 7) + 1;
						addCalendarView();
						
					}
				});
	}

	/**
	 * 初始化日历控件
	 */
	private void addCalendarView() {
		// The start date must be computed before updateCalendar reads it, and generateCalendarMain
		// must fill days first. removeAllViews keeps a second call from stacking two grids.
		calStartDate = getCalendarStartDate();
		calendarLayout.removeAllViews();
		calendarLayout.addView(generateCalendarMain());
		updateCalendar();
		// The dialog stays up across both requests, because the remaining-count reply starts the
		// schedule request; it is dismissed only by the schedule reply or by an error reply.
		showProgressDialog();
		callGetRemainKeshiCt();
	}

	private LinearLayout createLayout(int iOrientation) {
		LinearLayout lay = new LinearLayout(getActivity());
		lay.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		lay.setOrientation(iOrientation);
		return lay;
	}

	// 显示日历的主要部分，从上至下，6行，每行7个DateWidgetDayCell对象
	private View generateCalendarMain() {
		layContent = createLayout(LinearLayout.VERTICAL);
		layContent.setBackgroundColor(getResources().getColor(
				R.color.calendar_gridview_color));

		// Cleared so that days holds only the cells of the grid being built now.
		days.clear();
		for (int iRow = 0; iRow < calendarRowCount; iRow++) {
			layContent.addView(generateCalendarRow());
		}
		return layContent;
	}

	// 生成日历中的一行，7个DateWidgetDayCell对象横向排列
	private View generateCalendarRow() {
		LinearLayout layRow = createLayout(LinearLayout.HORIZONTAL);

		for (int iDay = 0; iDay < 7; iDay++) {
			DateWidgetDayCell dayCell = new DateWidgetDayCell(getActivity(),
					Cell_Width, Cell_Width);
			dayCell.setItemClick(mOnDayCellClick);
			days.add(dayCell);
			layRow.addView(dayCell);
		}

		return layRow;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		app = (App) getActivity().getApplication();
	}

	// 根据当前的日期，取得对应日历上的起始日期
	private Calendar getCalendarStartDate() {
		// Today is re-read on each build, so the today highlight follows the clock.
		calToday.setTimeInMillis(System.currentTimeMillis());
		calToday.setFirstDayOfWeek(iFirstDayOfWeek);

		// With no selection the grid opens on the current month, otherwise on the selected day's
		// month.
		if (calSelected.getTimeInMillis() == 0) {
			calStartDate.setTimeInMillis(System.currentTimeMillis());
			calStartDate.setFirstDayOfWeek(iFirstDayOfWeek);
		} else {
			calStartDate.setTimeInMillis(calSelected.getTimeInMillis());
			calStartDate.setFirstDayOfWeek(iFirstDayOfWeek);
		}
		UpdateStartDateForMonth();
		return calStartDate;
	}

	/**
	 * 将日历的起始日期调整至当前月份第一天所在周的第一天
	 */
	private void UpdateStartDateForMonth() {
		iMonthViewCurrentMonth = calStartDate.get(Calendar.MONTH);
		iMonthViewCurrentYear = calStartDate.get(Calendar.YEAR);

		calStartDate.set(Calendar.DATE, 1);
		calStartDate.set(Calendar.HOUR_OF_DAY, 0);
		calStartDate.set(Calendar.MINUTE, 0);
		calStartDate.set(Calendar.SECOND, 0);

		UpdateCurrentMonthDisplay();

		int iDay = 0;
		// Example with Sunday first: if the 1st is a Wednesday, DAY_OF_WEEK is 4, so iDay = 4 - 1
		// = 3 and the grid starts three days earlier. With Monday first, a Sunday 1st gives 1 - 2
		// = -1, which becomes 6.
		int iStartDay = iFirstDayOfWeek;
		if (iStartDay == Calendar.MONDAY) {
			iDay = calStartDate.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY;
			if (iDay < 0)
				iDay = 6;
		}
		if (iStartDay == Calendar.SUNDAY) {
			iDay = calStartDate.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
			if (iDay < 0)
				iDay = 6;
		}
		// Adding a negative number of days moves back across the month boundary and, when needed,
		// the year boundary.
		calStartDate.add(Calendar.DAY_OF_WEEK, -iDay);
	}

	/**
	 * 刷新日历
	 */
	private DateWidgetDayCell updateCalendar() {
		// Walks the 42 cells from calStartDate one day at a time. It flags today and the selected
		// day, and returns the selected cell, or null if that day is not in the grid.
		DateWidgetDayCell daySelected = null;
		boolean bIsSelection = false;

		if ((calSelected.getTimeInMillis() != 0)) {
			bIsSelection = true;
		}

		int iSelectedYear = calSelected.get(Calendar.YEAR);
		int iSelectedMonth = calSelected.get(Calendar.MONTH);
		int iSelectedDay = calSelected.get(Calendar.DAY_OF_MONTH);

		// calCalendar is a scratch copy, so stepping through the days leaves calStartDate
		// untouched.
		calCalendar.setTimeInMillis(calStartDate.getTimeInMillis());
		for (int i = 0; i < days.size(); i++) {
			int iYear = calCalendar.get(Calendar.YEAR);
			int iMonth = calCalendar.get(Calendar.MONTH);
			int iDay = calCalendar.get(Calendar.DAY_OF_MONTH);

			DateWidgetDayCell dayCell = days.get(i);

			boolean bToday = false;
			if (calToday.get(Calendar.YEAR) == iYear) {
				if (calToday.get(Calendar.MONTH) == iMonth) {
					if (calToday.get(Calendar.DAY_OF_MONTH) == iDay) {
						bToday = true;
					}
				}
			}

			boolean bSelected = false;
			if (bIsSelection) {
				if ((iSelectedDay == iDay) && (iSelectedMonth == iMonth)
						&& (iSelectedYear == iYear)) {
					bSelected = true;
				}
			}
			dayCell.setSelected(bSelected);
			if (bSelected)
				daySelected = dayCell;

			// The shown month is passed along so the cell can compare it with its own month.
			dayCell.setData(iYear, iMonth, iDay, bToday, iMonthViewCurrentMonth);
			dayCell.invalidate();

			calCalendar.add(Calendar.DATE, 1);
		}

		layContent.invalidate();

		return daySelected;
	}

	/**
	 * 当有课时，就设置其为1
	 */
	private void changeDateCellBg() {
		int i;
		// Every cell is reset to state 0 first, so marks from an earlier month cannot remain. A
		// day is then set to 1 if any lesson's formatted date string equals the cell's date
		// string; several lessons on one day just set it again.
		int count = days.size();
		for (i = 0; i < count; i++) {
			days.get(i).setBgState(0);
		}
		if (monthScheduLeInfos != null && monthScheduLeInfos.size() > 0) {
			for (MonthScheduLeInfo m : monthScheduLeInfos) {
				for (i = 0; i < count; i++) {
					if (days.get(i).getDateByCalendar().equals(m.getFormatedDate())) {
						days.get(i).setBgState(1);
					}
				}
			}
		}
		
		// Redraws the grid so the new background states appear.
		updateCalendar();
	}

	// 当用户点击日历上的某一天时的处理
	private DateWidgetDayCell.OnItemClick mOnDayCellClick = new DateWidgetDayCell.OnItemClick() {
		@Override
		public void OnClick(DateWidgetDayCell item) {
			// Stores the tapped date so that the redraw that follows highlights it and clears the
			// old selection.
			calSelected.setTimeInMillis(item.getDate().getTimeInMillis());

			item.setSelected(true);
			updateCalendar();
			// Builds year-month-day joined by dashes, adding one to Calendar's zero-based month.
			// createScheduInfoTask compares it to getFormatedDate() by exact string match, so both
			// must use the same format.
			String selectDay = item.getDate().get(Calendar.YEAR) + "-"
					+ CalendarUtil.formatDate(item.getDate().get(Calendar.MONTH) + 1)
					+ "-" + CalendarUtil.formatDate(item.getDate().get(Calendar.DATE));
			createScheduInfoTask(selectDay);
		}
	};

	private void createScheduInfoTask(String selectDate) {
		// Replaces the lesson list. A placeholder row appears when no data is loaded or when no
		// lesson falls on selectDate; otherwise there is one row per matching lesson, in data
		// order.
		scheduListLayout.removeAllViews();
		List<MonthScheduLeInfo> tmp = new ArrayList<MonthScheduLeInfo>();
		LayoutInflater layoutInflater = getActivity().getLayoutInflater();
		if (monthScheduLeInfos == null || monthScheduLeInfos.size() <= 0) {
			View v = layoutInflater.inflate(R.layout.schedu_null_item_layout, null);
			scheduListLayout.addView(v);
		} else {
			int i;
			int count = monthScheduLeInfos.size();
			for (i = 0; i < count; i++) {
				MonthScheduLeInfo m = monthScheduLeInfos.get(i);
				if (m.getFormatedDate().equals(selectDate)) {
					tmp.add(m);
				}
			}
			if (tmp.size() <= 0) {
				View v = layoutInflater.inflate(R.layout.schedu_null_item_layout, null);
				scheduListLayout.addView(v);
			} else {
				for (i = 0; i < tmp.size(); i++) {
					MonthScheduLeInfo m = tmp.get(i);
					View v = layoutInflater.inflate(R.layout.schedu_item_layout, null);
					TextView timeTv = (TextView) v.findViewById(R.id.schedu_item_time_tv);
					TextView subjectTv = (TextView) v.findViewById(R.id.schedu_item_subject_tv);
					TextView teacherNameTv = (TextView) v.findViewById(R.id.schedu_item_teacher_name_tv);
					timeTv.setText(m.getTime());
					subjectTv.setText(m.getZxtype());
					teacherNameTv.setText(m.getTeacherName() + "老师");
					scheduListLayout.addView(v);
				}
			}
		}
	}
	
	/**
	 * 设置当前月份
	 */
	private void UpdateCurrentMonthDisplay() {
		int year = calStartDate.get(Calendar.YEAR);
		int month = calStartDate.get(Calendar.MONTH) + 1;
		String topDateStr = year + "年" + month + "月";
		monthNameTv.setText(topDateStr);
	}

	/**
	 * 点击前一个月
	 */
	private void beforeMonth() {
		// Lessons of the old month are dropped before the new request, so its marks are cleared by
		// the redraw in updateCalendarView.
		showProgressDialog();
		if (monthScheduLeInfos != null && monthScheduLeInfos.size() > 0) {
			monthScheduLeInfos.clear();
		}
		// Clearing the selection must come before updateCalendarView, whose redraw would otherwise
		// still highlight the old day.
		calSelected.setTimeInMillis(0);
		--iMonthViewCurrentMonth;
		// Stepping back from January (0) gives -1, which wraps to December (11) of the previous
		// year; afterMonth wraps 12 to 0 the same way.
		if (iMonthViewCurrentMonth == -1) {
			iMonthViewCurrentMonth = 11;
			--iMonthViewCurrentYear;
		}
		// The grid is rebuilt before currDate is formed, and both read the month and year just
		// changed. For example, month 2 yields a date ending in "-03-01".
		updateCalendarView();
		currDate = iMonthViewCurrentYear + "-" + decimalFormat.format(iMonthViewCurrentMonth + 1) + "-01";
		System.out.println(currDate);
		callGetScheduleOfMonthByStudentID();
	}

	/**
	 * 点击后一个月
	 */
	private void afterMonth() {
		showProgressDialog();
		if (monthScheduLeInfos != null && monthScheduLeInfos.size() > 0) {
			monthScheduLeInfos.clear();
		}
		calSelected.setTimeInMillis(0);
		++iMonthViewCurrentMonth;
		if (iMonthViewCurrentMonth == 12) {
			iMonthViewCurrentMonth = 0;
			++iMonthViewCurrentYear;
		}
		updateCalendarView();
		currDate = iMonthViewCurrentYear + "-" + decimalFormat.format(iMonthViewCurrentMonth + 1) + "-01";
		System.out.println(currDate);
		callGetScheduleOfMonthByStudentID();
	}

	/**
	 * 这里重新设置了起始日期和结束日期，以便于查询时使用
	 */
	private void updateCalendarView() {
		// The day is set to 1 before the month changes, because a lenient Calendar on the 29th to
		// 31st would otherwise roll into the following month when moved to a shorter month.
		calStartDate.set(Calendar.DATE, 1);
		calStartDate.set(Calendar.MONTH, iMonthViewCurrentMonth);
		calStartDate.set(Calendar.YEAR, iMonthViewCurrentYear);
		UpdateStartDateForMonth();
		startDate = (Calendar) calStartDate.clone();
		endDate = CalendarUtil.GetEndDate(startDate);
		// Clears the last month's lesson marks (its lessons were dropped) and redraws; its lesson
		// rows go too, until the new month's schedule arrives.
		changeDateCellBg();
		scheduListLayout.removeAllViews();
	}

	/**
	 * 获取剩余课时数据
	 */
	private void callGetRemainKeshiCt() {
		// The reply reaches handler tagged "GetRemainKeshiCt", and handling it also sends the
		// month-schedule request.
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("studentId", app.getStudentId());
		map.put("sessionId", app.getSessionId());
		HttpAPI.GetRemainKeshiCt(getActivity(), handler, map);
	}

	/**
	 * 获取当月课表数据
	 */
	private void callGetScheduleOfMonthByStudentID() {
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("studentId", app.getStudentId());
		map.put("sessionId", app.getSessionId());
		map.put("currDate", currDate);
		// One page of 31 entries is requested for the month that contains currDate.
		map.put("pageSize", "31");
		map.put("pageIndex", "1");
		HttpAPI.GetScheduleOfMonthByStudentID(getActivity(), handler, map);
	}

	private Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			// The base dispatch runs first; the work below then runs on the handler's thread for
			// every message.
			super.dispatchMessage(msg);
			// A reply that arrives after the screen has closed is dropped.
			if (!isAdded()) {
				return;
			}
			// Only what == 0 is handled, with msg.obj holding the JSON text. A reply is routed by
			// its "msg_bundle_code" only when "IsSucc" is "T".
			if (msg.what == 0) {
				JSONObject jsonObject = JSONObject.parseObject(msg.obj
						.toString());
				Bundle bundle = msg.getData();
				if (bundle != null) {
					if (jsonObject.getString("IsSucc").equals("T")) {
						String methodName = bundle
								.getString("msg_bundle_code");
						if (!TextUtils.isEmpty(methodName)
								&& methodName
										.equals("GetScheduleOfMonthByStudentID")) {
							dismissProgressDialog();
							parseMonthScheduLe(jsonObject);
						} else if (!TextUtils.isEmpty(methodName)
								&& methodName.equals("GetRemainKeshiCt")) {
							remainKeshiCtTv.setText(getString(
									R.string.mine_picked_remain_keshi_count,
									jsonObject.getString("result")));
							// The schedule is fetched only after the remaining count arrives,
							// which keeps the two requests in a fixed order.
							callGetScheduleOfMonthByStudentID();
						}
					} else {
						// Any unsuccessful reply ends the progress dialog and is passed to
						// Constants.disposeErrorMsg, whichever request it answers.
						dismissProgressDialog();
						Constants.disposeErrorMsg(getActivity(), jsonObject);
					}
				}
			}
		}
	};

	/**
	 * 解析当月课时信息
	 * 
	 * @param jsonObject
	 */
	private void parseMonthScheduLe(JSONObject jsonObject) {
		// The parsed list replaces the previous one entirely.
		monthScheduLeInfos = JsonParse
				.parseJsonToMonthScheduLeList(jsonObject.getString("result"));
		changeDateCellBg();
		// Lists the lessons for today's date string. After a month change, it shows the
		// placeholder unless the fetched data contains today.
		createScheduInfoTask(Constants.getNowFormatDate());
	}
	
	@Override
	public void onClick(View v) {
		// One Intent is created up front and used only by the navigation cases; the two month
		// buttons ignore it.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.mine_picked_before_month_btn:
			beforeMonth();
			break;
		case R.id.mine_picked_after_month_btn:
			afterMonth();
			break;
		case R.id.mine_picked_lessons_his_btn:
			intent.setClass(getActivity(), LessonHistoryActivity.class);
			startActivity(intent);
			break;
		case R.id.mine_picked_jingying_club_btn:
			intent.setClass(getActivity(), EliteClubActivity.class);
			startActivity(intent);
			break;
		case R.id.mine_picked_zixi_bar_btn:
			intent.setClass(getActivity(), ZiXiBarActivity.class);
			startActivity(intent);
			break;
		case R.id.mine_picked_account_set_btn:
			intent.setClass(getActivity(), AccountSettingsActivity.class);
			startActivity(intent);
			break;
		case R.id.mine_picked_complaints_hotline_btn:
			intent.setClass(getActivity(), ContactTeacherActivity.class);
			startActivity(intent);
			break;
		case R.id.mine_picked_principal_box_btn:
			intent.setClass(getActivity(), PresidentMailboxActivity.class);
			// The mailbox screen receives feed_type 1 as an extra.
			intent.putExtra("feed_type", 1);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	private void showCallDialog(final String phoneNumber) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("提示");
		builder.setMessage("是否呼叫 " + phoneNumber + " ?");
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));  
						startActivity(intent);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
}
