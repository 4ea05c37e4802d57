/*
 * Lets a logged-in student change their password. The submit button triggers checkUserInput, which
 * either shows a toast for the first rule that fails or sends the change-password request. The
 * handler closes the progress dialog; on success it shows a toast and finishes the activity, and
 * otherwise it passes the reply to disposeErrorMsg.
 */
package org.minotra.edu.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

import org.minotra.edu.android.BaseActivity;
import org.minotra.edu.android.R;
import org.minotra.edu.net.HttpAPI;
import org.minotra.edu.util.Constants;
import org.minotra.edu.widget.ToastDisplay;

/**
 * 修改密码
 * 
 */
public class PasswordAlterActivity extends BaseActivity {

	private EditText oldPwdEdit, newPwdEdit, confirmPwdEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.password_alter_activity);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initWidget() {
		oldPwdEdit = (EditText) findViewById(R.id.password_alter_old_pwd_edit);
		newPwdEdit = (EditText) findViewById(R.id.password_alter_new_pwd_edit);
		confirmPwdEdit = (EditText) findViewById(R.id.password_alter_confirm_pwd_edit);
	}

	/**
	 * 检测用户输入
	 */
	private void checkUserInput() {
		// The checks run in order and stop at the first failure. The old password must be present,
		// the new one must be 6 to 16 characters after trimming, and the confirmation must be
		// present and equal to the new one.
		if (TextUtils.isEmpty(oldPwdEdit.getText().toString().trim())) {
			ToastDisplay.showShortToast(this, getString(R.string.password_alter_oldpwd_empty));
		} else if (TextUtils.isEmpty(newPwdEdit.getText().toString().trim())) {
			ToastDisplay.showShortToast(this, getString(R.string.password_alter_newpwd_empty));
		} else if (newPwdEdit.getText().toString().trim().length() < 6) {
			ToastDisplay.showShortToast(this, getString(R.string.password_alter_pwd_min_error));
		} else if (newPwdEdit.getText().toString().trim().length() > 16) {
			ToastDisplay.showShortToast(this, getString(R.string.password_alter_pwd_max_error));
		} else if (TextUtils.isEmpty(confirmPwdEdit.getText().toString().trim())) {
			ToastDisplay.showShortToast(this, getString(R.string.password_alter_confirmpwd_empty));
		} else if (!newPwdEdit.getText().toString().trim().equals(confirmPwdEdit.getText().toString().trim())) {
			ToastDisplay.showShortToast(this, getString(R.string.password_alter_pwd_not_equals));
		} else {
			callStudent_ChangePassword();
		}
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		if (view.getId() == R.id.password_alter_submit_btn) {
			checkUserInput();
		}
	}

	/**
	 * 修改密码
	 */
	private void callStudent_ChangePassword() {
		showProgressDialog(this);
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("studentId", app.getStudentId());
		map.put("sessionId", app.getSessionId());
		map.put("studentnum", app.getStudentNum());
		map.put("password", Constants.encodeMD5(oldPwdEdit.getText().toString().trim()));
		// Both passwords are sent as MD5 digests. The confirmation field supplies the new
		// password, and the checks have already made it equal to the new-password field.
		map.put("newpassword", Constants.encodeMD5(confirmPwdEdit.getText().toString().trim()));
		HttpAPI.Student_ChangePassword(this, handler, map);
	}

	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {

		// Every message closes the progress dialog after normal dispatch; only what == 0 is parsed
		// as a reply.
		public void dispatchMessage(android.os.Message msg) {
			super.dispatchMessage(msg);
			dismissProgressDialog();
			switch (msg.what) {
			case 0:
				JSONObject jsonObject = JSONObject.parseObject(msg.obj.toString());
				// This endpoint signals success with IsSucc, not the IsSuccess key used by the
				// shop calls.
				if (jsonObject.getString("IsSucc").equals("T")) {
					ToastDisplay.showShortToast(PasswordAlterActivity.this, getString(R.string.password_alter_success));
					finish();
				} else {
					Constants.disposeErrorMsg(PasswordAlterActivity.this, jsonObject);
				}
				break;
			}
		};
	};

}
