/*
 * Lists the student's past orders and opens the detail screen for a tapped one. onCreate shows a
 * progress dialog, creates an empty list and adapter, and requests one page of orders. The handler
 * parses each successful reply and appends the orders to orderInfoList, then either attaches the
 * adapter or tells it the data changed. MineOrderAdapter draws each row from that shared list and
 * reuses row views through ViewHolder. A tap passes the row's order number to
 * OrderDetailsActivity.
 */
package org.minotra.edu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.minotra.edu.android.BaseActivity;
import org.minotra.edu.android.R;
import org.minotra.edu.entity.GoodsInfo;
import org.minotra.edu.entity.OrderInfo;
import org.minotra.edu.net.HttpAPI;
import org.minotra.edu.net.ImageLoadManager;
import org.minotra.edu.util.Constants;
import org.minotra.edu.util.JsonParse;
import org.minotra.edu.widget.TitleBarView;

public class MineOrderActivity extends BaseActivity {

    private ListView lvMineOrder;
    private ImageLoadManager imageLoadManager;
    private TitleBarView mTitleBarView;//标题栏
    private LayoutInflater inflater;
    private MineOrderAdapter mineOrderAdapter;
    private View noneDataView;
    /**
     * Sent as PageIndex. It starts at 1 and nothing in this class changes it, so each request asks
     * for page 1.
     */
    private int pageIndex = 1;

