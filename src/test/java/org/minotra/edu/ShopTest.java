/*
 * Walks the points shop against the test backend: categories and the paged goods grid, the cart,
 * orders paid in points, delivery addresses and the member centre. goods() opens a goods detail
 * screen straight from an id. cartWith() adds goods through those screens and opens the cart from
 * the last one, so cart and order tests share the cart cache file that storedCart() reads. Orders
 * go from the cart through the order screen and the address list in pick mode, and points() reads
 * the balance the backend changes when an order is placed.
 */
package org.minotra.edu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

import org.junit.Test;
import org.minotra.edu.activity.AddressManagerActivity;
import org.minotra.edu.activity.AddressWriteActivity;
import org.minotra.edu.activity.MainFragmentActivity;
import org.minotra.edu.activity.MemberCenterActivity;
import org.minotra.edu.activity.MineOrderActivity;
import org.minotra.edu.activity.OrderDetailsActivity;
import org.minotra.edu.activity.OrderSubmitSuccessActivity;
import org.minotra.edu.activity.OrderWriteActivity;
import org.minotra.edu.activity.PrizeDetailActivity;
import org.minotra.edu.activity.PrizeListActivity;
import org.minotra.edu.activity.PrizeShowActivity;
import org.minotra.edu.activity.ShoppingCarActivity;
import org.minotra.edu.android.App;
import org.minotra.edu.android.R;
import org.minotra.edu.entity.GoodsDetailInfo;
import org.minotra.edu.util.Constants;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The points shop. */
public class ShopTest extends AppTest {

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * The shop is reached through the study tab's prize button.
	 */
	private PrizeShowActivity openShop() {
		MainFragmentActivity tab = openTab(logIn(), R.id.main_mine_study_btn);
		tab.findViewById(R.id.study_fragment_prize_show_btn).performClick();
		return follow(tab, PrizeShowActivity.class);
	}

	private PrizeDetailActivity goods(String goodsId) {
		// Builds the detail screen directly with the goods id in goods_id_code, skipping the goods
		// list, and waits until the name is filled in so its buttons act on loaded goods.
		Intent intent = new Intent(context(), PrizeDetailActivity.class).putExtra("goods_id_code", goodsId);
		PrizeDetailActivity detail = Robolectric.buildActivity(PrizeDetailActivity.class, intent).setup().get();
		waitFor(() -> text(detail, R.id.prize_detail_goods_name_tv).length() > 0);
		return detail;
	}

	/** Puts the goods in the cart through their detail screens, `times` each, and opens the cart. */
	private ActivityController<ShoppingCarActivity> cartWith(int times, String... goodsIds) {
		// Logs in only when no session is held, so a second call in the same test keeps the first
		// login.
		if (((App) context()).getSessionId().isEmpty()) {
			logIn();
		}
		PrizeDetailActivity detail = null;
		// Each id gets its own detail screen and `times` add clicks; an id listed twice is added
		// twice, as the order test does with 3001. At least one id is needed, since the last
		// screen's cart button opens the cart.
		for (String id : goodsIds) {
			detail = goods(id);
			for (int i = 0; i < times; i++) {
				detail.findViewById(R.id.prize_detail_add_shopping_car_btn).performClick();
			}
		}
		detail.findViewById(R.id.prize_detail_mine_shopping_car_btn).performClick();
		// The started intent is built into a real cart activity, whose controller lets a test
		// pause it.
		return Robolectric.buildActivity(ShoppingCarActivity.class, shadowOf(detail).getNextStartedActivity()).setup();
	}

	private static View line(ShoppingCarActivity cart, int index) {
		return ((LinearLayout) cart.findViewById(R.id.shopping_car_list_layout)).getChildAt(index);
	}

	@SuppressWarnings("unchecked")
	private List<GoodsDetailInfo> storedCart() {
		return (List<GoodsDetailInfo>) Constants.readSerializable(Constants.MINE_SHOP_CAR_FILE_CACHE, context());
	}

	private JSONObject points() {
		return backend.backend().data().getJSONArray("students").getJSONObject(0).getJSONObject("Points");
	}

