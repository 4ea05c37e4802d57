/*
 * Shows the student's homework list, first from rows cached in the local database and then from
 * paged server replies. loadHomeWorkItemLoc reads the cache and then requests a page; the reply
 * reaches handler, which passes a non-empty page to insertOrUpdate to store new rows and append
 * them to homeWorkInfoList. handler then switches between the list and the empty-state view. The
 * load-more listener raises pageIndex before each request, and an OK result from the submit screen
 * reloads from page 1 with an emptied list.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.From;
import com.activeandroid.query.Select;
import com.alibaba.fastjson.JSONObject;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.minotra.edu.activity.HomeWorkDetailActivity;
import org.minotra.edu.activity.SubmitHomeWorkActivity;
import org.minotra.edu.android.App;
import org.minotra.edu.android.R;
import org.minotra.edu.entity.HomeWorkInfo;
import org.minotra.edu.net.HttpAPI;
import org.minotra.edu.net.ImageLoadManager;
import org.minotra.edu.util.Constants;
import org.minotra.edu.util.Debug;
import org.minotra.edu.util.JsonParse;
import org.minotra.edu.widget.DropDownListView;
import org.minotra.edu.widget.ToastDisplay;

/**
 * 我的作业界面
 *
 */
public class MineHomeWorkFragment extends BaseFragment implements View.OnClickListener{

    private DropDownListView listView;
    private Button submitBtn;
    private View noneTextView;
    private List<HomeWorkInfo> homeWorkInfoList;
    private HomeWorkListAdapter homeWorkListAdapter;
    private LayoutInflater layoutInflater;
    private ImageLoadManager imageLoadManager;
    private App app;
    /**
     * Raised before each load-more request and reset to 1 after a successful submit.
     */
    private int pageIndex = 1; //分页索引
    /**
     * onActivityResult compares against this to know the result came from the submit screen.
     */
    private final int SUBMIT_HOMEWORK_REQUEST_CODE = 2; //提交作业请求id
    /**
     * True while homeWorkInfoList holds only rows read from the database; loadHomeWorkItemLoc sets
     * it and insertOrUpdate clears it when the first server page replaces those rows.
     */
    private boolean isDisplayLoc = false;
    
    /**
     * Every message closes the progress dialog, but only what == 0 is parsed, and only while the
     * fragment is still attached. The reply counts as a success only when IsSucc is "T".
     */
    Handler handler = new Handler(){

        @Override
        public void dispatchMessage(Message msg) {
            // The dialog is dismissed before the isAdded check, so it is closed even when the
            // reply arrives after the fragment has been detached.
            super.dispatchMessage(msg);
            dismissProgressDialog();
            if(!isAdded()){ //界面已关闭
                return;
            }
            if(msg.what==0){ //成功回调
                JSONObject jsonObject = JSONObject.parseObject(msg.obj.toString());
                if(jsonObject.getString("IsSucc").equals("T")){ //请求成功回调
                    List<HomeWorkInfo> homeWorkInfos = JsonParse.parseJsonToHomeWorkInfoList(jsonObject.getJSONArray("result").toString());
                    // An empty result array is read as the end of the data, so load more is
                    // switched off and the user is told there is nothing more.
                    if(homeWorkInfos!=null&&homeWorkInfos.size()>0){
                    	insertOrUpdate(homeWorkInfos); //插入更新本地数据库
                    }else{//数据为空，显示最后一页
                        listView.disLoadMore();
                        ToastDisplay.showShortToast(getActivity(),getString(R.string.mine_homework_null_more_data));
                    }
                    displayListView();
                }else { //请求失败回调
                	listView.disLoadMore();
                    Constants.disposeErrorMsg(getActivity(),jsonObject);
                }
                displayListView();
            }
        }
    };

