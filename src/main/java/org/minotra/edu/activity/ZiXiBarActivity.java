/*
 * Shows a paged list of self-study notices for the student, cached in the local database, with
 * buttons to call the head-teacher phone number kept in shared preferences. loadZiXiItemLoc shows
 * every stored notice, then always requests page 1. The handler passes non-empty pages to
 * insertOrUpdate, which replaces the cached rows on the first server page, saves notices whose
 * zixibaId is not yet stored and appends the page. Each load-more raises pageIndex and requests
 * the next page of ten.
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
import org.minotra.edu.entity.ZiXiBarInfo;
import org.minotra.edu.net.HttpAPI;
import org.minotra.edu.util.Constants;
import org.minotra.edu.util.Debug;
import org.minotra.edu.util.JsonParse;
import org.minotra.edu.util.SharedPreferenceUtil;
import org.minotra.edu.widget.DropDownListView;
import org.minotra.edu.widget.ToastDisplay;

/**
 * ZiXiBarActivity(自习吧Activity)
 */
public class ZiXiBarActivity extends BaseActivity {
	
	private DropDownListView listView;
	private ZiXiAdapter ziXiAdapter;
	private List<ZiXiBarInfo> ziXiBarList;
	private String bzrTel;
	private int pageIndex = 1;
	private boolean isLoadLocDb = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The phone number is read once at creation and shared by the header button and every
		// row's button. Both do nothing when it is empty.
		bzrTel = SharedPreferenceUtil.getSPValue(ZiXiBarActivity.this, "BzrTel");
		
