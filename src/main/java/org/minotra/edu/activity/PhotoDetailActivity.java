/*
 * Full-screen gallery of photos that the user swipes through. onCreate splits a
 * semicolon-separated list of relative image paths from the intent and installs a pager adapter
 * that creates one zoomable PhotoView per page. It then jumps to the requested start page. A
 * page-change listener keeps the title showing the current index over the total.
 */
package org.minotra.edu.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.minotra.edu.android.BaseActivity;
import org.minotra.edu.android.R;
import org.minotra.edu.net.ImageLoadManager;

import uk.co.senab.photoview.PhotoView;

/**
 * 相册大图展示
 * 
 */
public class PhotoDetailActivity extends BaseActivity {

	private ViewPager viewPager;
	private TextView titleTv;
	private List<String> imageUrlList;
	private ImageLoadManager imageLoadManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		imageLoadManager = ImageLoadManager.getInstance(this);
		setContentView(R.layout.photo_detail_activity);
		super.onCreate(savedInstanceState);
		String urls = getIntent().getStringExtra("photo_detail_imageurl");
		// The start position arrives as a string extra and is parsed here; a non-numeric value
		// makes parseInt throw.
		int position = Integer.parseInt(getIntent().getStringExtra("photo_detail_position"));
		if (!TextUtils.isEmpty(urls)) {
			// For example, "a.jpg;b.jpg;c.jpg" gives three pages; an empty or missing value leaves
			// imageUrlList unset.
			imageUrlList = Arrays.asList(urls.split(";"));
		}
		viewPager.setAdapter(new PhotoDetailPagerAdapter());
		viewPager.setCurrentItem(position);
		setTitleText(position);

	}

	@Override
	protected void initWidget() {
		titleTv = (TextView) findViewById(R.id.photo_detail_title_tv);
		viewPager = (ViewPager) findViewById(R.id.photo_detail_imageview);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				setTitleText(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	/**
	 * 设置滑动第几页的标题
	 * @param position
	 */
	private void setTitleText(int position) {
		// Pages are zero-based and the title is one-based, so position 1 of 3 shows "2/3".
		titleTv.setText((position + 1) + "/" + imageUrlList.size());
	}

	class PhotoDetailPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageUrlList.size();
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			PhotoView photoView = new PhotoView(container.getContext());
			// List entries are relative paths and are prefixed here with a fixed image server
			// base.
			String imageUrls = "http://photos.example:850/" + imageUrlList.get(position);
			System.out.println(imageUrls);
			imageLoadManager.display(imageUrls, photoView);
			// The page view fills the pager and is itself returned as the page key. That is why
			// isViewFromObject compares by identity and destroyItem removes the view directly.
			container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return photoView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}

}
