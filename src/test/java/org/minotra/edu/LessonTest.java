/*
 * Drives the logged-in student's lesson tab and checks it against the test backend's data. cells()
 * walks the calendar's day-cell grid, and marked() reads each cell's mark by reflection.
 * lessonDays() turns the backend's lessons into the set of days that should be marked, so the
 * calendar test can compare the two after every month change. The history test goes from the tab
 * to the lesson history, into the appraise screen and back, handing the appraise result to the
 * history screen to see its row relabelled.
 */
package org.minotra.edu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.minotra.edu.activity.AppraiseActivity;
import org.minotra.edu.activity.LessonHistoryActivity;
import org.minotra.edu.activity.MainFragmentActivity;
import org.minotra.edu.android.R;
import org.minotra.edu.widget.DateWidgetDayCell;
import org.minotra.edu.widget.DropDownListView;
import org.robolectric.util.ReflectionHelpers;

/** The lesson calendar, the lesson history and appraising a lesson. */
public class LessonTest extends AppTest {

	/**
	 * The first child of the calendar layout is the grid; each of its rows holds seven day cells,
	 * collected row by row so the list runs in the order the days are laid out.
	 */
	private static List<DateWidgetDayCell> cells(Activity tab) {
		List<DateWidgetDayCell> cells = new ArrayList<>();
		ViewGroup grid = (ViewGroup) ((ViewGroup) tab.findViewById(R.id.mine_picked_calendar_layout)).getChildAt(0);
		for (int row = 0; row < grid.getChildCount(); row++) {
			for (int day = 0; day < 7; day++) {
				cells.add((DateWidgetDayCell) ((ViewGroup) grid.getChildAt(row)).getChildAt(day));
			}
		}
		return cells;
	}

	private static String title(Activity tab) {
		return ((TextView) tab.findViewById(R.id.mine_picked_month_name_tv)).getText().toString();
	}

	/** The days the calendar marks as lesson days. */
	private static Set<String> marked(Activity tab) {
		Set<String> days = new TreeSet<>();
		for (DateWidgetDayCell cell : cells(tab)) {
			// bgState is read by reflection; a value of 1 is what this test takes as the
			// lesson-day mark.
			if ((Integer) ReflectionHelpers.getField(cell, "bgState") == 1) {
				days.add(cell.getDateByCalendar());
			}
		}
		return days;
	}

	/** The days of the seeded student's lessons in the given "yyyy-MM" month. */
	private Set<String> lessonDays(String month) {
		Set<String> days = new TreeSet<>();
		for (Object o : backend.backend().data().getJSONArray("lessons")) {
			JSONObject lesson = (JSONObject) o;
			// Student 1001 is the id the login stores; startsWith on the "yyyy-MM" key selects
			// that month's "yyyy-MM-dd" dates.
			if (lesson.getString("StudentId").equals("1001") && lesson.getString("Date").startsWith(month)) {
				days.add(lesson.getString("Date"));
			}
		}
		return days;
	}

