/*
 * A ListView that asks its listener for the next page once the last row is in view and scrolling
 * comes to rest. onScroll records whether the end is visible, and onScrollStateChanged acts on
 * that when the list goes idle. A footer inflated by setLoadMoreListener is shown while loading
 * and hidden by onBottomComplete. That setter must run before any footer method, since all of them
 * use footView.
 */
package org.minotra.edu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import org.minotra.edu.android.R;

public class DropDownListView extends ListView implements AbsListView.OnScrollListener {
	/** 底部视图*/
	private View footView;
	private LoadMoreListener mListener;
	/**
	 * onScroll sets this flag, and it is cleared after a load starts, so one idle stop triggers
	 * loadMore only once.
	 */
	private boolean isLastRow = false;
	/**
	 * Starts as true; disLoadMore turns triggering off and startLoadMore turns it back on.
	 */
	private boolean isLoadMore = true;
	
	public DropDownListView(Context context) {
		super(context);
	}
	
	public DropDownListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public DropDownListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setLoadMoreListener(Context context, LoadMoreListener onLoadMoreListener) {
		// The footer is inflated without a parent; init then adds it as a list footer and keeps it
		// hidden until a load starts.
		footView = LayoutInflater.from(context).inflate(R.layout.listview_loadmore_foot_layout, null);
		mListener = onLoadMoreListener;
		setOnScrollListener(this);
		init();
	}
	
	private void init() {
		this.addFooterView(footView);
		/**
		 *隐藏FootView
		 */
		footView.setVisibility(View.GONE);
	}
	
	private void showFootView() {
		footView.setVisibility(View.VISIBLE);
	}
	
	public void startLoadMore() {
		isLoadMore = true;
		// This adds the footer again, so it pairs with disLoadMore, which removed it.
		init();
	}
	
	public void onBottomComplete() {
		footView.setVisibility(View.GONE);
	}
	
	public void disLoadMore() {
		isLoadMore = false;
		removeFooterView(footView);
	}
	
	public boolean isLoadMore() {
		return isLoadMore;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// All three conditions are needed: loading is enabled, the end of the list is in view, and
		// scrolling has stopped.
		if (isLoadMore && isLastRow && scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			showFootView();
			//加载更多的动作
			mListener.loadMore();
			isLastRow = false;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The check on totalItemCount keeps an empty list from counting as scrolled to the end.
		// Scrolling back up clears the flag.
		isLastRow = firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0;
	}
	
	public interface LoadMoreListener {
		/**
		 * 加载下一页
		 */
		public void loadMore();
	}
}
