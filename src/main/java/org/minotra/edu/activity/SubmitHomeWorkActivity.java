/*
 * Lets a student pick a teacher, add an optional note and up to nine photos, then creates a
 * homework record and uploads each photo against the id the server returns. Each photo, whether
 * from the camera or the gallery, ends up as a file at a fresh path under external storage. That
 * file is run through the BitmapTools rotate and compress helpers, saved back in place, and shown
 * in a grid whose last cell is always the add button. On send, one request creates the record, and
 * the shared handler then sends the uploads one at a time, in order, until the last one succeeds.
 * After that the local photo files are deleted and the screen finishes with RESULT_OK; pressing
 * back also deletes them.
 */
package org.minotra.edu.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.minotra.edu.android.BaseActivity;
import org.minotra.edu.android.R;
import org.minotra.edu.entity.HomeWorkInfo;
import org.minotra.edu.net.HttpAPI;
import org.minotra.edu.net.ImageLoadManager;
import org.minotra.edu.util.Base64;
import org.minotra.edu.util.BitmapTools;
import org.minotra.edu.util.Constants;
import org.minotra.edu.util.DialogItem;
import org.minotra.edu.widget.TitleBarView;
import org.minotra.edu.widget.ToastDisplay;

/**
 * 
 * type: SubmitHomeWorkActivity
 * desc: 提交家庭作业
 */
public class SubmitHomeWorkActivity extends BaseActivity {
	
	/** 相册选图结果标识 **/
	public static final int PHOTO_RESULT = 1;  
	/**
	 * MIME filter for the gallery pick intent.
	 */
	public static final String IMAGE_UNSPECIFIED = "image/*";
	/** 拍照结果标识 **/
	private static final int RESULT_CAPTURE_IMAGE = 2;
	/**
	 * Request code for SelectTeacherActivity; it differs from PHOTO_RESULT (1) and
	 * RESULT_CAPTURE_IMAGE (2) so onActivityResult can tell the three results apart.
	 */
	private final int RESULT_SELECT_TEACHER = 9;
	private TitleBarView titleBarView;
	/** 作业说明输入框 **/
	private EditText explainEdit;
	private GridView addGridView;
	private List<String> listUrl;
	/**
	 * Destination file for the current pick; it is set before the camera or gallery starts and
	 * read again in onActivityResult.
	 */
	private String photoPath;
	/**
	 * Plain file paths in the order they were added; these drive upload order and deletion, while
	 * listUrl shows them newest first.
	 */
	private List<String> homeWorkImages;
	private LayoutInflater inflater;
	private TextView tvGrade,tvTeacher;
	private LinearLayout selectTeacherLayout;
	private String subject,teacherId,teacherName;
	private AddHomeWorkAdapter adapter;
	private ArrayList<DialogItem> mItems = new ArrayList<DialogItem>();
	private ImageLoadManager mImageLoadManager;
	/**
	 * Request map reused for every upload; it is created in submitHomeWorkHandler before the first
	 * upload.
	 */
	private Map<String, String> map = null;
	/**
	 * Record id from the Student_HomeWorkSubmit reply, sent with every attachment.
	 */
	private String homeWorkId;
	/**
	 * Index into homeWorkImages of the image being uploaded.
	 */
	private int alreadyUploadCount = 0;
	private int MAX_PHOTO_SIZE = 9;
	
	class ViewHolder {
		public ImageView addImg;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.submit_home_work_activity);
		super.onCreate(savedInstanceState);
		inflater = LayoutInflater.from(this);
		mImageLoadManager = ImageLoadManager.getInstance(this);
		homeWorkImages = new ArrayList<String>();
		// The camera may outlive this screen; the path it writes to comes back with the saved state.
		if (savedInstanceState != null) {
			photoPath = savedInstanceState.getString("photo_path");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the pending file path so a camera result that arrives after the activity is
		// recreated still finds its file.
		outState.putString("photo_path", photoPath);
	}

