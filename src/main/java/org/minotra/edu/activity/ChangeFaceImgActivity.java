/*
 * Inflates change_faceimg_activity and finds its ImageView in initWidget; this class sets no image
 * on the view and handles no input.
 */
package org.minotra.edu.activity;

import android.os.Bundle;
import android.widget.ImageView;

import org.minotra.edu.android.BaseActivity;
import org.minotra.edu.android.R;

/**
 * 头像查看
 * 
 * 
 */
public class ChangeFaceImgActivity extends BaseActivity {
	private ImageView imageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.change_faceimg_activity);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initWidget() {
		imageView = (ImageView) findViewById(R.id.change_faceimg_imv);
	}

}
