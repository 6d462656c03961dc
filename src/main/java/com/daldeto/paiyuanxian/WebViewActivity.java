/*
 * Shows a URL from the launching intent in an embedded WebView, with a title bar, back, forward,
 * refresh and open-externally buttons, and an optional tips panel. onCreate calls setTitle,
 * initWebView and loadWeb in that order. setTitle reads the "type" extra and binds the buttons,
 * initWebView configures the view, and loadWeb starts the page. Button clicks route through
 * onClick to small handlers. The refresh button's tag records whether a tap means reload or stop,
 * and the type decides the result code returned on back.
 */
package com.daldeto.paiyuanxian;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class WebViewActivity extends BaseActivity {
	
	/**
	 * Values of the "type" extra: PURCHASE shows the tips panel, and PAY makes back return result
	 * code 333.
	 */
	public static final int NORMAL = 1;
	
	public static final int PURCHASE = 2;
	
	public static final int PAY = 3;
	
	private ImageButton ibtnBackward;
	private ImageButton ibtnForward;
	private ImageButton ibtnRefresh;
	private ImageButton ibtnAction;
	
	private WebView mWebView;

	private ProgressDialog mProgress;
	
	/**
	 * Tag values kept on the refresh button; handleRefresh and resetRefreshStatus always change
	 * the icon and the tag together so the two agree.
	 */
	private final String STATUS_REFRESH = "refresh";
	private final String STATUS_STOP = "stop";
	
	private RelativeLayout tipsPanle;
	
	/**
	 * Set from the intent in setTitle and read again in onBackPressed.
	 */
	private int type = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_act_webview);
		setTitle();
		initWebView();
		loadWeb();
	}
	
	private void setTitle() {
		TextView title = (TextView) findViewById(R.id.tvTitle);
		String titleStr = getIntent().getStringExtra("title");
		if(titleStr!=null && !"".equals(titleStr)){
			title.setText(titleStr);
		}else{
			title.setText(R.string.title_details);
		}
		
		// Defaults to NORMAL (1) when the extra is missing; 2 is PURCHASE.
		type = getIntent().getIntExtra("type", 1);
		if(type == 2) {
			tipsPanle = (RelativeLayout) findViewById(R.id.web_tips_panel);
			tipsPanle.setVisibility(View.VISIBLE);
			
			ImageButton ibtnClose = (ImageButton) findViewById(R.id.ibtn_tips_close);
			ibtnClose.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					tipsPanle.setVisibility(View.GONE);
				}
			});
			
			// Text for the tips panel comes from the "message" extra.
			String message = getIntent().getStringExtra("message");
			TextView tvWebTips = (TextView) findViewById(R.id.tv_web_tips);
			tvWebTips.setText(message);
		} else {
			tipsPanle = (RelativeLayout) findViewById(R.id.web_tips_panel);
			tipsPanle.setVisibility(View.GONE);
		}
		
		View btnBack = findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		
		ibtnBackward = (ImageButton) findViewById(R.id.btn_backward);
		ibtnForward = (ImageButton) findViewById(R.id.btn_forward);
		ibtnRefresh = (ImageButton) findViewById(R.id.btn_refresh);
		ibtnAction = (ImageButton) findViewById(R.id.btn_action);
		
		// The activity itself is the click listener, and onClick dispatches by view id.
		ibtnBackward.setOnClickListener(this);
		ibtnForward.setOnClickListener(this);
		ibtnRefresh.setOnClickListener(this);
		ibtnAction.setOnClickListener(this);
		
		// Starts in refresh mode, so the first tap reloads.
		ibtnRefresh.setTag(STATUS_REFRESH);
	}
	
	private void initWebView() {
		mWebView = (WebView) findViewById(R.id.webview);
		WebSettings settings = mWebView.getSettings();
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setJavaScriptEnabled(true);
		settings.setAllowFileAccess(false);
		settings.setPluginState(WebSettings.PluginState.ON);
		
		// Page navigation callbacks go to CustomWebViewClient, which is built with this WebView; a
		// plain WebChromeClient is set as well.
		CustomWebViewClient client = new CustomWebViewClient(mWebView);
		mWebView.setWebViewClient(client);
		mWebView.setWebChromeClient(new WebChromeClient());
	}

	private void loadWeb() {
		String url = getIntent().getStringExtra("url");
		if(url != null && !"".equals(url)) {
			mWebView.loadUrl(url);
		}
	}
	
	private void goBack() {
		if(mWebView.canGoBack()) {
			mWebView.goBack();
		}
	}
	
	/**
	 * Enables the back button at full opacity (255) when history allows going back; otherwise it
	 * is disabled and dimmed to 60 out of 255. resetForwardStatus does the same for forward.
	 */
	private void resetBackStatus() {
		if(mWebView.canGoBack()) {
			ibtnBackward.setEnabled(true);
			ibtnBackward.setAlpha(255);
		} else {
			ibtnBackward.setEnabled(false);
			ibtnBackward.setAlpha(60);
		}
	}
	
	private void goForward() {
		if(mWebView.canGoForward()) {
			mWebView.goForward();
		}
	}
	
	private void resetForwardStatus() {
		if(mWebView.canGoForward()) {
			ibtnForward.setEnabled(true);
			ibtnForward.setAlpha(255);
		} else {
			ibtnForward.setEnabled(false);
			ibtnForward.setAlpha(60);
		}
	}
	
	private void handleRefresh() {
		// The tag works as a two-state toggle. In refresh mode a tap reloads and flips to stop; in
		// stop mode it halts loading and flips back. Any other tag value does nothing.
		String status = (String) ibtnRefresh.getTag();
		if(STATUS_REFRESH.equals(status)) {
			mWebView.reload();
			ibtnRefresh.setImageResource(R.drawable.icon_webview_stop);
			ibtnRefresh.setTag(STATUS_STOP);
		} else if(STATUS_STOP.equals(status)) {
			mWebView.stopLoading();
			ibtnRefresh.setImageResource(R.drawable.icon_webview_refresh);
			ibtnRefresh.setTag(STATUS_REFRESH);
		}
	}
	
	/**
	 * Sets the toggle from a known loading state instead of flipping it.
	 */
	private void resetRefreshStatus(boolean isloading) {
		if(isloading) {
			ibtnRefresh.setImageResource(R.drawable.icon_webview_stop);
			ibtnRefresh.setTag(STATUS_STOP);
		} else {
			ibtnRefresh.setImageResource(R.drawable.icon_webview_refresh);
			ibtnRefresh.setTag(STATUS_REFRESH);
		}
	}
	
	private void handleAction() {
		String urlStr = mWebView.getUrl();
		// Opens only URLs starting with "http", which also covers https, in an external viewer;
		// null, empty or other schemes are ignored.
		if(urlStr!=null && !"".equals(urlStr) && (urlStr.startsWith("http") || urlStr.startsWith("https"))) {
			Uri url = Uri.parse(urlStr);
			Intent intent = new Intent(Intent.ACTION_VIEW, url);
			startActivity(intent);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_backward:
			goBack();
			break;
		case R.id.btn_forward:
			goForward();
			break;
		case R.id.btn_refresh:
			handleRefresh();
			break;
		case R.id.btn_action:
			handleAction();
			break;
		}
	}
	
	
	private void showProgress() {
		// Dismisses any earlier dialog first, so mProgress never holds more than one.
		hideProgress();
		mProgress = new ProgressDialog(this);
		mProgress.setMessage(getString(R.string.tips_web_loading));
		// Failures from show are caught and printed, leaving the dialog created but not shown.
		try {
			mProgress.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void hideProgress() {
		if(mProgress != null) {
			mProgress.dismiss();
			mProgress = null;
		}
	}
	
	@Override
	public void onBackPressed() {
		// A PAY page reports code 333 to the caller before the normal back handling finishes the
		// activity.
		if(type == PAY) {
			setResult(333);
		}
		super.onBackPressed();
	}
}
