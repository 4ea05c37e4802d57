/*
 * A welcome guide that pages through three splash images, with a row of dot indicators and a start
 * button that appears only on the last page. The ImagePagerAdapter constructor builds one dot per
 * image, giving each dot an id equal to its page index, and onPageSelected highlights the dot
 * whose id matches the selected page. The start button opens the login screen when no student name
 * is stored, records the app status in both cases, then finishes this activity.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.minotra.edu.android.BaseActivity;
import org.minotra.edu.android.R;
import org.minotra.edu.util.SharedPreferenceUtil;

/**
 * 欢迎引导页
 */
public class WelcomActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
	
	private int[] imagesIds = { R.drawable.splash_one, R.drawable.splash_two, R.drawable.splash_three};
	private ViewPager viewPager;
	private LinearLayout dotsLayout;
	private Button startUpBtn;
	private List<ImageView> imageViewList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout goes in before super.onCreate because initWidget looks up the pager, dot
		// layout and button in it.
		setContentView(R.layout.welcome_activity);
		super.onCreate(savedInstanceState);
		// The dot list must exist before the ImagePagerAdapter constructor on the next line fills
		// it.
		imageViewList = new ArrayList<ImageView>();
		viewPager.setAdapter(new ImagePagerAdapter());
		viewPager.setCurrentItem(0);
	}
	
	@Override
	protected void initWidget() {
		viewPager = (ViewPager) findViewById(R.id.welcome_viewpager);
		dotsLayout = (LinearLayout) findViewById(R.id.welcome_dot_layout);
		startUpBtn = (Button) findViewById(R.id.welcome_startup_btn);
		viewPager.setOnPageChangeListener(this);
		
		startUpBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String studentName = SharedPreferenceUtil.getSPValue(WelcomActivity.this, "StudentName");
				// The login screen opens only when no StudentName is saved. Otherwise the activity
				// just closes.
				if (TextUtils.isEmpty(studentName)) {
					Intent intent = new Intent(WelcomActivity.this, LoginActivity.class);
					startActivity(intent);
				}
				SharedPreferenceUtil.saveAppStatus(WelcomActivity.this);
				WelcomActivity.this.finish();
			}
		});
	}
	
	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int position) {
		for (int i = 0; i< imagesIds.length; i++) {
			// Dot ids were set to their index in the adapter constructor, so this matches the dot
			// for the selected page.
			if (imageViewList.get(i).getId() == position) {
				imageViewList.get(i).setBackgroundResource(R.drawable.dots_img_checked_bg);
			} else {
				imageViewList.get(i).setBackgroundResource(R.drawable.dots_img_normal_bg);
			}
		}
		// Position 2 is the last of the three images. The check is fixed at 2 and does not follow
		// imagesIds.length.
		if (position == 2) {
			startUpBtn.setVisibility(View.VISIBLE);
		} else {
			startUpBtn.setVisibility(View.INVISIBLE);
		}
	}
	
	private class ImagePagerAdapter extends PagerAdapter {

		private LayoutInflater inflater = WelcomActivity.this.getLayoutInflater();

		ImagePagerAdapter() {
			for (int i = 0; i < imagesIds.length;i++) {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// Gives each dot a 10-pixel left gap from the one before it.
				params.setMargins(10, 0, 0, 0);
				ImageView dotImg = new ImageView(WelcomActivity.this);
				// The id doubles as the page index that onPageSelected compares against.
				dotImg.setId(i);
				if (i == 0) {
					dotImg.setBackgroundResource(R.drawable.dots_img_checked_bg);
				} else {
					dotImg.setBackgroundResource(R.drawable.dots_img_normal_bg);
				}
				imageViewList.add(dotImg);
				dotsLayout.addView(dotImg, params);
			}
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return imagesIds.length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View imageLayout = inflater.inflate(R.layout.welcome_pager_item, container, false);
			assert imageLayout != null;
			ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
			imageView.setBackgroundResource(imagesIds[position]);
			// The pager identifies the page by the returned view itself, which is what
			// isViewFromObject compares.
			container.addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved, so restoreState has nothing to read back.
			return null;
		}
	}
}
