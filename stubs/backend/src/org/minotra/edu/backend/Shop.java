/*
 * The points-shop actions of the backend stand-in (see BackendServer): categories and goods,
 * addresses, points and orders of the calling student. An order is priced from the stored goods,
 * checked against stock and available points, and deducts both.
 */
package org.minotra.edu.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;

final class Shop {
	private final Backend backend;

	Shop(Backend backend) {
		this.backend = backend;
	}

	void register(Map<String, Function<Map<String, String>, Object>> actions) {
		actions.put("Shop_GetCategory", this::categories);
		actions.put("Shop_GetGoodsByCategory", this::goodsOfCategory);
		actions.put("Shop_GetGoodsByID", this::goods);
		actions.put("Shop_GetAddresBySID", p -> answer("AddressInfo", addresses(student(p))));
		actions.put("Shop_AddressSubmit", this::addAddress);
		actions.put("Shop_AddressDelete", this::deleteAddress);
		actions.put("Shop_GetPointBySID", p -> answer("PointInfo", new JSONArray().fluentAdd(student(p).getJSONObject("Points"))));
		actions.put("Shop_OrderSubmit", this::submitOrder);
		actions.put("Shop_GetHistoryOrderList", this::orderList);
		actions.put("Shop_GetOrderByOrderNo", this::orderDetail);
		actions.put("Shop_UpdateOrderStatusByOrderNo", this::completeOrder);
	}

	private JSONObject student(Map<String, String> params) {
		return backend.student(params);
	}

	private static JSONObject answer(String key, Object value) {
		return new JSONObject(true).fluentPut(key, value);
	}

	private List<JSONObject> addresses(JSONObject student) {
		return backend.rows("addresses", a -> a.getString("StudentID").equals(student.getString("StudentId")));
	}

	private Object categories(Map<String, String> params) {
		student(params);
		return answer("CategoryList", backend.table("categories"));
	}

	private Object goodsOfCategory(Map<String, String> params) {
		student(params);
		return answer("GoodList", Backend.page(backend.rows("goods", g -> g.getString("CategoryId").equals(params.get("CategoryID"))), params));
	}

	private JSONObject findGoods(String goodsId) {
		List<JSONObject> found = backend.rows("goods", g -> g.getString("GoodsId").equals(goodsId));
		if (found.isEmpty()) {
			throw new Backend.Refused("商品不存在");
		}
		return found.get(0);
	}

	private Object goods(Map<String, String> params) {
		student(params);
		return answer("GoodsInfo", new JSONArray().fluentAdd(findGoods(params.get("GoodsID"))));
	}

