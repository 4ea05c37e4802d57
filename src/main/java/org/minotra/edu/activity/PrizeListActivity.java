/*
 * Shows the prizes of one category in a grid and fetches them from the shop service ten at a time.
 * onCreate reads the category id and requests page 1. The handler appends each returned page to
 * goodsInfoList and either attaches the adapter (first page) or refreshes it. Scroll callbacks
 * track the last visible cell; when scrolling stops on the final cell, the next page is requested
 * unless isScrollLast says the data ran out. Row images fade in only the first time their URI
 * finishes loading.
 */
package org.minotra.edu.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.minotra.edu.android.BaseActivity;
import org.minotra.edu.android.R;
import org.minotra.edu.entity.GoodsInfo;
import org.minotra.edu.net.HttpAPI;
import org.minotra.edu.net.ImageLoadManager;
import org.minotra.edu.util.Constants;
import org.minotra.edu.util.JsonParse;
import org.minotra.edu.widget.ToastDisplay;

public class PrizeListActivity extends BaseActivity implements AbsListView.OnScrollListener {

    private ImageLoadManager imageLoadManager;
    /**
     * One listener instance is passed to every image request, so the fade-in bookkeeping lives in
     * the static displayedImages list rather than in the listener.
     */
    private AnimateFirstDisplayListener animateFirstDisplayListener = new AnimateFirstDisplayListener();
    private LinearLayout footView;
    private GridView gridView;
    /**
     * Created only when a category id is present. It holds every page received so far, in arrival
     * order, and both the adapter and the click handler index into it by position.
     */
    private List<GoodsInfo> goodsInfoList;
    private String categoryId;
    /**
     * One-based page number sent as PageIndex; onScrollStateChanged increments it before each
     * follow-up request.
     */
    private int pageIndex = 1;
    private PrizeGridViewAdapter prizeGridViewAdapter;
    /**
     * Index of the last grid cell on screen, recomputed by onScroll and compared with the
     * adapter's last index to detect reaching the bottom.
     */
    private int visibleLastIndex = 0;
    private int visibleItemCount;
    /**
     * Set once a page comes back empty or the server reports failure, which stops
     * onScrollStateChanged from requesting more pages; cleared again after any non-empty page.
     */
    private boolean isScrollLast = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        imageLoadManager = ImageLoadManager.getInstance(this);
        setContentView(R.layout.prize_list_activity);
        super.onCreate(savedInstanceState);