	private static String month(Calendar c) {
		// Calendar.MONTH counts from 0, hence the +1; %02d makes January "-01", so the prefix
		// cannot also match months 10 to 12 as "-1" would.
		return String.format("%d-%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1);
	}

	private static DateWidgetDayCell cell(Activity tab, String day) {
		for (DateWidgetDayCell cell : cells(tab)) {
			if (cell.getDateByCalendar().equals(day)) {
				return cell;
			}
		}
		throw new AssertionError("no cell for " + day);
	}

	@Test
	public void aReplyThatComesAfterTheTabClosedIsDropped() {
		openAndCloseTab(logIn(), R.id.main_mine_picked_btn);
	}

	@Test
	public void calendarMarksLessonDaysListsADaysLessonsAndMovesByMonth() {
		MainFragmentActivity tab = openTab(logIn(), R.id.main_mine_picked_btn);
		Calendar shown = Calendar.getInstance();
		String today = String.format("%s-%02d", month(shown), shown.get(Calendar.DAY_OF_MONTH));
		waitFor(() -> marked(tab).size() > 0);
		// The title shows the month unpadded, such as 3月, unlike the padded key.
		assertEquals(shown.get(Calendar.YEAR) + "年" + (shown.get(Calendar.MONTH) + 1) + "月", title(tab));
		assertEquals(tab.getString(R.string.mine_picked_remain_keshi_count, "34"),
				((TextView) tab.findViewById(R.id.mine_picked_remain_keshi_count_tv)).getText().toString());
		assertEquals(lessonDays(month(shown)), marked(tab));

		LinearLayout dayLessons = (LinearLayout) tab.findViewById(R.id.mine_picked_schedu_layout);
		cell(tab, today).performClick();
		// A lesson day's schedule layout has two children with the lesson row at index 1, so today
		// must hold exactly one lesson.
		assertEquals(2, dayLessons.getChildCount());
		assertEquals("英语", ((TextView) dayLessons.getChildAt(1).findViewById(R.id.schedu_item_subject_tv)).getText().toString());
		assertEquals("钱红老师", ((TextView) dayLessons.getChildAt(1).findViewById(R.id.schedu_item_teacher_name_tv)).getText().toString());
		// Clicks the first cell, in grid order, whose date is not one of this month's lesson days;
		// that day must show one child with no subject view.
		for (DateWidgetDayCell free : cells(tab)) {
			if (!lessonDays(month(shown)).contains(free.getDateByCalendar())) {
				free.performClick();
				break;
			}
		}
		assertEquals(1, dayLessons.getChildCount());
		assertEquals(null, dayLessons.getChildAt(0).findViewById(R.id.schedu_item_subject_tv));

		// Clicks forward once per month until December, moving the test's own calendar in step and
		// waiting each time until the marks match that month's lessons; if today is in December
		// the loop does nothing.
		while (shown.get(Calendar.MONTH) != Calendar.DECEMBER) {
			tab.findViewById(R.id.mine_picked_after_month_btn).performClick();
			shown.add(Calendar.MONTH, 1);
			waitFor(() -> marked(tab).equals(lessonDays(month(shown))));
		}
		int year = shown.get(Calendar.YEAR);
		// The next click crosses the year: with year Y shown, the title must become (Y+1)年1月, and
		// the before button must bring back Y年12月.
		tab.findViewById(R.id.mine_picked_after_month_btn).performClick();
		assertEquals((year + 1) + "年1月", title(tab));
		shown.add(Calendar.MONTH, 1);
		waitFor(() -> marked(tab).equals(lessonDays(month(shown))));
		tab.findViewById(R.id.mine_picked_before_month_btn).performClick();
		assertEquals(year + "年12月", title(tab));
	}

	@Test
	public void appraisingAHeldLessonLabelsItsRow() {
		MainFragmentActivity tab = openTab(logIn(), R.id.main_mine_picked_btn);
		tab.findViewById(R.id.mine_picked_lessons_his_btn).performClick();
		LessonHistoryActivity history = follow(tab, LessonHistoryActivity.class);
		DropDownListView list = (DropDownListView) history.findViewById(R.id.lesson_history_listview);
		// Six history rows; row 3 already carries an appraisal label and row 0 is the one
		// appraised here.
		waitFor(() -> rowCount(list) == 6);
		assertEquals("语文", rowText(list, 0, R.id.lession_history_item_subject_tv));
		View row = list.getAdapter().getView(3, null, list);
		assertEquals("the seeded appraisal", View.VISIBLE, row.findViewById(R.id.lession_history_item_appraise_label_imv).getVisibility());

		list.getAdapter().getView(0, null, list).findViewById(R.id.lession_history_item_appraise_btn).performClick();
		// Peeked before follow() so it can be handed to receiveResult as the request the result
		// answers.
		Intent appraiseIntent = shadowOf(history).peekNextStartedActivity();
		AppraiseActivity appraise = follow(history, AppraiseActivity.class);
		appraise.findViewById(R.id.appraise_submit_btn).performClick();
		assertEquals(appraise.getString(R.string.appraise_score_none), latestToast());
		assertFalse(appraise.isFinishing());

		// Picking bad, then good, leaves good chosen; it is stored as level 3 for lesson 506, in
		// the record at index 1.
		appraise.findViewById(R.id.appraise_bad_radiobtn).performClick();
		appraise.findViewById(R.id.appraise_good_radiobtn).performClick();
		appraise.findViewById(R.id.appraise_submit_btn).performClick();
		waitFor(appraise::isFinishing);
		JSONObject stored = backend.backend().data().getJSONArray("appraisals").getJSONObject(1);
		assertEquals("3", stored.getString("AppraiseLevel"));
		assertEquals(506, stored.getIntValue("lessonId"));

		// Passes the appraise result to the history screen through its shadow; row 0, rebuilt from
		// the adapter, must then swap its appraise button for the good label.
		shadowOf(history).receiveResult(appraiseIntent, Activity.RESULT_OK, shadowOf(appraise).getResultIntent());
		row = list.getAdapter().getView(0, null, list);
		assertEquals(View.GONE, row.findViewById(R.id.lession_history_item_appraise_btn).getVisibility());
		ImageView label = (ImageView) row.findViewById(R.id.lession_history_item_appraise_label_imv);
		assertEquals(View.VISIBLE, label.getVisibility());
		assertEquals(R.drawable.appraise_good_img_bg, shadowOf(label.getBackground()).getCreatedFromResId());
	}
}
