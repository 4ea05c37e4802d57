/*
 * Collects a new shipping address from six text fields and submits it to the server. Tapping the
 * submit button runs checkUserInput, which stops at the first blank or too-short field with a
 * toast. If every field passes, it fills the shared addressInfo object and calls
 * callShop_AddressSubmit. That method shows a progress dialog and hands the request and the
 * handler to HttpAPI. The handler closes the dialog; on a success reply it returns RESULT_OK and
 * finishes, and otherwise it passes the reply to Constants.disposeErrorMsg.
 */
package org.minotra.edu.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

import org.minotra.edu.android.BaseActivity;
import org.minotra.edu.android.R;
import org.minotra.edu.entity.AddressInfo;
import org.minotra.edu.net.HttpAPI;
import org.minotra.edu.util.Constants;
import org.minotra.edu.widget.ToastDisplay;

/**
 * 新增地址
 * 
 */
public class AddressWriteActivity extends BaseActivity {

	private EditText provinceEdit;
	private EditText cityEdit;
	private EditText areaEdit;
	private EditText nameEdit;
	private EditText telphoneEdit;
	private EditText addressEdit;

	/**
	 * Reused across submits; each successful validation overwrites every field before the object
	 * is serialized.
	 */
	private AddressInfo addressInfo = new AddressInfo();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate so it is in place before the base class's setup
		// runs.
		setContentView(R.layout.address_write_activity);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initWidget() {
		provinceEdit = (EditText) findViewById(R.id.address_write_province_edit);
		cityEdit = (EditText) findViewById(R.id.address_write_city_edit);
		areaEdit = (EditText) findViewById(R.id.address_write_area_edit);
		nameEdit = (EditText) findViewById(R.id.address_write_name_edit);
		telphoneEdit = (EditText) findViewById(R.id.address_write_telphone_edit);
		addressEdit = (EditText) findViewById(R.id.address_write_address_edit);
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.address_write_submit_btn:
			checkUserInput();
			break;

		default:
			break;
		}
	}

	private void checkUserInput() {
		// Checks run in a fixed order (name, province, city, area, address, phone) and only the
		// first failure is reported. Values are trimmed, so an entry of only spaces counts as
		// empty.
		if (TextUtils.isEmpty(nameEdit.getText().toString().trim())) {
			ToastDisplay.showShortToast(this,
					R.string.address_write_name_null);
		} else if (TextUtils.isEmpty(provinceEdit.getText().toString().trim())) {
			ToastDisplay.showShortToast(this,
					R.string.address_write_province_null);
		} else if (TextUtils.isEmpty(cityEdit.getText().toString().trim())) {
			ToastDisplay.showShortToast(this,
					R.string.address_write_city_null);
		} else if (TextUtils.isEmpty(areaEdit.getText().toString().trim())) {
			ToastDisplay.showShortToast(this,
					R.string.address_write_area_null);
		} else if (TextUtils.isEmpty(addressEdit.getText().toString().trim())) {
			ToastDisplay.showShortToast(this,
					R.string.address_write_address_null);
		} else if (TextUtils.isEmpty(telphoneEdit.getText().toString().trim())) {
			ToastDisplay.showShortToast(this,
					R.string.address_write_telphone_null);
		} else if (telphoneEdit.getText().toString().trim().length() < 11) {
			ToastDisplay.showShortToast(this,
					R.string.address_write_telphone_error);
		} else {
			addressInfo.setReceName(nameEdit.getText().toString().trim());
			addressInfo.setProvince(provinceEdit.getText().toString().trim());
			addressInfo.setCity(cityEdit.getText().toString().trim());
			addressInfo.setArea(areaEdit.getText().toString().trim());
			addressInfo.setAddress(addressEdit.getText().toString().trim());
			addressInfo.setMobile(telphoneEdit.getText().toString().trim());
			// Landline, email and zip code are sent as empty strings. The address is never marked
			// default, and that value is the text "false" rather than a boolean.
			addressInfo.setTelephone("");
			addressInfo.setEmail("");
			addressInfo.setZipCode("");
			addressInfo.setIsDefault("false");
			callShop_AddressSubmit();
		}

	}

	/**
	 * Every message dismisses the progress dialog. Only what == 0 carries a reply body, which is
	 * parsed as JSON and checked for IsSuccess equal to "T".
	 */
	private Handler handler = new Handler() {
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			dismissProgressDialog();
			if (msg.what == 0) {
				JSONObject jsonObject = JSONObject.parseObject(msg.obj
						.toString());
				String success = jsonObject.getString("IsSuccess");
				if (success.equals("T")) {
					ToastDisplay.showShortToast(AddressWriteActivity.this,
							R.string.address_write_add_success);
					// RESULT_OK tells the calling screen that an address was added.
					setResult(RESULT_OK);
					finish();
				} else {
					Constants.disposeErrorMsg(AddressWriteActivity.this,
							jsonObject);
				}
			}
		}
	};

	private void callShop_AddressSubmit() {
		showProgressDialog(this);
		// LinkedHashMap keeps the parameters in insertion order. The address goes as one JSON
		// string under "Address", which fastjson builds from addressInfo's getters.
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("SessionID", app.getSessionId());
		map.put("StudentID", app.getStudentId());
		String address = JSONObject.toJSONString(addressInfo);
		map.put("Address", address);
		System.out.println(address);
		HttpAPI.Shop_AddressSubmit(this, handler, map);
	}

}