		setContentView(R.layout.zixi_bar_activity);
		super.onCreate(savedInstanceState);
		ziXiBarList = new ArrayList<ZiXiBarInfo>();
		ziXiAdapter = new ZiXiAdapter();
		listView.setAdapter(ziXiAdapter);
		loadZiXiItemLoc();
	}

	@Override
	protected void initWidget() {
		listView = (DropDownListView) findViewById(R.id.zixi_bar_listview);
		listView.setLoadMoreListener(this, new DropDownListView.LoadMoreListener() {
			
			@Override
			public void loadMore() {
				// pageIndex only grows. Each load-more requests the page after the last one asked
				// for.
				pageIndex++;
				callGetZXNoticeByStudentID();
			}
		});
		findViewById(R.id.zixi_bar_call_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!TextUtils.isEmpty(bzrTel)){
					showCallDialog(ZiXiBarActivity.this, bzrTel);
				}
			}
		});
	}
	
	private Handler handler = new Handler() {
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			// Unlike the handler in WeekStudyIndexActivity, this dismisses the dialog for every
			// page. The dialog is shown only when the cache is empty.
			dismissProgressDialog();
			if (msg.what == 0) {
				JSONObject jsonObject = JSONObject.parseObject(msg.obj.toString());
				if (jsonObject.getString("IsSucc").equals("T")) {
					// The result array is turned back into JSON text because the parser takes a
					// string.
					List<ZiXiBarInfo> ziXiBarInfos = JsonParse.parseJsonToZiXiBarInfoList(jsonObject.getJSONArray("result").toString());
					if (ziXiBarInfos != null && ziXiBarInfos.size() > 0) {
						insertOrUpdate(ziXiBarInfos);
					} else {
						listView.disLoadMore();
						ToastDisplay.showShortToast(ZiXiBarActivity.this, R.string.mine_homework_null_more_data);
					}
				} else {
					listView.disLoadMore();
					Constants.disposeErrorMsg(ZiXiBarActivity.this, jsonObject);
				}
			}
		};
	};
	
	private void loadZiXiItemLoc() {
		// Load-more is disabled until the first server page arrives. insertOrUpdate re-enables it,
		// so page 2 cannot be requested before page 1.
		listView.disLoadMore();
		// No filter is used, so every stored notice is shown, whatever student or session saved
		// it.
		ziXiBarList = new Select().from(ZiXiBarInfo.class).execute();
		if (ziXiBarList == null || ziXiBarList.size() == 0) {
			showProgressDialog(this);
			callGetZXNoticeByStudentID();
		} else {
			// Makes the first server page replace the cached rows rather than append after them.
			isLoadLocDb = true;
			ziXiAdapter.notifyDataSetChanged();
			listView.onBottomComplete();
			callGetZXNoticeByStudentID();
		}
	}
	
	private void callGetZXNoticeByStudentID() {
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("studentId", app.getStudentId());
		map.put("sessionId", app.getSessionId());
		map.put("pageSize", "10");
		map.put("pageIndex", String.valueOf(pageIndex));
		HttpAPI.GetZXNoticeByStudentID(this, handler, map);
	}
	
	private void insertOrUpdate(List<ZiXiBarInfo> zxbInfos) {
		if (!listView.isLoadMore()) {
			listView.startLoadMore();
		}
		// For example, with 30 cached notices shown, a first page of 10 clears them and leaves
		// only those 10. Later pages append.
		if (isLoadLocDb) {
			isLoadLocDb = false;
			ziXiBarList.clear();
			Debug.log(ZiXiBarActivity.class, "clear old");
		}
		ActiveAndroid.beginTransaction();
		for (ZiXiBarInfo z : zxbInfos) {
			// A notice is stored only if no row has its zixibaId. An existing row is never
			// updated, even when the server's copy differs.
			From zixiFrom = new Select().from(ZiXiBarInfo.class).where("zixibaId=?", z.getZixibaId());
			if(!zixiFrom.exists()){
				z.save();
			}
		}
		ActiveAndroid.setTransactionSuccessful();
		ActiveAndroid.endTransaction();
		// The full page is shown, even rows that were already stored, so the display follows the
		// server's paging.
		ziXiBarList.addAll(zxbInfos);
		// With pageSize 10, a page of fewer rows is the last one and disables load-more. A final
		// page of exactly 10 leaves it on until an empty page comes back.
		if (zxbInfos.size() < 10) {
			listView.disLoadMore();
		}
		ziXiAdapter.notifyDataSetChanged();
		listView.onBottomComplete();
	}
	
	private class ZiXiAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Reads ziXiBarList on every call, so the list that loadZiXiItemLoc assigns and
			// insertOrUpdate mutates is what the list view shows.
			return ziXiBarList.size();
		}

		@Override
		public Object getItem(int position) {
			return ziXiBarList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ZiXiBarViewHolder ziXiBarViewHolder;
			if (convertView == null) {
				ziXiBarViewHolder = new ZiXiBarViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.zixi_bar_item_layout, null);
				ziXiBarViewHolder.topicTv = (TextView) convertView.findViewById(R.id.zixi_bar_item_kemu_tv);
				ziXiBarViewHolder.odateTv = (TextView) convertView.findViewById(R.id.zixi_bar_item_odate_tv);
				ziXiBarViewHolder.gradeTv = (TextView) convertView.findViewById(R.id.zixi_bar_item_grade_tv);
				ziXiBarViewHolder.contactsBzrBtn = (Button) convertView.findViewById(R.id.zixi_bar_item_contacts_bzr_btn);
				convertView.setTag(ziXiBarViewHolder);
			} else {
				ziXiBarViewHolder = (ZiXiBarViewHolder) convertView.getTag();
			}
			
			ZiXiBarInfo ziXiBarInfo = ziXiBarList.get(position);
			ziXiBarViewHolder.topicTv.setText(ziXiBarInfo.getKemu());
			ziXiBarViewHolder.odateTv.setText(Constants.formatDate(ziXiBarInfo.getOdate()) + " " + ziXiBarInfo.getOtime());
			ziXiBarViewHolder.gradeTv.setText(ziXiBarInfo.getGrade());
			
			// The listener is set on every bind, so recycled rows also get one. It calls the same
			// number for every row, whatever the position.
			ziXiBarViewHolder.contactsBzrBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(!TextUtils.isEmpty(bzrTel)){
						showCallDialog(ZiXiBarActivity.this, bzrTel);
					}
				}
			});
			return convertView;
		}
		
		private class ZiXiBarViewHolder {
			TextView topicTv;
			TextView odateTv;
			TextView gradeTv;
			Button contactsBzrBtn;
		}
	}
}
