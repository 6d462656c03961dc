/*
 * Shows the user agreement by setting the agreement layout, the title string in the base class's
 * title bar, and the agreement text.
 */
package com.daldeto.paiyuanxian;

import android.os.Bundle;
import android.widget.TextView;

/**
 * 用户协议
 */
public class UserAgreementActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_user_deal);
		tvTitle.setText(R.string.user_deal_title);
		((TextView) findViewById(R.id.user_deal_tv)).setText(R.string.user_deal);
	}
}
