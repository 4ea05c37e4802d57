/*
 * Builds and submits a points-shop order from the goods list cached as waiting for submission.
 * onCreate loads that list and shows its total points. Tapping the recipient name, address or
 * phone opens the address manager for a result, and the returned AddressInfo fills those views and
 * the ReceAddress string. Submission is refused until an address is chosen; it then sends the
 * goods list and the order header as two JSON strings. On a successful reply the submitted goods
 * are removed from the saved shopping cart, and the success screen opens with the order number and
 * total.
 */
package org.minotra.edu.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.minotra.edu.android.BaseActivity;
import org.minotra.edu.android.R;
import org.minotra.edu.entity.AddressInfo;
import org.minotra.edu.entity.GoodsDetailInfo;
import org.minotra.edu.net.HttpAPI;
import org.minotra.edu.util.Constants;
import org.minotra.edu.widget.ToastDisplay;

/**
 * 填写订单
 * 
 */
public class OrderWriteActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request code that onActivityResult checks to recognise the address picker's reply.
	 */
	private final int SELECT_ADDRESS_REQUEST_CODE = 2;
	private TextView receNameTv, addressTv, telphoneTv, totalScoreTv;
	/**
	 * Stays null until an address is picked; the submit branch in onClick checks it before
	 * createOrderJson reads its fields.
	 */
	private AddressInfo address;
	private List<GoodsDetailInfo> waitSubmitGoodsInfoList;
	private String ReceAddress; // 收货地址
	/**
	 * Reset and summed in createOrderDetailListJson, then sent by createOrderJson as GoodsCount.
	 */
	private int goodsCount = 0; // 商品总数量

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.order_write_activity);
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate because it writes into totalScoreTv, which initWidget assigns.
		calcTotalPrice();
	}

	@Override
	protected void initWidget() {
		receNameTv = (TextView) findViewById(R.id.order_write_rece_name_tv);
		addressTv = (TextView) findViewById(R.id.order_write_address_tv);
		telphoneTv = (TextView) findViewById(R.id.order_write_telphone_tv);
		totalScoreTv = (TextView) findViewById(R.id.order_write_total_score_tv);
		// All three recipient views open the same address picker; see onClick.
		receNameTv.setOnClickListener(this);
		addressTv.setOnClickListener(this);
		telphoneTv.setOnClickListener(this);
	}

	/**
	 * 计算商品总积分
	 */
	private void calcTotalPrice() {
		// The list can be null or empty when nothing was cached, and the total then shows 0.
		waitSubmitGoodsInfoList = (List<GoodsDetailInfo>) Constants.readSerializable(Constants.WAIT_SUBMIT_ORDER_FILE_CACHE,
				this);
		int totalScore = 0;
		if (waitSubmitGoodsInfoList != null && waitSubmitGoodsInfoList.size() > 0) {
			for (GoodsDetailInfo g : waitSubmitGoodsInfoList) {
				// Each price is a numeric string multiplied by its quantity. For example, price
				// "30" times 2 plus price "5" times 1 gives 65. A price that is not an integer
				// string makes parseInt throw.
				totalScore += Integer.parseInt(g.getGoodsPrice()) * g.getGoodsCount();
			}
		}
		totalScoreTv.setText(String.valueOf(totalScore));
	}

	/**
	 * 提交订单
	 */
	private void callShop_OrderSubmit() {
		showProgressDialog(this);
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("SessionID", app.getSessionId());
		map.put("StudentID", app.getStudentId());
		// OrderDetailList must be built before Order, because createOrderDetailListJson recomputes
		// goodsCount and createOrderJson then sends it.
		map.put("OrderDetailList", createOrderDetailListJson());
		map.put("Order", createOrderJson());
		HttpAPI.Shop_OrderSubmit(this, handler, map);
	}

	/**
	 * 创建订单商品列表json
	 */
	private String createOrderDetailListJson() {
		// Reset so that a repeated submit does not add onto the previous count.
		goodsCount = 0;
		JSONArray jsonArray = new JSONArray();
		for (GoodsDetailInfo g : waitSubmitGoodsInfoList) {
			goodsCount += g.getGoodsCount();
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("GoodsId", g.getGoodsId());
			jsonObject.put("GoodsName", g.getGoodsName());
			jsonObject.put("GoodsType", g.getGoodsTypeId());
			jsonObject.put("GoodsCount", g.getGoodsCount());
			jsonObject.put("GoodsPrice", g.getGoodsPrice());
			// Line total as a string, computed the same way as in calcTotalPrice.
			jsonObject.put("TotalPrice", String.valueOf(Integer.parseInt(g.getGoodsPrice()) * g.getGoodsCount()));
			jsonArray.add(jsonObject);
		}
		System.out.println(jsonArray.toString());
		return jsonArray.toString();
	}

	/**
	 * 创建订单信息json
	 */
	private String createOrderJson() {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("ReceName", address.getReceName());
		jsonObject.put("ReceAddress", ReceAddress);
		jsonObject.put("ReceZipCode", address.getZipCode());
		jsonObject.put("ReceMobile", address.getMobile());
		jsonObject.put("ReceTelephone", address.getTelephone());
		jsonObject.put("ReceEmail", address.getEmail());
		jsonObject.put("Remark", "");
		// The total is read from the displayed text, so it matches what calcTotalPrice computed.
		jsonObject.put("TotalPrice", totalScoreTv.getText().toString().trim());
		jsonObject.put("GoodsCount", String.valueOf(goodsCount));
		System.out.println(jsonObject.toString());
		return jsonObject.toString();
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.order_write_rece_name_tv:
		case R.id.order_write_address_tv:
		case R.id.order_write_telphone_tv:
			// The address_select_code extra opens the address manager for picking rather than
			// plain management.
			Intent intent = new Intent(this, AddressManagerActivity.class);
			intent.putExtra("address_select_code", "OK");
			startActivityForResult(intent, SELECT_ADDRESS_REQUEST_CODE);
			break;
		case R.id.order_write_submit_btn:
			if (address != null) {
				callShop_OrderSubmit();
			} else {
				ToastDisplay.showShortToast(this, "请先选择收货地址");
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other request codes and cancelled picks leave the current address unchanged.
		if (resultCode == RESULT_OK && requestCode == SELECT_ADDRESS_REQUEST_CODE) {
			Bundle bundle = data.getBundleExtra("select_address_bundle");
			address = (AddressInfo) bundle.getSerializable("select_address_object");
			updateActivity();
		}
	}

	/**
	 * 选择了收货地址后更新Activity
	 */
	private void updateActivity() {
		if (address != null) {
			// Joins the parts with the city and district suffixes. For example, province P, city
			// C, area A and address S give "PC市A区S".
			ReceAddress = address.getProvince() + address.getCity() + "市" + address.getArea() + "区" + address.getAddress();
			receNameTv.setText(address.getReceName());
			addressTv.setText(ReceAddress);
			telphoneTv.setText(address.getMobile());
		}
	}

	/**
	 * 删除购物车中已提交的商品，并保存更新后的购物车
	 */
	private void removeAndSaveShopCar() {
		List<GoodsDetailInfo> goodsInfoList = (List<GoodsDetailInfo>) Constants.readSerializable(
				Constants.MINE_SHOP_CAR_FILE_CACHE, this);
		if (goodsInfoList != null && goodsInfoList.size() > 0) {
			// Each cart item is dropped if its GoodsId matches any submitted item; the inner break
			// stops at the first match.
			for (int i = 0; i < goodsInfoList.size(); i++) {
				for (int j = 0; j < waitSubmitGoodsInfoList.size(); j++) {
					if (goodsInfoList.get(i).getGoodsId().equals(waitSubmitGoodsInfoList.get(j).getGoodsId())) {
						goodsInfoList.remove(i);
						// 删除后下标回退，重新检查移到当前位置的商品
						i--;
						break;
					}
				}
			}
		}
		// Writes the filtered cart back to the same cache file.
		Constants.saveSerializable(goodsInfoList, Constants.MINE_SHOP_CAR_FILE_CACHE, this);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		// super.dispatchMessage runs first, and then the progress dialog is closed for every
		// message; only what == 0 carries a reply to parse.
		public void dispatchMessage(android.os.Message msg) {
			super.dispatchMessage(msg);
			dismissProgressDialog();
			switch (msg.what) {
			case 0:
				JSONObject jsonObject = JSONObject.parseObject(msg.obj.toString());
				// On success the cart is pruned before the success screen starts, and the order
				// price passed on is the displayed total.
				if (jsonObject.getString("IsSuccess").equals("T")) {
					removeAndSaveShopCar();
					Intent intent = new Intent(OrderWriteActivity.this, OrderSubmitSuccessActivity.class);
					intent.putExtra("order_num", jsonObject.getString("OrderNo"));
					intent.putExtra("order_price", totalScoreTv.getText().toString().trim());
					startActivity(intent);
				} else {
					Constants.disposeErrorMsg(OrderWriteActivity.this, jsonObject);
				}
				break;
			}
		};
	};

}
