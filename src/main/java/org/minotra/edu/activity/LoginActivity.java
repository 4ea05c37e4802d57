/*
 * Login screen: requires a non-blank student number and password, then sends the number and an MD5
 * hash of the trimmed password to the login call. On a successful reply the handler stores the
 * returned user fields in shared preferences, copies the session ID, student ID and student number
 * into app, opens MainActivity and finishes, so Back does not return here. A failed reply shows
 * the server's error message in a toast.
 */
package org.minotra.edu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

import org.minotra.edu.android.BaseActivity;
import org.minotra.edu.android.R;
import org.minotra.edu.net.HttpAPI;
import org.minotra.edu.util.Constants;
import org.minotra.edu.util.JsonParse;
import org.minotra.edu.util.SharedPreferenceUtil;
import org.minotra.edu.widget.ToastDisplay;

/***
 *
 * 登录页
 */
public class LoginActivity extends BaseActivity{
    private EditText studentNumEdit,studentPwdEdit;
    private Button loginBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.login_activity);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initWidget() {
        studentNumEdit = (EditText)findViewById(R.id.login_studentnum_edit);
        studentPwdEdit = (EditText) findViewById(R.id.login_password_edit);
        loginBtn = (Button)findViewById(R.id.login_user_login_btn);
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkUserInput();
            }
        });
    }

    /**
     * The number is checked before the password, so at most one toast shows per tap and the
     * request is sent only when both fields have text after trimming.
     */
    private void checkUserInput(){
        if(TextUtils.isEmpty(studentNumEdit.getText().toString().trim())){
            ToastDisplay.showShortToast(this,getString(R.string.login_please_input_username));
        }else if(TextUtils.isEmpty(studentPwdEdit.getText().toString().trim())){
            ToastDisplay.showShortToast(this,getString(R.string.login_please_input_userpwd));
        }else{
            callStudentLogin();
        }
    }

    private void callStudentLogin(){
        showProgressDialog(this);
        Map<String,String> map = new LinkedHashMap<String,String>();
        map.put("studentnum",studentNumEdit.getText().toString().trim());
        // The password is trimmed before hashing, so leading or trailing spaces are not part of
        // the hash.
        map.put("password",Constants.encodeMD5(studentPwdEdit.getText().toString().trim()));
        HttpAPI.Student_Login(this,handler, map);
    }

    private	final Handler handler = new Handler(){

        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            // Closes the dialog shown in callStudentLogin whatever the outcome.
            dismissProgressDialog();
            // Only what == 0 carries a reply body to parse.
            if(msg.what == 0){
                JSONObject jsonObject = JSONObject.parseObject(msg.obj.toString());
                if(jsonObject.getString("IsSucc").equals("T")){
                    Map<String,String> keyValueMap= JsonParse.parseJsonToUserInfoMap(jsonObject.getJSONObject("result"));
                    SharedPreferenceUtil.saveSPValue(LoginActivity.this,keyValueMap);
                    // OnlineId becomes the session ID that later requests send as sessionId.
                    app.setSessionId(keyValueMap.get("OnlineId"));
                    app.setStudentId(keyValueMap.get("StudentId"));
                    app.setStudentNum(keyValueMap.get("StudentNumber"));
                    Intent intent = new Intent(LoginActivity.this,MainActivity.class);
                    startActivity(intent);
                    // Finishing removes the login screen from the back stack once MainActivity is
                    // started.
                    finish();
                }else{
                    // On failure, the message shown is result.ErrorMsg from the reply.
                    ToastDisplay.showShortToast(LoginActivity.this,jsonObject.getJSONObject("result").getString("ErrorMsg"));
                }
            }
        }
    };


}
