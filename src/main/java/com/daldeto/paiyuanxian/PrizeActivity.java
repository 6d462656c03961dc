/*
 * Shows a list of prizes and routes taps to detail screens. onCreate builds the views, then
 * initData asks the PrizeListView to bind its data with this activity. Tapping a row picks a
 * detail screen by the item's type. The address button opens the delivery-address editor, passing
 * along whatever AddressInfo was last handed in through setAddressInfo.
 */
package com.daldeto.paiyuanxian;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.daldeto.paiyuanxian.bean.AddressInfo;
import com.daldeto.paiyuanxian.bean.MyPrizeInfo;
import com.daldeto.paiyuanxian.view.PrizeListView;

/**
 * 个人中心-奖品中心
 */
public class PrizeActivity extends BaseActivity implements View.OnClickListener{

	private Button btnAddress;
	private PrizeListView lvPrize;
	/**
	 * Null until setAddressInfo is called; gotoSetAddressAct adds it as an extra only when it is
	 * set, otherwise the address screen opens with no AddressInfo.
	 */
	private AddressInfo mAddressInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_prize);
		initView();
		initData();
	}
	
	public void initView() {
		// tvTitle is not declared in this class, so this assigns the field inherited from
		// BaseActivity.
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(R.string.user_t_prize);
		View btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		btnAddress = (Button) findViewById(R.id.btnAddress);
		btnAddress.setOnClickListener(this);
		lvPrize=(PrizeListView)findViewById(R.id.lvPrize);
		lvPrize.setOnItemClickListener(exchangeItemClickListener);
		
		// Inflated with no parent and given list layout params, then added to the list's own
		// parent. Starting as GONE lets setEmptyView show it only when the adapter has no items.
		View emptyView = LayoutInflater.from(this).inflate(R.layout.layout_empty_present, null);
		emptyView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
		emptyView.setVisibility(View.GONE);
		((ViewGroup)lvPrize.getParent()).addView(emptyView);
		lvPrize.setEmptyView(emptyView);
	}
	
	public void initData(){
		lvPrize.startBind(this);
	}

	
	private AdapterView.OnItemClickListener exchangeItemClickListener=new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Type "1" opens PrizeDetailActivity with the item's id, which that screen reads back
			// as presentId. Any other type, null included since the test is "1".equals, opens
			// PresentDetailActivity with the tiny image URL and the name instead.
			MyPrizeInfo myExchangeInfo = (MyPrizeInfo) lvPrize.getAdapter().getItem(position);
			String isPresent = myExchangeInfo.getType();
			if ("1".equals(isPresent)) {
				Intent intent=new Intent(PrizeActivity.this, PrizeDetailActivity.class);
				intent.putExtra("presentId", myExchangeInfo.getId());
				startActivity(intent);
			}else{
				Intent intent=new Intent(PrizeActivity.this, PresentDetailActivity.class);
				intent.putExtra("url", myExchangeInfo.getTinyImg());
				intent.putExtra("name", myExchangeInfo.getName());
				startActivity(intent);
			}
			onGoTransition();
		}
	};
	
	
	public void setAddressInfo(AddressInfo addressInfo) {
		mAddressInfo = addressInfo;
	}
	
	private void gotoSetAddressAct() {
		Intent intent = new Intent(this, SetDeliveryAddressActivity.class);
		if(mAddressInfo != null){
			intent.putExtra("AddressInfo", mAddressInfo);
		}
		startActivity(intent);
		onGoTransition();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btnBack:
			onBackPressed();
			break;
		case R.id.btnAddress:
			gotoSetAddressAct();
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
