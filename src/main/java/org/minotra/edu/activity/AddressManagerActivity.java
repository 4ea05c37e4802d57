/*
 * Lists the student's saved delivery addresses from the server and lets the user delete one after
 * a confirmation or add one through AddressWriteActivity. When started with address_select_code
 * "OK", a tapped row is sent back to the caller as the result. onCreate asks for the list, and
 * handler sends each successful reply to getAddressInfoHandler or deleteAddressInfoHandler by its
 * msg_bundle_code. A deletion or a successful add reloads the list. addressInfoList is shared by
 * the handler, the adapter and the row click listener.
 */
package org.minotra.edu.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.minotra.edu.android.BaseActivity;
import org.minotra.edu.android.R;
import org.minotra.edu.entity.AddressInfo;
import org.minotra.edu.net.HttpAPI;
import org.minotra.edu.util.Constants;
import org.minotra.edu.util.JsonParse;
import org.minotra.edu.widget.ToastDisplay;

public class AddressManagerActivity extends BaseActivity {
	private ListView listView;
	private TextView nullDataTv;
	private AddressListAdapter adapter;
	private List<AddressInfo> addressInfoList;
	
	private String addressSelectCode;
	/**
	 * Request code for AddressWriteActivity, matched in onActivityResult to reload after an add.
	 */
	private final int ADD_ADDRESS_REQUEST_CODE = 2;
	
	@Override
	protected void onCreate(Bundle arg0) {
		// listView is set in initWidget and is used a few lines below, so the widgets must exist
		// before setAdapter.
		setContentView(R.layout.address_manager_activity);
		
		super.onCreate(arg0);
		
		// "OK" puts the screen in selection mode; any other value or no extra keeps it a plain
		// manager.
		this.addressSelectCode = this.getIntent().getStringExtra("address_select_code");
		
		this.adapter = new AddressListAdapter();
		// Starts empty, so the adapter shows no rows until the first reply arrives.
		this.addressInfoList = new ArrayList<AddressInfo>();
		
		this.listView.setAdapter(adapter);
		
		
		this.callShop_GetAddresBySID();
	}

