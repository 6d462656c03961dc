/*
 * Shows a web page passed in the "url" extra inside a WebView under a fixed detail title, with a
 * back button that acts like the system back key.
 */
package com.daldeto.paiyuanxian;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

public class SiginDetailActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sigin_detail_layout);
		WebView uriWebView = (WebView) findViewById(R.id.uri_webview);
		Intent intent = getIntent();
		// Without the extra, the WebView stays blank instead of failing.
		if (intent.hasExtra("url")) {
			uriWebView.loadUrl(intent.getStringExtra("url"));
		}
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(R.string.ac_detail);
		View btnBack = findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

}
