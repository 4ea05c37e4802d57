/*
 * Exercises the homework tab, its detail and photo screens, and the submit screen against the
 * seeded backend. The first test loads a page of ten rows, scrolls to load the other two, opens a
 * detail with two photos and its photo viewer, and then stops the server to check that the loaded
 * rows stay. Submitting needs a teacher chosen on SelectTeacherActivity and returned as a result,
 * plus photos taken through the camera intent, each with a sample file copied to where the camera
 * would write it. The tests then check the stored homework record and the refreshed list. The last
 * test also covers a failed upload followed by a resend, and a gallery pick that the media store
 * cannot resolve.
 */
package org.minotra.edu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;
import org.minotra.edu.activity.HomeWorkDetailActivity;
import org.minotra.edu.activity.MainFragmentActivity;
import org.minotra.edu.activity.PhotoDetailActivity;
import org.minotra.edu.activity.SelectTeacherActivity;
import org.minotra.edu.activity.SubmitHomeWorkActivity;
import org.minotra.edu.android.R;
import org.minotra.edu.widget.DropDownListView;
import org.robolectric.shadows.ShadowDialog;

/** The homework tab, its detail and photos, and submitting homework. */
public class HomeworkTest extends AppTest {

	/**
	 * Scans the backend's stored homework for the first record whose StudentMsg equals message, so
	 * the newly sent homework can be found by its text.
	 */
	private static JSONObject homework(JSONObject data, String message) {
		for (Object o : data.getJSONArray("homework")) {
			if (message.equals(((JSONObject) o).getString("StudentMsg"))) {
				return (JSONObject) o;
			}
		}
		// Reached only when no record matches.
		return null;
	}

	@Test
	public void tabListsPagesAndOpensTheDetailAndItsPhotos() {
		Activity main = logIn();
		MainFragmentActivity tabs = openTab(main, R.id.main_mine_homework_btn);
		DropDownListView list = (DropDownListView) tabs.findViewById(R.id.mine_homework_listview);
		// The first page holds ten rows with the newest first, so row 0 is the 12th homework.
		waitFor(() -> rowCount(list) == 10);
		assertEquals("第12次作业", rowText(list, 0, R.id.mine_homework_item_remarks_tv));
		assertEquals("英语", rowText(list, 0, R.id.mine_homework_item_course_tv));

		// Feeds the list a scroll with first row 0 and 10 of 10 rows visible, which puts the last
		// row in view, then an idle state; together these must load the next page, 2 more rows for
		// 12 in all.
		list.onScroll(list, 0, 10, 10);
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> rowCount(list) == 12);
		assertEquals("第1次作业", rowText(list, 11, R.id.mine_homework_item_remarks_tv));

		// Tapping row 0 opens its detail, whose pager must have one page and one dot for each of
		// its 2 photos.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		HomeWorkDetailActivity detail = follow(tabs, HomeWorkDetailActivity.class);
		ViewPager pager = (ViewPager) detail.findViewById(R.id.home_work_detail_viewpager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(2, ((LinearLayout) detail.findViewById(R.id.home_work_detail_dot_layout)).getChildCount());
		assertEquals("第12次作业", ((TextView) detail.findViewById(R.id.home_work_detail_msg_tv)).getText().toString());

		// The pager's children are only the pages it has built, in no set order, so each is tapped
		// and the intent whose photo_detail_position is the String "1" is kept.
		Intent second = null;
		for (int i = 0; i < pager.getChildCount(); i++) {
			pager.getChildAt(i).findViewById(R.id.image).performClick();
			Intent opened = shadowOf(detail).getNextStartedActivity();
			if ("1".equals(opened.getStringExtra("photo_detail_position"))) {
				second = opened;
			}
		}
		assertNotNull(second);
		// Built straight from the kept intent, because follow would only take the next started
		// one.
		PhotoDetailActivity photos = org.robolectric.Robolectric.buildActivity(PhotoDetailActivity.class, second).setup().get();
		// The title counts from 1, so position 1 of 2 reads "2/2", while the pager's index stays
		// 1.
		assertEquals("2/2", ((TextView) photos.findViewById(R.id.photo_detail_title_tv)).getText().toString());
		assertEquals(1, ((ViewPager) photos.findViewById(R.id.photo_detail_imageview)).getCurrentItem());

		// With the server stopped, reopening the tab must show the connection-failure toast and
		// still list the 12 rows loaded before.
		backend.stop();
		DropDownListView again = (DropDownListView) openTab(main, R.id.main_mine_homework_btn).findViewById(R.id.mine_homework_listview);
		waitFor(() -> latestToast().startsWith("服务器连接失败"));
		assertEquals("the stored rows stay when the server cannot answer", 12, rowCount(again));
	}

