/*
 * Shows one points-shop gift and lets the student add it to the locally saved shopping cart.
 * onCreate requests the gift by the goods_id_code extra. The handler parses the first GoodsInfo
 * entry into goodsDetailInfo, sets its quantity to 1 and fills the views. Adding to the cart reads
 * the cart file, raises the quantity of a matching GoodsId or appends the gift, and writes the
 * cart back; the other button opens the cart screen.
 */
package org.minotra.edu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.minotra.edu.android.BaseActivity;
import org.minotra.edu.android.R;
import org.minotra.edu.entity.GoodsDetailInfo;
import org.minotra.edu.net.HttpAPI;
import org.minotra.edu.net.ImageLoadManager;
import org.minotra.edu.util.Constants;
import org.minotra.edu.util.JsonParse;
import org.minotra.edu.widget.ToastDisplay;

/**
 * 礼品详情
 * 
 */
public class PrizeDetailActivity extends BaseActivity {

	private String goodsId;
	private ImageView picImv;
	private TextView goodsNameTv, bianMaTv, goodsMarketPriceTv, goodsBrandNameTv, goodsTypeTv, goodStockTv,
			goodsPriceTv;
	private GoodsDetailInfo goodsDetailInfo;
	/**
	 * Reloaded from the cart file on each add, so changes saved by other screens are picked up.
	 */
	private List<GoodsDetailInfo> shopCarList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.prize_detail_activity);
		super.onCreate(savedInstanceState);
		goodsId = getIntent().getStringExtra("goods_id_code");
		// With no id, no request is made, the views stay empty and addToShopCar returns early.
		if (!TextUtils.isEmpty(goodsId)) {
			callShop_GetGoodsByID();
		}
	}

	@Override
	protected void initWidget() {
		picImv = (ImageView) findViewById(R.id.prize_detail_goods_pic_imv);
		goodsNameTv = (TextView) findViewById(R.id.prize_detail_goods_name_tv);
		bianMaTv = (TextView) findViewById(R.id.prize_detail_goods_bianma_tv);
		goodsMarketPriceTv = (TextView) findViewById(R.id.prize_detail_goods_market_price_tv);
		goodsBrandNameTv = (TextView) findViewById(R.id.prize_detail_goods_brand_name_tv);
		goodsTypeTv = (TextView) findViewById(R.id.prize_detail_goods_type_name_tv);
		goodStockTv = (TextView) findViewById(R.id.prize_detail_goods_stock_tv);
		goodsPriceTv = (TextView) findViewById(R.id.prize_detail_goods_price_tv);
	}

	/**
	 * 获取礼品详情
	 */
	private void callShop_GetGoodsByID() {
		showProgressDialog(this);
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("SessionID", app.getSessionId());
		map.put("StudentID", app.getStudentId());
		map.put("GoodsID", goodsId);
		HttpAPI.Shop_GetGoodsByID(this, handler, map);
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.prize_detail_add_shopping_car_btn:
			addToShopCar();
			break;
		case R.id.prize_detail_mine_shopping_car_btn:
			Intent intent = new Intent(PrizeDetailActivity.this, ShoppingCarActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	private Handler handler = new Handler() {
		public void dispatchMessage(android.os.Message msg) {
			super.dispatchMessage(msg);
			dismissProgressDialog();
			switch (msg.what) {
			case 0:
				JSONObject jsonObject = JSONObject.parseObject(msg.obj.toString());
				if (jsonObject.getString("IsSuccess").equals("T")) {
					// GoodsInfo is a JSON array string, and only its first element is used.
					JSONArray jsonArray = JSONObject.parseArray(jsonObject.getString("GoodsInfo"));
					goodsDetailInfo = JsonParse.parseJsonToGoodsDetailInfo(jsonArray.get(0).toString());
					// Quantity starts at 1, so a newly appended cart entry counts as one unit.
					goodsDetailInfo.setGoodsCount(1);
					bindGoodsInfoWidget();
				} else {
					Constants.disposeErrorMsg(PrizeDetailActivity.this, jsonObject);
				}
				break;
			}
		};
	};

	/**
	 * 设置礼品信息
	 */
	private void bindGoodsInfoWidget() {
		goodsNameTv.setText(goodsDetailInfo.getGoodsName());
		bianMaTv.setText(goodsDetailInfo.getGoodsNo());
		goodsMarketPriceTv.setText(goodsDetailInfo.getMarketPrice());
		goodsBrandNameTv.setText(goodsDetailInfo.getBrandName());
		goodsTypeTv.setText(goodsDetailInfo.getGoodsTypeName());
		goodStockTv.setText(goodsDetailInfo.getGoodsStock());
		goodsPriceTv.setText(goodsDetailInfo.getGoodsPrice());
		// The picture is handed to the shared image loader by its URL.
		ImageLoadManager.getInstance(this).display(goodsDetailInfo.getGoodsPic(), picImv);
	}

	/**
	 * 添加到购物车
	 */
	private void addToShopCar() {
		// Nothing to add until the goods detail has arrived.
		if (goodsDetailInfo == null) {
			return;
		}
		shopCarList = (List<GoodsDetailInfo>) Constants.readSerializable(Constants.MINE_SHOP_CAR_FILE_CACHE, this);
		if (shopCarList == null) {
			// With no saved cart yet, adding starts from an empty list.
			shopCarList = new ArrayList<GoodsDetailInfo>();
		}
		int count = checkGoodsInfo();
		if (count >= 0) {
			// For an existing entry the quantity goes up by one, for example 2 becomes 3, and the
			// fetched gift object is not appended again.
			shopCarList.get(count).setGoodsCount(shopCarList.get(count).getGoodsCount() + 1);
		} else {
			shopCarList.add(goodsDetailInfo);
		}
		// The whole cart is rewritten on every add, and then a toast confirms it.
		Constants.saveSerializable(shopCarList, Constants.MINE_SHOP_CAR_FILE_CACHE, this);
		ToastDisplay.showShortToast(PrizeDetailActivity.this, R.string.shopping_car_goods_add_success);
	}

	/**
	 * 检测购物车是否有该商品
	 * @return 返回-1 代表没有该商品
	 */
	private int checkGoodsInfo() {
		// Linear search by GoodsId where the first match wins, so if there are duplicates only the
		// earliest entry is incremented.
		for (int i = 0; i < shopCarList.size(); i++) {
			if (shopCarList.get(i).getGoodsId().equals(goodsDetailInfo.getGoodsId())) {
				return i;
			}
		}
		return -1;
	}
}
