/*
 * Shows the shopping cart, read from a serialized cache file, as a vertical list of inflated item
 * rows. Each row has a checkbox, quantity buttons and a marker for goods whose type id is "6".
 * Selection lives in selectedMap, keyed by row position and shared by the checkbox listeners and
 * the select-all, delete and submit handlers, so the rows, shopCarList and viewList must stay in
 * the same order. Deleting removes the selected goods and rebuilds every row, while submitting
 * writes the selected goods to a separate cache and opens OrderWriteActivity. Quantity edits
 * change the list objects in place, and the whole list is written back in onPause.
 */
package org.minotra.edu.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.minotra.edu.android.BaseActivity;
import org.minotra.edu.android.R;
import org.minotra.edu.entity.GoodsDetailInfo;
import org.minotra.edu.net.ImageLoadManager;
import org.minotra.edu.util.Constants;
import org.minotra.edu.widget.ToastDisplay;

/**
 * 购物车Activity
 * 
 */
public class ShoppingCarActivity extends BaseActivity {

    /**
     * 布局加载器
     */
    private LayoutInflater layoutInflater;

    /**
     * 商品项布局
     */
    private LinearLayout listLayout;

    /**
     * 图片管理器
     */
    private ImageLoadManager imageLoadManager;

    /**
     * 购物车列表
     */
    private List<GoodsDetailInfo> shopCarList;

    /**
     * 记录某个商品项是否被选中
     */
    private Map<Integer, Boolean> selectedMap;

    /**
     * 商品项视图列表
     */
    private List<View> viewList;

    /**
     * Loads the cart and builds its rows; when the cache yields null or an empty list, no rows are
     * built and selectedMap stays null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        imageLoadManager = ImageLoadManager.getInstance(this);
        setContentView(R.layout.shopping_car_activity);
        super.onCreate(savedInstanceState);

        layoutInflater = getLayoutInflater();

        System.out.println("读取购物车数据");
        // 读取购物车数据
        shopCarList = (List<GoodsDetailInfo>) Constants.readSerializable(
                Constants.MINE_SHOP_CAR_FILE_CACHE, this);

        if (shopCarList != null && shopCarList.size() > 0) {
            // A LinkedHashMap keeps entries in the order the items were first checked, which is
            // the order saveSelectGoods later writes them.
            selectedMap = new LinkedHashMap<Integer, Boolean>();
            // listLayout is assigned only in initWidget, so that must already have run for the row
            // building to work.
            initGoodsItemLayout();
            
            listLayout.invalidate();
        }
    }
    
    /**
     * Looks up the container that initGoodsItemLayout clears and refills.
     */
    @Override
    protected void initWidget() {
        listLayout = (LinearLayout) findViewById(R.id.shopping_car_list_layout);
    }

    /**
     * Writes the whole cart back, including count changes made through the plus and minus buttons,
     * since those edit the list's objects directly.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // 保存购物车数据
        Constants.saveSerializable(shopCarList, Constants.MINE_SHOP_CAR_FILE_CACHE,
                this);
        System.out.println("保存购物车数据");
    }

    /**
     * 判断选中的商品是否同时包含校E奖和其他商品
     */
    private boolean isHasXiaoEPrize() {
        // Counts selected goods of type id "6" and of any other type separately. For example, with
        // positions 0 (type "6") and 2 (type "3") selected, both counts are 1 and the result is
        // true.
        int unXiaoE = 0;
        int xiaoE = 0;
        Set<Map.Entry<Integer, Boolean>> entrySet = selectedMap.entrySet();
        for (Entry<Integer, Boolean> entry : entrySet) {
            // Keys are row positions, so they index shopCarList directly; this depends on the map
            // being cleared whenever the list shifts.
            if (shopCarList.get(entry.getKey()).getGoodsTypeId()
                    .equals("6")) {
                xiaoE++;
            } else {
                unXiaoE++;
            }
        }
        return unXiaoE > 0 && xiaoE > 0;
    }

