/*
 * Lets the logged-in user change their nickname. initData shows the nickname passed in the
 * "NickName" extra and keeps it in rNickName. The save button runs submitModifyNickName, which
 * checks the text and then calls modifyNickName to send an UpdateNickNameTask. eventHandler
 * receives the reply: on success it shows a toast and leaves the page, and on failure it shows the
 * server's message.
 */
package com.daldeto.paiyuanxian;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.daldeto.paiyuanxian.http.core.HttpTask;
import com.daldeto.paiyuanxian.http.core.RequestResult;
import com.daldeto.paiyuanxian.http.core.UpdateNickNameTask;
import com.daldeto.paiyuanxian.util.LoginUtils;
import com.daldeto.paiyuanxian.view.EditWithClearText;

import java.util.HashMap;
import java.util.Map;

/**
 * 设置我的昵称页面
 * 
 *
 */
public class SetNickNameActivity extends BaseActivity implements View.OnClickListener{
	private Button btnSave;
	private EditWithClearText etNickName;
	
	/**
	 * Nickname passed in; null when the extra is absent, in which case any valid input counts as a
	 * change.
	 */
	private String rNickName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_set_nickname);
		
		initView();
		initData();
	}

	private void initView() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(R.string.tx_modify_nickname);
		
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
		
		etNickName = (EditWithClearText) findViewById(R.id.et_name);
	}
	
	private void initData() {
		rNickName = getIntent().getStringExtra("NickName");
		etNickName.setText(rNickName == null ? "" : rNickName);
	}
	
	/** 提交昵称 **/
	private void submitModifyNickName() {
		// Not trimmed, unlike the address page, so leading or trailing spaces count toward the
		// length and make the text differ from rNickName.
		String nickName = etNickName.getText().toString();
		if("".equals(nickName)) {
			showToastLong(R.string.tips_no_nickname);
		} else {
			// Length is counted in Java chars and must be 4 to 30 inclusive: "abc" (3) is
			// rejected, and a 30-char name is accepted.
			if(nickName.length() < 4 || nickName.length() > 30) {
				showToastLong(R.string.tips_nickname_word_limit);
			} else {
				if(nickName.equals(rNickName)) {
					showToastLong(R.string.tips_no_modify_nickname);
				} else {
					modifyNickName(nickName);
				}
			}
		}
	}
	
	/** 修改昵称网络操作 **/
	private void modifyNickName(String nickName) {
		HttpTask updateNickNameTask = new UpdateNickNameTask(SetNickNameActivity.this, eventHandler, true);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("userAccount", LoginUtils.getValueByKey(this, "uid"));
		params.put("nickname", nickName);
		// The stored password is sent with the new nickname along with the account uid.
		params.put("password", LoginUtils.getValueByKey(this, "password"));
		updateNickNameTask.request(params);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnSave:
			submitModifyNickName();
			break;
		}
	}

	private Handler eventHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HttpTask.REQUEST_UPDATE_NICKNAME:
				// 修改昵称请求返回
				RequestResult result_one = (RequestResult) msg.obj;
				if(result_one.type == HttpTask.STATUS_SUCCESS) {
					showToastLong(R.string.tip_modify_nickname_success);
					onBackPressed();
				} else {
					// Failures show the server-supplied message text rather than a fixed string.
					showToastLong(result_one.message);
				}
				break;
			default:
				break;
			}
		}
	};

}