	@Override
	protected void initWidget() {
		titleBarView = (TitleBarView)findViewById(R.id.title);
		titleBarView.setTitle("提交作业");
		titleBarView.setLeftButton("返回", new TitleBarView.OnLeftButtonClickListener() {
			@Override
			public void onClick(View button) {
				onBackPressed();
			}
		});
		titleBarView.setRightTextView("发送", new TitleBarView.OnRightTextViewClickListener() {
			
			@Override
			public void onClick(View button) {
				checkUserInput();
			}
		});
		initCustomDialog();
		listUrl = new ArrayList<String>();
		// Placeholder entry that the adapter draws as the add button.
		listUrl.add(0, "0");
		addGridView = (GridView)findViewById(R.id.gridView1);
		adapter = new AddHomeWorkAdapter();
		addGridView.setAdapter(adapter);
		selectTeacherLayout = (LinearLayout)findViewById(R.id.submit_homework_select_teacher_layout);
		tvGrade = (TextView)findViewById(R.id.grade_textview);
		tvTeacher = (TextView)findViewById(R.id.submit_homework_teacher_textview);
		explainEdit = (EditText)findViewById(R.id.submit_homework_explain_edittext);
		selectTeacherLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SubmitHomeWorkActivity.this,SelectTeacherActivity.class);
				startActivityForResult(intent, RESULT_SELECT_TEACHER);
			}
		});
	}
	
	/**
	 * Requires a chosen teacher and at least one photo; the note may be empty.
	 */
	private void checkUserInput() {
		if (!TextUtils.isEmpty(teacherId) && !TextUtils.isEmpty(teacherName)) {
			if (homeWorkImages != null && homeWorkImages.size() >= 1) {
				callStudent_HomeWorkSubmit();
			} else {
				ToastDisplay.showShortToast(this, getString(R.string.submit_home_work_image_null));
			}
		} else {
			ToastDisplay.showShortToast(this, getString(R.string.submit_homework_none_select_teacher));
		}
	}
	
	/**
	 * Id 0 marks a new record. Both ids go through Integer.parseInt, so a non-numeric student or
	 * teacher id throws here. The processing and arrangement times are simply set to now.
	 */
	private void callStudent_HomeWorkSubmit() {
		showProgressDialog(this);
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("studentId", app.getStudentId());
		map.put("sessionId", app.getSessionId());
		HomeWorkInfo homeWorkInfo = new HomeWorkInfo();
		homeWorkInfo.setHomeWorkID(0);
		homeWorkInfo.setStudentId(Integer.parseInt(app.getStudentId()));
		homeWorkInfo.setSubject(subject);
		homeWorkInfo.setStudentMsg(explainEdit.getText().toString().trim());
		homeWorkInfo.setSubTime(Constants.getNowFormatDateBySe());
		homeWorkInfo.setToTeacher(Integer.parseInt(teacherId));
		homeWorkInfo.setIsProcess(false);
		homeWorkInfo.setProcessRemark("");
		homeWorkInfo.setProcessTime(Constants.getNowFormatDateBySe());
		homeWorkInfo.setArrangeTime(Constants.getNowFormatDateBySe());
		map.put("scoreJson", JSONObject.toJSONString(homeWorkInfo));
		HttpAPI.Student_HomeWorkSubmit(SubmitHomeWorkActivity.this, handler, map);
	}
	
	/**
	 * Handles only what == 0 and routes on msg_bundle_code: a successful record creation stores
	 * the id and starts uploads, and each successful upload advances the chain. Any IsSucc other
	 * than "T" closes the dialog and reports the error, which ends the chain.
	 */
	private Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			if (msg.what == 0) { 
				JSONObject jo = JSONObject.parseObject(msg.obj.toString());
				if (jo.getString("IsSucc").equals("T")) {
					String methodName = msg.getData().getString("msg_bundle_code");
					if (!TextUtils.isEmpty(methodName) && methodName.equals("Student_HomeWorkSubmit")) {
						homeWorkId = jo.getString("result");
						submitHomeWorkHandler();
					} else if (!TextUtils.isEmpty(methodName) && methodName.equals("Student_Attachupload")) {
						uploadPhotoHandler();
					}
				} else {
					dismissProgressDialog();
					Constants.disposeErrorMsg(SubmitHomeWorkActivity.this, jo);
				}
			}
		}
	};

	
	class AddHomeWorkAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return listUrl.size();
		}
		
		@Override
		public Object getItem(int position) {
			return position;
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.submit_home_work_item, parent, false);
				holder = new ViewHolder();
				holder.addImg = (ImageView)convertView.findViewById(R.id.add_home_work_imageview);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			// Example: with two photos listUrl is [p2, p1, "0"], so positions 0 and 1 load images
			// and position 2 is the add cell.
			if (position == listUrl.size() - 1) {
				holder.addImg.setImageResource(R.drawable.add_label);
				holder.addImg.setTag("add");
			} else {
				mImageLoadManager.display(listUrl.get(position), holder.addImg);
				holder.addImg.setTag("noadd");
			}
			// The listener is set again on each call because recycled views may have moved between
			// a photo cell and the add cell; the tag set just above decides what a click does.
			holder.addImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String tag = v.getTag().toString();
					if (!TextUtils.isEmpty(tag) && tag.equals("add")) {
						// Photo count is size minus one, so with nine photos the add cell only
						// shows the limit toast.
						if (listUrl.size() - 1 == MAX_PHOTO_SIZE) {
							ToastDisplay.showShortToast(SubmitHomeWorkActivity.this, getString(R.string.submit_homework_photo_size, "" + MAX_PHOTO_SIZE));
						} else {
							BitmapTools.createCustomDialog(SubmitHomeWorkActivity.this, mItems, R.style.CustomDialogOld);
						}
					}
				}
			});
			return convertView;
		}
	}   
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == PHOTO_RESULT) {
				if (null != data) {
					//照片的原始资源地址  
					Uri originalUri = data.getData();  
					String[] proj = {MediaStore.Images.Media.DATA};  
					//android多媒体数据库的封装接口  
					Cursor cursor = managedQuery(originalUri, proj, null, null, null);  
					// A URI that the media store cannot resolve gives no cursor: nothing is copied.
					if (cursor != null && cursor.getCount() > 0) {
						//获得用户选择的图片的索引值  
						int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);  
						//将光标移至开头 ，这个很重要，不小心很容易引起越界  
						cursor.moveToFirst(); 
						//最后根据索引值获取图片路径  
						String readPath = cursor.getString(column_index); 
						// Copies the chosen gallery image to photoPath, so every photo this screen
						// keeps is its own file; deleteSelectPhoto then removes only the copy.
						Constants.copyFile(readPath, photoPath);
					}
					loadPhotoToGridView();
				}
			} else if (requestCode == RESULT_CAPTURE_IMAGE) {
				loadPhotoToGridView();
			} else if (requestCode == RESULT_SELECT_TEACHER) {
				// The extra holds "id,name,subject", split on commas into teacherId, teacherName
				// and subject.
				String teacherObj = data.getStringExtra("teacher_bundle_object");
				if (!TextUtils.isEmpty(teacherObj)) {
					String[] teacherInfoArray = teacherObj.split(",");
					if (teacherInfoArray != null && teacherInfoArray.length > 0) {
						teacherId = teacherInfoArray[0];
						teacherName = teacherInfoArray[1];
						subject = teacherInfoArray[2];
						tvGrade.setText(subject);
						tvTeacher.setText(teacherName);
					}
				}
			}
		}
	}

	/**
	 * Processes the file at photoPath in place, then adds it to the grid only if the file exists
	 * and the path is not already listed.
	 */
	private void loadPhotoToGridView() {
		System.err.println("图片路径----->" + photoPath);
		BitmapTools.rotateImageView(photoPath);
		BitmapTools.saveBitmap(BitmapTools.compressBitmapByPath(photoPath), photoPath);
		File photoFile = new File(photoPath);  
		if (photoFile.exists()) {
			boolean contains = homeWorkImages.contains(photoPath);
			if (!contains) {
				listUrl.add(0, "file:///" + photoPath);
				homeWorkImages.add(photoPath);
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Sends the image at index alreadyUploadCount. The same map is cleared and refilled for each
	 * upload, and the whole file goes as one Base64 string.
	 */
	private void callUploadHomeWorkPhoto() {
		// Shows a 1-based number: index 0 shows as 1.
		setProgressDialogMessage("上传第" + (alreadyUploadCount + 1) + "张");
		String imagePath = homeWorkImages.get(alreadyUploadCount);
		if (map != null) {
			map.clear();
		}
		System.gc();
		map.put("studentId", app.getStudentId());
		map.put("sessionId", app.getSessionId());
		map.put("fileExtension", "jpg");
		map.put("homeWorkId", homeWorkId);
		//图片Base64编码
		map.put("img", Base64.encode(readBytes(imagePath)));
		HttpAPI.Student_Attachupload(SubmitHomeWorkActivity.this, handler, map);
	}
	
	/**
	 * 读取文件的全部字节，出错时返回已读取的部分
	 * @param filePath
	 * @return
	 */
	private static byte[] readBytes(String filePath) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		InputStream is = null;
		try {
			is = new FileInputStream(filePath);
			byte[] buffer = new byte[1024];
			int n = 0;
			while (-1 != (n = is.read(buffer))) {
				output.write(buffer, 0, n);
			}
		} catch (Exception e) {
			System.out.println("error");
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
					System.out.println("error");
				}
			}
		}
		return output.toByteArray();
	}
	
	/**
	 * The list is emptied and refilled in place from a HashSet, so duplicates go but the original
	 * order is not kept.
	 */
	public static List<String> removeDuplicate(List<String> list) {
		HashSet<String> h = new HashSet<String>(list);
		list.clear();
		list.addAll(h);
		return list;
	}
	
	@Override
	public void onBackPressed() {
		// Removes the photo files this screen wrote before leaving.
		deleteSelectPhoto();
		super.onBackPressed();
	}
	
	private void submitHomeWorkHandler() {
		if (homeWorkImages != null && homeWorkImages.size() > 0) {
			setProgressDialogMessage("上传图片");
			map = new LinkedHashMap<String, String>();
			// A new record uploads every image again, from the first, also after a failed upload.
			alreadyUploadCount = 0;
			callUploadHomeWorkPhoto();
		} else {
			submitHomeWorkSuccess();
		}
	}
	
	/**
	 * Example with three images: success for index 0 sends index 1, success for 1 sends 2, and
	 * success for 2 (equal to size minus one) finishes.
	 */
	private void uploadPhotoHandler() {
		if (alreadyUploadCount < homeWorkImages.size() - 1) {
			alreadyUploadCount ++;
			callUploadHomeWorkPhoto();
		} else if (alreadyUploadCount == homeWorkImages.size() - 1){
			submitHomeWorkSuccess();
		}
	}
	
	/**
	 * Deletes the local photos only after the last upload succeeded, then returns RESULT_OK to the
	 * caller.
	 */
	private void submitHomeWorkSuccess() {
		dismissProgressDialog();
		deleteSelectPhoto();
		ToastDisplay.showShortToast(SubmitHomeWorkActivity.this, R.string.submit_homework_success);
		setResult(RESULT_OK);
		finish();
	}
 	
	private void deleteSelectPhoto() {
		for (int i = 0; i < homeWorkImages.size(); i++) {
			File f = new File(homeWorkImages.get(i));  
			if (f.exists()) {  
				f.delete();
			}  
		}
	}
	
	private void initCustomDialog() {
		mItems.add(new DialogItem(R.string.submit_homework_take_photo, R.layout.custom_dialog_take_photo) {
			
			@Override
			public void onClick() {
				// A millisecond timestamp gives each capture a new file, so an earlier photo is
				// not overwritten.
				photoPath = getPhotoPath();
				Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
				openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));  
				startActivityForResult(openCameraIntent, RESULT_CAPTURE_IMAGE);
			}
		});
		mItems.add(new DialogItem(R.string.submit_homework_take_photo_from_mobile, R.layout.custom_dialog_take_photo) {
			
			@Override
			public void onClick() {
				super.onClick();
				photoPath = getPhotoPath();
				Intent intent = new Intent(); 
				intent.setType(IMAGE_UNSPECIFIED); 
				intent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(intent, PHOTO_RESULT);
			}
		});
		mItems.add(new DialogItem(R.string.cancel, R.layout.custom_dialog_normal) {
			@Override
			public void onClick() {
				super.onClick();
			}
		});
	}
	
	private String getPhotoPath() {
		// Builds the file under external storage as jingRuiEdu/<current milliseconds>.jpg.
		return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "jingRuiEdu" + File.separator + new Date().getTime() + ".jpg";
	}
}