    /**
     * The adapter is built before loadHomeWorkItemLoc reassigns homeWorkInfoList; this works
     * because the adapter reads the field on every call, not a list captured at creation.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	layoutInflater = inflater;
        View view = inflater.inflate(R.layout.mine_homework_fragment, null);
        listView = (DropDownListView) view.findViewById(R.id.mine_homework_listview);
        submitBtn = (Button)view.findViewById(R.id.mine_homework_submit_btn);
        noneTextView = view.findViewById(R.id.none_data_textview);
        submitBtn.setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), HomeWorkDetailActivity.class);
				Bundle bundle = new Bundle();
                // The clicked position indexes homeWorkInfoList directly, the same list the
                // adapter draws from.
                bundle.putSerializable("homework_bundle_object", homeWorkInfoList.get(position));
                intent.putExtra("homework_intent_object",bundle);
                startActivity(intent);
			}
		});
        listView.setLoadMoreListener(getActivity(), new DropDownListView.LoadMoreListener() {
            @Override
            public void loadMore() {
                // The page number is raised before the request, so the reply is treated as the
                // next page and appended to the rows already shown.
                pageIndex++;
                callGetHisHomeWorks(); //加载分页数据
            }
        });
        homeWorkInfoList = new LinkedList<HomeWorkInfo>();
        homeWorkListAdapter = new HomeWorkListAdapter();
        imageLoadManager = ImageLoadManager.getInstance(getActivity());
        listView.setAdapter(homeWorkListAdapter);
        loadHomeWorkItemLoc();
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.mine_homework_submit_btn: //提交作业
                Intent intent = new Intent(getActivity(), SubmitHomeWorkActivity.class);
                startActivityForResult(intent, SUBMIT_HOMEWORK_REQUEST_CODE);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The list is emptied and redrawn before page 1 is fetched again, so rows from before the
        // submit are not kept under the reloaded ones.
        if(resultCode==Activity.RESULT_OK&&requestCode==SUBMIT_HOMEWORK_REQUEST_CODE){ //从新获取列表数据，更新列表
            pageIndex = 1;
            if(homeWorkInfoList!=null){
                homeWorkInfoList.clear();
                homeWorkListAdapter.notifyDataSetChanged();
            }
            callGetHisHomeWorks();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Set here because callGetHisHomeWorks reads the student and session ids from it, and
        // onAttach runs before onCreateView sends the first request.
        app = (App) getActivity().getApplication();
    }

    /**
     * 获取学生作业信息列表
     */
    private void callGetHisHomeWorks(){
        Debug.log(MineHomeWorkFragment.class, "read http start");
        Map<String,String> map = new LinkedHashMap<String, String>();
        map.put("studentId", app.getStudentId());
        map.put("sessionId",app.getSessionId());
        // insertOrUpdate treats any page shorter than this size as the last one, so the two values
        // go together.
        map.put("pageSize", "10");
        map.put("pageIndex", String.valueOf(pageIndex));
        HttpAPI.Student_GetHisHomeWork(getActivity(), handler, map);
    }
    
    /**
     * 加载本地作业信息列表
     */
    private void loadHomeWorkItemLoc(){
    	// Load more starts switched off and is only switched on when a non-empty server page
    	// reaches insertOrUpdate.
    	listView.disLoadMore();
        Debug.log(MineHomeWorkFragment.class, "read db start");
    	// Replaces the empty list built in onCreateView with every cached row.
    	homeWorkInfoList = new Select().from(HomeWorkInfo.class).execute();
    	// Both branches send a request. With cached rows on screen there is no progress dialog,
    	// and a non-empty reply later replaces those rows; with none, the dialog covers the wait.
    	if(homeWorkInfoList!=null&&homeWorkInfoList.size()>0){
            homeWorkListAdapter.notifyDataSetChanged();
            listView.onBottomComplete();
            isDisplayLoc = true;
            Debug.log(MineHomeWorkFragment.class, "read db ok");
            callGetHisHomeWorks();
    	}else{
            showProgressDialog();
            callGetHisHomeWorks();
    	}
    }
    
    /**
     * 事务批量插入更新列表数据
     */
    private void insertOrUpdate(List<HomeWorkInfo> hwks){
    	// A non-empty page switches load more back on; it is switched off again below if this page
    	// is short.
    	if(!listView.isLoadMore()){
        	listView.startLoadMore();
        }
        // The first server page clears the cached rows rather than adding to them. For example, 12
        // cached rows plus a 10-row page show 10 rows, not 22.
        if(isDisplayLoc){
        	isDisplayLoc = false;
        	homeWorkInfoList.clear();
        	Debug.log(MineHomeWorkFragment.class, "clear old adapter");
        }
        // All saves share one transaction, committed because it is marked successful before it
        // ends. A row is saved only if its HomeWorkID is not stored yet; stored rows are left
        // unchanged, but every received row is still appended to the list.
        ActiveAndroid.beginTransaction();
		for (HomeWorkInfo hwInfo : hwks) {
			From from = new Select().from(HomeWorkInfo.class)
					.where("HomeWorkID=?", hwInfo.getHomeWorkID());
			if (!from.exists()) {
				hwInfo.save();
			}
		}
		ActiveAndroid.setTransactionSuccessful();
		ActiveAndroid.endTransaction();
		homeWorkInfoList.addAll(hwks);
		// A page shorter than the requested 10 rows is taken as the last: 7 rows switches load
		// more off, while exactly 10 leaves it on.
		if(hwks.size()<10){
            listView.disLoadMore();
        }
        homeWorkListAdapter.notifyDataSetChanged();
        listView.onBottomComplete();
    }

