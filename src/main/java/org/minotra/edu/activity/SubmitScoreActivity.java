/*
 * Lets a student pick a subject, enter a score and choose one of three progress types, then sends
 * them as a ScoreInfo JSON to the server. The subject comes from either the radio group or the
 * SelectLessonActivity result, and whichever arrives last wins. The three progress RadioButtons
 * are made exclusive by listeners that compare tags. The handler closes the progress dialog on
 * every reply and finishes with RESULT_OK on success.
 */
package org.minotra.edu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

import org.minotra.edu.android.BaseActivity;
import org.minotra.edu.android.R;
import org.minotra.edu.entity.ScoreInfo;
import org.minotra.edu.net.HttpAPI;
import org.minotra.edu.util.Constants;
import org.minotra.edu.util.SharedPreferenceUtil;
import org.minotra.edu.widget.RelativeRadioGroup;
import org.minotra.edu.widget.ToastDisplay;

/**
 * type: SubmitScoreActivity
 * desc: 提交分数SubmitScoreActivity
 */
public class SubmitScoreActivity extends BaseActivity {
	
	private RelativeRadioGroup subjectGroup;
	private EditText scoreEdit;
	private ImageView ivDirection;
	private boolean isOpen = true;
	private String subject;
	private String scoreType;
	private TextView tvSubject;
	/**
	 * Request code for SelectLessonActivity, checked in onActivityResult.
	 */
	private final int SELECT_LESSON_SUBJECT_REQUEST_CODE = 2;
	/**
	 * The three progress buttons, filled in initWidget; their tags are the score type values.
	 */
	private RadioButton[] radioView = new RadioButton[3]; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.submit_score_activity);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initWidget() {
		subjectGroup = (RelativeRadioGroup)findViewById(R.id.subject_relativegroup);
		tvSubject = (TextView)findViewById(R.id.subject_textView);
		scoreEdit = (EditText)findViewById(R.id.submit_score_edittext);
		ivDirection = (ImageView)findViewById(R.id.progressing_direction_imv);
		radioView[0] = (RadioButton)findViewById(R.id.jinbu_radiobutton);
		radioView[1] = (RadioButton)findViewById(R.id.baochi_radiobutton);
		radioView[2] = (RadioButton)findViewById(R.id.tuibu_radiobutton);
		selectProgress();
		setSubjectSelectView();
	}
	
	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
			case R.id.progressing_submit_btn:
				checkUserInput();
			break;
			case R.id.submit_score_select_subject_layout:
				startSelectWindow();
			break;
			case R.id.progressing_direction_imv:
				startSelectWindow();
				break;
			default:
				break;
		}
	}
	
	private void startSelectWindow() {
		Intent intent = new Intent(this,SelectLessonActivity.class);
		startActivityForResult(intent, SELECT_LESSON_SUBJECT_REQUEST_CODE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == SELECT_LESSON_SUBJECT_REQUEST_CODE) {
			// An empty or missing extra clears subject and hides the label, so checkUserInput then
			// asks for a subject.
			subject = data.getStringExtra("select_lesson_subject");
			if (!TextUtils.isEmpty(subject)) {
				tvSubject.setVisibility(View.VISIBLE);
				tvSubject.setText(subject);
			} else {
				tvSubject.setVisibility(View.GONE);
			}
		}
	}
	
	private void setSubjectSelectView() {
		subjectGroup.setOnCheckedChangeListener(new RelativeRadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RelativeRadioGroup group, int checkedId) {
				// Reads the group's current checked id rather than the checkedId argument; the
				// button's trimmed text replaces any subject picked from the lesson screen.
				int radioButtonId = group.getCheckedRadioButtonId();    
				// 根据ID获取RadioButton的实例    
				RadioButton rb = (RadioButton)findViewById(radioButtonId);
				tvSubject.setVisibility(View.VISIBLE);
				subject = rb.getText().toString().trim();
				tvSubject.setText(subject);
			}
		});
	}
	
	private void selectProgress() {
		for (RadioButton rv : radioView) {
			rv.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						// The tag must parse as an integer, because callStudent_ScoreSubmit passes
						// scoreType to Integer.parseInt.
						scoreType = buttonView.getTag().toString();
						clearOtherRadioBtn();
					}
				}
			});
		}
	}
	
	/**
	 * Unchecks each button whose tag differs from scoreType. Each setChecked(false) calls the
	 * listener with isChecked false, which it ignores, so nothing recurses. Example: checking the
	 * second button clears the first and third.
	 */
	private void clearOtherRadioBtn() {
		for (RadioButton radio : radioView) {
			if (!radio.getTag().toString().equals(scoreType)) {
				radio.setChecked(false);
			}
		}
	}
	
	/**
	 * 验证用户的输入 
	 */
	private void checkUserInput() {
		// Checks subject, then score, then type, and shows only the first failure.
		if (TextUtils.isEmpty(subject)) {
			ToastDisplay.showShortToast(this, R.string.submit_score_please_check_subject);
		} else if (TextUtils.isEmpty(scoreEdit.getText().toString().trim())){
			ToastDisplay.showShortToast(this, R.string.submit_score_please_input_score);
		} else if (TextUtils.isEmpty(scoreType)) {
			ToastDisplay.showShortToast(this, R.string.submit_score_please_check_score_type);
		} else {
			callStudent_ScoreSubmit();
		}
	}
	
	/**
	 * 考试成绩录入
	 */
	private void callStudent_ScoreSubmit() {
		showProgressDialog(this);
		// Grade comes from the "CurrGrade" shared preference value.
		String currGrade = SharedPreferenceUtil.getSPValue(this, "CurrGrade");
		ScoreInfo scoreInfo = new ScoreInfo();
		scoreInfo.setStudentID(Integer.parseInt(app.getStudentId()));
		scoreInfo.setSubject(subject);
		// The score is sent as the trimmed text, with no numeric check.
		scoreInfo.setScore(scoreEdit.getText().toString().trim());
		scoreInfo.setScoreType(Integer.parseInt(scoreType));
		// The year is the first element of Constants.getYearAndMonth(), parsed as an integer.
		scoreInfo.setCurrYear(Integer.parseInt(Constants.getYearAndMonth()[0]));
		scoreInfo.setCreateTime(Constants.getNowFormatDate());
		scoreInfo.setGrade(currGrade);
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("studentId", app.getStudentId());
		map.put("sessionId", app.getSessionId());
		map.put("scoreJson", JSONObject.toJSONString(scoreInfo));
		HttpAPI.Student_ScoreSubmit(SubmitScoreActivity.this, handler, map);
	}
	
	private Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			// Runs before the what check, so the dialog also closes for replies other than what ==
			// 0.
			dismissProgressDialog();
			if (msg.what == 0) {
				JSONObject jo = JSONObject.parseObject(msg.obj.toString());
				if (jo.getString("IsSucc").equals("T")) {
					ToastDisplay.showShortToast(SubmitScoreActivity.this, R.string.submit_score_sub_success);
					setResult(RESULT_OK);
					finish();
				} else {
					Constants.disposeErrorMsg(SubmitScoreActivity.this, jo);
				}
			}
		}
	};
}