    @Override
    public void onClick(View v) {
        // Dispatches the back, submit, select-all and delete buttons of this screen.
        switch (v.getId()) {
            case R.id.window_back_btn :// 窗口返回键
                finish();
                break;
            case R.id.shopping_car_submit_btn :
                // This check runs first, so selectedMap is not reached while it could still be
                // null from an empty cart.
                if (shopCarList == null ||shopCarList.size() == 0) {
                    ToastDisplay.showShortToast(this, R.string.shopping_car_is_null);
                    return;
                } 
                // A mixed selection is rejected before the empty-selection check, and only a
                // non-empty selection of a single kind reaches the order screen.
                if (isHasXiaoEPrize()) {
                    // 校E奖不能与其他商品联合下单
                    ToastDisplay.showShortToast(this, R.string.shopping_car_xiaoe_message);
                } else if (selectedMap.size() == 0) {
                    // 没有选中任何商品
                    ToastDisplay.showShortToast(this,
                            R.string.shopping_car_submit_select_none);
                } else {
                    // 保存待提交订单
                    saveSelectGoods();
                    // 提交订单
                    Intent intent = new Intent(this, OrderWriteActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.shopping_car_all_check_btn :// 全选按钮
                checkAll();
                break;
            case R.id.shopping_car_delete_btn :// 删除按钮
                // Delete does nothing without a selection; otherwise the user must confirm in a
                // dialog before anything is removed.
                if (selectedMap == null || selectedMap.size() <= 0) {
                    return;
                }
                showDeleteDialog();
                break;
            default :
                break;
        }
    }

    /**
     * 保存选中的商品到待提交订单缓存中
     */
    private void saveSelectGoods() {
        // Collects the selected goods in the map's insertion order, not cart order. Checking row 2
        // and then row 0 gives [item 2, item 0].
        List<GoodsDetailInfo> waitSubmitGoodList = new ArrayList<GoodsDetailInfo>();
        Set<Map.Entry<Integer, Boolean>> entrySet = selectedMap.entrySet();
        for (Entry<Integer, Boolean> entry : entrySet) {
            waitSubmitGoodList.add(shopCarList.get(entry.getKey()));
        }
        Constants.saveSerializable(waitSubmitGoodList, Constants.WAIT_SUBMIT_ORDER_FILE_CACHE,
                this);
        System.out.println("保存待提交商品数据");
    }

    /**
     * 全选
     */
    private void checkAll() {
        // Returns early when no rows exist, which also covers an empty cart where selectedMap is
        // null.
        if (viewList == null || viewList.size() <= 0) {
            return;
        }
        System.out.println("viewList.size() " + viewList.size());
        for (int index = 0; index < viewList.size(); index ++) {
            View itemView = viewList.get(index);
            CheckBox checkBox = (CheckBox) itemView
                    .findViewById(R.id.shopping_car_item_checkbox);
            // Checking the box fires the row's listener, which already records the position; the
            // explicit put below stores the same value.
            checkBox.setChecked(true);
            selectedMap.put(index, true);
        }
        
    }

    /**
     * 删除选中的商品项
     */
    private void deleteGoodsItem() {
        List<View> deleteViewList = new ArrayList<View>();
        List<GoodsDetailInfo> deleteGoodsList = new ArrayList<GoodsDetailInfo>();

        System.out.println("selectedMap.size() " + selectedMap.size());
        // Shows a toast when nothing is selected; otherwise it goes on to remove the selected
        // rows.
        if (selectedMap == null || selectedMap.size() <= 0) {
            // 请至少选择一个商品进行删除
            ToastDisplay
                    .showShortToast(this, "请至少选择一个商品进行删除");
        } else {
            // The iterator is used so that entries can be removed from the map while it is being
            // traversed.
            Set<Entry<Integer, Boolean>> entrySet = selectedMap.entrySet();
            for (Iterator<Entry<Integer, Boolean>> iterator = entrySet
                    .iterator(); iterator.hasNext();) {
                Entry<Integer, Boolean> entry = iterator.next();
                int index = entry.getKey().intValue();
                // Values are only ever stored as true, so every entry is removed here and the map
                // is empty before the rows are rebuilt. This keeps old positions from pointing at
                // items that have shifted.
                boolean selected = selectedMap.get(index).booleanValue();
                if (selected) {
                    deleteViewList.add(viewList.get(index));
                    deleteGoodsList.add(shopCarList.get(index));
                    iterator.remove();
                }
            }
            // Removes the goods by object from the cart list, so the remaining items keep their
            // relative order and take new positions starting from 0.
            shopCarList.removeAll(deleteGoodsList);
            viewList.removeAll(deleteViewList);
            // 重新生成商品项布局
            initGoodsItemLayout();
        }
    }

    /**
     * 显示删除Dialog
     */
    protected void showDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("是否删除购物车内选中的商品？");
        // Only the positive button deletes; the negative one just closes the dialog.
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 删除选择的商品
                deleteGoodsItem();
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 取消退出
                dialog.dismiss();
            }
        });
        // The dialog is shown without blocking, so deletion happens later, inside the button
        // callback.
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * 初始化购物车商品项目布局
     * 
     */
    private void initGoodsItemLayout() {
        // 移除所有商品项布局
        listLayout.removeAllViews();
        // A fresh list is created on every rebuild, so the view references discarded by
        // deleteGoodsItem no longer matter afterwards.
        viewList = new LinkedList<View>();
        
        int itemCount = shopCarList.size();
        for (int index = 0; index < itemCount; index++) {
            final GoodsDetailInfo goodsInfo = shopCarList.get(index);
            // The index is copied into a final local so that the anonymous listeners can capture
            // the row position.
            final int position = index;
            View shoppingCarItem = layoutInflater.inflate(
                    R.layout.shopping_car_item_layout, null);

            TextView nameTv = (TextView) shoppingCarItem
                    .findViewById(R.id.shopping_car_item_goods_name_tv);
            TextView priceTv = (TextView) shoppingCarItem
                    .findViewById(R.id.shopping_car_item_goods_price_tv);
            ImageView picImv = (ImageView) shoppingCarItem
                    .findViewById(R.id.shopping_car_item_pic_imv);
            CheckBox checkbox = (CheckBox) shoppingCarItem
                    .findViewById(R.id.shopping_car_item_checkbox);
            ImageView xiaoEImv = (ImageView) shoppingCarItem
                    .findViewById(R.id.shopping_car_item_is_xiaoe_imv);
            final TextView countTv = (TextView) shoppingCarItem
                    .findViewById(R.id.shopping_car_item_goods_count_tv);
            Button increaseBtn = (Button) shoppingCarItem
                    .findViewById(R.id.shopping_car_item_increase_btn);
            Button decreaseBtn = (Button) shoppingCarItem
                    .findViewById(R.id.shopping_car_item_decrease_btn);

            // Checking a row records its position, and unchecking removes it. The map therefore
            // holds only the selected positions and never a false value.
            checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                        boolean isChecked) {
                    if (isChecked) {
                        selectedMap.put(position, isChecked);
                    } else {
                        selectedMap.remove(position);
                    }
                }
            });
            // The listener is attached first so that restoring the checked state here also updates
            // selectedMap.
            if (selectedMap != null && selectedMap.size() > 0
                    && selectedMap.get(position)) {
                checkbox.setChecked(true);
            }

            // The count lives on the shared GoodsDetailInfo, so it is saved with the cart in
            // onPause and carried into the wait-submit list.
            increaseBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goodsInfo.setGoodsCount(goodsInfo.getGoodsCount() + 1);
                    countTv.setText(String.valueOf(goodsInfo.getGoodsCount()));
                }
            });
            // The count never drops below 1. For example, 3 becomes 2, while 1 stays 1.
            decreaseBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int count = goodsInfo.getGoodsCount();
                    if (count > 1) {
                        count--;
                    } else {
                        count = 1;
                    }
                    goodsInfo.setGoodsCount(count);
                    countTv.setText(String.valueOf(count));
                }
            });
            // Type id "6" is the same test isHasXiaoEPrize uses to keep these goods out of mixed
            // orders.
            if (goodsInfo.getGoodsTypeId().equals("6")) {
                // 校E券，显示提示图标
                xiaoEImv.setVisibility(View.VISIBLE);
            } else {
                xiaoEImv.setVisibility(View.GONE);
            }
            imageLoadManager.display(goodsInfo.getGoodsPic(), picImv);
            nameTv.setText(goodsInfo.getGoodsName());
            priceTv.setText(goodsInfo.getGoodsPrice());
            countTv.setText(String.valueOf(goodsInfo.getGoodsCount()));
            listLayout.addView(shoppingCarItem);
            
            // The row is added to viewList at the same index as its item in shopCarList, which
            // checkAll and deleteGoodsItem rely on.
            viewList.add(shoppingCarItem);
        }
    }

}
