/*
 * Lets the student rate one past lesson at one of three levels and submits the rating. The lesson
 * and its list position arrive in a Bundle extra, and the lesson's date, time, subject and teacher
 * are shown. The three radio buttons are kept mutually exclusive by hand: a checked button's tag
 * becomes appraiseLevel, and the other buttons are unchecked. Submitting requires a level and
 * posts it with the lesson and teacher ids. On success, the position, the level and the
 * server-issued id go back to the caller.
 */
package org.minotra.edu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

import org.minotra.edu.android.BaseActivity;
import org.minotra.edu.android.R;
import org.minotra.edu.entity.LessonHistoryInfo;
import org.minotra.edu.net.HttpAPI;
import org.minotra.edu.util.Constants;
import org.minotra.edu.widget.ToastDisplay;

/**
 * 上课评价
 * 
 */
public class AppraiseActivity extends BaseActivity implements
		CompoundButton.OnCheckedChangeListener {

	private LessonHistoryInfo lessonHistoryInfo;

	private TextView oDateTv;
	private TextView oTimeTv;
	private TextView subjectTv;
	private TextView teacherNameTv;

	/**
	 * Index order good, normal, bad follows initWidget. Each button's tag is the level string that
	 * is sent to the server.
	 */
	private RadioButton[] radioButtons = new RadioButton[3];
	/**
	 * Null or "" means no level has been chosen, and submit refuses in that case.
	 */
	private String appraiseLevel;

	/**
	 * Passed back unchanged so the caller can update the item it opened this screen for.
	 */
	private int objectPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.appraise_activity);
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getBundleExtra("appraise_intent_object");
		lessonHistoryInfo = (LessonHistoryInfo) bundle
				.getSerializable("appraise_bundle_object");
		objectPosition = bundle.getInt("appraise_bundle_object_position");
		if (lessonHistoryInfo != null) {
			bindDataAndWindow();
		}
	}

	@Override
	protected void initWidget() {
		oDateTv = (TextView) findViewById(R.id.appraise_odate_tv);
		oTimeTv = (TextView) findViewById(R.id.appraise_otime_tv);
		subjectTv = (TextView) findViewById(R.id.appraise_subject_tv);
		teacherNameTv = (TextView) findViewById(R.id.appraise_teacher_name_tv);

		radioButtons[0] = (RadioButton) findViewById(R.id.appraise_good_radiobtn);
		radioButtons[1] = (RadioButton) findViewById(R.id.appraise_normal_radiobtn);
		radioButtons[2] = (RadioButton) findViewById(R.id.appraise_bad_radiobtn);

		for (RadioButton radio : radioButtons) {
			radio.setOnCheckedChangeListener(this);
		}
	}

	private void bindDataAndWindow() {
		oDateTv.setText(Constants.formatDate(lessonHistoryInfo.getDate()));
		oTimeTv.setText(lessonHistoryInfo.getTime());
		subjectTv.setText(lessonHistoryInfo.getZxtype());
		teacherNameTv.setText(lessonHistoryInfo.getTeacherName());
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// onCheckedChanged also fires when a button is unchecked. The isChecked guard ignores
		// those calls, so the setChecked(false) calls in clearOtherRadioBtn do not change the
		// level.
		if (isChecked) {
			appraiseLevel = buttonView.getTag().toString();
			clearOtherRadioBtn();
		}
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.appraise_clear_btn:
			// Setting the level to "" makes clearOtherRadioBtn uncheck every button whose tag is
			// not empty.
			appraiseLevel = "";
			clearOtherRadioBtn();
			break;
		case R.id.appraise_submit_btn:
			checkUserInput();
			break;

		default:
			break;
		}
	}

	private void checkUserInput() {
		if (TextUtils.isEmpty(appraiseLevel)) {
			ToastDisplay.showShortToast(this, R.string.appraise_score_none);
		} else {
			callStudent_AppraiseSubmit();
		}
	}

	/**
	 * Unchecks every button whose tag differs from appraiseLevel. For example, checking the normal
	 * button leaves it checked and clears the other two.
	 */
	private void clearOtherRadioBtn() {
		for (RadioButton radio : radioButtons) {
			if (!radio.getTag().toString().equals(appraiseLevel)) {
				radio.setChecked(false);
			}

		}
	}

	private void callStudent_AppraiseSubmit() {
		showProgressDialog(this);
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("studentId", app.getStudentId());
		map.put("sessionId", app.getSessionId());
		// The lesson id is sent under the name scheduleId.
		map.put("scheduleId", String.valueOf(lessonHistoryInfo.getLessonId()));
		map.put("teacherId", String.valueOf(lessonHistoryInfo.getTeacherId()));
		map.put("appraiseLevel", appraiseLevel);
		HttpAPI.Student_AppraiseSubmit(this, handler, map);
	}

	private Handler handler = new Handler() {
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			// The dialog is dismissed for every message; only what == 0 carries a reply to parse.
			dismissProgressDialog();
			if (msg.what == 0) {
				JSONObject jsonObject = JSONObject.parseObject(msg.obj
						.toString());
				String isSucc = jsonObject.getString("IsSucc");
				if (isSucc.equals("T")) {
					Intent in = new Intent();
					// The position goes back as a String, so the receiver has to read it with
					// getStringExtra, not getIntExtra.
					in.putExtra("appraise_bundle_object_position",
							String.valueOf(objectPosition));
					in.putExtra("appraise_result_level", appraiseLevel);
					// The server's "result" field is returned as appraise_result_id for the new
					// rating.
					String levelId = jsonObject.getString("result");
					in.putExtra("appraise_result_id", levelId);
					setResult(RESULT_OK, in);
					finish();
					ToastDisplay.showShortToast(AppraiseActivity.this,
							R.string.appraise_activity_success);
				} else {
					Constants.disposeErrorMsg(AppraiseActivity.this, jsonObject);
				}
			}
		};
	};

}
