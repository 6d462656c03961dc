package com.daldeto.paiyuanxian;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URLDecoder;

class  CustomWebViewClient extends WebViewClient {

	private static String prefix="o2o://";
	WebView customWebView;
	Context context;
	
	public CustomWebViewClient(WebView customWebView){
		this.customWebView=customWebView;
		this.context=customWebView.getContext();
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		
		boolean result=false;
		System.out.println("--url:"+url);
		if(url.startsWith(prefix)){
			String content=url.substring(prefix.length(),url.length());
			if(!content.equals("")&&content.length()>0){
				String [] params=content.split(":/");
				String functionName=params[0];
				dispatchFunction(functionName,params);
			}
			result=true;
		}else if(url.startsWith("http")||url.startsWith("https")){
			view.loadUrl(url);
		}
		return result;
	}
	
	private void dispatchFunction(String functionName,String [] params){
		if("openCinema".equals(functionName)){
			String cinemaId=getParam(1,params);
			openCinema(cinemaId);
		}
	}
	
	/**
	 * Returns the URL-decoded piece at position, or null when the link has fewer pieces, so
	 * openCinema can receive a null id.
	 */
	private String getParam(int position,String ... params){
		String result=null;
		
			if(params.length>position){
				String value=params[position];
				result=URLDecoder.decode(value);
			}
		return result;
	}

	public void openCinema(String cinemaId){
		Intent intent = new Intent(context, ScheduleByCinemaActivity.class);
		intent.putExtra("cinema_id", cinemaId);
		 context.startActivity(intent);
	}
}
