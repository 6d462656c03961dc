package com.daldeto.paiyuanxian;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VideoHandleActivity extends BaseActivity {

	private VideoView videoView;
	
    /**
     * Captures everything between "<source" and the closing ">", so the whole attribute list of a
     * tag like <source src="a.mp4" type="video/mp4"> is matched.
     */
    private static final String regxpForVideoTag = "<\\s*source\\s+([^>]*)\\s*>";
    /**
     * Applied only to the matched tag text; group 1 is the quoted value, e.g. a.mp4 from the tag
     * above.
     */
    private static final String regxpForVideoTagSrcAttrib = "src=\"([^\"]+)\"";
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_video_handle);
		TextView title = (TextView) findViewById(R.id.tvTitle);
		String titleStr = getIntent().getStringExtra("title");
		// Falls back to the default details title when the extra is absent or empty.
		if(titleStr!=null && !"".equals(titleStr)){
			title.setText(titleStr);
		}else{
			title.setText(R.string.title_details);
		}
		
		videoView = (VideoView) findViewById(R.id.videoView);
		// 页面在后台线程读取：主线程不能联网
		new Thread() {
			@Override
			public void run() {
				loadVideo();
			}
		}.start();
	}
	
	@SuppressWarnings("deprecation")
	private void loadVideo() {
		String url = getIntent().getStringExtra("url");
		// With no url nothing is loaded and the activity stays open showing only its title.
		if(url != null && !"".equals(url)) {
			String charset = "utf-8";
			try {
		        URL url2 = new URL(url);
		        URLConnection conn = url2.openConnection();
		        conn.setDoOutput(false);
		        conn.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 7.0; Windows NT 5.1)");
		        InputStream is = conn.getInputStream();
		        BufferedReader buff = new BufferedReader(new InputStreamReader(is, charset));
		        String line = null;
		        StringBuffer res = new StringBuffer();
		        // readLine drops line terminators, so the page is held as one string with its
		        // lines joined directly.
		        while((line = buff.readLine()) != null) {
		            res.append(line);
		        }
		        buff.close();
		        String html = res.toString();
		        
		        // Find the first <source> tag and take its src attribute
		        String src = "";
		        Pattern p = Pattern.compile(regxpForVideoTag);
		        Matcher m= p.matcher(html);
		        if(m.find()){
		            String str = m.group();
		            
		            System.out.println(str);
		            
		            Matcher m2 = Pattern.compile(regxpForVideoTagSrcAttrib).matcher(str);
		            if(m2.find()){
		                src = m2.group(1);
		                
		                System.out.println(src);
		            }
		        }

		        // An empty src means either no <source> tag or no src attribute inside it was
		        // found.
		        if(!TextUtils.isEmpty(src)){
		        	Intent it = new Intent(Intent.ACTION_VIEW);  
		            Uri uri = Uri.parse(src);  
		            it.setDataAndType(uri , "video/*"); 
		            startActivity(it);
		            finish();
		        }else{
		        	// loadVideo runs on the worker thread, so the toast is posted to the UI
		        	// thread.
		        	runOnUiThread(new Runnable() {
		        		@Override
		        		public void run() {
		        			Toast.makeText(VideoHandleActivity.this, "暂无视频", Toast.LENGTH_LONG).show();
		        		}
		        	});
		        	finish();
		        }
		    } catch (IOException e) {
		        e.printStackTrace();
		        finish();
		    }
		}
	}
	
	/**
     *  获取页面原码
     * @param webPage
     * @return
     * @throws Exception 
     */
    public static String getHtml(String webPage) throws Exception{
         URL url;
         InputStreamReader isReader ;
         
         url = new URL(webPage);
         // openStream is read with the platform default charset here, not loadVideo's fixed UTF-8,
         // and any I/O failure propagates to the caller.
         isReader = new InputStreamReader(url.openStream());
         StringBuilder input = new StringBuilder();
         
         int ch = -1;
         
           // Reads one char at a time until -1 marks the end of the stream.
           while((ch = isReader.read())!=-1){
              
               input.append((char)ch);
               
           }
           isReader.close();
           return input.toString();                 
    }
}