	@Test
	public void aReplyThatComesAfterTheTabClosedIsDropped() {
		// Uses another seeded student. openAndCloseTab lets the reply arrive only after the tab is
		// destroyed, and the test passes if nothing throws while that reply is handled.
		openAndCloseTab(logIn("20140003"), R.id.main_mine_homework_btn);
	}

	/** Taps the add tile and picks the photo dialog's item `item` (0 camera, 1 gallery); returns what it started. */
	private Intent pickFrom(SubmitHomeWorkActivity submit, int item) {
		GridView grid = (GridView) submit.findViewById(R.id.gridView1);
		// The add tile is the grid's last cell, after any photos, so its index is the count minus
		// 1.
		int last = grid.getAdapter().getCount() - 1;
		grid.getAdapter().getView(last, null, grid).findViewById(R.id.add_home_work_imageview).performClick();
		// The test takes popup_text's grandparent as the container of the dialog's rows and clicks
		// row item.
		ViewGroup items = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.popup_text).getParent().getParent();
		items.getChildAt(item).performClick();
		return shadowOf(submit).getNextStartedActivity();
	}

	/** Takes a photo through the camera item, writing the picture where the camera would; returns its file. */
	private Path takePhoto(SubmitHomeWorkActivity submit) throws Exception {
		Intent camera = pickFrom(submit, 0);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The screen names the camera's output file; the sample PNG is copied there, with parent
		// directories created first, as a camera would do.
		Path output = Paths.get(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Files.createDirectories(output.getParent());
		Files.copy(Paths.get("stubs/backend/files/hw_a.png"), output);
		// The result carries no data, so the screen must read the picture from the file it named.
		shadowOf(submit).receiveResult(camera, Activity.RESULT_OK, null);
		Thread.sleep(5);
		return output;
	}

	/** Picks the first teacher the student may send homework to. */
	private SelectTeacherActivity chooseFirstTeacher(SubmitHomeWorkActivity submit) {
		submit.findViewById(R.id.submit_homework_select_teacher_layout).performClick();
		// peek keeps the intent for follow, and it is also needed as the request when the result
		// is passed back.
		Intent selectIntent = shadowOf(submit).peekNextStartedActivity();
		SelectTeacherActivity select = follow(submit, SelectTeacherActivity.class);
		DropDownListView teachers = (DropDownListView) select.findViewById(R.id.select_teacher_listview);
		// Three teachers are offered; row 0 is chosen, and tapping it must finish the selection
		// screen.
		waitFor(() -> rowCount(teachers) == 3);
		assertEquals("王老师", rowText(teachers, 0, R.id.select_teacher_item_name_tv));
		teachers.performItemClick(teachers.getAdapter().getView(0, null, teachers), 0, 0);
		// The selection screen's result intent is delivered to the submit screen by hand, paired
		// with the original request.
		shadowOf(submit).receiveResult(selectIntent, Activity.RESULT_OK, shadowOf(select).getResultIntent());
		return select;
	}

	@Test
	public void submittedHomeworkWithTwoPhotosIsStoredAndListed() throws Exception {
		MainFragmentActivity tabs = openTab(logIn(), R.id.main_mine_homework_btn);
		DropDownListView list = (DropDownListView) tabs.findViewById(R.id.mine_homework_listview);
		waitFor(() -> rowCount(list) == 10);
		tabs.findViewById(R.id.mine_homework_submit_btn).performClick();
		// Kept so that the submit screen's result can later be delivered back to the tab.
		Intent submitIntent = shadowOf(tabs).peekNextStartedActivity();
		SubmitHomeWorkActivity submit = follow(tabs, SubmitHomeWorkActivity.class);
		View send = submit.findViewById(R.id.right_textview);

		// With no teacher chosen, sending only shows the teacher-missing toast.
		send.performClick();
		assertEquals(submit.getString(R.string.submit_homework_none_select_teacher), latestToast());

		assertTrue(chooseFirstTeacher(submit).isFinishing());
		assertEquals("王老师", ((TextView) submit.findViewById(R.id.submit_homework_teacher_textview)).getText().toString());

		send.performClick();
		assertEquals(submit.getString(R.string.submit_home_work_image_null), latestToast());
		// With a teacher but no photo, sending shows the image-missing toast and the backend still
		// holds 13 homework records, so nothing reached the server.
		assertEquals(13, backend.backend().data().getJSONArray("homework").size());

		takePhoto(submit);
		takePhoto(submit);
		type(submit, R.id.submit_homework_explain_edittext, "今天的数学作业");
		send.performClick();
		waitFor(submit::isFinishing);
		assertEquals(submit.getString(R.string.submit_homework_success), latestToast());
		JSONObject stored = homework(backend.backend().data(), "今天的数学作业");
		// ToTeacher is the id of the first teacher, and AttachFiles lists the uploaded files
		// separated by ';', two here.
		assertEquals(2001, stored.getIntValue("ToTeacher"));
		assertEquals(2, stored.getString("AttachFiles").split(";").length);

		// layOut finishes a layout pass, so isLayoutRequested returning true afterwards shows that
		// the result made the list ask for layout again.
		layOut(list);
		shadowOf(tabs).receiveResult(submitIntent, Activity.RESULT_OK, null);
		assertTrue("the emptied list is laid out again", list.isLayoutRequested());
		// After the refresh, the first page again has ten rows, now topped by the new homework.
		waitFor(() -> rowCount(list) == 10 && "今天的数学作业".equals(rowText(list, 0, R.id.mine_homework_item_remarks_tv)));
	}

	@Test
	public void photoGridSkipsAnUnreadablePickAndASendAfterAFailedUploadSendsEveryPhoto() throws Exception {
		logIn();
		SubmitHomeWorkActivity submit = launch(SubmitHomeWorkActivity.class);
		GridView grid = (GridView) submit.findViewById(R.id.gridView1);
		chooseFirstTeacher(submit);
		takePhoto(submit);
		Path second = takePhoto(submit);
		// A one-element array lets the anonymous observer set a flag that the test can read.
		boolean[] changed = { false };
		grid.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				changed[0] = true;
			}
		});
		// Building a photo cell must not notify the adapter's observers; the assertion message
		// ties such a notify to a new layout.
		grid.getAdapter().getView(0, null, grid);
		assertFalse("drawing a photo cell asks for no new layout", changed[0]);

		byte[] photo = Files.readAllBytes(second);
		// Emptying the second photo's file makes its upload fail, which shows the failure toast
		// and keeps the screen open.
		Files.write(second, new byte[0]);
		submit.findViewById(R.id.right_textview).performClick();
		waitFor(() -> "文件上传失败".equals(latestToast()));
		// With the bytes restored, the resend must upload both photos, not only the one that
		// failed, as the last stored record's two files show.
		Files.write(second, photo);
		submit.findViewById(R.id.right_textview).performClick();
		waitFor(submit::isFinishing);
		JSONArray homework = backend.backend().data().getJSONArray("homework");
		assertEquals(2, homework.getJSONObject(homework.size() - 1).getString("AttachFiles").split(";").length);

		SubmitHomeWorkActivity again = launch(SubmitHomeWorkActivity.class);
		// A fresh submit screen; item 1 of the photo dialog is the gallery pick.
		Intent gallery = pickFrom(again, 1);
		// A document the media store cannot resolve gives no cursor; the screen goes on.
		shadowOf(again).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://org.example.documents/document/7")));
		// The gallery pick uses ACTION_GET_CONTENT; the test passes as long as receiving the
		// unresolvable Uri above throws nothing.
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
	}
}
