/*
 * Shows the student's scores as a paged list. Rows cached in the local database are shown first.
 * The server is then asked for pages of 10 scores, and each page is saved to the database and
 * added to the list. One handler takes the replies of both network calls, the score list and the
 * check on whether a score may be submitted, and tells them apart by the method name in the
 * message bundle. If submitting is allowed, the submit screen opens, and its OK result starts
 * paging again from page 1.
 */
package org.minotra.edu.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.From;
import com.activeandroid.query.Select;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.minotra.edu.activity.SubmitScoreActivity;
import org.minotra.edu.android.App;
import org.minotra.edu.android.R;
import org.minotra.edu.entity.ScoreInfo;
import org.minotra.edu.net.HttpAPI;
import org.minotra.edu.util.Constants;
import org.minotra.edu.util.Debug;
import org.minotra.edu.util.JsonParse;
import org.minotra.edu.widget.DropDownListView;
import org.minotra.edu.widget.ToastDisplay;

public class MineProgressFragment extends BaseFragment implements View.OnClickListener{

	private LayoutInflater inflater;
	private App app;
	
	private DropDownListView listView;
	private Button submitBtn;
	private View noneTextView;
	
	private List<ScoreInfo> scoreInfoList;
	private MineProgressAdapter mineProgressAdapter;
	/**
	 * One-based page number sent to the server. Load-more raises it by one before each request,
	 * and a successful submit resets it to 1.
	 */
	private int pageIndex = 1;
	/**
	 * True while the list holds only database rows, so the first server page replaces them instead
	 * of being added after them.
	 */
	private boolean isDisplayLoc = false;
	private final static int SUBMIT_SCORE_REQUEST_CODE = 3;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		View view = inflater.inflate(R.layout.mine_progress_fragment, null);
		noneTextView = view.findViewById(R.id.none_data_textview);
		submitBtn = (Button) view.findViewById(R.id.mine_progress_subimt_btn);
		listView = (DropDownListView) view.findViewById(R.id.mine_progress_listview);
		submitBtn.setOnClickListener(this);
		
		// Reaching the bottom asks for the next page. The number is raised first, so the request
		// carries the new page.
		listView.setLoadMoreListener(getActivity(), new DropDownListView.LoadMoreListener() {
			
			@Override
			public void loadMore() {
				pageIndex = pageIndex + 1;
				callStudent_GetScoreList();
			}
		});
		// Runs only after the list view is found, because it sets the adapter and footer on that
		// view.
		loadProgressLoc();
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mine_progress_subimt_btn:
			callGetIsEnabledSubmitScore();
			break;