	/** A JSON object the app sent, with its keys looked up in any case. */
	private static JSONObject parse(String json) {
		JSONObject object = new JSONObject(new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER));
		object.putAll(JSON.parseObject(json));
		return object;
	}

	private Object addAddress(Map<String, String> params) {
		JSONObject student = student(params);
		JSONObject sent = parse(params.get("Address"));
		JSONObject address = new JSONObject(true);
		int id = 0;
		for (Object o : backend.table("addresses")) {
			id = Math.max(id, ((JSONObject) o).getIntValue("AddressId"));
		}
		address.put("AddressId", String.valueOf(id + 1));
		address.put("StudentID", student.getString("StudentId"));
		for (String key : new String[] { "ReceName", "Province", "City", "Area", "Address", "Mobile", "Telephone", "Email", "ZipCode", "IsDefault" }) {
			address.put(key, sent.getString(key) == null ? "" : sent.getString(key));
		}
		if (address.getString("ReceName").isEmpty() || address.getString("Address").isEmpty() || address.getString("Mobile").length() < 11) {
			throw new Backend.Refused("收货地址不完整");
		}
		backend.table("addresses").add(address);
		return answer("AddressId", address.getString("AddressId"));
	}

	private Object deleteAddress(Map<String, String> params) {
		String studentId = student(params).getString("StudentId");
		if (!backend.table("addresses").removeIf(o -> ((JSONObject) o).getString("StudentID").equals(studentId)
				&& ((JSONObject) o).getString("AddressId").equals(params.get("AddressID")))) {
			throw new Backend.Refused("收货地址不存在");
		}
		return new JSONObject();
	}

	private Object submitOrder(Map<String, String> params) {
		JSONObject student = student(params);
		JSONObject sent = parse(params.get("Order"));
		JSONArray lines = new JSONArray();
		List<JSONObject> ordered = new ArrayList<>();
		int total = 0;
		for (Object o : JSON.parseArray(params.get("OrderDetailList"))) {
			JSONObject line = parse(o.toString());
			JSONObject goods = findGoods(line.getString("GoodsId"));
			int count = line.getIntValue("GoodsCount");
			if (count < 1 || count > goods.getIntValue("GoodsStock")) {
				throw new Backend.Refused(goods.getString("GoodsName") + "库存不足");
			}
			total += goods.getIntValue("GoodsPrice") * count;
			ordered.add(goods);
			lines.add(new JSONObject(true).fluentPut("GoodsId", goods.getString("GoodsId")).fluentPut("GoodsName", goods.getString("GoodsName"))
					.fluentPut("GoodsPrice", goods.getString("GoodsPrice")).fluentPut("GoodsCount", count).fluentPut("TotalPrice", line.getString("TotalPrice"))
					.fluentPut("GoodsPic", goods.getString("GoodsPic")));
		}
		JSONObject points = student.getJSONObject("Points");
		if (lines.isEmpty() || total > points.getIntValue("AvailablePoint")) {
			throw new Backend.Refused("可用积分不足，无法兑换");
		}
		for (int i = 0; i < ordered.size(); i++) {
			JSONObject goods = ordered.get(i);
			goods.put("GoodsStock", String.valueOf(goods.getIntValue("GoodsStock") - lines.getJSONObject(i).getIntValue("GoodsCount")));
		}
		points.put("UsePoint", String.valueOf(points.getIntValue("UsePoint") + total));
		points.put("AvailablePoint", String.valueOf(points.getIntValue("AvailablePoint") - total));
		Date now = new Date();
		String orderNo = new SimpleDateFormat("yyyyMMdd").format(now) + String.format("%04d", backend.table("orders").size() + 1);
		JSONObject order = new JSONObject(true);
		order.put("OrderNo", orderNo);
		order.put("StudentID", student.getString("StudentId"));
		order.put("TotalPrice", String.valueOf(total));
		order.put("OrderStatus", "1");
		for (String key : new String[] { "ReceName", "ReceAddress", "ReceMobile" }) {
			order.put(key, sent.getString(key));
		}
		order.put("PayMethod", "积分");
		order.put("CreateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now));
		order.put("OrderDetail", lines);
		backend.table("orders").add(order);
		return answer("OrderNo", orderNo);
	}

	private List<JSONObject> orders(JSONObject student) {
		List<JSONObject> rows = backend.rows("orders", o -> o.getString("StudentID").equals(student.getString("StudentId")));
		Backend.sortNewestFirst(rows, "CreateTime");
		return rows;
	}

	private Object orderList(Map<String, String> params) {
		return answer("OrderList", Backend.page(orders(student(params)), params));
	}

	private JSONObject findOrder(Map<String, String> params) {
		for (JSONObject order : orders(student(params))) {
			if (order.getString("OrderNo").equals(params.get("OrderNO"))) {
				return order;
			}
		}
		throw new Backend.Refused("订单不存在");
	}

	private Object orderDetail(Map<String, String> params) {
		JSONObject order = findOrder(params);
		JSONObject header = new JSONObject(true);
		header.putAll(order);
		header.remove("OrderDetail");
		return answer("OrderInfo", new JSONArray().fluentAdd(header)).fluentPut("OrderDetail", order.getJSONArray("OrderDetail"));
	}

	private Object completeOrder(Map<String, String> params) {
		findOrder(params).put("OrderStatus", "6");
		return new JSONObject();
	}
}
