/*
 * Base class for the app's screens: onCreate caches the App instance and then calls the subclass's
 * initWidget. Subclasses must call setContentView before super.onCreate so that initWidget can
 * find views. The class also keeps one reusable progress dialog and offers a confirm-then-dial
 * dialog.
 */
package org.minotra.edu.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

/**
 * 界面基类。子类先 setContentView，再调用 super.onCreate，这里随后调用 initWidget 查找控件。
 */
public abstract class BaseActivity extends Activity {
	protected App app;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast requires the application class in the manifest to be App; otherwise every
		// screen fails here with ClassCastException.
		app = (App) getApplication();
		initWidget();
	}

	/**
	 * 查找并初始化界面控件
	 */
	protected abstract void initWidget();

	/**
	 * 布局中 android:onClick="onClick" 的控件点击，返回按钮关闭界面
	 */
	public void onClick(View v) {
		// Only the window_back_btn id is handled here; clicks on any other view id do nothing in
		// this base version.
		if (v.getId() == R.id.window_back_btn) {
			finish();
		}
	}

	public void showProgressDialog(Context context) {
		// The dialog is built once, with the first context passed, and reused by later calls. It
		// cannot be cancelled by Back or by tapping outside.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setCancelable(false);
		}
		// The message is reset on every show, so text set through setProgressDialogMessage during
		// an earlier round does not carry over.
		progressDialog.setMessage(getString(R.string.please_wait));
		progressDialog.show();
	}

	public void setProgressDialogMessage(String message) {
		if (progressDialog != null) {
			progressDialog.setMessage(message);
		}
	}

	public void dismissProgressDialog() {
		// Calls made before any show, or after the dialog is already dismissed, are ignored.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * 确认后打开拨号界面
	 */
	protected void showCallDialog(final Context context, final String phoneNumber) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("提示");
		builder.setMessage("是否呼叫 " + phoneNumber + " ?");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// ACTION_DIAL only opens the dialer with the number filled in; the user still has
				// to press call.
				context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber)));
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
}
