/*
 * Lets the user pick one of their subjects and returns it to the calling activity. onCreate
 * requests the student's subjects with a progress dialog; the handler parses the result array into
 * a list of strings and attaches an adapter that shows each name. Tapping a row puts the chosen
 * string in the result intent, sets RESULT_OK and finishes.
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
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.minotra.edu.android.BaseActivity;
import org.minotra.edu.android.R;
import org.minotra.edu.net.HttpAPI;
import org.minotra.edu.util.Constants;
import org.minotra.edu.util.JsonParse;

public class SelectLessonActivity extends BaseActivity {

    private ListView listView;
    /**
     * Filled only by a successful reply, and the adapter and click handler both read it by row
     * position.
     */
    private List<String> subjectList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.select_lesson_activity);
        super.onCreate(savedInstanceState);
        callGetKeChengOfStudent();
        
    }

    @Override
    protected void initWidget() {

        listView = (ListView) this.findViewById(R.id.select_lesson_listview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {

                Intent intent = new Intent();
                // The caller receives the subject as the plain string from the list, under the key
                // select_lesson_subject.
                intent.putExtra("select_lesson_subject",
                        subjectList.get(position));
                // The result is set before finish so the calling activity receives RESULT_OK with
                // the subject.
                SelectLessonActivity.this.setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
    
    private void callGetKeChengOfStudent() {

        showProgressDialog(this);
        Map<String, String> map = new LinkedHashMap<String, String>();
        // This endpoint takes lower-case studentId and sessionId keys, unlike the shop requests
        // that use StudentID and SessionID.
        map.put("studentId", app.getStudentId());
        map.put("sessionId", app.getSessionId());
        HttpAPI.GetKeChengOfStudent(this, handler, map);
    }

    private Handler handler = new Handler() {

        @Override
        public void dispatchMessage(Message msg) {

            super.dispatchMessage(msg);
            dismissProgressDialog();

            // Only what == 0 is parsed; for any other message the dialog is just dismissed.
            if (msg.what == 0) {
                JSONObject jsonObject = JSONObject.parseObject(msg.obj
                        .toString());
                // This service marks success with IsSucc rather than IsSuccess and returns its
                // data in a JSON array named result.
                String isSucc = jsonObject.getString("IsSucc");

                if (isSucc.equals("T")) {
                    // The result array is turned back into a string so JsonParse can map it to
                    // subject names.
                    subjectList = JsonParse.parseJsonToSubjectList(jsonObject
                            .getJSONArray("result").toString());
                    listView.setAdapter(new SelectLessonAdapter());
                } else {
                    Constants.disposeErrorMsg(SelectLessonActivity.this,
                            jsonObject);

                }
            }
        }

    };

    private class SelectLessonAdapter extends BaseAdapter {

        @Override
        public int getCount() {

            return subjectList.size();
        }

        @Override
        public Object getItem(int position) {

            return subjectList.get(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            SubjectViewHolder subjectViewHolder;
            // Standard holder reuse: a new cell stores its holder as a tag, and a recycled cell
            // gets it back with getTag.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(
                        R.layout.select_lesson_item_layout, null);
                subjectViewHolder = new SubjectViewHolder();
                subjectViewHolder.nameTextView = (TextView) convertView
                        .findViewById(R.id.select_lesson_item_name_tv);
                subjectViewHolder.subjectTextView = (TextView) convertView
                        .findViewById(R.id.select_lesson_item_subject_tv);
                convertView.setTag(subjectViewHolder);
            } else {
                subjectViewHolder = (SubjectViewHolder) convertView.getTag();
            }

            String name = subjectList.get(position);
            // Only the name text view is filled; the row shows the subject string itself.
            subjectViewHolder.nameTextView.setText(name);

            return convertView;
        }

        private final class SubjectViewHolder {
            private TextView nameTextView;
            private TextView subjectTextView;
        }

    }
}
