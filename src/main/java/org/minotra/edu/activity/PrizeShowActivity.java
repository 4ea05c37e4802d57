/*
 * Lets the user browse prize categories and open the prizes of one. onCreate requests the category
 * list once, showing a progress dialog; the handler dismisses the dialog on any reply and, on
 * success, stores the list and attaches a fresh adapter. Each row shows the category name over a
 * background cycled from a fixed set of six drawables. Tapping a row starts PrizeListActivity with
 * that category's id, and a member-center button opens MemberCenterActivity.
 */
package org.minotra.edu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.minotra.edu.android.BaseActivity;
import org.minotra.edu.android.R;
import org.minotra.edu.entity.CategoryInfo;
import org.minotra.edu.net.HttpAPI;
import org.minotra.edu.util.Constants;
import org.minotra.edu.util.JsonParse;

public class PrizeShowActivity extends BaseActivity {

    private ListView listView;
    /**
     * Assigned only when the server reports success; the adapter is created right after, so it
     * never serves this list before it is filled.
     */
    private List<CategoryInfo> categoryInfoList;
    /**
     * Background drawables for category rows, picked by row position and repeated from the
     * seventh row on.
     */
    private int[] prizetypeResIds = {R.drawable.prize_type_bg_pwsh,
            R.drawable.prize_type_bg_jydq, R.drawable.prize_type_bg_smcp,
            R.drawable.prize_type_bg_hwyd, R.drawable.prize_type_bg_jyxx,
            R.drawable.prize_type_bg_xejpzq};

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.prize_show_activity);
        super.onCreate(savedInstanceState);

        callShop_GetCategory();
    }

    @Override
    protected void initWidget() {

        this.listView = (ListView) this
                .findViewById(R.id.prize_show_listview);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {

                Intent intent = new Intent(PrizeShowActivity.this,
                        PrizeListActivity.class);
                // The id is passed as a string under the key that PrizeListActivity reads in its
                // onCreate, so both sides must keep that key identical.
                intent.putExtra("prize_intent_category_id", String
                        .valueOf(categoryInfoList.get(position).getCategoryId()));
                startActivity(intent);
            }
        });
    }

    private void callShop_GetCategory() {

        // The dialog opens before the request; the handler closes it on whatever message comes
        // back.
        showProgressDialog(this);
        Map<String, String> map = new LinkedHashMap<String, String>();
        map.put("StudentID", app.getStudentId());
        map.put("SessionID", app.getSessionId());
        HttpAPI.Shop_GetCategory(this, handler, map);
    }

    private Handler handler = new Handler() {

        @Override
        public void dispatchMessage(Message msg) {

            super.dispatchMessage(msg);
            dismissProgressDialog();
            // Only what == 0 is parsed; any other message just closes the dialog and leaves the
            // list empty.
            if (msg.what == 0) {
                JSONObject jsonObject = JSONObject.parseObject(msg.obj
                        .toString());
                String isSuccess = jsonObject.getString("IsSuccess");
                // The reply counts as successful only when IsSuccess is the string T; anything
                // else goes to the shared error handler.
                if (isSuccess.equals("T")) {
                    categoryInfoList = JsonParse
                            .parseJsonToCategoryInfoList(jsonObject
                                    .getString("CategoryList"));
                    // A new adapter is created per successful reply instead of refreshing an
                    // existing one.
                    listView.setAdapter(new PrizeShowAdapter());
                } else {
                    Constants
                            .disposeErrorMsg(PrizeShowActivity.this, jsonObject);
                }
            }
        }
    };
    
    @Override
    public void onClick(View v) {

        // The base class handles the click first; this switch then adds the member-center button,
        // and any other id falls through to the empty default.
        super.onClick(v);
        Intent intent;
        switch (v.getId()) {
            case R.id.prize_show_member_center_btn:
                intent = new Intent(this, MemberCenterActivity.class);
                startActivity(intent);
                break;

            default:
                break;
        }
    }


    private class PrizeShowAdapter extends BaseAdapter {

        @Override
        public int getCount() {

            return categoryInfoList.size();
        }

        @Override
        public Object getItem(int position) {

            return categoryInfoList.get(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        
            // A new row is inflated on every call; convertView is not reused, so scrolling creates
            // a fresh view for each row shown.
            View view = getLayoutInflater().inflate(R.layout.prize_show_item_layout, null);
            TextView tv = (TextView) view.findViewById(R.id.prize_show_item_name_tv);
            ImageView imv = (ImageView) view.findViewById(R.id.prize_show_item_prizetype_imv);
            // The row position picks the background cyclically; for example, position 8 gives 8 %
            // 6 = 2, the third drawable.
            imv.setBackgroundResource(prizetypeResIds[position % prizetypeResIds.length]);
            tv.setText(categoryInfoList.get(position).getCategoryName());
            return view;
        }

    }
    
}