	@Test
	public void categoriesLeadToAPagedGoodsGridAndAGoodsDetail() {
		// Adds a seventh category to the backend before the shop opens, so the list must show
		// seven rows with the new one last.
		backend.backend().data().getJSONArray("categories").add(new JSONObject().fluentPut("CategoryId", "7").fluentPut("CategoryName", "文具用品"));
		PrizeShowActivity shop = openShop();
		ListView categories = (ListView) shop.findViewById(R.id.prize_show_listview);
		waitFor(() -> rowCount(categories) == 7);
		assertEquals("品位生活", rowText(categories, 0, R.id.prize_show_item_name_tv));
		assertEquals("a seventh category takes a background again", "文具用品", rowText(categories, 6, R.id.prize_show_item_name_tv));
		categories.performItemClick(categories.getAdapter().getView(0, null, categories), 0, 0);
		PrizeListActivity list = follow(shop, PrizeListActivity.class);
		GridView grid = (GridView) list.findViewById(R.id.prize_list_gridview);
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 10);
		// Reports the grid scrolled to its end, 10 of 10 visible, then idle; the list screen loads
		// the second page and the grid holds 12 goods.
		list.onScroll(grid, 0, 10, 10);
		list.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> grid.getAdapter().getCount() == 12);

		// Item 11, the last of page 2, opens a detail screen whose name, points price, code and
		// market price are checked.
		grid.performItemClick(grid.getAdapter().getView(11, null, grid), 11, 11);
		PrizeDetailActivity detail = follow(list, PrizeDetailActivity.class);
		waitFor(() -> "相框".equals(text(detail, R.id.prize_detail_goods_name_tv)));
		assertEquals("160", text(detail, R.id.prize_detail_goods_price_tv));
		assertEquals("SP3012", text(detail, R.id.prize_detail_goods_bianma_tv));
		assertEquals("190.00", text(detail, R.id.prize_detail_goods_market_price_tv));
	}

	@Test
	public void cartCountsChecksAndDeletesItsLines() {
		// Two goods, each added twice, give two cart lines with a count of 2.
		ActivityController<ShoppingCarActivity> controller = cartWith(2, "3001", "3017");
		ShoppingCarActivity cart = controller.get();
		assertEquals(2, storedCart().size());
		// A detail screen built without a goods_id_code extra; its add click must not touch the
		// stored cart.
		PrizeDetailActivity notLoaded = Robolectric.buildActivity(PrizeDetailActivity.class, new Intent(context(), PrizeDetailActivity.class)).setup().get();
		notLoaded.findViewById(R.id.prize_detail_add_shopping_car_btn).performClick();
		assertEquals("goods not yet loaded are not added", 2, storedCart().size());
		assertEquals(2, storedCart().get(0).getGoodsCount());
		assertEquals("2", ((TextView) line(cart, 0).findViewById(R.id.shopping_car_item_goods_count_tv)).getText().toString());
		// The second line, goods 3017, shows the xiaoe image.
		assertEquals(View.VISIBLE, line(cart, 1).findViewById(R.id.shopping_car_item_is_xiaoe_imv).getVisibility());

		// Submitting with nothing checked gives the select-none toast; with all lines checked it
		// gives the xiaoe message, as the 3017 line is among them.
		cart.findViewById(R.id.shopping_car_submit_btn).performClick();
		assertEquals(cart.getString(R.string.shopping_car_submit_select_none), latestToast());
		cart.findViewById(R.id.shopping_car_all_check_btn).performClick();
		cart.findViewById(R.id.shopping_car_submit_btn).performClick();
		assertEquals(cart.getString(R.string.shopping_car_xiaoe_message), latestToast());

		TextView count = (TextView) line(cart, 0).findViewById(R.id.shopping_car_item_goods_count_tv);
		line(cart, 0).findViewById(R.id.shopping_car_item_increase_btn).performClick();
		assertEquals("3", count.getText().toString());
		// From 3, four decreases give 2, 1, 1, 1: the count stops at 1 instead of reaching zero.
		for (int i = 0; i < 4; i++) {
			line(cart, 0).findViewById(R.id.shopping_car_item_decrease_btn).performClick();
		}
		assertEquals("1", count.getText().toString());

		((CheckBox) line(cart, 0).findViewById(R.id.shopping_car_item_checkbox)).setChecked(false);
		cart.findViewById(R.id.shopping_car_delete_btn).performClick();
		confirmLatestDialog();
		assertEquals(1, ((LinearLayout) cart.findViewById(R.id.shopping_car_list_layout)).getChildCount());
		assertEquals("保温杯", ((TextView) line(cart, 0).findViewById(R.id.shopping_car_item_goods_name_tv)).getText().toString());
		controller.pause();
		assertEquals("the cart is saved on leaving it", 1, storedCart().size());
	}

	/** Picks the seeded address from the order screen, through the address list in pick mode. */
	private void pickAddress(OrderWriteActivity order) {
		order.findViewById(R.id.order_write_address_tv).performClick();
		// Peeked before follow() so the chosen address can be passed back through receiveResult.
		Intent pickIntent = shadowOf(order).peekNextStartedActivity();
		AddressManagerActivity addresses = follow(order, AddressManagerActivity.class);
		ListView list = (ListView) addresses.findViewById(R.id.address_manager_listview);
		waitFor(() -> rowCount(list) == 1);
		// Clicking the single row picks it and sets the address list's result.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		shadowOf(order).receiveResult(pickIntent, Activity.RESULT_OK, shadowOf(addresses).getResultIntent());
	}

	/** Checks every cart line and goes on to the order screen. */
	private OrderWriteActivity orderAll(ShoppingCarActivity cart) {
		// Checks every line first, so the cart must hold no line that blocks submitting, as 3017
		// does.
		cart.findViewById(R.id.shopping_car_all_check_btn).performClick();
		cart.findViewById(R.id.shopping_car_submit_btn).performClick();
		return follow(cart, OrderWriteActivity.class);
	}

	@Test
	public void orderSpendsPointsEmptiesItsGoodsFromTheCartAndIsRefusedBeyondThePoints() {
		// Goods 3014 once and 3001 twice come to 900 points; from the 1000 available points the
		// member centre test reads, the order leaves the 100 asserted below.
		OrderWriteActivity order = orderAll(cartWith(1, "3014", "3001", "3001").get());
		assertEquals("900", text(order, R.id.order_write_total_score_tv));
		// Submitting before an address is picked only toasts.
		order.findViewById(R.id.order_write_submit_btn).performClick();
		assertEquals("请先选择收货地址", latestToast());

		pickAddress(order);
		assertEquals("张小明", text(order, R.id.order_write_rece_name_tv));
		order.findViewById(R.id.order_write_submit_btn).performClick();
		waitFor(() -> shadowOf(order).peekNextStartedActivity() != null);
		OrderSubmitSuccessActivity success = follow(order, OrderSubmitSuccessActivity.class);
		// The new order is the third in the backend, after the two the member centre lists.
		JSONObject stored = backend.backend().data().getJSONArray("orders").getJSONObject(2);
		assertEquals(stored.getString("OrderNo"), text(success, R.id.order_submit_success_order_num_tv));
		assertEquals("900", text(success, R.id.order_submit_success_order_price_tv));
		assertEquals("100", stored.getJSONArray("OrderDetail").getJSONObject(1).getString("TotalPrice"));
		assertEquals("100", points().getString("AvailablePoint"));
		// The ordered goods leave the cart, whose cache file is now empty.
		assertEquals(0, storedCart().size());

		// With 100 points left, an order for 3014 is refused: nothing starts, the balance stays
		// 100 and the cart keeps its line.
		OrderWriteActivity refused = orderAll(cartWith(1, "3014").get());
		pickAddress(refused);
		refused.findViewById(R.id.order_write_submit_btn).performClick();
		waitFor(() -> "可用积分不足，无法兑换".equals(latestToast()));
		assertNull(shadowOf(refused).getNextStartedActivity());
		assertEquals("100", points().getString("AvailablePoint"));
		assertEquals(1, storedCart().size());
	}

	@Test
	public void addressesAreCheckedAddedAndDeleted() {
		MemberCenterActivity member = memberCentre();
		member.findViewById(R.id.member_center_receipt_address_layout).performClick();
		AddressManagerActivity addresses = follow(member, AddressManagerActivity.class);
		ListView list = (ListView) addresses.findViewById(R.id.address_manager_listview);
		waitFor(() -> rowCount(list) == 1);

		addresses.findViewById(R.id.address_manager_add_btn).performClick();
		Intent writeIntent = shadowOf(addresses).peekNextStartedActivity();
		AddressWriteActivity write = follow(addresses, AddressWriteActivity.class);
		// fields, messages and values line up by index. Each pass submits first, expecting the
		// message for the first field still empty, then fills that field, so the six checks must
		// run in this field order.
		int[] fields = { R.id.address_write_name_edit, R.id.address_write_province_edit, R.id.address_write_city_edit,
				R.id.address_write_area_edit, R.id.address_write_address_edit, R.id.address_write_telphone_edit };
		int[] messages = { R.string.address_write_name_null, R.string.address_write_province_null, R.string.address_write_city_null,
				R.string.address_write_area_null, R.string.address_write_address_null, R.string.address_write_telphone_null };
		String[] values = { "李老师", "浙江", "杭州", "西湖", "文三路8号", "1390000" };
		for (int i = 0; i < fields.length; i++) {
			write.findViewById(R.id.address_write_submit_btn).performClick();
			assertEquals(write.getString(messages[i]), latestToast());
			type(write, fields[i], values[i]);
		}
		write.findViewById(R.id.address_write_submit_btn).performClick();
		// A seven-digit phone number is refused as malformed; the eleven-digit one is accepted.
		assertEquals(write.getString(R.string.address_write_telphone_error), latestToast());
		type(write, R.id.address_write_telphone_edit, "13900000000");
		write.findViewById(R.id.address_write_submit_btn).performClick();
		waitFor(write::isFinishing);
		// Clears pending layout requests so the later isLayoutRequested reflects only the reload
		// after the result.
		layOut(list);
		shadowOf(addresses).receiveResult(writeIntent, Activity.RESULT_OK, null);
		assertTrue("the emptied list is laid out again", list.isLayoutRequested());
		waitFor(() -> rowCount(list) == 2);
		// The list row joins the fields, adding 市 after the city and 区 after the area.
		assertEquals("浙江杭州市西湖区文三路8号", rowText(list, 1, R.id.address_manager_item_address_tv));

		// Deleting row 1 asks for confirmation and removes the address from the backend as well as
		// the list.
		list.getAdapter().getView(1, null, list).findViewById(R.id.address_manager_item_del_layout).performClick();
		confirmLatestDialog();
		waitFor(() -> rowCount(list) == 1);
		assertEquals(1, backend.backend().data().getJSONArray("addresses").size());
	}

	private MemberCenterActivity memberCentre() {
		PrizeShowActivity shop = openShop();
		shop.findViewById(R.id.prize_show_member_center_btn).performClick();
		return follow(shop, MemberCenterActivity.class);
	}

	@Test
	public void memberCentreShowsPointsAndOrdersCanBeConfirmed() {
		MemberCenterActivity member = memberCentre();
		// Usable and total points are both 1000 before any order here.
		waitFor(() -> "1000".equals(text(member, R.id.member_center_usable_score_tv)));
		assertEquals("2027-08-31", text(member, R.id.member_center_end_date_tv));
		assertEquals("1000", text(member, R.id.member_center_total_score_tv));

		member.findViewById(R.id.member_center_mine_order_layout).performClick();
		MineOrderActivity orders = follow(member, MineOrderActivity.class);
		ListView list = (ListView) orders.findViewById(R.id.mine_order_listview);
		// Two orders, the shipped one first and the completed one second.
		waitFor(() -> rowCount(list) == 2);
		assertEquals("已发货", rowText(list, 0, R.id.mine_order_item_car_tv));
		assertEquals("已完成", rowText(list, 1, R.id.mine_order_item_car_tv));
		assertEquals("电热水壶", rowText(list, 0, R.id.mine_order_name_textview));

		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		OrderDetailsActivity detail = follow(orders, OrderDetailsActivity.class);
		waitFor(() -> "300".equals(text(detail, R.id.order_detail_total_price_tv)));
		assertEquals("已发货", text(detail, R.id.order_detail_order_status_tv));
		assertEquals(1, rowCount((ListView) detail.findViewById(R.id.order_detail_listview)));
		// The shipped order shows a confirm-receipt button; pressing it moves the status to
		// completed, stored in the backend as OrderStatus 6.
		View confirmReceipt = detail.findViewById(R.id.order_detail_confirm_goods_btn);
		assertEquals(View.VISIBLE, confirmReceipt.getVisibility());
		confirmReceipt.performClick();
		waitFor(() -> "已完成".equals(text(detail, R.id.order_detail_order_status_tv)));
		assertEquals("6", backend.backend().data().getJSONArray("orders").getJSONObject(0).getString("OrderStatus"));

		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		OrderDetailsActivity over = follow(orders, OrderDetailsActivity.class);
		waitFor(() -> "500".equals(text(over, R.id.order_detail_total_price_tv)));
		assertEquals(2, rowCount((ListView) over.findViewById(R.id.order_detail_listview)));
		// The completed order, 500 points over two lines, shows no confirm button.
		assertFalse(over.findViewById(R.id.order_detail_confirm_goods_btn).getVisibility() == View.VISIBLE);
	}
}
