/*
 * Shows the student's stored name and avatar, lets the user replace the avatar with a camera shot
 * or a gallery picture, and handles logout. Tapping the avatar opens a dialog built from mItems,
 * and each photo option picks a fresh photoPath before starting the camera or the picker.
 * onActivityResult makes sure a file is at photoPath, calls BitmapTools.rotateImageView, and on a
 * true result uploads the file as Base64. The handler gets the reply, deletes the local file,
 * stores the returned image name and redraws the screen. photoPath is the state these steps share,
 * and it is kept across recreation through the saved instance state.
 */
package org.minotra.edu.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.activeandroid.ActiveAndroid;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.minotra.edu.android.BaseActivity;
import org.minotra.edu.android.R;
import org.minotra.edu.net.HttpAPI;
import org.minotra.edu.net.ImageLoadManager;
import org.minotra.edu.util.Base64;
import org.minotra.edu.util.BitmapTools;
import org.minotra.edu.util.Constants;
import org.minotra.edu.util.DialogItem;
import org.minotra.edu.util.SharedPreferenceUtil;
import org.minotra.edu.widget.ToastDisplay;

/**
 * 首页-我的-账户设置
 * 
 */
public class AccountSettingsActivity extends BaseActivity {
	private TextView nameTv;//个人昵称
	private ImageView faceImgImv;//个人头像
	
	/**
	 * The camera writes to this path, or the gallery picture is copied here; onActivityResult,
	 * readBytes and the handler all read it, and it is set to null when the camera left no file.
	 */
	private String photoPath;
	
	/**
	 * Filled once by initCustomDialog, in this order: take photo, pick from the phone, cancel.
	 */
	private ArrayList<DialogItem> mItems = new ArrayList<DialogItem>();//选照片弹出窗口的选项
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The widget fields filled in initWidget must be set before readUserSharedPreference,
		// below, uses nameTv and faceImgImv.
		this.setContentView(R.layout.account_setting_activity);
		
		super.onCreate(savedInstanceState);
		// The camera may outlive this screen; the path it writes to comes back with the saved state.
		if (savedInstanceState != null) {
			this.photoPath = savedInstanceState.getString("photo_path");
		}
		
