/*
 * Shows the splash layout, waits SPLASH_DELAY milliseconds on a Handler, then opens exactly one of
 * three screens and closes itself.
 */
package org.minotra.edu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import org.minotra.edu.android.BaseActivity;
import org.minotra.edu.android.R;
import org.minotra.edu.util.SharedPreferenceUtil;

/**
 * 启动页：首次运行进入引导页，已登录进入首页，否则进入登录页
 */
public class SplashActivity extends BaseActivity {

	/** 启动页显示时长 */
	private static final long SPLASH_DELAY = 1500;

	private final Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.splash_activity);
		// The layout must be set before super.onCreate, because BaseActivity.onCreate calls
		// initWidget, which looks up views in it.
		super.onCreate(savedInstanceState);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				startNextActivity();
			}
		}, SPLASH_DELAY);
	}

	@Override
	protected void initWidget() {
	}

	private void startNextActivity() {
		Intent intent;
		// The guide flag is checked first, so a first run always goes to WelcomActivity. After
		// that, a saved StudentName (getSPValue returns "" when it is absent) picks MainActivity
		// over LoginActivity.
		if (!SharedPreferenceUtil.getAppStatus(this)) {
			intent = new Intent(this, WelcomActivity.class);
		} else if (!TextUtils.isEmpty(SharedPreferenceUtil.getSPValue(this, "StudentName"))) {
			intent = new Intent(this, MainActivity.class);
		} else {
			intent = new Intent(this, LoginActivity.class);
		}
		startActivity(intent);
		// Finishing removes the splash from the back stack, so Back from the next screen does not
		// return here.
		finish();
	}
}
