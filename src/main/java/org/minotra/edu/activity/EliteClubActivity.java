/*
 * Shows a paged list of club entries, first from the local ActiveAndroid table and then from the
 * server. onCreate loads cached rows into clubInfoList and requests page 1. The handler passes
 * each non-empty reply to insertOrUpdate, which stores new rows, appends them and refreshes the
 * list. The inner adapter reads clubInfoList on every call. Load more advances pageIndex and
 * fetches the next page. isLoadLocDb lets the first server page replace cached rows instead of
 * being appended.
 */
package org.minotra.edu.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.activeandroid.query.From;
import com.activeandroid.query.Select;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.minotra.edu.android.BaseActivity;
import org.minotra.edu.android.R;
import org.minotra.edu.entity.ClubInfo;
import org.minotra.edu.net.HttpAPI;
import org.minotra.edu.util.Constants;
import org.minotra.edu.util.Debug;
import org.minotra.edu.util.JsonParse;
import org.minotra.edu.util.SharedPreferenceUtil;
import org.minotra.edu.widget.DropDownListView;
import org.minotra.edu.widget.ToastDisplay;

public class EliteClubActivity extends BaseActivity {

	private String bzrTel;
	/**
	 * Page sent by callGetJlbList; starts at 1 and only the load-more callback raises it.
	 */
	private int pageIndex = 1;
	private DropDownListView listView;
	private List<ClubInfo> clubInfoList;
	private EliteClubAdapter eliteClubAdapter;
	/**
	 * Set while cached rows are shown; cleared by insertOrUpdate on the first non-empty server
	 * page.
	 */
	private boolean isLoadLocDb = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, and listView, assigned only in initWidget, is
		// used right after it.
		setContentView(R.layout.elite_club_activity);
		super.onCreate(savedInstanceState);
		// 班主任电话
		bzrTel = SharedPreferenceUtil.getSPValue(this, "BzrTel");
		clubInfoList = new ArrayList<ClubInfo>();
		eliteClubAdapter = new EliteClubAdapter();
		listView.setAdapter(eliteClubAdapter);
		loadClubItemLoc();
	}

	@Override
	protected void initWidget() {
		listView = (DropDownListView) findViewById(R.id.elite_club_listview);
		listView.setLoadMoreListener(this,
				new DropDownListView.LoadMoreListener() {
					@Override
					public void loadMore() {
						// Incrementing first means the page already shown is not fetched again;
						// after page 1 the next request asks for page 2.
						pageIndex++;
						callGetJlbList();
					}
				});

		findViewById(R.id.elite_club_call_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!TextUtils.isEmpty(bzrTel))
							showCallDialog(EliteClubActivity.this, bzrTel);
					}
				});
	}

	private void loadClubItemLoc() {
		listView.disLoadMore();
		// Replacing the list object is fine because the adapter reads the field on each call.
		clubInfoList = new Select().from(ClubInfo.class).execute();
		if (clubInfoList == null || clubInfoList.size() == 0) {
			showProgressDialog(this);
			callGetJlbList();
		} else {
			eliteClubAdapter.notifyDataSetChanged();
			listView.onBottomComplete();
			// Cached rows appear at once, and page 1 is still fetched so the server copy can
			// replace them.
			isLoadLocDb = true;
			callGetJlbList();
		}
	}

	private void callGetJlbList() {
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("studentId", app.getStudentId());
		map.put("sessionId", app.getSessionId());
		map.put("pageSize", "10");
		map.put("pageIndex", String.valueOf(pageIndex));
		HttpAPI.GetJlbList(this, handler, map);
	}

	private Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			// The dialog closes for every message, but only what 0 is parsed.
			dismissProgressDialog();
			if (msg.what == 0) {
				JSONObject jsonObject = JSONObject.parseObject(msg.obj
						.toString());
				if (jsonObject.getString("IsSucc").equals("T")) {
					List<ClubInfo> clubInfos = JsonParse
							.parseJsonToClubInfoList(jsonObject
									.getJSONArray("result").toString());
					// A null or empty page means no more data, so load more is turned off and a
					// toast is shown.
					if (clubInfos != null && clubInfos.size() > 0) {
						insertOrUpdate(clubInfos);
					} else {
						listView.disLoadMore();
						ToastDisplay.showShortToast(EliteClubActivity.this,
								getString(R.string.mine_homework_null_more_data));
					}
				} else {
					listView.disLoadMore();
					Constants.disposeErrorMsg(EliteClubActivity.this,
							jsonObject);
				}
			}
		}
	};

	private void insertOrUpdate(List<ClubInfo> clubInfos) {
		if (!listView.isLoadMore())
			listView.startLoadMore();
		if (isLoadLocDb) {
			isLoadLocDb = false;
			clubInfoList.clear();
			Debug.log(EliteClubActivity.class, "clear old data");
		}

		// A row is saved only if no stored row has its clubInfoId; existing rows are left as they
		// are.
		for (ClubInfo cl : clubInfos) {
			From from = new Select().from(ClubInfo.class).where(
					"clubInfoId=?", cl.getClubInfoId());
			if (!from.exists()) {
				cl.save();
			}
		}

		clubInfoList.addAll(clubInfos);
		// With pageSize 10, a reply of 7 rows ends paging, while 10 rows leave load more on.
		if (clubInfos.size() < 10) {
			listView.disLoadMore();
		}
		eliteClubAdapter.notifyDataSetChanged();
		listView.onBottomComplete();
	}

	private class EliteClubAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return clubInfoList.size();
		}

		@Override
		public Object getItem(int position) {
			return clubInfoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			EliteClubItemViewHolder eliteClubItemViewHolder = null;
			// A row view is inflated only when none is recycled; its child views live in a holder
			// kept as the tag.
			if (convertView == null) {
				eliteClubItemViewHolder = new EliteClubItemViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.elite_club_item_layout, null);

				eliteClubItemViewHolder.topicTv = (TextView) convertView
						.findViewById(R.id.elite_club_item_topic_tv);

				eliteClubItemViewHolder.odateTv = (TextView) convertView
						.findViewById(R.id.elite_club_item_odate_tv);

				eliteClubItemViewHolder.gradeTv = (TextView) convertView
						.findViewById(R.id.elite_club_item_grade_tv);

				eliteClubItemViewHolder.contactsBzrBtn = (Button) convertView
						.findViewById(R.id.elite_club_item_contacts_bzr_btn);

				convertView.setTag(eliteClubItemViewHolder);
			} else {
				eliteClubItemViewHolder = (EliteClubItemViewHolder) convertView
						.getTag();
			}

			ClubInfo clubInfo = clubInfoList.get(position);

			eliteClubItemViewHolder.topicTv.setText(clubInfo.getTopic());
			eliteClubItemViewHolder.odateTv.setText(Constants
					.formatDate(clubInfo.getOdate())
					+ " "
					+ clubInfo.getOtime());
			eliteClubItemViewHolder.gradeTv.setText(clubInfo.getGrade());

			// The listener is set on every bind so recycled rows stay wired; every row dials the
			// same bzrTel, only when non-empty.
			eliteClubItemViewHolder.contactsBzrBtn
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (!TextUtils.isEmpty(bzrTel))
								showCallDialog(EliteClubActivity.this, bzrTel);
						}
					});

			return convertView;
		}

		private class EliteClubItemViewHolder {
			TextView topicTv;
			TextView odateTv;
			TextView gradeTv;
			Button contactsBzrBtn;
		}
	}
}
