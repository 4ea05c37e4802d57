/*
 * Screen for sending a written message either to a teacher or to the school leadership mailbox,
 * chosen by the feed_type intent extra. The submit button checks that the trimmed text is not
 * empty, then calls the teacher or the department endpoint. Both requests share one handler, which
 * closes the progress dialog and, on success, finishes the activity with a toast.
 */
package org.minotra.edu.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

import org.minotra.edu.android.BaseActivity;
import org.minotra.edu.android.R;
import org.minotra.edu.net.HttpAPI;
import org.minotra.edu.util.Constants;
import org.minotra.edu.util.SharedPreferenceUtil;
import org.minotra.edu.widget.ToastDisplay;

/**
 * 留言箱
 * 
 */
public class PresidentMailboxActivity extends BaseActivity {

	/**
	 * 调用方类型：0为老师留言，1为校长信箱
	 */
	private int teacherOrPrincipal;
	private EditText editText;
	private String teacherId;
	private TextView titleTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.president_mailbox_activity);
		super.onCreate(savedInstanceState);
		teacherId = getIntent().getStringExtra("feed_teacher_id");
		// A missing extra defaults to 0, the teacher case; any other value selects the mailbox.
		teacherOrPrincipal = getIntent().getIntExtra("feed_type", 0);
		if (teacherOrPrincipal == 0) {
			titleTv.setText("老师留言");
		} else {
			titleTv.setText("校长信箱");
		}
	}

	@Override
	protected void initWidget() {
		titleTv = (TextView) findViewById(R.id.feed_box_title_tv);
		editText = (EditText) findViewById(R.id.president_mailbox_edit);
	}

	/**
	 * 判断 是否输入了用户音信
	 */
	private void getUserInput() {
		// Text made only of whitespace counts as empty.
		if (TextUtils.isEmpty(editText.getText().toString().trim())) {
			ToastDisplay.showShortToast(this, R.string.contact_teacher_leave_msg_null);
		} else {
			if (teacherOrPrincipal == 0) {
				callTeacher_MsgSubmit();
			} else {
				callDept_MsgSubmit();
			}
		}
	}

	/**
	 * 调用接口留言,给老师留言
	 */
	private void callTeacher_MsgSubmit() {
		showProgressDialog(this);
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("studentId", app.getStudentId());
		map.put("sessionId", app.getSessionId());
		// teacherId comes from the feed_teacher_id extra and is used only in this branch.
		map.put("teacherId", teacherId);
		map.put("msg", editText.getText().toString().trim());
		HttpAPI.Teacher_MsgSubmit(this, handler, map);
	}

	/**
	 * 调用接口留言,校长信箱
	 */
	private void callDept_MsgSubmit() {
		showProgressDialog(this);
		// The department id is read from shared preferences under DeptId, not from the intent.
		String deptId = SharedPreferenceUtil.getSPValue(this, "DeptId");
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("studentId", app.getStudentId());
		map.put("sessionId", app.getSessionId());
		map.put("deptId", deptId);
		map.put("msg", editText.getText().toString().trim());
		HttpAPI.Dept_MsgSubmit(this, handler, map);
	}

	private Handler handler = new Handler() {

		public void dispatchMessage(android.os.Message msg) {
			super.dispatchMessage(msg);
			dismissProgressDialog();
			switch (msg.what) {
			case 0:
				JSONObject jsonObject = JSONObject.parseObject(msg.obj.toString());
				// On success the screen closes and a confirmation toast is shown; otherwise
				// disposeErrorMsg handles the reply.
				if (jsonObject.getString("IsSucc").equals("T")) {
					finish();
					ToastDisplay.showShortToast(PresidentMailboxActivity.this,
							R.string.contact_teacher_leave_msg_success);
				} else {
					Constants.disposeErrorMsg(PresidentMailboxActivity.this, jsonObject);
				}
				break;
			}
		};
	};

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.president_mailbox_submit_btn:
			getUserInput();
			break;
		default:
			break;
		}
	}

}
