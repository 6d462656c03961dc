/*
 * Lets the logged-in user edit a receiver name, phone, code and address and save them to the
 * server. initData fills the four fields from an optional AddressInfo extra and remembers those
 * loaded values. The save button runs submitReceiptAddress, which validates the form and sends a
 * SetAccountAddressTask. The reply comes back on eventHandler: on success the page shows a toast
 * and closes, and on failure it shows a toast and stays open so the user can retry.
 */
package com.daldeto.paiyuanxian;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.daldeto.paiyuanxian.bean.AddressInfo;
import com.daldeto.paiyuanxian.http.core.HttpTask;
import com.daldeto.paiyuanxian.http.core.RequestResult;
import com.daldeto.paiyuanxian.http.core.SetAccountAddressTask;
import com.daldeto.paiyuanxian.util.LoginUtils;
import com.daldeto.paiyuanxian.view.EditWithClearText;

import java.util.HashMap;
import java.util.Map;

/**
 * 设置我的收货地址页面
 * 
 *
 */
public class SetDeliveryAddressActivity extends BaseActivity implements View.OnClickListener{
	private Button btnSave;
	private EditWithClearText mEtName, mEtPhone, mEtCode, mEtAddress;
	
	/**
	 * Values loaded from the intent, used by submitReceiptAddress to detect an unchanged form;
	 * they stay null when no AddressInfo extra was passed.
	 */
	private String rName, rPhone, rCode, rAddress;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_set_delivery_address);
		
		initView();
		initData();
	}

	private void initView() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(R.string.receipt_address);
		
		ImageButton btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
		
		btnSave = (Button) findViewById(R.id.btnSave);
		btnSave.setText(R.string.tx_save);
		btnSave.setOnClickListener(this);
		btnSave.setVisibility(View.VISIBLE);
		
		mEtName = (EditWithClearText) findViewById(R.id.et_name);
		mEtPhone = (EditWithClearText) findViewById(R.id.et_phone);
		mEtCode = (EditWithClearText) findViewById(R.id.et_code);
		mEtAddress = (EditWithClearText) findViewById(R.id.et_address);
	}
	
	private void initData() {
		// Without the extra, the fields keep whatever the layout gives them and the r* fields stay
		// null.
		if(getIntent().getSerializableExtra("AddressInfo") != null) {
			AddressInfo addressInfo = (AddressInfo) getIntent().getSerializableExtra("AddressInfo");
			rName = addressInfo.getReceName();
			rPhone = addressInfo.getRecePhone();
			rCode = addressInfo.getReceCode();
			rAddress = addressInfo.getReceAddress();
			
			// Null values become "" so the field shows empty text rather than receiving null.
			mEtName.setText(rName == null ? "" : rName);
			mEtPhone.setText(rPhone == null ? "" : rPhone);
			mEtCode.setText(rCode == null ? "" : rCode);
			mEtAddress.setText(rAddress == null ? "" : rAddress);
		}
	}
	
	/** 提交收货地址 **/
	private void submitReceiptAddress() {
		String name = mEtName.getText().toString().trim();
		String phone = mEtPhone.getText().toString().trim();
		String code = mEtCode.getText().toString().trim();
		String address = mEtAddress.getText().toString().trim();
		
		// Checks run in order: empty name, then empty phone, then unchanged form; code and address
		// may be empty.
		if("".equals(name)) {
			showToastLong(R.string.tips_receipt_no_name);
		} else if("".equals(phone)) {
			showToastLong(R.string.tips_receipt_no_phone);
		} else if(name.equals(rName) && phone.equals(rPhone) && code.equals(rCode) && address.equals(rAddress)) {
			showToastLong(R.string.tips_receipt_no_write);
		} else {
			// The reply is delivered to eventHandler with what set to REQUEST_SET_ACCOUNT_ADDRESS.
			HttpTask setAccountAddressTask = new SetAccountAddressTask(SetDeliveryAddressActivity.this, eventHandler, true);
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("userAccount", LoginUtils.getValueByKey(this, "uid"));
			params.put("receName", name);
			params.put("recePhone", phone);
			params.put("receAddress", address);
			// An empty code is left out of the request entirely, while an empty address is still
			// sent as "".
			if(!"".equals(code)) {
				params.put("receCode", code);
			}
			setAccountAddressTask.request(params);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnSave:
			submitReceiptAddress();
			break;
		}
	}

	private Handler eventHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HttpTask.REQUEST_SET_ACCOUNT_ADDRESS:
				// 设置收货地址
				RequestResult result_one = (RequestResult) msg.obj;
				// Only STATUS_SUCCESS closes the page; every other result type keeps the form so
				// the user can edit and save again.
				if(result_one.type == HttpTask.STATUS_SUCCESS) {
					showToastLong(R.string.tips_save_receipt_info_success);
					onBackPressed();
				} else {
					showToastLong(R.string.tips_save_receipt_info_fail);
				}
				
			default:
				break;
			}
		}
	};

}