        categoryId = getIntent().getStringExtra("prize_intent_category_id");
        prizeGridViewAdapter = new PrizeGridViewAdapter();
        if (!TextUtils.isEmpty(categoryId)) {
            showProgressDialog(this);
            goodsInfoList = new ArrayList<GoodsInfo>();
            callShop_GetGoodsByCategory();
        }

    }

    @Override
    protected void initWidget() {

        footView = (LinearLayout) this
                .findViewById(R.id.prize_list_loadmore_layout);
        gridView = (GridView) this.findViewById(R.id.prize_list_gridview);
        gridView.setOnScrollListener(this);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {

                Intent intent = new Intent(PrizeListActivity.this,
                        PrizeDetailActivity.class);
                // The grid position maps straight onto goodsInfoList because the adapter serves
                // that same list in the same order.
                intent.putExtra("goods_id_code", goodsInfoList.get(position)
                        .getGoodsId());
                startActivity(intent);
            }
        });

    }

    private void callShop_GetGoodsByCategory() {
        Map<String, String> map = new LinkedHashMap<String, String>();
        map.put("SessionID", app.getSessionId());
        map.put("StudentID", app.getStudentId());
        map.put("CategoryID", categoryId);
        // Each request asks for ten goods, and PageIndex carries the current pageIndex, so page n
        // covers items 10(n-1) to 10n-1.
        map.put("PageSize", "10");
        map.put("PageIndex", String.valueOf(pageIndex));
        HttpAPI.Shop_GetGoodsByCategory(this, handler, map);
    }

    private Handler handler = new Handler() {
        public void dispatchMessage(Message msg) {

            // The overridden dispatchMessage still calls through to the default dispatch, then
            // does its own work for every message, whatever its what value.
            super.dispatchMessage(msg);
            dismissProgressDialog();
            // Hides the load-more footer that onScrollStateChanged made visible, whether the
            // request succeeded or not.
            if (footView.isShown()) {
                footView.setVisibility(View.GONE);
            }

            // Only what == 0 is parsed; other values just close the dialog and footer.
            if (msg.what == 0) {
                JSONObject jsonObject = JSONObject.parseObject(msg.obj
                        .toString());
                String isSuccess = jsonObject.getString("IsSuccess");
                if (isSuccess.equals("T")) {
                    List<GoodsInfo> goodsInfos = JsonParse
                            .parseJsonToGoodsList(jsonObject
                                    .getString("GoodList"));
                    if (goodsInfos != null && goodsInfos.size() > 0) {
                        goodsInfoList.addAll(goodsInfos);
                        // The adapter is attached only for the first page; later pages call
                        // notifyDataSetChanged on the same adapter so the grid redraws with the
                        // appended items.
                        if (pageIndex == 1) {
                            gridView.setAdapter(prizeGridViewAdapter);
                        } else {
                            prizeGridViewAdapter.notifyDataSetChanged();
                        }
                        isScrollLast = false;
                    } else {
                        // An empty page means no more goods, so paging is switched off and the
                        // user is told there is no more data.
                        isScrollLast = true;
                        ToastDisplay.showShortToast(PrizeListActivity.this,
                                getString(R.string.mine_homework_null_more_data));
                    }
                } else {
                    // A failed reply also switches paging off, so a scroll to the bottom will not
                    // retry the request.
                    isScrollLast = true;
                    Constants
                            .disposeErrorMsg(PrizeListActivity.this, jsonObject);
                }
            }

        }

    };

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        // Bottom detection example: with 10 goods loaded, itemsLastIndex is 9; if onScroll saw
        // firstVisibleItem 4 and 6 visible cells, visibleLastIndex is 4 + 6 - 1 = 9, so an idle
        // state triggers page 2.
        int itemsLastIndex = gridView.getAdapter().getCount() - 1;
        int lastIndex = itemsLastIndex + 1;
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && visibleLastIndex == itemsLastIndex) {
            // The check runs only when scrolling has stopped, so a fling that passes the bottom
            // fires at most one request when it settles.
            if (!isScrollLast) {
                footView.setVisibility(View.VISIBLE);
                pageIndex++;
                callShop_GetGoodsByCategory();
            }
        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {

        this.visibleItemCount = visibleItemCount;
        // Last visible cell = first visible + count - 1; for example, first 12 with 8 visible
        // gives 19.
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    }

    /**
     * Static and synchronized, so the set of already-faded URIs outlives this activity and is
     * shared by every instance.
     */
    static final List<String> displayedImages = Collections
            .synchronizedList(new LinkedList<String>());

    private static class AnimateFirstDisplayListener extends
            SimpleImageLoadingListener {

        @Override
        public void onLoadingComplete(String imageUri, View view,
                Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                // The fade runs only for a URI not yet in the list, so a cell scrolled back into
                // view shows its image without animating again.
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    // Fades the loaded bitmap in over 500 milliseconds.
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }

    private class PrizeGridViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {

            return goodsInfoList.size();
        }

        @Override
        public Object getItem(int position) {

            return goodsInfoList.get(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            GoodsGridViewHolder goodsGridViewHolder;
            // A recycled cell already carries its holder as a tag, so the lookups by id happen
            // only once per inflated cell.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(
                        R.layout.prize_list_item_layout, null);
                goodsGridViewHolder = new GoodsGridViewHolder();
                goodsGridViewHolder.goodsNameTv = (TextView) convertView
                        .findViewById(R.id.prize_list_item_name_tv);
                goodsGridViewHolder.goodsPriceTv = (TextView) convertView
                        .findViewById(R.id.prize_list_item_price_tv);
                goodsGridViewHolder.picImageView = (ImageView) convertView
                        .findViewById(R.id.prize_list_item_pic_imv);
                convertView.setTag(goodsGridViewHolder);
            } else {
                goodsGridViewHolder = (GoodsGridViewHolder) convertView
                        .getTag();
            }

            GoodsInfo goodsInfo = goodsInfoList.get(position);
            // Image loading is handed to imageLoadManager with the shared listener; the name and
            // price text are set immediately.
            imageLoadManager.display(goodsInfo.getGoodsPic(),
                    goodsGridViewHolder.picImageView,
                    animateFirstDisplayListener);
            goodsGridViewHolder.goodsNameTv.setText(goodsInfo.getGoodsName());
            goodsGridViewHolder.goodsPriceTv.setText(goodsInfo.getGoodsPrice());
            return convertView;
        }

        private final class GoodsGridViewHolder {
            private TextView goodsNameTv;
            private TextView goodsPriceTv;
            private ImageView picImageView;
        }

    }

}
