/*
 * Lets the user type feedback of up to 140 characters plus optional contact details, and sends it
 * through FeedBackTask. A TextWatcher shows how many characters are left. The send listener checks
 * the text before sendCommentData builds the request. eventHandler receives the reply: on success
 * it sets RESULT_OK and closes, otherwise it shows the server message. The back button closes with
 * RESULT_CANCELED.
 */
package com.daldeto.paiyuanxian;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.daldeto.paiyuanxian.http.core.FeedBackTask;
import com.daldeto.paiyuanxian.http.core.HttpTask;
import com.daldeto.paiyuanxian.http.core.RequestResult;
import com.daldeto.paiyuanxian.util.CommonUtil;
import com.daldeto.paiyuanxian.util.LoginUtils;
import com.daldeto.paiyuanxian.util.UIUtil;
import com.daldeto.paiyuanxian.view.EditWithClearText;

import java.util.HashMap;

public class FeedBackActivity extends BaseActivity {

	private ImageButton btnBack;
	private Button btnSendComment;
	private EditWithClearText etContact;
	private EditText etComment;
	private TextView tvWordNum;

	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Shows the remaining allowance against 140, e.g. 20 typed characters display 120.
			int length = s.toString().length();

			tvWordNum.setText((140 - length) + "");
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	private Handler eventHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// The task posts its outcome to this handler with this request code and a
			// RequestResult in obj.
			case HttpTask.REQUEST_FEEDBAKC:
				RequestResult requestResult = (RequestResult) msg.obj;
				if (requestResult.type == HttpTask.STATUS_SUCCESS) {
					showToastShort(R.string.send_msg_success);
					// The result is set before onBackPressed so the calling screen receives
					// RESULT_OK when this one finishes.
					setResult(RESULT_OK);
					onBackPressed();
				} else {
					UIUtil.showMessageText(context, requestResult.message);
				}
				break;
			}
		}
	};

	private View.OnClickListener sendCommentClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Rejects empty text and text longer than 140 characters with a message; only text
			// passing both checks is sent.
			if (TextUtils.isEmpty(etComment.getText().toString())) {
				UIUtil.showMessageText(context, "请输入内容！");
			} else if (etComment.getText().toString().length() > 140) {
				UIUtil.showMessageText(context, "字数超出140的限制");
			} else {
				sendCommentData();
			}
		}
	};
	
	private View.OnClickListener backClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			setResult(RESULT_CANCELED);
			onBackPressed();
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_feedback);

		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(backClickListener);

		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(R.string.fankui);

		btnSendComment = (Button) findViewById(R.id.btnSend);
		btnSendComment.setOnClickListener(sendCommentClickListener);
		etContact = (EditWithClearText) findViewById(R.id.et_contact);

		tvWordNum = (TextView) findViewById(R.id.tvWordNum);

		etComment = (EditText) findViewById(R.id.etComment);
		etComment.addTextChangedListener(textWatcher);
		// Passes the same 140 limit that the counter and the send check use.
		CommonUtil.textFilter(this, etComment, 140, null);

		etComment.setFocusable(true);
		etComment.setFocusableInTouchMode(true);
		etComment.requestFocus();

		// Focus is requested first so the soft keyboard opens on the comment box when the screen
		// appears.
		InputMethodManager inputManager = (InputMethodManager) etComment.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(etComment, 0);
	}

	private void sendCommentData() {
		HttpTask httpTask = new FeedBackTask(this, eventHandler, true);
		HashMap<String, Object> params = new HashMap<String, Object>();

		// The account is read from the stored login value under "uid".
		params.put("userAccount", LoginUtils.getValueByKey(context, "uid"));

		params.put("content", etComment.getText().toString());
		
		// 如果联系方式不为空
		if (!etContact.getText().toString().equals("")) {
			params.put("phone", etContact.getText().toString());
			params.put("qq", etContact.getText().toString());
		}
		params.put("content", etComment.getText().toString());

		httpTask.request(params);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 已登录
		if (SyridexApp.isAccountLogined) {
			sendCommentData();
		} else {
			UIUtil.showMessageText(context, "您取消登陆操作，亲~需要登陆才能反馈意见");
		}
	}

}
