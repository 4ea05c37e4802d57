/*
 * Covers the logged-in student's score tab: the paged score list, and the submit button that only
 * toasts for a student who may not submit. It also covers the submit screen's checks, its subject
 * picker and the stored result. After a submit the tab receives the submit screen's result and
 * reloads its list, which the last test checks for duplicates.
 */
package org.minotra.edu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.minotra.edu.activity.MainFragmentActivity;
import org.minotra.edu.activity.SelectLessonActivity;
import org.minotra.edu.activity.SubmitScoreActivity;
import org.minotra.edu.android.R;
import org.minotra.edu.widget.DropDownListView;

/** The score list, the submit gate and submitting a score. */
public class ScoreTest extends AppTest {

	private JSONArray scores() {
		return backend.backend().data().getJSONArray("scores");
	}

	@Test
	public void tabListsScoresAndAStudentWithSubmittingDisabledIsToldSo() {
		MainFragmentActivity tab = openTab(logIn(), R.id.main_mine_progress_btn);
		DropDownListView list = (DropDownListView) tab.findViewById(R.id.mine_progress_listview);
		// Ten rows on the first page; row 0 is an English score of 94 with the bad-progress image.
		waitFor(() -> rowCount(list) == 10);
		assertEquals("英语", rowText(list, 0, R.id.mine_progress_item_subject_tv));
		assertEquals("94", rowText(list, 0, R.id.mine_progress_item_score_tv));
		ImageView progress = (ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.mine_progress_item_right_imv);
		assertEquals(R.drawable.progressing_bad_bg, shadowOf(progress.getBackground()).getCreatedFromResId());

		// A second login as 20140002 shows the empty view; that student's submit button must only
		// toast and start nothing.
		MainFragmentActivity other = openTab(logIn("20140002"), R.id.main_mine_progress_btn);
		waitFor(() -> other.findViewById(R.id.none_data_textview).isShown());
		other.findViewById(R.id.mine_progress_subimt_btn).performClick();
		waitFor(() -> other.getString(R.string.submit_socre_enabled_submit).equals(latestToast()));
		assertNull(shadowOf(other).getNextStartedActivity());
	}

	private SubmitScoreActivity openSubmit(MainFragmentActivity tab) {
		tab.findViewById(R.id.mine_progress_subimt_btn).performClick();
		waitFor(() -> shadowOf(tab).peekNextStartedActivity() != null);
		return follow(tab, SubmitScoreActivity.class);
	}

	@Test
	public void submittedScoreIsStoredAndListedOnceAndItsInputChecks() {
		MainFragmentActivity tab = openTab(logIn(), R.id.main_mine_progress_btn);
		DropDownListView list = (DropDownListView) tab.findViewById(R.id.mine_progress_listview);
		waitFor(() -> rowCount(list) == 10);
		// Reports a scroll where first visible row 0 plus 10 visible rows reach the total of 10,
		// then an idle state; the list loads the next page on that, and the count becomes 12.
		list.onScroll(list, 0, 10, 10);
		list.onScrollStateChanged(list, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> rowCount(list) == 12);

		tab.findViewById(R.id.mine_progress_subimt_btn).performClick();
		waitFor(() -> shadowOf(tab).peekNextStartedActivity() != null);
		// Peeked before follow() so receiveResult can later answer this request.
		Intent submitIntent = shadowOf(tab).peekNextStartedActivity();
		SubmitScoreActivity submit = follow(tab, SubmitScoreActivity.class);
		TextView subject = (TextView) submit.findViewById(R.id.subject_textView);
		// The checks run in order, each toast shown on the click itself: subject first, then
		// score, then score type.
		submit.findViewById(R.id.progressing_submit_btn).performClick();
		assertEquals(submit.getString(R.string.submit_score_please_check_subject), latestToast());

		submit.findViewById(R.id.progressing_physics_radiobtn).performClick();
		assertEquals("物理", subject.getText().toString());
		submit.findViewById(R.id.progressing_submit_btn).performClick();
		assertEquals(submit.getString(R.string.submit_score_please_input_score), latestToast());

		// The subject picker overrides the radio choice: its row 2 replaces the physics pick with
		// English.
		submit.findViewById(R.id.submit_score_select_subject_layout).performClick();
		Intent pickIntent = shadowOf(submit).peekNextStartedActivity();
		SelectLessonActivity pick = follow(submit, SelectLessonActivity.class);
		ListView subjects = (ListView) pick.findViewById(R.id.select_lesson_listview);
		waitFor(() -> rowCount(subjects) == 3);
		subjects.performItemClick(subjects.getAdapter().getView(2, null, subjects), 2, 2);
		shadowOf(submit).receiveResult(pickIntent, Activity.RESULT_OK, shadowOf(pick).getResultIntent());
		assertEquals("英语", subject.getText().toString());

		type(submit, R.id.submit_score_edittext, "88");
		submit.findViewById(R.id.progressing_submit_btn).performClick();
		assertEquals(submit.getString(R.string.submit_score_please_check_score_type), latestToast());
		submit.findViewById(R.id.jinbu_radiobutton).performClick();
		submit.findViewById(R.id.progressing_submit_btn).performClick();
		waitFor(submit::isFinishing);
		// The new score is the thirteenth record, after the twelve listed; the jinbu_radiobutton
		// choice is stored as ScoreType 3.
		JSONObject stored = scores().getJSONObject(12);
		assertEquals("英语", stored.getString("Subject"));
		assertEquals("88", stored.getString("Score"));
		assertEquals(3, stored.getIntValue("ScoreType"));

		// Laying out first clears any pending request, so a layout request seen after
		// receiveResult can only come from the tab emptying its list for the reload.
		layOut(list);
		shadowOf(tab).receiveResult(submitIntent, Activity.RESULT_OK, null);
		assertTrue("the emptied list is laid out again", list.isLayoutRequested());
		waitFor(() -> rowCount(list) > 0 && "88".equals(rowText(list, 0, R.id.mine_progress_item_score_tv)));
		// The reload starts again at page 1, so the new score comes first and appears only once.
		assertEquals("page 1 again, each row once", 10, rowCount(list));
		assertFalse("88".equals(rowText(list, 1, R.id.mine_progress_item_score_tv)));
	}
}
