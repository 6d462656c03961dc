/*
 * Shows an event page: onCreate inflates the layout, and initView points its WebView at a fixed
 * campaign address. No client or settings are configured on the WebView, and onResume does nothing
 * beyond the superclass.
 */
package com.daldeto.paiyuanxian;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

/**
 * 活动界面
 */
public class EventActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG="EventActivity";
	private WebView wvContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_event);
		initView();
	}
	

	private void initView() {
		wvContent = (WebView)findViewById(R.id.wvContent);
		wvContent.loadUrl("http://campaign.example/201402/valentine/");
		
	}
	

	@Override
	protected void onResume() {
		super.onResume();
	}

}
