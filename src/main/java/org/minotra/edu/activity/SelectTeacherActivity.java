/*
 * Lets the user pick a teacher linked to the student and returns it to the caller. Teachers stored
 * locally with Orders = 1 are shown first, then page 1 is fetched from the server in pages of ten.
 * Each server page goes through insertOrUpdate, which keeps only teachers with orders 1, saves
 * those not yet stored, and appends them to the shown list; the first server page after a local
 * load replaces the local rows instead. Pulling the list bottom loads the next page, and the
 * footer is turned off when a page holds fewer than ten teachers, is empty or fails.
 */
package org.minotra.edu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import org.minotra.edu.entity.TeacherInfo;
import org.minotra.edu.net.HttpAPI;
import org.minotra.edu.util.Constants;
import org.minotra.edu.util.Debug;
import org.minotra.edu.util.JsonParse;
import org.minotra.edu.widget.DropDownListView;
import org.minotra.edu.widget.ToastDisplay;

public class SelectTeacherActivity extends BaseActivity {

    /**
     * One-based page number sent as pageIndex; the load-more listener increments it before each
     * request.
     */
    private int pageIndex = 1;
    private final int TEACHERKEY = 1;
    private DropDownListView loadMoreListView;
    /**
     * The rows on screen, in order; the adapter and click handler both index into it by position.
     */
    private List<TeacherInfo> teacherInfoList;
    private SelectTeacherAdapter selectTeacherAdapter;
    /**
     * True while the list holds rows read from the local database, so that the next server page
     * replaces them instead of being appended after them.
     */
    private boolean isLoadLocDb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.select_teacher_activity);
        super.onCreate(savedInstanceState);
        // The list and adapter are set up before loadTeacherItemLoc, which fills the list;
        // loadMoreListView is used right after super.onCreate, so it relies on initWidget having
        // assigned it by then.
        teacherInfoList = new ArrayList<TeacherInfo>();
        selectTeacherAdapter = new SelectTeacherAdapter();
        loadMoreListView.setAdapter(selectTeacherAdapter);
        loadTeacherItemLoc();
    }

    @Override
    protected void initWidget() {

        loadMoreListView = (DropDownListView) this
                .findViewById(R.id.select_teacher_listview);
        loadMoreListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {

                TeacherInfo teacherInfo = teacherInfoList.get(position);
                // Returns three fields joined by commas in id, name, kecheng order, and the caller
                // must split them in that order.
                String result = teacherInfo.getTeacherid() + "," + teacherInfo.getTeachername() + "," + teacherInfo.getKecheng();
                Intent intent = new Intent();
                intent.putExtra("teacher_bundle_object", result);
                SelectTeacherActivity.this.setResult(RESULT_OK, intent);
                finish();
            }
        });
        loadMoreListView.setLoadMoreListener(this,
                new DropDownListView.LoadMoreListener() {

                    @Override
                    public void loadMore() {

                        // The page number advances before the request, so each load-more asks for
                        // the page after the last one requested.
                        pageIndex++;
                        callGetTeacherConnectByStudentID();
                    }
                });
    }

    /**
     * 如果不存在则插入数据库
     * 
     * @param teacherInfoList
     */
    private void insertOrUpdate(List<TeacherInfo> teacherInfoList) {

        // loadTeacherItemLoc turns load-more off first; a page arriving here turns it on again if
        // isLoadMore reports false.
        if (!loadMoreListView.isLoadMore()) {
            loadMoreListView.startLoadMore();
        }

        // The locally loaded rows are dropped once server data arrives; the flag is reset so later
        // pages append.
        if (isLoadLocDb) {
            Debug.log(SelectTeacherActivity.class, "clear old");
            // 如果是加载本地数据库。那么就将原有teacherInfoList清空
            this.teacherInfoList.clear();
            isLoadLocDb = false;
        }

        // All saves of one page share a transaction, which is marked successful and then ended so
        // the inserts are committed together.
        ActiveAndroid.beginTransaction();
        for (TeacherInfo teacherInfo : teacherInfoList) {
            // Only teachers whose orders value is 1 are stored or shown; others in the page are
            // skipped.
            if (teacherInfo.getOrders() == 1) {
                // 1 检查数据库是否存在该相同ID

                // 2 插入数据库
                From from = new Select().from(TeacherInfo.class).where("Teacherid=?",
                        Integer.valueOf(teacherInfo.getTeacherid()));
                // A teacher whose id already exists in the table is not saved again and its stored
                // row is left as it is; it is still added to the shown list.
                if (!from.exists()) {
                    teacherInfo.save();
                }
                this.teacherInfoList.add(teacherInfo);
            }
        }
        ActiveAndroid.setTransactionSuccessful();
        ActiveAndroid.endTransaction();

        // 3 如果返回老师数据小于10条，说明已经是全部老师数据，则不显示加载更多
        if (teacherInfoList.size() < 10) {
            loadMoreListView.disLoadMore();
        }
        selectTeacherAdapter.notifyDataSetChanged();
        // Called after the adapter refresh so the list's bottom-loading state is closed once the
        // new rows are in place.
        loadMoreListView.onBottomComplete();
    }

    /**
     * 加载本地数据库老师信息
     */
    private void loadTeacherItemLoc() {
        // 首先将加载更多隐藏
        loadMoreListView.disLoadMore();
        // Reads the stored teachers with Orders equal to 1, the same rows insertOrUpdate keeps.
        List<TeacherInfo> storedTeachers = new Select().from(TeacherInfo.class).where("Orders=?",
                String.valueOf(1)).execute();
        // With nothing stored, the user sees a progress dialog while page 1 is fetched.
        if (storedTeachers == null || storedTeachers.size() == 0) {
            // 数据库里木有东西
            showProgressDialog(this);
            callGetTeacherConnectByStudentID();
        } else {
            // Stored rows are shown at once, and page 1 is still fetched, without a dialog;
            // isLoadLocDb makes that page replace these rows.
            teacherInfoList.addAll(storedTeachers);
            selectTeacherAdapter.notifyDataSetChanged();
            loadMoreListView.onBottomComplete();
            isLoadLocDb = true;
            callGetTeacherConnectByStudentID();
        }
    }

    private void callGetTeacherConnectByStudentID() {

        Map<String, String> map = new LinkedHashMap<String, String>();
        map.put("studentId", app.getStudentId());
        map.put("sessionId", app.getSessionId());
        // Pages of ten, matching the less-than-ten check in insertOrUpdate that decides whether
        // more pages exist.
        map.put("pageSize", "10");
        map.put("pageIndex", String.valueOf(pageIndex));
        HttpAPI.GetTeacherConnectByStudentID(this, handler, map);
    }

    Handler handler = new Handler() {

        @Override
        public void dispatchMessage(Message msg) {

            super.dispatchMessage(msg);
            dismissProgressDialog();

            // Only what == 0 is parsed; other messages just close the dialog.
            if (msg.what == 0) {
                JSONObject jsonObject = JSONObject.parseObject(msg.obj
                        .toString());
                String isSucc = jsonObject.getString("IsSucc");

                if (isSucc.equals("T")) {
                    // This local list shadows the field; it holds only the page just received and
                    // is handed to insertOrUpdate.
                    List<TeacherInfo> teacherInfoList = JsonParse
                            .parseJsonToTeacherList(jsonObject
                                    .getJSONArray("result").toString());
                    if (teacherInfoList != null && teacherInfoList.size() > 0) {
                        insertOrUpdate(teacherInfoList);
                    } else {
                        // An empty page means no more teachers, so load-more is turned off and the
                        // user is told there is no more data.
                        loadMoreListView.disLoadMore();
                        ToastDisplay
                                .showShortToast(SelectTeacherActivity.this,
                                        getString(R.string.mine_homework_null_more_data));
                    }
                } else {
                    // A failed reply also turns load-more off before the shared error handler
                    // reports it.
                    loadMoreListView.disLoadMore();
                    Constants
                            .disposeErrorMsg(SelectTeacherActivity.this,
                                    jsonObject);

                }
            }
        }

    };

    private class SelectTeacherAdapter extends BaseAdapter {

        @Override
        public int getCount() {

            return teacherInfoList.size();
        }

        @Override
        public Object getItem(int position) {

            return teacherInfoList.get(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            TeacherAdapterViewHolder teacherAdapterViewHolder;
            // Standard holder reuse: a new cell stores its holder as a tag, and a recycled cell
            // gets it back with getTag.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(
                        R.layout.select_teacher_item_layout, null);
                teacherAdapterViewHolder = new TeacherAdapterViewHolder();
                teacherAdapterViewHolder.nameTextView = (TextView) convertView
                        .findViewById(R.id.select_teacher_item_name_tv);
                teacherAdapterViewHolder.subjectTextView = (TextView) convertView
                        .findViewById(R.id.select_teacher_item_kecheng_tv);
                convertView.setTag(teacherAdapterViewHolder);
            } else {
                teacherAdapterViewHolder = (TeacherAdapterViewHolder) convertView
                        .getTag();
            }

            TeacherInfo teacherInfo = teacherInfoList.get(position);
            teacherAdapterViewHolder.nameTextView.setText(teacherInfo
                    .getTeachername());
            teacherAdapterViewHolder.subjectTextView.setText(teacherInfo
                    .getKecheng());

            return convertView;
        }

        private final class TeacherAdapterViewHolder {
            private TextView nameTextView;
            private TextView subjectTextView;
        }

    }
}
