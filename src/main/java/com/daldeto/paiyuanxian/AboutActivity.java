/*
 * Shows the about screen: it sets the title, wires a back button, fills in the installed version
 * name, and turns the weibo row, site text and phone text into links. onCreate binds the views and
 * registers the activity itself as click handler for the three link views. onClick then picks an
 * intent by view id: the two web addresses from string resources open in a viewer, and the phone
 * number from resources opens in the dialer.
 */
package com.daldeto.paiyuanxian;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AboutActivity extends BaseActivity implements View.OnClickListener{
	
	private LinearLayout layoutAboutWeibo;
	private TextView mWeb, mPhone, mVersion;
	private TextView tvTitle;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_about);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(getResources().getString(R.string.about_shanpai));
        View btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });		

		// Get app version
		String versionName = null;
		// The version row is found, filled and made visible only after the package lookup
		// succeeds; on NameNotFoundException it keeps whatever visibility the layout gives it.
		try {
		    versionName = this.getPackageManager().getPackageInfo(
		            getPackageName(), 0).versionName;
		    
		    mVersion = (TextView) this.findViewById(R.id.tv_version);  
		    mVersion.setText("版本号："+versionName);
		    mVersion.setVisibility(View.VISIBLE);
		} catch (PackageManager.NameNotFoundException e) { }						

		layoutAboutWeibo = (LinearLayout) this.findViewById(R.id.layoutAboutWeibo);		
		mWeb = (TextView) this.findViewById(R.id.tv_about_site);
		mPhone = (TextView) this.findViewById(R.id.tv_about_phone);
		
		layoutAboutWeibo.setOnClickListener(this);
		mWeb.setOnClickListener(this);
		mPhone.setOnClickListener(this);

	}

	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.layoutAboutWeibo:
			Uri uri  = Uri.parse(this.getResources().getString(R.string.about_weibo_link));  
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);			
			  break;

		case R.id.tv_about_site:
			Uri uri1  = Uri.parse(this.getResources().getString(R.string.about_web_link));  
			Intent intent1 = new Intent(Intent.ACTION_VIEW, uri1);
			startActivity(intent1);			
			  break;
		case R.id.tv_about_phone:
			Intent intentPhone = new Intent(Intent.ACTION_DIAL);   
			// ACTION_DIAL with a "tel:" URI only pre-fills the dialer, so the user still has to
			// press call.
			intentPhone.setData(Uri.parse("tel:"+this.getResources().getString(R.string.about_phone_link)));   
			startActivity(intentPhone);			
			  break;
		}
	}
	
}
