/*
 * Shows one homework record passed in the launching intent, with a swipeable strip of its attached
 * images. onCreate reads the HomeWorkInfo, and bindDataAndWindow fills the text views, picks a
 * subject badge and splits the attachments into imageArray. The pager adapter builds one indicator
 * dot per image in dotLayout and loads each page's image from a server address. onPageSelected
 * keeps the dot for the current page highlighted. Tapping an image opens PhotoDetailActivity at
 * that index.
 */
package org.minotra.edu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.minotra.edu.android.BaseActivity;
import org.minotra.edu.android.R;
import org.minotra.edu.entity.HomeWorkInfo;
import org.minotra.edu.net.ImageLoadManager;
import org.minotra.edu.util.Constants;

public class HomeWorkDetailActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener {

	private TextView dateTv;
	private TextView msgTv;
	private TextView subjectTv;
	private String[] imageArray;
	/**
	 * Index of the last selected page, written by onPageSelected.
	 */
	private int photoPosition = 0;
	private ViewPager viewPager;
	private LinearLayout dotLayout;
	private HomeWorkInfo homeWorkInfo;
	private ImagePagerAdapter imagePagerAdapter;
	private ImageLoadManager imageLoadManager;
	/**
	 * Indicator dots in image order; each dot's view id equals its index, which onPageSelected
	 * compares with the page.
	 */
	private List<ImageView> imageViewList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.home_work_detail_activity);
		super.onCreate(savedInstanceState);
		imageLoadManager = ImageLoadManager.getInstance(this);
		imageViewList = new ArrayList<ImageView>();
		// The record is read from the bundle stored under homework_intent_object, and fields are
		// bound only when it is present.
		homeWorkInfo = (HomeWorkInfo) getIntent().getBundleExtra(
				"homework_intent_object").getSerializable(
				"homework_bundle_object");
		if (homeWorkInfo != null)
			bindDataAndWindow();
	}

	@Override
	protected void initWidget() {
		dateTv = (TextView) findViewById(R.id.home_work_detail_date_tv);
		subjectTv = (TextView) findViewById(R.id.home_work_detail_subject_tv);
		msgTv = (TextView) findViewById(R.id.home_work_detail_msg_tv);
		viewPager = (ViewPager) findViewById(R.id.home_work_detail_viewpager);
		dotLayout = (LinearLayout) findViewById(R.id.home_work_detail_dot_layout);
		viewPager.setOnPageChangeListener(this);
	}

	

	private void bindDataAndWindow() {
		// The subject text is compared with string resources to choose a badge background; a
		// subject matching none keeps the layout's default.
		if (homeWorkInfo.getSubject().equals(getString(R.string.subject_chinses)))
			subjectTv.setBackgroundResource(R.drawable.label_yuwen_bg);
		else if (homeWorkInfo.getSubject().equals(
				getString(R.string.subject_english)))
			subjectTv.setBackgroundResource(R.drawable.label_yingyu_bg);
		else if (homeWorkInfo.getSubject().equals(getString(R.string.subject_math)))
			subjectTv.setBackgroundResource(R.drawable.label_shuxue_bg);
		else if (homeWorkInfo.getSubject().equals(getString(R.string.subject_huaxue)))
			subjectTv.setBackgroundResource(R.drawable.label_huaxue_bg);
		else if (homeWorkInfo.getSubject().equals(getString(R.string.subject_wuli)))
			subjectTv.setBackgroundResource(R.drawable.label_wuli_bg);

		dateTv.setText(Constants
				.getNowFormatDateBySe(homeWorkInfo.getSubTime()));
		subjectTv.setText(homeWorkInfo.getSubject());
		msgTv.setText(homeWorkInfo.getStudentMsg());

		// Attachments come as one semicolon-separated string, so a.jpg;b.jpg gives two pages and
		// two dots.
		String imageUrl = homeWorkInfo.getAttachFiles();
		if (!TextUtils.isEmpty(imageUrl))
			imageArray = imageUrl.split(";");
		// The adapter is built only when at least one image path exists.
		if (imageArray != null && imageArray.length > 0)
			imagePagerAdapter = new ImagePagerAdapter();
		viewPager.setAdapter(imagePagerAdapter);
	}

	private class ImagePagerAdapter extends PagerAdapter {
		private LayoutInflater inflater = getLayoutInflater();

		ImagePagerAdapter() {
			// Dots get a 10-pixel left margin, and the first starts checked to match page 0.
			for (int i = 0; i < imageArray.length; i++) {
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.setMargins(10, 0, 0, 0);
				ImageView imageView = new ImageView(HomeWorkDetailActivity.this);
				imageView.setId(i);
				if (i == 0) {
					imageView.setBackgroundResource(R.drawable.dots_img_checked_bg);
				} else {
					imageView.setBackgroundResource(R.drawable.dots_img_normal_bg);
				}
				imageViewList.add(imageView);
				dotLayout.addView(imageView, layoutParams);
			}
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the layout that instantiateItem added and returned as the page key.
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return imageArray.length;
		}

		@Override
		public Object instantiateItem(ViewGroup view, final int position) {
			View imageLayout = inflater.inflate(R.layout.welcome_pager_item,
					view, false);
			assert imageLayout != null;
			final ImageView imageView = (ImageView) imageLayout
					.findViewById(R.id.image);
			// Each stored path is relative and is prefixed with a fixed server base address.
			String imageUrls = "http://edu-server.example:850/" + imageArray[position];
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(HomeWorkDetailActivity.this,
							PhotoDetailActivity.class);
					// The viewer gets the whole attachment string plus this page's index as text,
					// such as "1" for the second image.
					intent.putExtra("photo_detail_imageurl",
							homeWorkInfo.getAttachFiles());
					intent.putExtra("photo_detail_position",
							String.valueOf(position));
					startActivity(intent);
				}
			});
			imageLoadManager.display(imageUrls, imageView);
			view.addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Holds because instantiateItem returns the page's view itself as its key.
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved, so restoreState has nothing to read.
			return null;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Every dot is checked and only the one whose id equals the new page is highlighted, so
		// page 2 lights the third dot.
		for (int i = 0; i < imageArray.length; i++) {
			if (imageViewList.get(i).getId() == position) {
				imageViewList.get(i).setBackgroundResource(
						R.drawable.dots_img_checked_bg);
			} else {
				imageViewList.get(i).setBackgroundResource(
						R.drawable.dots_img_normal_bg);
			}
		}
		photoPosition = position;
	}
}