		this.readUserSharedPreference();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in onCreate so the result of a camera or picker started before recreation
		// still has its destination.
		outState.putString("photo_path", this.photoPath);
	}

	// 更新界面显示内容
	private void readUserSharedPreference() {
		String stuName = SharedPreferenceUtil.getSPValue(this, "StudentName");
		String stuFaceImg = SharedPreferenceUtil.getSPValue(this, "Faceimg");
		if(!TextUtils.isEmpty(stuFaceImg)) {
			// The avatar URL is the fixed host prefix plus the stored Faceimg value; on load the
			// bitmap is drawn with 10-pixel rounded corners.
			ImageLoadManager.getInstance(this).display("http://img.example:850/" + stuFaceImg, faceImgImv, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {}
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {}
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					new RoundedBitmapDisplayer(10).display(loadedImage, new ImageViewAware(faceImgImv), null);
					faceImgImv.setImageBitmap(loadedImage);
				}
				@Override
				public void onLoadingCancelled(String imageUri, View view) {}
			});
		} else {
			// With no stored image, the bundled head drawable is shown with the same corner
			// radius.
			new RoundedBitmapDisplayer(10).display(BitmapFactory.decodeResource(this.getResources(), R.drawable.head), new ImageViewAware(faceImgImv), null);
		}
		nameTv.setText(stuName);
	}
	
	@Override
	protected void initWidget() {
		nameTv = (TextView)this.findViewById(R.id.account_setting_name_tv);
		faceImgImv = (ImageView)this.findViewById(R.id.account_setting_head_imageview);
		
		this.initCustomDialog();// 初始化选照片弹出窗口
	}
	
	// 提交头像信息
	private void callStudent_UpFaceImg() {
		// The reply comes back to handler tagged "Student_UpFaceImg", and the handler closes the
		// progress dialog.
		this.showProgressDialog(this);
		
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("studentId", this.app.getStudentId());
		params.put("sessionId", this.app.getSessionId());
		params.put("fileExtension", "jpg");
		byte[] bytes = this.readBytes();
		// The whole file is sent inline as Base64 text; if readBytes failed, this is the encoding
		// of whatever bytes were read, possibly none.
		String faceImgStr = Base64.encode(bytes);
		params.put("faceImg", faceImgStr);
		HttpAPI.Student_UpFaceImg(this, handler, params);
	}

	/**
	 * Copies the file at photoPath in 1 KB chunks. Any exception, including a null path, is
	 * printed and swallowed, so the result is the bytes read before the failure and may be empty.
	 */
	private byte[] readBytes() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();  
		InputStream in = null;
		byte[] buffer = new byte[1024];  
		try {
			in = new FileInputStream(this.photoPath);
			int len = -1;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} catch (Exception e) {
			System.out.println("error");
		} finally {
			// The stream is null when opening failed, so it is closed only if it was opened.
			if(in != null) {
				try {
					in.close();
				} catch(Exception e) {
					System.out.println("error");
				}
			}
		}
		return out.toByteArray();
	}
	
	// 退出登录接口
	private void callLoginOut() {
		// Runs from the logout dialog; the reply arrives in handler, but the session fields are
		// cleared right after this call returns.
		this.showProgressDialog(this);
		
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("studentId", this.app.getStudentId()+"");
		params.put("SessionId", this.app.getSessionId());
		HttpAPI.LoginOut(this, handler, params);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.account_setting_upload_faceimg_btn:// 点击"头像"
				// Shows the three options from mItems; each runs its own onClick when chosen.
				BitmapTools.createCustomDialog(this, mItems, R.style.CustomDialogOld);
				break;
			case R.id.account_setting_change_pwd_btn:// 点击"修改密码"
				Intent registerIntent = new Intent(this, PasswordAlterActivity.class);
				this.startActivity(registerIntent);
				break;
			case R.id.account_setting_welcome_btn:// 点击"使用帮助"
				Intent aboutIntent = new Intent(this, WelcomActivity.class);
				startActivity(aboutIntent);
				break;
			case R.id.instructions_activity_btn:// 点击"使用说明"
				aboutIntent = new Intent(this, InstructionsActivity.class);
				startActivity(aboutIntent);
				break;
			case R.id.account_setting_exit_login_btn:// 点击"退出登录"
				this.showExitDialog();
				break;
			default:
				break;
		}
	}

	// 提示退出登录
	private void showExitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("是否退出登录？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Logout order: end the session on the server, close the database, clear the
				// in-memory session, wipe stored preferences, then open the login screen.
				callLoginOut();
				ActiveAndroid.dispose();
				
				app.setSessionId(null);
				app.setStudentId(null);
				app.setStudentNum(null);
				SharedPreferenceUtil.clearSPValue(AccountSettingsActivity.this);
				
				Intent intent = new Intent(AccountSettingsActivity.this, LoginActivity.class);
				// These flags start the login screen in a new task and remove the current one, so
				// Back cannot return to this signed-out screen.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				AccountSettingsActivity.this.startActivity(intent);
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancelling only closes the dialog; the session stays as it is.
				dialog.dismiss();
			}
		});
		Dialog dialog = builder.create();
		dialog.show();
	}
	
	/********************** 选取图片 *****************************/
	
	public static final String IMAGE_UNSPECIFIED = "image/*";

	/**
	 * Request codes for the picker (1) and the camera (2), matched in onActivityResult.
	 */
	public static final int PHOTO_RESULT = 1;// 结果
	private static final int RESULT_CAPTURE_IMAGE = 2;// 拍照

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled camera or picker leaves photoPath set but uploads nothing.
		if (resultCode != RESULT_OK) {
			return;
		}

		switch (requestCode) {
		case PHOTO_RESULT:
			if(data == null) {
				return;
			}
			
			Uri uri = data.getData();
			String[] proj = { MediaStore.Images.Media.DATA };
			// 查询所选图片在媒体库中的记录
			Cursor cursor = managedQuery(uri, proj, null, null, null);
			// With no cursor or no matching media row, nothing is copied, and photoPath may name a
			// file that does not exist.
			if (cursor != null && cursor.getCount() > 0) {
				// 获得图片路径所在列的索引值
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				// 将光标移至开头 ，这个很重要，不小心很容易引起越界
				cursor.moveToFirst();
				// 最后根据索引值获取图片路径
				String path = cursor.getString(column_index);
				// The picture is copied to photoPath, so the upload and the later delete act on
				// the copy and not on the user's own file.
				Constants.copyFile(path, this.photoPath);
			}
			
			break;
		case RESULT_CAPTURE_IMAGE:
			File file = new File(this.photoPath);
			// The camera writes to the EXTRA_OUTPUT path; if no file is there, photoPath is
			// cleared.
			if(!file.exists()) {
				this.photoPath = null;
			}
			break;
		default:
			break;
		}
		
		// For both request codes, the upload runs only when rotateImageView returns true for the
		// current photoPath.
		if(BitmapTools.rotateImageView(this.photoPath)) {
			this.callStudent_UpFaceImg();
		}
	}

	private void initCustomDialog() {
		mItems.add(new DialogItem(R.string.submit_homework_take_photo, R.layout.custom_dialog_take_photo) {
			@Override
			public void onClick() {
				// Each shot gets a new path, and the camera is told through EXTRA_OUTPUT to write
				// the full image to it.
				photoPath = getPhotoPath();
				// 利用系统自带的相机应用:拍照
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				Uri uri = Uri.fromFile(new File(photoPath));
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				startActivityForResult(intent, RESULT_CAPTURE_IMAGE);
			}
		});
		mItems.add(new DialogItem(R.string.submit_homework_take_photo_from_mobile, R.layout.custom_dialog_take_photo) {
			@Override
			public void onClick() {
				super.onClick();
				
				// The destination is chosen before the picker opens, so onActivityResult has
				// somewhere to copy the chosen picture.
				photoPath = getPhotoPath();
				
				Intent intent = new Intent();
				/* 开启Pictures画面Type设定为image */
				intent.setType(IMAGE_UNSPECIFIED);
				intent.setAction(Intent.ACTION_GET_CONTENT);
				/* 取得相片后返回本画面 */
				AccountSettingsActivity.this.startActivityForResult(intent, PHOTO_RESULT);
			}
		});
		// Cancel does nothing beyond the base DialogItem behaviour.
		mItems.add(new DialogItem(R.string.cancel, R.layout.custom_dialog_normal) {
			@Override
			public void onClick() {
				super.onClick();
			}
		});
	}
	
	/**
	 * 获取照片路径
	 */
	private String getPhotoPath() {
		// Builds a file in the jingRuiEdu folder on external storage, named by the current time in
		// epoch milliseconds plus ".jpg", so each call gives a new name.
		return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
				+ "jingRuiEdu" + File.separator + (new Date()).getTime() + ".jpg";
	}
	
	/********************** 选取图片 *****************************/
	
	Handler handler = new Handler() {
		// Every reply first closes the progress dialog. Only what == 0 is parsed, and only a
		// successful face-upload reply changes state; a successful logout reply is just printed.
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);

			AccountSettingsActivity.this.dismissProgressDialog();
			
			if (msg.what == 0) {
				JSONObject jsonObject = JSONObject.parseObject(msg.obj.toString());
				if (jsonObject.getString("IsSucc").equals("T")) {
					System.out.println(msg.obj);
					String methodName = msg.getData().getString("msg_bundle_code");
					if(!TextUtils.isEmpty(methodName) && methodName.equals("Student_UpFaceImg")) {
						// The uploaded file, a camera shot or a gallery copy, is no longer needed
						// once the server has it.
						File file = new File(AccountSettingsActivity.this.photoPath);
						if(file.exists()) {
							file.delete();
						}
						// The new Faceimg is saved before the refresh, so readUserSharedPreference
						// loads the new image.
						SharedPreferenceUtil.saveSPValue(AccountSettingsActivity.this, "Faceimg", jsonObject.getString("result"));
						ToastDisplay.showShortToast(AccountSettingsActivity.this, "文件上传成功");
						AccountSettingsActivity.this.readUserSharedPreference();
					}
				} else {
					Constants.disposeErrorMsg(AccountSettingsActivity.this, jsonObject);
				}
			}
		}
	};
	
}
