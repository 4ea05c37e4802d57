/*
 * Lists the student's teachers with call and message actions. Rows cached in the local
 * ActiveAndroid table are shown first, and pages are then fetched from the server ten at a time.
 * loadTeacherItemLoc reads the cache and always requests the current page. The handler parses the
 * reply, and insertOrUpdate stores new teachers, appends the page to teacherInfos and refreshes
 * the adapter. The isLoadLocDb flag makes the first server page replace the cached rows instead of
 * adding to them. Scrolling to the bottom increases pageIndex and fetches the next page.
 */
package org.minotra.edu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.From;
import com.activeandroid.query.Select;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.minotra.edu.android.BaseActivity;
import org.minotra.edu.android.R;
import org.minotra.edu.entity.TeacherInfo;
import org.minotra.edu.net.HttpAPI;
import org.minotra.edu.util.Constants;
import org.minotra.edu.util.Debug;
import org.minotra.edu.util.JsonParse;
import org.minotra.edu.widget.DropDownListView;
import org.minotra.edu.widget.ToastDisplay;

public class ContactTeacherActivity extends BaseActivity {
	private DropDownListView loadMoreListView;
	private TeacherListAdapter teacherListAdapter;
	private List<TeacherInfo> teacherInfos;
	/**
	 * 1-based page number sent to the server. It only grows, from 1 for the first request.
	 */
	private int pageIndex = 1;
	/**
	 * True while teacherInfos holds cached rows that the next server page should replace.
	 */
	private boolean isLoadLocDb = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.contact_teacher_activity);
		super.onCreate(savedInstanceState);
		teacherInfos = new ArrayList<TeacherInfo>();
		teacherListAdapter = new TeacherListAdapter();
		// loadMoreListView is assigned only in initWidget, so that method must have run by this
		// point.
		loadMoreListView.setAdapter(teacherListAdapter);
		loadTeacherItemLoc();
	}

	@Override
	protected void initWidget() {
		loadMoreListView = (DropDownListView) findViewById(R.id.contact_teacher_listview);
		loadMoreListView.setLoadMoreListener(this,
				new DropDownListView.LoadMoreListener() {
					@Override
					public void loadMore() {
						pageIndex++;
						callGetTeacherConnectByStudentID();
					}
				});
	}

	private void loadTeacherItemLoc() {
		// Load-more stays off until a server page arrives and insertOrUpdate turns it back on.
		loadMoreListView.disLoadMore();
		// Replaces the list created in onCreate. The adapter reads this field on every call, so it
		// follows the new list.
		teacherInfos = new Select().from(TeacherInfo.class).execute();
		// With no cache the user sees a progress dialog. With a cache the rows show at once, and
		// the refresh runs without a dialog.
		if (teacherInfos == null || teacherInfos.size() == 0) {
			showProgressDialog(this);
			callGetTeacherConnectByStudentID();
		} else {
			teacherListAdapter.notifyDataSetChanged();
			loadMoreListView.onBottomComplete();
			isLoadLocDb = true;
			callGetTeacherConnectByStudentID();
		}
	}

	Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			dismissProgressDialog();
			if (msg.what == 0) {
				JSONObject jsonObject = JSONObject.parseObject(msg.obj
						.toString());
				String success = jsonObject.getString("IsSucc");
				if (success.equals("T")) {
					List<TeacherInfo> teachers = JsonParse
							.parseJsonToTeacherList(
									jsonObject.getJSONArray("result").toString());
					// An empty or missing page means there is no more data, so paging stops and a
					// toast says so.
					if(teachers != null && teachers.size()>0){
						insertOrUpdate(teachers);
					}else{
						loadMoreListView.disLoadMore();
						ToastDisplay.showShortToast(ContactTeacherActivity.this,
								getString(R.string.mine_homework_null_more_data));
					}
				} else {
					loadMoreListView.disLoadMore();
					Constants.disposeErrorMsg(ContactTeacherActivity.this, jsonObject);
				}
			}
		}
	};

	private void insertOrUpdate(List<TeacherInfo> teachers) {
		// Turns loading more back on after loadTeacherItemLoc turned it off.
		if (!loadMoreListView.isLoadMore()) {
			loadMoreListView.startLoadMore();
		}
		// On the first page after the cache was shown, the cached rows are dropped so they are not
		// listed twice. For example, with 4 cached teachers and the same 4 returned by the server,
		// the list shows 4 rows, not 8.
		if (isLoadLocDb) {
			isLoadLocDb = false;
			teacherInfos.clear();
			Debug.log(ContactTeacherActivity.class, "clear old");
		}

		// The whole page is stored in one transaction. A teacher whose Teacherid already has a row
		// is skipped, so existing rows keep their stored values.
		ActiveAndroid.beginTransaction();
		for (TeacherInfo tcContactInfo : teachers) {
			From from = new Select()
					.from(TeacherInfo.class)
					.where("Teacherid=?",
							Integer.valueOf(tcContactInfo.getTeacherid()));
			if (!from.exists()) {
				tcContactInfo.save();
			}
		}
		ActiveAndroid.setTransactionSuccessful();
		ActiveAndroid.endTransaction();
		// Every returned teacher is appended for display, including teachers that were already
		// stored.
		teacherInfos.addAll(teachers);
		// A page shorter than the page size of 10 is taken as the last one. For example, 7 results
		// on page 2 turn load-more off.
		if (teachers.size() < 10) {
			loadMoreListView.disLoadMore();
		}
		teacherListAdapter.notifyDataSetChanged();

		loadMoreListView.onBottomComplete();

	}

	private void callGetTeacherConnectByStudentID() {
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("studentId", app.getStudentId());
		map.put("sessionId", app.getSessionId());
		// This page size must match the 10 used in the last-page test in insertOrUpdate.
		map.put("pageSize", String.valueOf(10));
		map.put("pageIndex", String.valueOf(pageIndex));
		HttpAPI.GetTeacherConnectByStudentID(this, handler, map);
	}

	private class TeacherListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return teacherInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return teacherInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ContactTeacherViewHolder contactViewHolder;
			// Rows are recycled, and each row's view holder is kept in the view's tag.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.contact_teacher_item, null);
				contactViewHolder = new ContactTeacherViewHolder();

				contactViewHolder.subjectTv = (TextView) convertView
						.findViewById(R.id.contact_teacher_item_subject_tv);
				contactViewHolder.teacherNameTv = (TextView) convertView
						.findViewById(R.id.contact_teacher_item_teacher_name_tv);
				contactViewHolder.mobileBtn = (Button) convertView
						.findViewById(R.id.contact_teacher_item_mobile_btn);
				contactViewHolder.leaveMsgBtn = (Button) convertView
						.findViewById(R.id.contact_teacher_item_leave_msg_btn);

				convertView.setTag(contactViewHolder);
			} else {
				contactViewHolder = (ContactTeacherViewHolder) convertView
						.getTag();
			}
			final TeacherInfo teacherInfo = teacherInfos.get(position);
			contactViewHolder.subjectTv.setText(teacherInfo.getKecheng()
					+ "：");
			contactViewHolder.teacherNameTv.setText(teacherInfo.getTeachername());
			if (!TextUtils.isEmpty(teacherInfo.getTel())) {
				contactViewHolder.mobileBtn.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE rather than GONE keeps the row layout the same whether or not the
				// teacher has a number.
				contactViewHolder.mobileBtn.setVisibility(View.INVISIBLE);
			}

			// Listeners are set on every bind because a recycled row may have shown another
			// teacher. Each listener captures this row's teacherInfo.
			contactViewHolder.mobileBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showCallDialog(ContactTeacherActivity.this, teacherInfo.getTel());
				}
			});
			contactViewHolder.leaveMsgBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ContactTeacherActivity.this,
							PresidentMailboxActivity.class);
					// Opens the message screen with feed_type 0 and the teacher id as a String.
					intent.putExtra("feed_type",0);
					intent.putExtra("feed_teacher_id", String.valueOf(teacherInfo.getTeacherid()));
					startActivity(intent);
				}
			});


			return convertView;
		}

		private final class ContactTeacherViewHolder {
			private TextView subjectTv;
			private TextView teacherNameTv;
			private Button mobileBtn;
			private Button leaveMsgBtn;
		}

	}

}
