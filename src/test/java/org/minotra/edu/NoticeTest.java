/*
 * Opens the elite club and self-study bar screens from the lesson tab and checks that each lists
 * its rows from the backend. callsHeadTeacher() then checks that each screen's call button leads,
 * through a confirm dialog, to dialling the head teacher.
 */
package org.minotra.edu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Test;
import org.minotra.edu.activity.EliteClubActivity;
import org.minotra.edu.activity.MainFragmentActivity;
import org.minotra.edu.activity.ZiXiBarActivity;
import org.minotra.edu.android.R;
import org.minotra.edu.widget.DropDownListView;

/** The elite club and self-study bar lists, and calling the head teacher. */
public class NoticeTest extends AppTest {

	/** Presses the screen's call button and confirms: the dialler opens with the head teacher's number. */
	private void callsHeadTeacher(Activity screen, int callButtonId) {
		screen.findViewById(callButtonId).performClick();
		// The dialog must show the number login stored as BzrTel, and confirming it must start a
		// dial intent with that tel: URI, which opens the dialler rather than placing the call.
		AlertDialog dialog = confirmLatestDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().contains("13812345678"));
		Intent dial = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13812345678", dial.getDataString());
	}

	@Test
	public void eliteClubListsTheGradesEventsAndCallsTheHeadTeacher() {
		MainFragmentActivity tab = openTab(logIn(), R.id.main_mine_picked_btn);
		tab.findViewById(R.id.mine_picked_jingying_club_btn).performClick();
		EliteClubActivity club = follow(tab, EliteClubActivity.class);
		DropDownListView list = (DropDownListView) club.findViewById(R.id.elite_club_listview);
		// Three club rows; the first is checked for topic and grade.
		waitFor(() -> rowCount(list) == 3);
		assertEquals("英语演讲俱乐部", rowText(list, 0, R.id.elite_club_item_topic_tv));
		assertEquals("初二", rowText(list, 0, R.id.elite_club_item_grade_tv));
		callsHeadTeacher(club, R.id.elite_club_call_btn);
	}

	@Test
	public void selfStudyBarListsTheGradesNoticesAndCallsTheHeadTeacher() {
		MainFragmentActivity tab = openTab(logIn(), R.id.main_mine_picked_btn);
		tab.findViewById(R.id.mine_picked_zixi_bar_btn).performClick();
		ZiXiBarActivity bar = follow(tab, ZiXiBarActivity.class);
		DropDownListView list = (DropDownListView) bar.findViewById(R.id.zixi_bar_listview);
		// Two self-study rows; the first is checked for its subject.
		waitFor(() -> rowCount(list) == 2);
		assertEquals("英语", rowText(list, 0, R.id.zixi_bar_item_kemu_tv));
		callsHeadTeacher(bar, R.id.zixi_bar_call_btn);
	}
}
