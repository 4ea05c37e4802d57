/*
 * Confirms a submitted order, showing the order number and price passed in the "order_num" and
 * "order_price" extras. The back key and the main button both go to PrizeShowActivity with
 * FLAG_ACTIVITY_CLEAR_TOP, and another button opens the order list.
 */
package org.minotra.edu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import org.minotra.edu.android.BaseActivity;
import org.minotra.edu.android.R;

/**
 * 订单提交成功界面
 */
public class OrderSubmitSuccessActivity extends BaseActivity{

    private TextView orderNumTv,orderPriceTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.order_submit_success_activity);
        super.onCreate(savedInstanceState);

        String orderNum = getIntent().getStringExtra("order_num");
        String orderPrice = getIntent().getStringExtra("order_price");
        // If an extra is empty or missing, its text view keeps the text from the layout.
        if(!TextUtils.isEmpty(orderNum)){
            orderNumTv.setText(orderNum);
        }
        if(!TextUtils.isEmpty(orderPrice)){
            orderPriceTv.setText(orderPrice);
        }

    }

    @Override
    protected void initWidget() {
        orderNumTv = (TextView)findViewById(R.id.order_submit_success_order_num_tv);
        orderPriceTv = (TextView)findViewById(R.id.order_submit_success_order_price_tv);
    }



    @Override
    public void onBackPressed() {
        goMainActivity();
    }

    private void goMainActivity(){
        Intent intent = new Intent(OrderSubmitSuccessActivity.this,PrizeShowActivity.class);
        // If PrizeShowActivity is already in the task, this flag finishes the activities above it,
        // this one included, so the order screens leave the back stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){


            case R.id.order_submit_success_goto_main_btn:
                goMainActivity();
                break;
            case R.id.select_order_button:
                // Opens the order list on top of this screen and leaves the back stack as it is.
                Intent intent = new Intent(OrderSubmitSuccessActivity.this,MineOrderActivity.class);
                startActivity(intent);
                break;

        }
    }
}
