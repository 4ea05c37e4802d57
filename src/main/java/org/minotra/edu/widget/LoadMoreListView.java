/*
 * A ListView that shows a footer and calls its listener's startLoadNextPage when scrolling stops
 * with the last position in view. onScroll keeps the last visible position up to date, and
 * onScrollStateChanged compares it with the adapter's last position on every state change.
 * setMoreListener inflates the footer, adds it hidden and registers the scroll listener. It must
 * be called before the footer methods, since they use footView.
 */
package org.minotra.edu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import org.minotra.edu.android.R;

/**
 * 滚动到最后一项并停止滚动时，显示底部视图并通知加载下一页的ListView
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {
	
	/** 底部视图*/
	private View footView;
	/** 可见的最后索引*/
	private int visibleLastIndex = 0;
	/** 可见的条目个数*/
	private int visibleItemCount;
	private LoadingListener mListener;


	public LoadMoreListView(Context context) {
		super(context);
	}
	
	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	
	public void setMoreListener(Context context, LoadingListener loadingListener) {
		footView = LayoutInflater.from(context).inflate(R.layout.listview_loadmore_foot_layout, null);
		initFooter();
		mListener = loadingListener;
		this.setOnScrollListener(this);
	}
	
	/**
	 *初始化Footer
	 */
	public void initFooter() {
		this.addFooterView(footView);
		dismissFootView();
	}
	
	/**
	 * 显示FootView
	 */
	public void showFootView() {
		footView.setVisibility(View.VISIBLE);
	}
	
	/**
	 *隐藏FootView
	 */
	public void dismissFootView() {
		footView.setVisibility(View.GONE);
	}
	
	/**
	 *去除FootView
	 */
	public void removeFootView() {
		removeFooterView(footView);
	}
	
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		/*
		 *当不滚动时
		 */
		int itemsLastIndex =  getAdapter().getCount() - 1;  //数据集最后一项的索引
		int lastIndex = itemsLastIndex + 1;  //加上底部的loadMoreView项
		// Both indexes are ListView positions. Once a footer is added, getAdapter() returns the
		// wrapping adapter, whose count includes the footer row, so a match means that row is on
		// screen. The listener is called on every idle stop that passes this test.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
				&& visibleLastIndex == itemsLastIndex) {
			showFootView();
			//加载更多的动作
			mListener.startLoadNextPage();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		//view代表listView，firstVisibleItem代表第一个可见的条目的索引，totalItemCount代表总共条目数量
		this.visibleItemCount = visibleItemCount;
		// For example, a first visible position of 10 with 6 rows visible gives a last visible
		// index of 15.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1; 
	}
	
	public interface LoadingListener {
		/**
		 * 开始加载下一页
		 */
		public void startLoadNextPage();
	}
}
