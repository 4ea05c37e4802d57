/*
 * Shows the student's learn-ability index records as a paged list, either weekly or cumulative
 * depending on the "Learn_Ability_List_status" intent extra. onCreate binds the adapter.
 * loadWeekInfoLoc then shows rows already cached in the local database for that status code and
 * always requests page 1 from the server. The handler parses each response and hands non-empty
 * pages to insertOrUpdate, which replaces the cached rows on the first server page, stores unseen
 * rows and appends the page to the list the adapter reads. Each load-more raises pageIndex and
 * fetches the next page of ten.
 */
package org.minotra.edu.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import org.minotra.edu.entity.LearnAbilityWeekInfo;
import org.minotra.edu.fragment.MineHomeWorkFragment;
import org.minotra.edu.net.HttpAPI;
import org.minotra.edu.util.Constants;
import org.minotra.edu.util.Debug;
import org.minotra.edu.util.JsonParse;
import org.minotra.edu.widget.DropDownListView;
import org.minotra.edu.widget.ToastDisplay;

/**
 * 周学习力指数（累计学习力指数）
 * 
 */
public class WeekStudyIndexActivity extends BaseActivity {

	private DropDownListView listView;
	private TextView titleTv;
	private View noneDataView;
	private WeekStudyIndexAdapter weekStudyIndexAdapter;
	private List<LearnAbilityWeekInfo> learnAbilityWeekInfoList;
	private String listStatusCode;
	private int pageIndex = 1;
	private boolean isDisplayLoc = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// titleTv and listView are used below without being looked up here. They are assigned in
		// initWidget, which depends on this layout already being set.
		setContentView(R.layout.week_study_index_activity);
		super.onCreate(savedInstanceState);
		// The same code is later used as the database filter, as the tag saved on new rows and to
		// choose isAll. A value other than "week" or "history" keeps the layout's title but still
		// requests the cumulative list.
		listStatusCode = getIntent().getStringExtra("Learn_Ability_List_status");
		if (!TextUtils.isEmpty(listStatusCode) && listStatusCode.equals("week")) {
			titleTv.setText("周学习力指数");
		} else if (!TextUtils.isEmpty(listStatusCode) && listStatusCode.equals("history")) {
			titleTv.setText("累计学习力指数");
		}
		// The list must exist before the adapter is attached because getCount reads it.
		// loadWeekInfoLoc later replaces the field, and the adapter sees the new list because it
		// reads the field on every call.
		learnAbilityWeekInfoList = new ArrayList<LearnAbilityWeekInfo>();
		weekStudyIndexAdapter = new WeekStudyIndexAdapter();
		listView.setAdapter(weekStudyIndexAdapter);
		loadWeekInfoLoc();
	}

	@Override
	protected void initWidget() {
		noneDataView = findViewById(R.id.none_data_textview);
		titleTv = (TextView) findViewById(R.id.week_study_index_title_tv);
		listView = (DropDownListView) findViewById(R.id.week_study_index_listview);
		listView.setLoadMoreListener(this, new DropDownListView.LoadMoreListener() {
			
			@Override
			public void loadMore() {
				// pageIndex only grows. Each load-more asks for the page after the last one
				// requested, whether or not that earlier request succeeded.
				pageIndex++;
				callStudent_LearnAbilityDetailList();
			}
		});
	}
	
	/**
	 * Receives the HTTP result on the main thread. Only what == 0 is parsed, with the response
	 * text in msg.obj. The progress dialog is shown only before a page-1 request, so it is
	 * dismissed only while pageIndex is 1.
	 */
	private Handler handler = new Handler() {
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			if (pageIndex == 1) {
				dismissProgressDialog();
			}
			if (msg.what == 0) {
				JSONObject jsonObject = JSONObject.parseObject(msg.obj.toString());
				if (jsonObject.getString("IsSucc").equals("T")) {
					List<LearnAbilityWeekInfo> learnAbilityInfos = JsonParse.parseJsonToAbilityWeekInfoList(listStatusCode, jsonObject.getString("result"));
					if (learnAbilityInfos != null && learnAbilityInfos.size() > 0) {
						insertOrUpdate(learnAbilityInfos);
					} else {
						// An empty page means the server has nothing more. Load-more is switched
						// off so scrolling stops sending requests.
						listView.disLoadMore();
						ToastDisplay.showShortToast(WeekStudyIndexActivity.this, R.string.mine_homework_null_more_data);
					}
				} else {
					listView.disLoadMore();
					Constants.disposeErrorMsg(WeekStudyIndexActivity.this, jsonObject);
				}
				// Runs after every parsed response, so the empty-state view reflects the list as
				// it stands after this page, including cached rows.
				displayListView();
			}
		};
	};
	
	private void loadWeekInfoLoc() {
		// Load-more stays off until the first server page arrives and insertOrUpdate turns it back
		// on. This keeps a scroll from requesting page 2 before page 1.
		listView.disLoadMore();
		Debug.log(WeekStudyIndexActivity.class, "read db start");
		learnAbilityWeekInfoList = new Select().from(LearnAbilityWeekInfo.class).where("statusCode=?", listStatusCode).execute();
		if (learnAbilityWeekInfoList != null && learnAbilityWeekInfoList.size() > 0) {
			weekStudyIndexAdapter.notifyDataSetChanged();
			listView.onBottomComplete();
			// Marks the list as cache-filled so the first server page replaces it instead of being
			// appended after stale rows.
			isDisplayLoc = true;
			Debug.log(WeekStudyIndexActivity.class, "read db ok");
			callStudent_LearnAbilityDetailList();
		} else {
			showProgressDialog(this);
			callStudent_LearnAbilityDetailList();
		}
	}
	
	private void insertOrUpdate(List<LearnAbilityWeekInfo> weekInfos) {
		// Turns load-more back on after loadWeekInfoLoc or an earlier short page switched it off.
		if (!listView.isLoadMore()) {
			listView.startLoadMore();
		}
		// For example, with 25 cached rows shown, the first server page of 10 clears them and
		// leaves only those 10. Later pages append because the flag is now false.
		if (isDisplayLoc) {
			isDisplayLoc = false;
			learnAbilityWeekInfoList.clear();
			Debug.log(MineHomeWorkFragment.class, "clear old adapter");
		}
		// All saves share one transaction. A row is stored only when no row of this list (its
		// listStatusCode) has its ScheduleDate, and stored rows are never overwritten. New rows are
		// tagged with listStatusCode so that loadWeekInfoLoc can find them next time.
		ActiveAndroid.beginTransaction();
		for (LearnAbilityWeekInfo learnIndex : weekInfos) {
			From weekInfoFrom = new Select().from(LearnAbilityWeekInfo.class).where("ScheduleDate=? and statusCode=?", learnIndex.getScheduleDate(), listStatusCode);
			if(!weekInfoFrom.exists()){
				learnIndex.setStatusCode(listStatusCode);
				learnIndex.save();
			}
		}
		ActiveAndroid.setTransactionSuccessful();
		ActiveAndroid.endTransaction();
		// The whole page is shown, including rows that were already stored. The display therefore
		// follows the server's paging, while the database only gains rows.
		learnAbilityWeekInfoList.addAll(weekInfos);
		// The page size requested is 10, so a shorter page is the last one. For example, 7 rows
		// turns load-more off. A last page of exactly 10 leaves it on, and the next request
		// returns empty and is handled in the handler's else branch.
		if (weekInfos.size() < 10) {
			listView.disLoadMore();
		}
		weekStudyIndexAdapter.notifyDataSetChanged();
		listView.onBottomComplete();
	}
	
	private void displayListView() {
		if (learnAbilityWeekInfoList == null || learnAbilityWeekInfoList.size() == 0) {
			listView.setVisibility(View.GONE);
			noneDataView.setVisibility(View.VISIBLE);
		} else {
			listView.setVisibility(View.VISIBLE);
			noneDataView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 分页获取该生的学习力指数（week 时只取每周，否则取累计）
	 */
	private void callStudent_LearnAbilityDetailList() {
		String isAll;
		Map<String, String> map = new LinkedHashMap<String, String>();
		// The weekly list asks with isAll "false". Anything else, including a missing status, asks
		// for the cumulative list.
		if (!TextUtils.isEmpty(listStatusCode) && listStatusCode.equals("week")) {
			isAll = "false";
		} else {
			isAll = "true";
		}
		map.put("studentId", app.getStudentId());
		map.put("sessionId", app.getSessionId());
		map.put("isAll", isAll);
		map.put("currDate", Constants.getNowFormatDate());
		map.put("pageSize", "10");
		// A 1-based page number, sent together with pageSize 10 from above.
		map.put("pageIndex", String.valueOf(pageIndex));
		HttpAPI.Student_LearnAbilityDetailList(WeekStudyIndexActivity.this, handler, map);
	}
	
	/**
	 * Reads learnAbilityWeekInfoList on every call rather than holding its own copy, so any
	 * reassignment or clear of that field shows after notifyDataSetChanged.
	 */
	private class WeekStudyIndexAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return learnAbilityWeekInfoList.size();
		}

		@Override
		public Object getItem(int position) {
			return learnAbilityWeekInfoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// New rows are inflated once and their text views cached in a holder. Recycled rows
			// reuse the holder stored in the view's tag.
			WeekStudyIndexViewHolder weekStudyIndexViewHolder = null;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.week_study_index_item_layout, null);
				weekStudyIndexViewHolder = new WeekStudyIndexViewHolder();
				weekStudyIndexViewHolder.timeTv = (TextView) convertView.findViewById(R.id.week_study_index_item_time_tv);
				weekStudyIndexViewHolder.scoreTv = (TextView) convertView.findViewById(R.id.week_study_index_item_score_tv);
				weekStudyIndexViewHolder.scoreTypeTv = (TextView) convertView.findViewById(R.id.week_study_index_item_scoretype_tv);
				convertView.setTag(weekStudyIndexViewHolder);
			} else {
				weekStudyIndexViewHolder = (WeekStudyIndexViewHolder) convertView.getTag();
			}
			
			LearnAbilityWeekInfo learnAbilityWeekInfo = learnAbilityWeekInfoList.get(position);
			weekStudyIndexViewHolder.timeTv.setText(Constants.formatDate(learnAbilityWeekInfo.getScheduleDate()));
			// Score type "1" and "2" get labels. Any other value shows an empty label.
			String scoreTypeStr = "";
			if (learnAbilityWeekInfo.getScoreType().equals("1")) {
				scoreTypeStr = "上课积分";
			} else if (learnAbilityWeekInfo.getScoreType().equals("2")) {
				scoreTypeStr = "进步积分";
			}
			weekStudyIndexViewHolder.scoreTypeTv.setText(scoreTypeStr);
			weekStudyIndexViewHolder.scoreTv.setText( learnAbilityWeekInfo.getScore() + "分");
			return convertView;
		}
		
		private final class WeekStudyIndexViewHolder {
			private TextView timeTv;
			private TextView scoreTv;
			private TextView scoreTypeTv;
		}
	}
}
