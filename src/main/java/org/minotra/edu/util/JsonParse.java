/*
 * Turns the JSON from the app's server calls into entity objects with fastjson. Most methods map
 * an array straight to a typed list. A few add post-processing: picking the first element,
 * stamping a code onto each item, or joining a nested or separately fetched goods list onto an
 * order.
 */
package org.minotra.edu.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.minotra.edu.entity.AddressInfo;
import org.minotra.edu.entity.CategoryInfo;
import org.minotra.edu.entity.ClubInfo;
import org.minotra.edu.entity.GoodsDetailInfo;
import org.minotra.edu.entity.GoodsInfo;
import org.minotra.edu.entity.HomeWorkInfo;
import org.minotra.edu.entity.LearnAbilityWeekInfo;
import org.minotra.edu.entity.LessonHistoryInfo;
import org.minotra.edu.entity.LineChartInfo;
import org.minotra.edu.entity.MemberPointInfo;
import org.minotra.edu.entity.MonthScheduLeInfo;
import org.minotra.edu.entity.OrderDetailInfo;
import org.minotra.edu.entity.OrderInfo;
import org.minotra.edu.entity.ScoreInfo;
import org.minotra.edu.entity.TeacherInfo;
import org.minotra.edu.entity.ZiXiBarInfo;

/**
 * 接口返回的 JSON 解析为实体
 */
public class JsonParse {

	/**
	 * 登录返回的用户信息，每个键的值都转为字符串
	 */
	public static Map<String, String> parseJsonToUserInfoMap(JSONObject jsonObject) {
		// LinkedHashMap keeps the keys in JSON order; the result is meant for
		// SharedPreferenceUtil.saveSPValue, which stores strings only.
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (Map.Entry<String, Object> entry : jsonObject.entrySet()) {
			// Null values become "", and nested objects or arrays become their JSON text through
			// toString.
			map.put(entry.getKey(), entry.getValue() == null ? "" : entry.getValue().toString());
		}
		return map;
	}

	public static List<HomeWorkInfo> parseJsonToHomeWorkInfoList(String json) {
		// These one-line mappers return fastjson's result unchanged, with no null check; malformed
		// JSON raises fastjson's exception to the caller.
		return JSON.parseArray(json, HomeWorkInfo.class);
	}

	public static List<TeacherInfo> parseJsonToTeacherList(String json) {
		return JSON.parseArray(json, TeacherInfo.class);
	}

	public static List<LessonHistoryInfo> parseJsonToLessonHisList(String json) {
		return JSON.parseArray(json, LessonHistoryInfo.class);
	}

	public static List<ClubInfo> parseJsonToClubInfoList(String json) {
		return JSON.parseArray(json, ClubInfo.class);
	}

	public static List<ZiXiBarInfo> parseJsonToZiXiBarInfoList(String json) {
		return JSON.parseArray(json, ZiXiBarInfo.class);
	}

	public static List<MonthScheduLeInfo> parseJsonToMonthScheduLeList(String json) {
		return JSON.parseArray(json, MonthScheduLeInfo.class);
	}

	public static List<ScoreInfo> parseJsonToScoreList(String json) {
		return JSON.parseArray(json, ScoreInfo.class);
	}

	public static List<LineChartInfo> parseJsonToLineChartList(String json) {
		return JSON.parseArray(json, LineChartInfo.class);
	}

	/**
	 * 学习力明细，每条记下所属列表（week 或 history）
	 */
	public static List<LearnAbilityWeekInfo> parseJsonToAbilityWeekInfoList(String statusCode, String json) {
		// The list is null-checked before stamping, since fastjson's result is used as is.
		List<LearnAbilityWeekInfo> list = JSON.parseArray(json, LearnAbilityWeekInfo.class);
		if (list != null) {
			for (LearnAbilityWeekInfo info : list) {
				// Each item records which list it came from, because the JSON itself does not
				// carry that code.
				info.setStatusCode(statusCode);
			}
		}
		return list;
	}

	/**
	 * 学生课程名称列表
	 */
	public static List<String> parseJsonToSubjectList(String json) {
		// The array holds plain strings, so it maps straight to List<String>.
		return JSON.parseArray(json, String.class);
	}

	public static List<CategoryInfo> parseJsonToCategoryInfoList(String json) {
		return JSON.parseArray(json, CategoryInfo.class);
	}

	public static List<GoodsInfo> parseJsonToGoodsList(String json) {
		return JSON.parseArray(json, GoodsInfo.class);
	}

	public static GoodsDetailInfo parseJsonToGoodsDetailInfo(String json) {
		// Unlike its neighbours, this parses a single object, not an array.
		return JSON.parseObject(json, GoodsDetailInfo.class);
	}

	public static List<AddressInfo> parseJsonToAddressInfoList(String json) {
		return JSON.parseArray(json, AddressInfo.class);
	}

	/**
	 * 积分信息为只含一项的数组，没有时返回 null
	 */
	public static MemberPointInfo parseJsonToMemberPointInfo(String json) {
		List<MemberPointInfo> list = JSON.parseArray(json, MemberPointInfo.class);
		// Only the first element is used; an empty array or a null parse result gives null.
		return list == null || list.isEmpty() ? null : list.get(0);
	}

	/**
	 * 历史订单，每个订单的商品在 OrderDetail 中
	 */
	public static List<OrderInfo> parseJsonToOrderInfoList(String json) {
		// The array is parsed untyped so that each element can be read twice: once as OrderInfo,
		// and once more for its nested OrderDetail array.
		JSONArray orders = JSON.parseArray(json);
		if (orders == null) {
			return null;
		}
		List<OrderInfo> list = new ArrayList<OrderInfo>();
		for (int i = 0; i < orders.size(); i++) {
			OrderInfo order = orders.getJSONObject(i).toJavaObject(OrderInfo.class);
			JSONArray goods = orders.getJSONObject(i).getJSONArray("OrderDetail");
			// An order with no OrderDetail array is still added, with a null goods list.
			if (goods != null) {
				order.setGoodsInfoList(goods.toJavaList(GoodsInfo.class));
			}
			// Orders are kept in the order the server sent them.
			list.add(order);
		}
		return list;
	}

	/**
	 * 订单详情：订单信息数组的第一项加上商品明细，没有订单时返回 null
	 */
	public static OrderDetailInfo parseJsonToOrderDetailInfo(String orderInfoJson, String orderDetailJson) {
		// Order fields and goods lines arrive as two separate JSON strings; only the first order
		// in orderInfoJson is used.
		List<OrderDetailInfo> orders = JSON.parseArray(orderInfoJson, OrderDetailInfo.class);
		if (orders == null || orders.isEmpty()) {
			return null;
		}
		OrderDetailInfo orderDetailInfo = orders.get(0);
		// Goods come from the second string and replace whatever goods list the parsed order had.
		orderDetailInfo.setGoodsInfoList(JSON.parseArray(orderDetailJson, GoodsInfo.class));
		return orderDetailInfo;
	}
}
