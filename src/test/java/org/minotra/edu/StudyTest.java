/*
 * Checks the study tab and the two study-index lists against the figures the backend computes for
 * the logged-in student. The tab test waits for the curve view's data, then compares the shown
 * texts and chart points and opens the help and head-picture dialogs. The list tests open
 * WeekStudyIndexActivity from one of two rows on the tab. The week row lists this week's records,
 * the history row shows ten records and loads the rest after a scroll to the end, and a student
 * with no records gets the empty view.
 */
package org.minotra.edu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.minotra.edu.activity.MainFragmentActivity;
import org.minotra.edu.activity.WeekStudyIndexActivity;
import org.minotra.edu.android.R;
import org.minotra.edu.entity.LineChartInfo;
import org.minotra.edu.widget.DropDownListView;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The study tab and the study index lists. */
public class StudyTest extends AppTest {

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void tabShowsTheFiguresTheServerComputedAndItsDialogs() {
		MainFragmentActivity tab = openTab(logIn(), R.id.main_mine_study_btn);
		// The curve view's private lineChartInfos list turning non-null, read by reflection, is
		// taken as the sign that the study data has loaded.
		waitFor(() -> ReflectionHelpers.getField(tab.findViewById(R.id.mine_study_curve_zhexian_view), "lineChartInfos") != null);
		assertEquals("张小明", text(tab, R.id.mine_study_student_name_tv));
		assertEquals("初级学霸", text(tab, R.id.mine_study_grade_name_tv));
		assertEquals("中级学霸", text(tab, R.id.mine_study_next_grade_name_tv));
		assertEquals("360", text(tab, R.id.mine_study_total_score_tv));
		assertEquals("35", text(tab, R.id.mine_study_week_score_tv));
		assertEquals("第2名", text(tab, R.id.mine_study_deptorder_tv));
		List<LineChartInfo> chart = ReflectionHelpers.getField(tab.findViewById(R.id.mine_study_curve_zhexian_view), "lineChartInfos");
		assertEquals(6, chart.size());
		// Six weekly points, oldest first, so index 5 is this week and matches the week score of
		// 35 shown above.
		assertEquals("this week comes last", 35, chart.get(5).getScore());

		tab.findViewById(R.id.mine_study_help_textview).performClick();
		Dialog help = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(help.isShowing());
		tab.findViewById(R.id.mine_study_student_head_imv).performClick();
		// The head picture must open a second, different dialog and not leave the help dialog as
		// the latest one.
		assertNotSame(help, ShadowDialog.getLatestDialog());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	private WeekStudyIndexActivity openList(MainFragmentActivity tab, int rowId) {
		tab.findViewById(rowId).performClick();
		return follow(tab, WeekStudyIndexActivity.class);
	}

	@Test
	public void weekAndHistoryListTheirRecordsAndPage() {
		MainFragmentActivity tab = openTab(logIn(), R.id.main_mine_study_btn);
		WeekStudyIndexActivity week = openList(tab, R.id.mine_week_studyindex_layout);
		DropDownListView weekList = (DropDownListView) week.findViewById(R.id.week_study_index_listview);
		waitFor(() -> rowCount(weekList) == 2);
		assertEquals("周学习力指数", text(week, R.id.week_study_index_title_tv));
		assertEquals("上课积分", rowText(weekList, 0, R.id.week_study_index_item_scoretype_tv));
		assertEquals("20分", rowText(weekList, 0, R.id.week_study_index_item_score_tv));

		WeekStudyIndexActivity history = openList(tab, R.id.mine_week_allindex_layout);
		DropDownListView list = (DropDownListView) history.findViewById(R.id.week_study_index_listview);
		waitFor(() -> rowCount(list) == 10);
		assertEquals("累计学习力指数", text(history, R.id.week_study_index_title_tv));
		// Simulates a scroll to the list's end (first visible row 0, 10 visible, 10 in total)
		// followed by an idle state, which makes the list fetch the next page; 16 rows are
		// expected afterwards.
		list.onScroll(list, 0, 10, 10);
		list.onScrollStateChanged(list, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> rowCount(list) == 16);
		assertEquals("35分", rowText(list, 15, R.id.week_study_index_item_score_tv));
	}

	@Test
	public void studentWithoutRecordsSeesTheEmptyView() {
		// The history for this student number comes back empty, so the list is hidden and the
		// no-data text shows instead.
		MainFragmentActivity tab = openTab(logIn("20140002"), R.id.main_mine_study_btn);
		WeekStudyIndexActivity history = openList(tab, R.id.mine_week_allindex_layout);
		waitFor(() -> history.findViewById(R.id.none_data_textview).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, history.findViewById(R.id.week_study_index_listview).getVisibility());
	}
}
