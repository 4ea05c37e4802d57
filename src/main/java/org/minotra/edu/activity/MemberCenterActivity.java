/*
 * Shows the signed-in student's member profile and point balance. On creation it puts the stored
 * student name on screen, shows a progress dialog and sends a point query with the session and
 * student IDs. The handler closes the dialog on every reply. For a successful reply it parses the
 * point info into memberPointInfo and fills the widgets. Clicks on two layouts open the order list
 * and the address manager screens.
 */
package org.minotra.edu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

import org.minotra.edu.android.BaseActivity;
import org.minotra.edu.android.R;
import org.minotra.edu.entity.MemberPointInfo;
import org.minotra.edu.net.HttpAPI;
import org.minotra.edu.util.Constants;
import org.minotra.edu.util.JsonParse;
import org.minotra.edu.util.SharedPreferenceUtil;

public class MemberCenterActivity extends BaseActivity
{

    private TextView memberTypeTv;
    private TextView endDateTv;
    private TextView usableScoreTv;//可用积分
    private TextView totalScoreTv;//总积分
    private TextView scoreStatusTv;//积分状态

    /**
     * Holds the last parsed point info; bindMemberInfoWidget reads it and is called only after the
     * parse returned a non-null value.
     */
    private MemberPointInfo memberPointInfo;
    private TextView nameTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.member_center_activity);
        super.onCreate(savedInstanceState);
        // Must run after the widget fields are assigned, because the request method writes to
        // nameTv straight away.
        callShop_GetPointBySID();
    }

    @Override
    protected void initWidget() {
        nameTv = (TextView)findViewById(R.id.member_center_name_tv);
        memberTypeTv = (TextView)findViewById(R.id.member_center_type_tv);
        endDateTv = (TextView)findViewById(R.id.member_center_end_date_tv);
        usableScoreTv = (TextView)findViewById(R.id.member_center_usable_score_tv);
        totalScoreTv = (TextView)findViewById(R.id.member_center_total_score_tv);
        scoreStatusTv = (TextView)findViewById(R.id.member_center_score_status_tv);
    }

    private void callShop_GetPointBySID(){
        // The name comes from shared preferences, not from the server reply, so it shows while the
        // request is pending and also if the request fails.
        String name = SharedPreferenceUtil.getSPValue(this,"StudentName");
        nameTv.setText(name);

        showProgressDialog(this);
        Map<String,String> map = new LinkedHashMap<String, String>();
        map.put("SessionID", app.getSessionId());
        map.put("StudentID",app.getStudentId());
        // The reply comes back through handler; LinkedHashMap keeps the parameters in the order
        // they were put.
        HttpAPI.Shop_GetPointBySID(this,handler,map);
    }

    private Handler handler = new Handler(){
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            // The dialog closes for every message, including messages with a non-zero code, which
            // are otherwise ignored.
            dismissProgressDialog();
            if(msg.what == 0){
                JSONObject jsonObject  = JSONObject.parseObject(msg.obj.toString());
                String isSuccess = jsonObject.getString("IsSuccess");
                // Only the exact string "T" counts as success; any other value goes to the shared
                // error handling in Constants.
                if(isSuccess.equals("T")){
                    String pointInfo = jsonObject.getString("PointInfo");
                    memberPointInfo = JsonParse.parseJsonToMemberPointInfo(pointInfo);
                    if(memberPointInfo!=null){
                        bindMemberInfoWidget();
                    }
                }else{
                    Constants.disposeErrorMsg(MemberCenterActivity.this,jsonObject);
                }
            }
        }
    };

    private void bindMemberInfoWidget(){
        // Member type and status are fixed labels. Only the end date and the two point counts come
        // from the reply.
        memberTypeTv.setText("普通会员");
        endDateTv.setText(Constants.formatDate(memberPointInfo.getEndDate()));
        usableScoreTv.setText(memberPointInfo.getAvailablePoint());
        totalScoreTv.setText(memberPointInfo.getTotalPoint());
        scoreStatusTv.setText("正常");
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // View IDs not listed here get only the handling from super.onClick above.
        switch (view.getId()){

            case R.id.member_center_mine_order_layout:
                startActivity(new Intent(this, MineOrderActivity.class));
                break;
            case R.id.member_center_receipt_address_layout:
                startActivity(new Intent(this, AddressManagerActivity.class));
                break;

        }
    }
}
