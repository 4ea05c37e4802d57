/*
 * Shows one order's details and lets the student confirm receipt. The order number arrives in the
 * "mine_order_no" extra; if it is present, a query by that number is sent. A single handler tells
 * the replies apart by the msg_bundle_code string in the message data. A detail reply fills
 * orderDetailInfo, its goods list feeds OrderDetailListAdapter and the header fields are bound. A
 * confirm reply changes the status label and shows a toast.
 */
package org.minotra.edu.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.minotra.edu.android.BaseActivity;
import org.minotra.edu.android.R;
import org.minotra.edu.entity.GoodsInfo;
import org.minotra.edu.entity.OrderDetailInfo;
import org.minotra.edu.net.HttpAPI;
import org.minotra.edu.net.ImageLoadManager;
import org.minotra.edu.util.Constants;
import org.minotra.edu.util.JsonParse;
import org.minotra.edu.widget.NoScrollListView;
import org.minotra.edu.widget.TitleBarView;
import org.minotra.edu.widget.ToastDisplay;
import org.minotra.edu.widget.XButton;

public class OrderDetailsActivity extends BaseActivity{

    private TitleBarView mTitleBarView;//标题栏
    private ImageLoadManager imageLoadManager;

    /**
     * Set once from the intent and used by both the detail query and the status update.
     */
    private String orderNum;
    private NoScrollListView listView;
    private OrderDetailInfo orderDetailInfo;
    private List<GoodsInfo> goodsInfoList;
    private XButton confirmBtn;
    private TextView orderStatusTv;
    private TextView orderNoTv;
    private TextView totalPriceTv;
    private TextView receAddressTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        imageLoadManager = ImageLoadManager.getInstance(this);
        setContentView(R.layout.order_details_activity);
        super.onCreate(savedInstanceState);