    /**
     * 加载显示列表
     */
    private void displayListView(){
        // Shows the empty-state view in place of the list when no rows are held.
        if(homeWorkInfoList==null||(homeWorkInfoList!=null&&homeWorkInfoList.size()==0)){
            listView.setVisibility(ViewGroup.GONE);
            noneTextView.setVisibility(ViewGroup.VISIBLE);
        }else{
            listView.setVisibility(ViewGroup.VISIBLE);
            noneTextView.setVisibility(ViewGroup.GONE);
        }
    }

    /**
     * 作业列表数据适配
     */
    private class HomeWorkListAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return homeWorkInfoList.size();
        }

        @Override
        public Object getItem(int position) {
            return homeWorkInfoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the row position, not a homework id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            HomeWorkListAdapterViewHolder holder = null;
            if (convertView==null){
                convertView = layoutInflater.inflate(R.layout.mine_homework_item_layout, null);
                holder = new HomeWorkListAdapterViewHolder();
                holder.courseTv = (TextView)convertView.findViewById(R.id.mine_homework_item_course_tv);
                holder.dateTv = (TextView)convertView.findViewById(R.id.mine_homework_item_date_tv);
                holder.remarksTv = (TextView)convertView.findViewById(R.id.mine_homework_item_remarks_tv);
                holder.imageViews[0] = (ImageView)convertView.findViewById(R.id.mine_homework_item_one_imv);
                holder.imageViews[1] = (ImageView)convertView.findViewById(R.id.mine_homework_item_two_imv);
                holder.imageViews[2] = (ImageView)convertView.findViewById(R.id.mine_homework_item_three_imv);
                convertView.setTag(holder);
            }else {
                holder = (HomeWorkListAdapterViewHolder)convertView.getTag();
            }
            HomeWorkInfo homeWorkInfo = homeWorkInfoList.get(position);
            String imageUrl = homeWorkInfo.getAttachFiles();
            String[] imageArray = null;
            if(!TextUtils.isEmpty(imageUrl)){
                // Attachments are one ';'-separated string, so "a.jpg;b.jpg" gives two names; an
                // empty string gives none.
                imageArray = imageUrl.split(";");
            }
            // The label background is picked by comparing the subject text to the localized
            // subject names.
            if(homeWorkInfo.getSubject().equals(getString(R.string.subject_chinses))){
                holder.courseTv.setBackgroundResource(R.drawable.label_yuwen_bg);
            }else if(homeWorkInfo.getSubject().equals(getString(R.string.subject_english))){
                holder.courseTv.setBackgroundResource(R.drawable.label_yingyu_bg);
            }else if(homeWorkInfo.getSubject().equals(getString(R.string.subject_math))){
                holder.courseTv.setBackgroundResource(R.drawable.label_shuxue_bg);
            }else if(homeWorkInfo.getSubject().equals(getString(R.string.subject_huaxue))){
                holder.courseTv.setBackgroundResource(R.drawable.label_huaxue_bg);
            }else if(homeWorkInfo.getSubject().equals(getString(R.string.subject_wuli))){
                holder.courseTv.setBackgroundResource(R.drawable.label_wuli_bg);
            }
            holder.courseTv.setText(homeWorkInfo.getSubject());
            holder.dateTv.setText(Constants.getNowFormatDateBySe(homeWorkInfo.getSubTime()));
            holder.remarksTv.setText(homeWorkInfo.getStudentMsg());
            // Every slot is first set to the placeholder and hidden, because a recycled view still
            // carries the previous row's images.
            for (int i=0;i<holder.imageViews.length;i++){
                imageLoadManager.display("drawable://" + R.drawable.ic_empty, holder.imageViews[i]);
                holder.imageViews[i].setVisibility(ImageView.INVISIBLE);
            }
            if(imageArray!=null&&imageArray.length>0) {
                int count = 0;
                // At most three images are shown, so four names fill slots 0 to 2 and the fourth
                // is skipped. An empty name, as in "a.jpg;;b.jpg", leaves its slot hidden.
                if(imageArray.length>holder.imageViews.length){
                    count = holder.imageViews.length;
                }else{
                    count = imageArray.length;
                }
                for(int i=0;i<count;i++){
                    if(!TextUtils.isEmpty(imageArray[i])){
                        holder.imageViews[i].setVisibility(ImageView.VISIBLE);
                        // Each attachment name is appended to a fixed server base path to form the
                        // image address.
                        imageLoadManager.display("http://files.edu.example:850/" + imageArray[i], holder.imageViews[i]);
                    }else{
                        holder.imageViews[i].setVisibility(ImageView.INVISIBLE);
                    }
                }
            }
            return convertView;
        }

        private final class HomeWorkListAdapterViewHolder{
            private TextView courseTv;
            private TextView dateTv;
            private TextView remarksTv;
            /**
             * Three slots, one per image view in the item layout, which also limits how many
             * attachments a row displays.
             */
            private ImageView[] imageViews = new ImageView[3];
        }
    }
}