    /**
     * Shared by the handler, the adapter and the item click listener, so a list position is also
     * an index into this list.
     */
    private List<OrderInfo> orderInfoList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        imageLoadManager = ImageLoadManager.getInstance(this);
        setContentView(R.layout.mine_order_activity);
        super.onCreate(savedInstanceState);
        showProgressDialog(this);
        // The list and adapter must exist before the request, because the handler appends to the
        // list and attaches the adapter.
        orderInfoList = new ArrayList<OrderInfo>();
        mineOrderAdapter = new MineOrderAdapter();
        callShop_GetHistoryOrderList();
    }

    @Override
    protected void initWidget() {
        // The adapter inflates rows with this inflater, so initWidget must run before the first
        // getView.
        inflater = LayoutInflater.from(this);
        noneDataView = findViewById(R.id.none_data_textview);
        mTitleBarView = (TitleBarView)findViewById(R.id.title);
        mTitleBarView.setTitle("我的订单");
        mTitleBarView.setLeftButton("返回", new TitleBarView.OnLeftButtonClickListener() {
            @Override
            public void onClick(View button) {
                finish();
            }
        });
        lvMineOrder = (ListView)findViewById(R.id.mine_order_listview);
        lvMineOrder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Intent intent = new Intent(MineOrderActivity.this,OrderDetailsActivity.class);
                // "mine_order_no" is the key OrderDetailsActivity reads to load the order.
                intent.putExtra("mine_order_no",orderInfoList.get(position).getOrderNo());
                startActivity(intent);
            }
        });
    }

    private void callShop_GetHistoryOrderList(){
        Map<String, String> map = new LinkedHashMap<String, String>();
        map.put("SessionID", app.getSessionId());
        map.put("StudentID",app.getStudentId());
        // A fixed page size of 10, sent as a string like every other value in the map.
        map.put("PageSize","10");
        map.put("PageIndex",String.valueOf(pageIndex));
        HttpAPI.Shop_GetHistoryOrderList(this,handler,map);
    }

    private Handler handler = new Handler(){
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            // Closes the dialog opened in onCreate for every message, before the code is checked.
            dismissProgressDialog();
            if(msg.what == 0){
                JSONObject jsonObject  = JSONObject.parseObject(msg.obj.toString());
                String isSuccess = jsonObject.getString("IsSuccess");
                if(isSuccess.equals("T")){
                    String orderlist = jsonObject.getString("OrderList");
                    List<OrderInfo> tempOrderInfoList = JsonParse.parseJsonToOrderInfoList(orderlist);
                    // A null or empty result shows the no-data view and hides the list, even if
                    // orders were added by an earlier reply.
                    if(tempOrderInfoList!=null && tempOrderInfoList.size()>0){
                        noneDataView.setVisibility(View.GONE);
                        lvMineOrder.setVisibility(View.VISIBLE);
                        // The background is set once, the first time orders arrive.
                        if(lvMineOrder.getBackground()==null){
                            lvMineOrder.setBackgroundResource(R.drawable.mine_order_listview_bg);
                        }
                        // New orders are appended and do not replace earlier ones, so the list
                        // grows with each non-empty reply.
                        orderInfoList.addAll(tempOrderInfoList);
                        // The first non-empty reply attaches the adapter. Later replies only
                        // notify it that the list has grown.
                        if(lvMineOrder.getAdapter()==null){
                            lvMineOrder.setAdapter(mineOrderAdapter);
                        }else{
                            mineOrderAdapter.notifyDataSetChanged();
                        }
                    }else{
                        noneDataView.setVisibility(View.VISIBLE);
                        lvMineOrder.setVisibility(View.GONE);
                    }
                }else{
                    Constants.disposeErrorMsg(MineOrderActivity.this,jsonObject);
                }
            }
        }
    };

    /**
     * Serves rows straight from orderInfoList, and each item ID is the row position.
     */
    class MineOrderAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return orderInfoList.size();
        }

        @Override
        public Object getItem(int position) {
            return orderInfoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View createView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated and its views are cached in a ViewHolder tag, while a recycled
            // row reads the holder back. Every field below is set on each call so that a recycled
            // row does not keep values from its previous order.
            if(createView==null){
                createView = inflater.inflate(R.layout.mine_order_item, null);
                holder = new ViewHolder();
                holder.tvOrderNum = (TextView)createView.findViewById(R.id.mine_order_num_textview);
                holder.ivOrderImg = (ImageView)createView.findViewById(R.id.mine_order_imageview);
                holder.tvOrderName = (TextView)createView.findViewById(R.id.mine_order_name_textview);
                holder.tvOrderPoint = (TextView)createView.findViewById(R.id.mine_order_point_textview);
                holder.orderStatusTv = (TextView)createView.findViewById(R.id.mine_order_item_car_tv);
                createView.setTag(holder);
            }else{
                holder = (ViewHolder)createView.getTag();
            }
            OrderInfo orderInfo = orderInfoList.get(position);
            holder.tvOrderNum.setText(orderInfo.getOrderNo());
            // The name and image come from the first goods item only. An order without goods clears
            // both.
            if(orderInfo.getGoodsInfoList()!=null && orderInfo.getGoodsInfoList().size()>0){
                holder.tvOrderName.setText(orderInfo.getGoodsInfoList().get(0).getGoodsName());
                String path = orderInfo.getGoodsInfoList().get(0).getGoodsPic();
                imageLoadManager.display(path, holder.ivOrderImg);
            }else{
                holder.tvOrderName.setText("");
                holder.ivOrderImg.setImageDrawable(null);
            }
            // Shows the total price followed by the points unit; for example, a total of "120"
            // becomes "120积分".
            holder.tvOrderPoint.setText(orderInfo.getTotalPrice()+"积分");

            // Status codes 1, 2, 3, 5 and 6 get a label, and any other code clears the text.
            // getOrderStatus must be non-null here.
            if(orderInfo.getOrderStatus().equals("1")){
                holder.orderStatusTv.setText("待发货");
            }else if(orderInfo.getOrderStatus().equals("2")){
                holder.orderStatusTv.setText("已发货");
            }else if(orderInfo.getOrderStatus().equals("3")){
                    holder.orderStatusTv.setText("已退货");
            }else if(orderInfo.getOrderStatus().equals("5")){
                holder.orderStatusTv.setText("已取消");
            }else if(orderInfo.getOrderStatus().equals("6")){
                        holder.orderStatusTv.setText("已完成");
            }else{
                holder.orderStatusTv.setText("");
            }
            return createView;
        }

    }
    /**
     * Caches the views found once per inflated row, so recycled rows skip findViewById.
     */
    class ViewHolder
    {
        TextView tvOrderNum;
        ImageView ivOrderImg;
        TextView tvOrderName;
        TextView tvOrderPoint;
        TextView carTv;
        TextView orderStatusTv;
    }
}
