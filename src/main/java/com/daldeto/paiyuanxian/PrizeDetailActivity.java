/*
 * Loads and shows the details of one prize. onCreate binds six text views and reads the presentId
 * extra that PrizeActivity supplies, then getPresentDetail sends the request. The reply comes back
 * to eventHandler, which fills the views on success or shows a no-data toast otherwise.
 */
package com.daldeto.paiyuanxian;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldeto.paiyuanxian.bean.PersentDetail;
import com.daldeto.paiyuanxian.http.core.GetPresentDetailTask;
import com.daldeto.paiyuanxian.http.core.HttpTask;
import com.daldeto.paiyuanxian.http.core.RequestResult;
import com.daldeto.paiyuanxian.util.LoginUtils;

import java.util.HashMap;

public class PrizeDetailActivity extends BaseActivity{
	
	private ImageView mImgPresent;
	private TextView tvActiveName,tvResult,tvPrizeName,tvCode,tvActiveTime,tvDes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_prize_detail);
        
        final ImageButton btnBack=(ImageButton)findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		tvTitle=(TextView)findViewById(R.id.tvTitle);
		tvTitle.setText(R.string.tx_prize_detail);
		
		tvActiveName=(TextView)findViewById(R.id.tvActiveName);
		tvResult=(TextView)findViewById(R.id.tvResult);
		tvPrizeName=(TextView)findViewById(R.id.tvPrizeName);
		tvCode=(TextView)findViewById(R.id.tvCode);
		tvActiveTime=(TextView)findViewById(R.id.tvActiveTime);
		tvDes=(TextView)findViewById(R.id.tvDes);
		
		// No null check is made: if the extra is missing, null goes into the request parameters as
		// is.
		String presentId=getIntent().getStringExtra("presentId");
		getPresentDetail(presentId);
    }
    
    /**
     * Request parameters are the stored uid as userAccount, the current time in milliseconds as
     * currentDate, and the given presentId.
     */
    private void getPresentDetail(String presentId){
		HttpTask getPresentDetailTask=new GetPresentDetailTask(this,eventHandler, true);
		HashMap<String, Object> params=new HashMap<String, Object>();
		params.put("userAccount", LoginUtils.getValueByKey(this, "uid"));
		params.put("currentDate", System.currentTimeMillis());
		params.put("presentId", presentId);
		getPresentDetailTask.request(params);
	}
	
	/**
	 * Built in a field initializer, so the no-argument Handler binds to the looper of the thread
	 * constructing the activity, and the view updates below run on that thread.
	 */
	private Handler eventHandler=new Handler(){
		
		public void handleMessage(Message msg) {
			switch(msg.what){
			case HttpTask.REQUEST_GET_PRESENT_DETAIL:
				RequestResult requestResult=(RequestResult)msg.obj;
				if (requestResult.type == HttpTask.STATUS_SUCCESS) {
					// The result map holds the parsed detail under the key persentDetail. Once the
					// status is success it is used with no null check.
					PersentDetail persentDetail=(PersentDetail)requestResult.datas.get("persentDetail");
					tvResult.setText(persentDetail.getLevelName());
					tvActiveName.setText(persentDetail.getShakeName());
					tvCode.setText(persentDetail.getExchangeCode());
					tvActiveTime.setText(persentDetail.getExcEndTime());
					tvPrizeName.setText(persentDetail.getPresentName());
					tvDes.setText(persentDetail.getDescription());
				}else{
					showToastLong(R.string.list_no_data);
				}
				break;
			}
		}
	};
}
