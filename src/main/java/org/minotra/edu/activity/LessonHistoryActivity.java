/*
 * Shows a paged list of lessons the student has taken, first from the local ActiveAndroid table
 * and then from the server. onCreate builds the adapter and calls loadLessonHistoryLoc, which
 * renders any stored rows and requests page 1. The handler parses each reply and passes non-empty
 * pages to insertOrUpdate, which writes them to the database in one transaction, appends them to
 * lessonHistoryInfoList and refreshes the adapter. The isLoadLocDb flag makes the first server
 * page replace the stored rows, and scrolling to the bottom increments pageIndex to fetch the next
 * page. A row's appraise button opens AppraiseActivity, and onActivityResult writes the returned
 * level back to that row and the database.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.From;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.minotra.edu.android.BaseActivity;
import org.minotra.edu.android.R;
import org.minotra.edu.entity.LessonHistoryInfo;
import org.minotra.edu.net.HttpAPI;
import org.minotra.edu.util.Constants;
import org.minotra.edu.util.Debug;
import org.minotra.edu.util.JsonParse;
import org.minotra.edu.widget.DropDownListView;
import org.minotra.edu.widget.ToastDisplay;

/**
 *
 * 历史课程页面
 */
public class LessonHistoryActivity extends BaseActivity{

    private DropDownListView listView;
    private LessonHistoryAdapter lessonHistoryAdapter;
    private List<LessonHistoryInfo> lessonHistoryInfoList;
    /**
     * One-based page number sent to the server; it only grows, incremented by the load-more
     * listener before each further request.
     */
    private int pageIndex = 1;
    /**
     * True while the list holds rows read from the database, so the first server page clears them
     * instead of appending duplicates after them.
     */
    private boolean isLoadLocDb = false;
    /**
     * Matched in onActivityResult to recognise the reply from AppraiseActivity.
     */
    private static final int APPRAISE_REQUEST_CODE = 2;//评价请求码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.lesson_history_activity);
        super.onCreate(savedInstanceState);
        lessonHistoryAdapter = new LessonHistoryAdapter();
        // Starts empty so getCount works before any data arrives; the adapter reads this field on
        // every call, so the reassignment in loadLessonHistoryLoc is picked up without a new
        // adapter.
        lessonHistoryInfoList = new ArrayList<LessonHistoryInfo>();
        // listView is assigned only in initWidget, so that method must already have run when this
        // line executes.
        listView.setAdapter(lessonHistoryAdapter);
        loadLessonHistoryLoc();
    }


    private void loadLessonHistoryLoc() {
        // Load-more stays off while only stored rows are shown; insertOrUpdate turns it back on
        // once a server page arrives.
        listView.disLoadMore();//本地加载数据，不需要显示更多数据
        //先查询本地课程评价的历史数据
        lessonHistoryInfoList = new Select().from(LessonHistoryInfo.class).execute();
        // With stored rows, for example five, they are shown at once and page 1 is fetched without
        // a progress dialog; with none, the dialog covers the wait for the first page.
        if(lessonHistoryInfoList!=null && lessonHistoryInfoList.size()!=0){
            lessonHistoryAdapter.notifyDataSetChanged();
            listView.onBottomComplete();
            isLoadLocDb = true;
            //从服务器取数据pageIndex = 1
            callGetHisScheduleOfAppraised();
        }else{//从服务器取数据
            showProgressDialog(this);
            callGetHisScheduleOfAppraised();
        }
    }

    /**
     * 初始化UI控件
     */
    @Override
    protected void initWidget() {
        listView = (DropDownListView)findViewById(R.id.lesson_history_listview);

        // Fires when the user reaches the bottom of the list and asks for the next page of ten.
        listView.setLoadMoreListener(this,new DropDownListView.LoadMoreListener() {
            @Override
            public void loadMore() {
                pageIndex ++;
                callGetHisScheduleOfAppraised();
            }
        });
    }


    /**
     *取得已评价的历史课程
     */
    private void callGetHisScheduleOfAppraised(){
        Map<String,String> map = new LinkedHashMap<String,String>();
        map.put("studentId",app.getStudentId());
        map.put("sessionId",app.getSessionId());
        // Page size of 10 must match the size check in insertOrUpdate that detects the last page.
        map.put("pageSize","10");
        map.put("pageIndex",String.valueOf(pageIndex));
        HttpAPI.GetHisScheduleOfAppraised(this,handler,map);
    }

    /**
     *异步返回结果的UI处理
     */
    private	Handler handler = new Handler(){

        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            // Dismissed for every message, including when no dialog was shown because stored rows
            // were already on screen.
            dismissProgressDialog();
            // Only what == 0 carries a reply body; any other value only closes the dialog.
            if(msg.what == 0){
                JSONObject jsonObject = JSONObject.parseObject(msg.obj.toString());

                // IsSucc "T" marks success; any other value ends paging and hands the whole reply
                // to Constants.disposeErrorMsg.
                if(jsonObject.getString("IsSucc").equals("T")){
                    List<LessonHistoryInfo> lessonHistoryInfos = JsonParse.parseJsonToLessonHisList(jsonObject.getJSONArray("result").toString());
                    // An empty page means there is nothing more, so paging is switched off and a
                    // toast tells the user.
                    if(lessonHistoryInfos!=null && lessonHistoryInfos.size()>0){
                        insertOrUpdate(lessonHistoryInfos);
                    }else{
                        listView.disLoadMore();
                        ToastDisplay.showShortToast(LessonHistoryActivity.this,getString(R.string.mine_homework_null_more_data));
                    }
                }else{
                    listView.disLoadMore();
                    Constants.disposeErrorMsg(LessonHistoryActivity.this,jsonObject);
                }
            }
        }
    };

    /**
     * 服务器取的数据，将更新本地数据库
     */
    private void insertOrUpdate(List<LessonHistoryInfo> historyInfos){
        // Restores load-more that loadLessonHistoryLoc switched off, but only if it is not already
        // on.
        if(!listView.isLoadMore()){
            listView.startLoadMore();
        }
        // This happens once, on the first successful non-empty reply, so later pages append
        // normally.
        if(isLoadLocDb){//服务器返回数据后，清除从本地数据库加载的列表数据
            lessonHistoryInfoList.clear();
            isLoadLocDb = false;
            Debug.log(LessonHistoryActivity.class,"clear old");
        }

        // All rows of the page are written in a single transaction so they commit together.
        ActiveAndroid.beginTransaction();
        for(LessonHistoryInfo hisInfo:historyInfos){
            // Rows are matched on lessonId, so a lesson already stored is updated rather than
            // saved a second time.
            From from = new Select().from(LessonHistoryInfo.class).where("lessonId=?",hisInfo.getLessonId());
            if(!from.exists()){
                hisInfo.save();
            }else{//已保存的课时按服务器返回的内容更新
                // Only the seven listed columns are overwritten; any other stored column keeps its
                // value.
                new Update(LessonHistoryInfo.class).set("Date=?,Time=?,Zxtype=?,TeacherName=?,TeacherId=?,AppraiseID=?,AppraiseLevel=?",
                        hisInfo.getDate(),hisInfo.getTime(),hisInfo.getZxtype(),hisInfo.getTeacherName(),hisInfo.getTeacherId(),
                        hisInfo.getAppraiseID(),hisInfo.getAppraiseLevel()).where("lessonId=?",hisInfo.getLessonId()).execute();
            }
        }
        // Marking the transaction successful before ending it is what commits it; endTransaction
        // alone would roll the writes back.
        ActiveAndroid.setTransactionSuccessful();
        ActiveAndroid.endTransaction();

        // The list order sets the positions shown in each row and later read back in
        // onActivityResult.
        lessonHistoryInfoList.addAll(historyInfos);
        // A short page ends paging: seven rows on page 3 disable load-more, while a full final
        // page of ten needs one more request, whose empty reply is handled in the handler.
        if(historyInfos.size()<10){
            listView.disLoadMore();
        }
        lessonHistoryAdapter.notifyDataSetChanged();
        listView.onBottomComplete();
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on a successful reply to the appraise request code.
        if(resultCode == RESULT_OK && requestCode == APPRAISE_REQUEST_CODE){
            String appraiseLevel = data.getStringExtra("appraise_result_level");
            String listPosition = data.getStringExtra("appraise_bundle_object_position");
            String levelId = data.getStringExtra("appraise_result_id");
            // Both the row position and the level must be present; the position comes back as a
            // string and is parsed here.
            if(!TextUtils.isEmpty(listPosition) && !TextUtils.isEmpty(appraiseLevel)){
                int position = Integer.parseInt(listPosition);
                // Position indexes the same list the adapter shows, so it must still be in range
                // when the result arrives.
                LessonHistoryInfo lessonHistoryInfo = lessonHistoryInfoList.get(position);
                // The in-memory row gets the new level so the redraw below hides its button at
                // once.
                lessonHistoryInfo.setAppraiseLevel(appraiseLevel);
                // Persists the appraisal ID and level for the same lessonId so they survive the
                // next load from the database.
                new Update(LessonHistoryInfo.class).set("AppraiseID=?,AppraiseLevel=?",levelId,appraiseLevel)
                        .where("lessonId=?",lessonHistoryInfo.getLessonId()).execute();
                lessonHistoryAdapter.notifyDataSetChanged();
            }
        }

    }


    private class LessonHistoryAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return lessonHistoryInfoList.size();
        }

        @Override
        public Object getItem(int i) {
            return lessonHistoryInfoList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position doubles as its ID.
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            LessonHistoryViewHolder lessonHistoryViewHolder;
            // View-holder pattern: a new row inflates the layout and caches its child views in the
            // tag; a recycled row reuses them.
            if(convertView == null){
                lessonHistoryViewHolder = new LessonHistoryViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.lession_history_item,null);
                lessonHistoryViewHolder.indexTv = (TextView) convertView.findViewById(R.id.lession_history_item_index_tv);
                lessonHistoryViewHolder.subjectTv = (TextView)convertView.findViewById(R.id.lession_history_item_subject_tv);
                lessonHistoryViewHolder.teacherTv = (TextView)convertView.findViewById(R.id.lession_history_item_teacher_tv);
                lessonHistoryViewHolder.odateTv = (TextView)convertView.findViewById(R.id.lession_history_item_odate_tv);
                lessonHistoryViewHolder.labelImv = (ImageView)convertView.findViewById(R.id.lession_history_item_appraise_label_imv);
                lessonHistoryViewHolder.appraiseBtn = (Button)convertView.findViewById(R.id.lession_history_item_appraise_btn);
                convertView.setTag(lessonHistoryViewHolder);
            }else{
                lessonHistoryViewHolder = (LessonHistoryViewHolder) convertView.getTag();
            }
            final LessonHistoryInfo lessonHistoryInfo = lessonHistoryInfoList.get(position);
            // The shown number is one-based, so position 0 displays as 1.
            lessonHistoryViewHolder.indexTv.setText(String.valueOf(position+1));
            lessonHistoryViewHolder.subjectTv.setText(lessonHistoryInfo.getZxtype());
            lessonHistoryViewHolder.teacherTv.setText(lessonHistoryInfo.getTeacherName());
            lessonHistoryViewHolder.odateTv.setText(Constants.formatDate(lessonHistoryInfo.getDate())+" "+lessonHistoryInfo.getTime());
            String appraiseLevel = lessonHistoryInfo.getAppraiseLevel();
            // A non-empty level means the lesson is already appraised: the button is hidden and
            // the badge shown, with "1", "2" and "3" choosing the bad, normal and good images.
            if(!TextUtils.isEmpty(appraiseLevel)){
                lessonHistoryViewHolder.appraiseBtn.setVisibility(View.GONE);
                lessonHistoryViewHolder.labelImv.setVisibility(View.VISIBLE);
                if(appraiseLevel.equals("1")){
                    lessonHistoryViewHolder.labelImv.setBackgroundResource(R.drawable.appraise_bad_img_bg);
                }else if(appraiseLevel.equals("2")){
                    lessonHistoryViewHolder.labelImv.setBackgroundResource(R.drawable.appraise_normal_img_bg);
                }else if(appraiseLevel.equals("3")){
                    lessonHistoryViewHolder.labelImv.setBackgroundResource(R.drawable.appraise_good_img_bg);
                }
            }else{
                lessonHistoryViewHolder.appraiseBtn.setVisibility(View.VISIBLE);
                lessonHistoryViewHolder.labelImv.setVisibility(View.GONE);
            }

            //课程评价点击
            lessonHistoryViewHolder.appraiseBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the appraise screen only for lessons whose appraisal ID is still 0.
                    if(lessonHistoryInfo.getAppraiseID() == 0){
                        Intent intent = new Intent(LessonHistoryActivity.this,AppraiseActivity.class);
                        Bundle bundle = new Bundle();
                        // Lesson and its list position travel together in one Bundle under a
                        // single intent extra.
                        bundle.putSerializable("appraise_bundle_object",lessonHistoryInfo);
                        bundle.putInt("appraise_bundle_object_position",position);
                        intent.putExtra("appraise_intent_object",bundle);
                        startActivityForResult(intent,APPRAISE_REQUEST_CODE);
                    }
                }
            });

            return convertView;
        }

        /**
         * Holds a row's child views so they are looked up once per inflated view.
         */
        private class LessonHistoryViewHolder{
            TextView indexTv;
            TextView subjectTv;
            TextView teacherTv;
            TextView odateTv;
            ImageView labelImv;
            Button appraiseBtn;
        }
    }
}