		default:
			break;
		}
	}
	
	/**
	 * 读取本地学习进度数据
	 */
	private void loadProgressLoc() {
		mineProgressAdapter = new MineProgressAdapter();
		scoreInfoList = new ArrayList<ScoreInfo>();
		listView.setAdapter(mineProgressAdapter);
		// The footer stays hidden until a server page arrives; insertOrUpdate turns it back on.
		listView.disLoadMore();
		// The adapter reads this field directly, so swapping in the query result is picked up by
		// notifyDataSetChanged without a new adapter.
		scoreInfoList = new Select().from(ScoreInfo.class).execute();
		if (scoreInfoList != null && scoreInfoList.size() > 0) {
			mineProgressAdapter.notifyDataSetChanged();
			listView.onBottomComplete();
			isDisplayLoc = true;
			Debug.log(MineProgressFragment.class, "read db ok");
			callStudent_GetScoreList();
		}else{
			// With no cached rows there is nothing to show yet, so a progress dialog covers the
			// wait. With cached rows the refresh runs without one.
			showProgressDialog();
			callStudent_GetScoreList();
		}
	}
	
	/**
	 * 插入数据
	 */
	private void insertOrUpdate(List<ScoreInfo> lists){
		// Turns back on the load-more footer that loadProgressLoc switched off.
		if (!listView.isLoadMore()) {
			listView.startLoadMore();
		}
		if (isDisplayLoc) {
			isDisplayLoc = false;
			scoreInfoList.clear();
			Debug.log(MineHomeWorkFragment.class, "clear old adapter");
		}
		// All saves of one page run in one transaction and are committed together.
		ActiveAndroid.beginTransaction();
		for (ScoreInfo scoreInfo : lists) {
			// A row is saved only when its ScoreID is not in the table yet. Rows already stored
			// are left as they are, not updated.
			From from = new Select().from(ScoreInfo.class).where("ScoreID=?", scoreInfo.getScoreID());
			if (!from.exists()) {
				scoreInfo.save();
			}
		}
		ActiveAndroid.setTransactionSuccessful();
		ActiveAndroid.endTransaction();
		// Every row of the page is added to the shown list, whether or not it was new to the
		// database.
		scoreInfoList.addAll(lists);
		// A page shorter than the page size of 10 counts as the last one. For example, 7 rows on
		// page 3 hide the footer. Exactly 10 rows keep it, and the next, empty page hides it in
		// the handler.
		if (lists.size() < 10) {
			listView.disLoadMore();
		}
		mineProgressAdapter.notifyDataSetChanged();
		listView.onBottomComplete();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case SUBMIT_SCORE_REQUEST_CODE:
				// After a successful submit, the score list is fetched again from page 1 on an
				// empty list, so the rows already shown are not listed twice.
				pageIndex = 1;
				if (scoreInfoList != null) {
					scoreInfoList.clear();
					mineProgressAdapter.notifyDataSetChanged();
				}
				callStudent_GetScoreList();
				break;

			default:
				break;
			}
		}
	}

	private Handler handler = new Handler(){
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			// The dialog is dismissed for every reply, including replies dropped just below.
			dismissProgressDialog();
			// A reply that arrives after the screen has closed is dropped.
			if (!isAdded()) {
				return;
			}
			// Only messages with what equal to 0 are handled; any other value just dismisses the
			// dialog.
			if (msg.what == 0) 
			{
				JSONObject jsonObject = JSONObject.parseObject(msg.obj.toString());
				// An "IsSucc" of "T" marks success. Any other value hides the footer and passes
				// the reply to Constants.disposeErrorMsg.
				if (jsonObject.getString("IsSucc").equals("T")) {
					Bundle bundle = msg.getData();
					String methodName = bundle.getString("msg_bundle_code");
					if (!TextUtils.isEmpty(methodName) && methodName.equals("Student_GetScoreList")) {
						List<ScoreInfo> lists = JsonParse.parseJsonToScoreList(jsonObject.getJSONArray("result").toString());
						if (lists != null && lists.size() > 0) 
						{
							insertOrUpdate(lists);
						}else{
							//隐藏上拉加载更多数据
							listView.disLoadMore();
							ToastDisplay.showShortToast(getActivity(), getString(R.string.mine_homework_null_more_data));
						}
					}else if(!TextUtils.isEmpty(methodName) && methodName.equals("GetIsEnabledSubmitScore")){
						// The result is a boolean that says whether a score can be submitted now.
						boolean isEnable = jsonObject.getBoolean("result");
						if (isEnable) {
							Intent intent = new Intent(getActivity(), SubmitScoreActivity.class);
							startActivityForResult(intent, SUBMIT_SCORE_REQUEST_CODE);
						}else{
							ToastDisplay.showShortToast(getActivity(), getString(R.string.submit_socre_enabled_submit));
						}
					}
				}else{
					listView.disLoadMore();
					Constants.disposeErrorMsg(getActivity(), jsonObject);
				}
				// Runs after every handled reply, the submit check too, so the empty-state text
				// always matches the current list size.
				displayListView();
			}
		}
	};
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The fragment is attached before its view is created, so app is set before the request
		// methods read it.
		app = (App) getActivity().getApplication();
	}

	/**
	 * Builds the score-list request with page size 10 and the current pageIndex. The reply arrives
	 * later in handler, not here.
	 */
	private void callStudent_GetScoreList(){
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("studentId", app.getStudentId());
		map.put("sessionId", app.getSessionId());
		map.put("pageSize", "10");
		map.put("pageIndex", String.valueOf(pageIndex));
		HttpAPI.Student_GetScoreList(getActivity(), handler, map);
	}
	
	private void callGetIsEnabledSubmitScore(){
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("studentId", app.getStudentId());
		map.put("sessionId", app.getSessionId());
		HttpAPI.GetIsEnabledSubmitScore(getActivity(), handler, map);
	}
	
	/**
	 * 根据数据显示ListView
	 */
	private void displayListView(){
		if (scoreInfoList == null || scoreInfoList.size() == 0) {
			listView.setVisibility(View.GONE);
			noneTextView.setVisibility(View.VISIBLE);
		}else{
			listView.setVisibility(View.VISIBLE);
			noneTextView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Reads the outer scoreInfoList field on each call, so it always follows whatever list the
	 * fragment holds.
	 */
	private class MineProgressAdapter extends BaseAdapter
	{

		@Override
		public int getCount() {
			return scoreInfoList.size();
		}

		@Override
		public Object getItem(int position) {
			return scoreInfoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MineProgressViewHolder mineProgressViewHolder = null;
			// New row views are inflated once and their children are kept in a holder on the tag.
			// Recycled views reuse that holder.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.mine_progress_item_layout, null);
				mineProgressViewHolder = new MineProgressViewHolder();
				mineProgressViewHolder.subjectTv = (TextView) convertView.findViewById(R.id.mine_progress_item_subject_tv);
				mineProgressViewHolder.dateTv = (TextView) convertView.findViewById(R.id.mine_progress_item_date_tv);
				mineProgressViewHolder.scoreTv = (TextView) convertView.findViewById(R.id.mine_progress_item_score_tv);
				mineProgressViewHolder.scoreTypeImv = (ImageView) convertView.findViewById(R.id.mine_progress_item_right_imv);
				convertView.setTag(mineProgressViewHolder);
			}else{
				mineProgressViewHolder = (MineProgressViewHolder) convertView.getTag();
			}
			ScoreInfo scoreInfo = scoreInfoList.get(position);
			// The subject label's colour is picked by comparing the subject with string resources.
			// A subject that matches none of the five keeps whatever background the view already
			// had.
			if (scoreInfo.getSubject().equals(getString(R.string.subject_chinses))) {
				mineProgressViewHolder.subjectTv.setBackgroundResource(R.drawable.label_yuwen_bg);
			}else if (scoreInfo.getSubject().equals(getString(R.string.subject_english))) {
				mineProgressViewHolder.subjectTv.setBackgroundResource(R.drawable.label_yingyu_bg);
			}else if (scoreInfo.getSubject().equals(getString(R.string.subject_math))) {
				mineProgressViewHolder.subjectTv.setBackgroundResource(R.drawable.label_shuxue_bg);
			}else if (scoreInfo.getSubject().equals(getString(R.string.subject_huaxue))) {
				mineProgressViewHolder.subjectTv.setBackgroundResource(R.drawable.label_huaxue_bg);
			}else if (scoreInfo.getSubject().equals(getString(R.string.subject_wuli))) {
				mineProgressViewHolder.subjectTv.setBackgroundResource(R.drawable.label_wuli_bg);
			}
			mineProgressViewHolder.subjectTv.setText(scoreInfo.getSubject());
			mineProgressViewHolder.dateTv.setText(Constants.formatDate(scoreInfo.getCreateTime()));
			mineProgressViewHolder.scoreTv.setText(String.valueOf(scoreInfo.getScore()));
			// Only types 1 to 3 set an image: 1 is bad, 2 is hold, 3 is good. Other types clear it.
			switch (scoreInfo.getScoreType()) {
			case 1:
				mineProgressViewHolder.scoreTypeImv.setBackgroundResource(R.drawable.progressing_bad_bg);
				break;
			case 2:
				mineProgressViewHolder.scoreTypeImv.setBackgroundResource(R.drawable.progressing_hold_bg);
				break;
			case 3:
				mineProgressViewHolder.scoreTypeImv.setBackgroundResource(R.drawable.progressing_good_bg);
				break;
			default:
				mineProgressViewHolder.scoreTypeImv.setBackgroundResource(0);
				break;
			}
			return convertView;
		}
		
		/**
		 * Holds the four child views of one row, so getView does not look them up again when the
		 * view is recycled.
		 */
		private final class MineProgressViewHolder
		{
			private TextView subjectTv;
			private TextView dateTv;
			private TextView scoreTv;
			private ImageView scoreTypeImv;
		}
	}
}