        orderNum = getIntent().getStringExtra("mine_order_no");
        // With no order number nothing is requested, and the screen keeps its empty layout.
        if(!TextUtils.isEmpty(orderNum)){
            callShop_GetOrderByOrderNo();
        }
    }

    @Override
    protected void initWidget() {
        confirmBtn = (XButton)findViewById(R.id.order_detail_confirm_goods_btn);
        listView = (NoScrollListView)findViewById(R.id.order_detail_listview);
        orderStatusTv = (TextView)findViewById(R.id.order_detail_order_status_tv);
        orderNoTv = (TextView)findViewById(R.id.order_detail_number_tv);
        totalPriceTv = (TextView)findViewById(R.id.order_detail_total_price_tv);
        receAddressTv = (TextView)findViewById(R.id.order_detail_rece_address_tv);
        mTitleBarView = (TitleBarView)findViewById(R.id.title);
        mTitleBarView.setTitle("订单详情");
        mTitleBarView.setLeftButton("返回", new TitleBarView.OnLeftButtonClickListener() {
            @Override
            public void onClick(View button) {
                finish();
            }
        });

    }


    private void callShop_GetOrderByOrderNo(){
        showProgressDialog(this);
        Map<String, String> map = new LinkedHashMap<String, String>();
        map.put("SessionID", app.getSessionId());
        map.put("StudentID",app.getStudentId());
        map.put("OrderNO",orderNum);
        HttpAPI.Shop_GetOrderByOrderNo(this,handler,map);
    }

    /**
     * Uses the same handler as the detail query, so replies to both requests arrive in one
     * dispatchMessage.
     */
    private void callShop_UpdateOrderStatusByOrderNo(){
        showProgressDialog(this);
        Map<String, String> map = new LinkedHashMap<String, String>();
        map.put("SessionID", app.getSessionId());
        map.put("StudentID",app.getStudentId());
        map.put("OrderNO",orderNum);
        HttpAPI.Shop_UpdateOrderStatusByOrderNo(this,handler,map);
    }

    private Handler handler = new Handler(){
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            dismissProgressDialog();
            if(msg.what == 0){
                JSONObject jsonObject  = JSONObject.parseObject(msg.obj.toString());
                String isSuccess = jsonObject.getString("IsSuccess");
                if(isSuccess.equals("T")){
                    // The bundle code names the request that produced the reply, which lets one
                    // handler serve both calls.
                    String methodName = msg.getData().getString("msg_bundle_code");
                    if(methodName.equals("Shop_GetOrderByOrderNo")){
                        // The reply carries the order header and the line items as two separate
                        // arrays, and both are passed on as JSON text.
                        orderDetailInfo = JsonParse.parseJsonToOrderDetailInfo(jsonObject.getJSONArray("OrderInfo").toString(), jsonObject.getJSONArray("OrderDetail").toString());
                        if(orderDetailInfo!=null){
                            // goodsInfoList must be set before the adapter is attached, because
                            // getCount reads it as soon as the list asks for rows.
                            goodsInfoList = orderDetailInfo.getGoodsInfoList();
                            listView.setAdapter(new OrderDetailListAdapter());
                            bindOrderInfoWidget();
                        }
                    }else if(methodName.equals("Shop_UpdateOrderStatusByOrderNo")){
                        // Only the status label changes. The order is not reloaded, and the
                        // confirm button keeps its current visibility.
                        orderStatusTv.setText("已完成");
                        ToastDisplay.showShortToast(OrderDetailsActivity.this,"确认收货成功！");
                    }
                }else{
                    Constants.disposeErrorMsg(OrderDetailsActivity.this,jsonObject);
                }
            }
        }
    };

    private void bindOrderInfoWidget(){
        orderNoTv.setText(orderDetailInfo.getOrderNo());
        totalPriceTv.setText(orderDetailInfo.getTotalPrice());
        receAddressTv.setText(orderDetailInfo.getReceAddress());
        String orderPrice = orderDetailInfo.getTotalPrice();
        if(!TextUtils.isEmpty(orderPrice)){
            // The confirm button shows only for a total of 400 or less; for example, "350" shows
            // it and "401" hides it. An empty price leaves the visibility set in the layout.
            if(Integer.parseInt(orderPrice)<=400){
                confirmBtn.setVisibility(View.VISIBLE);
            }else{
                confirmBtn.setVisibility(View.GONE);
            }
        }
        // Codes 1, 2, 3, 5 and 6 get labels. Any other code, or an empty one, leaves the label as
        // it was.
        if(!TextUtils.isEmpty(orderDetailInfo.getOrderStatus())){
            if(orderDetailInfo.getOrderStatus().equals("1")){
                orderStatusTv.setText("待发货");
            }else if(orderDetailInfo.getOrderStatus().equals("2")){
                orderStatusTv.setText("已发货");
            }else if(orderDetailInfo.getOrderStatus().equals("3")){
                orderStatusTv.setText("已退货");
            }else if(orderDetailInfo.getOrderStatus().equals("5")){
                orderStatusTv.setText("已取消");
            }else if(orderDetailInfo.getOrderStatus().equals("6")){
                orderStatusTv.setText("已完成");
            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.order_detail_confirm_goods_btn:
                callShop_UpdateOrderStatusByOrderNo();
                break;
            case R.id.order_detail_contact_kefu_btn://拨打客服电话
                showCallDialog(this, "4000000000");
                break;
        }
    }

    /**
     * Draws each goods line from goodsInfoList and inflates a new row on every getView call.
     */
    private class OrderDetailListAdapter extends BaseAdapter{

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
            View view =  getLayoutInflater().inflate(R.layout.order_detail_item_layout,null);
            TextView nameTv = (TextView)view.findViewById(R.id.order_detail_item_goods_name_tv);
            TextView pointsTv = (TextView)view.findViewById(R.id.order_detail_item_goods_points_tv);
            ImageView imageView = (ImageView)view.findViewById(R.id.order_detail_item_pic_imv);

            GoodsInfo goodsInfo = goodsInfoList.get(position);
            nameTv.setText(goodsInfo.getGoodsName());
            pointsTv.setText(goodsInfo.getGoodsPrice());
            String path = goodsInfo.getGoodsPic();
            // Drops everything up to and including the first "g" in the stored path and puts the
            // shop base address in front. For example, in "img123.jpg" the "g" is at index 2, so
            // "123.jpg" is kept and appended to the base. A path with no "g" gives index -1, so
            // the whole path is kept.
            path = "http://shop.example/"+path.substring(path.indexOf("g")+1, path.length());
            imageLoadManager.display(path, imageView);
            return view;
        }
    }
}