	@Override
	protected void initWidget() {
		nullDataTv = (TextView)this.findViewById(R.id.none_data_textview);
		listView = (ListView)this.findViewById(R.id.address_manager_listview);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Outside selection mode, a row tap does nothing.
				if(!TextUtils.isEmpty(addressSelectCode) && addressSelectCode.equals("OK")) {
					Intent intent = new Intent();
					
					Bundle bundle = new Bundle();
					
					// The caller reads the address from the "select_address_bundle" extra under
					// the "select_address_object" key.
					bundle.putSerializable("select_address_object", addressInfoList.get(position));
					
					intent.putExtra("select_address_bundle", bundle);
					
					setResult(Activity.RESULT_OK, intent);
					AddressManagerActivity.this.finish();
				}
			}
		});
	}
	
	
	
	private void callShop_GetAddresBySID() {
		this.showProgressDialog(this);
		
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("SessionID ", this.app.getSessionId());
		params.put("StudentID", this.app.getStudentId());
		HttpAPI.Shop_GetAddresBySID(this, this.handler, params);
	}
	
	/**
	 * Sends the delete request; its reply is routed in handler by the "Shop_AddressDelete" code.
	 */
	private void callShop_AddressDelete(String addressId) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("SessionID ", this.app.getSessionId());
		params.put("StudentID", this.app.getStudentId());
		params.put("AddressID", addressId);
		
		HttpAPI.Shop_AddressDelete(this, this.handler, params);
	}
	
	/**
	 * Each reply closes the progress dialog. A reply with what == 0 and IsSuccess "T" is sent on
	 * by its msg_bundle_code, and a failure goes to Constants.disposeErrorMsg.
	 */
	private Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			
			AddressManagerActivity.this.dismissProgressDialog();
			
			if(msg.what == 0) {
				JSONObject jsonObject = JSONObject.parseObject(msg.obj.toString());
				if(jsonObject.getString("IsSuccess").equals("T")) {
					Bundle bundle = msg.getData();
					
					if(bundle.getString("msg_bundle_code").equals("Shop_GetAddresBySID")) {
						AddressManagerActivity.this.getAddressInfoHandler(jsonObject);
					} else if(bundle.getString("msg_bundle_code").equals("Shop_AddressDelete")) {
						AddressManagerActivity.this.deleteAddressInfoHandler(jsonObject);
					}
				} else {
					Constants.disposeErrorMsg(AddressManagerActivity.this, jsonObject);
				}
			}
		}
	};
	
	// 删除某个收货地址
	private void showDeleteAddressDialog(final String addressId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("确认删除这条收货地址吗？");
		// Not cancelable, so the user must pick a button; "取消" just closes it.
		builder.setCancelable(false);
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Passes the id captured from the row that was tapped when the dialog opened.
				AddressManagerActivity.this.callShop_AddressDelete(addressId);
			}
		});
		Dialog dialog = builder.create();
		dialog.show();
	}
	
	private void getAddressInfoHandler(JSONObject jsonObject) {
		// This replaces the list object. The adapter reads the field, so after the notify it shows
		// the new list (none when it is null).
		this.addressInfoList = JsonParse.parseJsonToAddressInfoList(jsonObject.getString("AddressInfo"));
		this.adapter.notifyDataSetChanged();
		// A null or empty list hides the ListView, shows the empty-data text and shows a toast.
		if(this.addressInfoList == null || this.addressInfoList.size() == 0) {
			listView.setVisibility(View.GONE);
			nullDataTv.setVisibility(View.VISIBLE);
			
			ToastDisplay.showShortToast(AddressManagerActivity.this, AddressManagerActivity.this.getString(R.string.mine_homework_null_more_data));
		} else {
			listView.setVisibility(View.VISIBLE);
			nullDataTv.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The reply body is not read; after the toast, the list is fetched again to show the change.
	 */
	private void deleteAddressInfoHandler(JSONObject jsonObject) {
		ToastDisplay.showShortToast(AddressManagerActivity.this, R.string.address_manager_delete_success);
		this.reloadAddressList();
	}
	
	@Override
	public void onClick(View arg0) {
		super.onClick(arg0);
		switch(arg0.getId()) {
		case R.id.address_manager_add_btn:
			Intent intent = new Intent(AddressManagerActivity.this, AddressWriteActivity.class);
			startActivityForResult(intent, ADD_ADDRESS_REQUEST_CODE);
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads only when the add screen finished with RESULT_OK and this request code.
		if(resultCode == Activity.RESULT_OK && requestCode == ADD_ADDRESS_REQUEST_CODE) {
			this.reloadAddressList();
		}
	}
	
	/**
	 * Clears the shown rows at once so old entries disappear while the new request runs, then asks
	 * the server for the list again.
	 */
	private void reloadAddressList() {
		if(this.addressInfoList != null) {
			this.addressInfoList.clear();
			this.adapter.notifyDataSetChanged();
		}
		
		this.callShop_GetAddresBySID();
	}
	
	/**
	 * Reads the addressInfoList field on every call, so it follows the list that
	 * getAddressInfoHandler puts in place.
	 */
	private class AddressListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// The parser gives null for a reply without address data.
			return addressInfoList == null ? 0 : addressInfoList.size();
		}

		@Override
		public Object getItem(int position) {
			return addressInfoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position is used as the row id, since there is no separate key.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AddressListViewHolder addressListViewHolder;
			// A new row is inflated only when none is recycled; its views are kept in a holder in
			// the tag so later binds skip findViewById.
			if(convertView == null) {
				addressListViewHolder = new AddressListViewHolder();
				
				convertView = AddressManagerActivity.this.getLayoutInflater().inflate(R.layout.address_manager_item_layout, null);
				
				addressListViewHolder.nameTv = (TextView)convertView.findViewById(R.id.address_manager_item_name_tv);
				addressListViewHolder.mobileTv = (TextView)convertView.findViewById(R.id.address_manager_item_mobile_tv);
				addressListViewHolder.addressTv = (TextView)convertView.findViewById(R.id.address_manager_item_address_tv);
				addressListViewHolder.delBtn = (LinearLayout)convertView.findViewById(R.id.address_manager_item_del_layout);
				
				convertView.setTag(addressListViewHolder);
			} else {
				addressListViewHolder = (AddressListViewHolder)convertView.getTag();
			}
			
			final AddressInfo addressInfo = addressInfoList.get(position);
			addressListViewHolder.nameTv.setText(addressInfo.getReceName());
			addressListViewHolder.mobileTv.setText(addressInfo.getMobile());
			// Joins province, city with "市", area with "区", then the street address; for example
			// "A", "B", "C", "D" shows as "AB市C区D".
			addressListViewHolder.addressTv.setText(addressInfo.getProvince()+addressInfo.getCity()+"市"+addressInfo.getArea()+"区"+addressInfo.getAddress());
			
			// The listener is set again on every bind, so a recycled row always deletes the
			// address now at its position.
			addressListViewHolder.delBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDeleteAddressDialog(addressInfo.getAddressId());
				}
			});
			
			return convertView;
		}
		
		private class AddressListViewHolder {
			private TextView nameTv;
			private TextView mobileTv;
			private TextView addressTv;
			private LinearLayout delBtn;
		}
	}

}
