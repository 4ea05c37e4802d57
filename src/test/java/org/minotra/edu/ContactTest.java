/*
 * Follows the two ways a student sends a message from the mine tab: a teacher picked from the
 * contact list, and the principal's mailbox. Both paths end on PresidentMailboxActivity, where the
 * test types a message and submits it. The checks then read the record the backend kept in its
 * messages array: the recipient kind, the recipient id and the text. Blank input must be refused
 * before anything reaches the server.
 */
package org.minotra.edu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.minotra.edu.activity.ContactTeacherActivity;
import org.minotra.edu.activity.MainFragmentActivity;
import org.minotra.edu.activity.PresidentMailboxActivity;
import org.minotra.edu.android.R;
import org.minotra.edu.widget.DropDownListView;

/** Contacting teachers and leaving messages for a teacher or the principal. */
public class ContactTest extends AppTest {

	/**
	 * The backend's live array, so it shows messages as the server stored them and grows during
	 * the test.
	 */
	private JSONArray messages() {
		return backend.backend().data().getJSONArray("messages");
	}

	/**
	 * Types the text and taps submit; the caller then checks the toast or waits for the screen to
	 * finish.
	 */
	private void send(PresidentMailboxActivity mailbox, String message) {
		type(mailbox, R.id.president_mailbox_edit, message);
		mailbox.findViewById(R.id.president_mailbox_submit_btn).performClick();
	}

	@Test
	public void teacherListLeadsToAMessageTheServerStores() {
		MainFragmentActivity tab = openTab(logIn(), R.id.main_mine_picked_btn);
		tab.findViewById(R.id.mine_picked_complaints_hotline_btn).performClick();
		ContactTeacherActivity contact = follow(tab, ContactTeacherActivity.class);
		DropDownListView list = (DropDownListView) contact.findViewById(R.id.contact_teacher_listview);
		// The list fills only when its load reply arrives, so the test waits for all four seeded
		// teachers.
		waitFor(() -> rowCount(list) == 4);
		assertEquals("钱老师", rowText(list, 2, R.id.contact_teacher_item_teacher_name_tv));
		// The teacher in row 2 has no phone number, so the call button is hidden with INVISIBLE,
		// which keeps its space in the row.
		assertEquals("no number, no call button", View.INVISIBLE,
				list.getAdapter().getView(2, null, list).findViewById(R.id.contact_teacher_item_mobile_btn).getVisibility());

		// getView builds a fresh row bound to row 1's teacher; its leave-message button opens the
		// mailbox for that teacher, whose id is checked below.
		list.getAdapter().getView(1, null, list).findViewById(R.id.contact_teacher_item_leave_msg_btn).performClick();
		PresidentMailboxActivity mailbox = follow(contact, PresidentMailboxActivity.class);
		assertEquals("老师留言", ((TextView) mailbox.findViewById(R.id.feed_box_title_tv)).getText().toString());
		// A lone space counts as empty: the screen shows the empty-message toast and sends
		// nothing, so messages stays empty.
		send(mailbox, " ");
		assertEquals(mailbox.getString(R.string.contact_teacher_leave_msg_null), latestToast());
		assertEquals(0, messages().size());

		send(mailbox, "赵老师，作文我改好了");
		// The screen finishes only after the server has accepted the message.
		waitFor(mailbox::isFinishing);
		assertEquals(mailbox.getString(R.string.contact_teacher_leave_msg_success), latestToast());
		JSONObject stored = messages().getJSONObject(0);
		// A teacher message is stored with To set to "teacher" and the id of the teacher from row
		// 1.
		assertEquals("teacher", stored.getString("To"));
		assertEquals("2002", stored.getString("Id"));
		assertEquals("赵老师，作文我改好了", stored.getString("Msg"));
	}

	@Test
	public void principalsMailboxSendsToTheStudentsDepartment() {
		MainFragmentActivity tab = openTab(logIn(), R.id.main_mine_picked_btn);
		tab.findViewById(R.id.mine_picked_principal_box_btn).performClick();
		// peek leaves the intent in place so follow can still take it, and its feed_type extra is
		// then checked to be 1 for the principal's mailbox.
		Intent opened = shadowOf(tab).peekNextStartedActivity();
		PresidentMailboxActivity mailbox = follow(tab, PresidentMailboxActivity.class);
		assertEquals(1, opened.getIntExtra("feed_type", 0));
		assertEquals("校长信箱", ((TextView) mailbox.findViewById(R.id.feed_box_title_tv)).getText().toString());
		send(mailbox, "希望增加周末自习");
		waitFor(mailbox::isFinishing);
		// A principal's-mailbox message is stored for the department with id 11, not for a
		// teacher.
		assertEquals("dept", messages().getJSONObject(0).getString("To"));
		assertEquals("11", messages().getJSONObject(0).getString("Id"));
		assertFalse(messages().isEmpty());
	}
}
