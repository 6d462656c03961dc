/*
 * Shared base for the app's screens. onCreate stores the context and a progress dialog, and the
 * overridden setContentView looks up the title text and back button in whatever layout a subclass
 * sets, so subclasses must call it before touching tvTitle. Clicking back finishes the screen with
 * the reverse slide, and isExitOS asks for confirmation before calling CommonUtil.exitOS.
 */
package com.daldeto.paiyuanxian;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.daldeto.paiyuanxian.util.CommonUtil;

/**
 * 界面基类：上下文、标题栏、进度框、提示、切换动画、退出确认和标题栏返回键
 */
public class BaseActivity extends Activity implements View.OnClickListener {
	protected Context context;
	protected TextView tvTitle;
	protected ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		pd = new ProgressDialog(this);
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// 标题栏：标题和返回键
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		// Layouts without a back button return null here and simply get no listener.
		View btnBack = findViewById(R.id.btnBack);
		if (btnBack != null) {
			btnBack.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnBack) {
			// The transition is set right after finish so that it applies to this closing screen.
			finish();
			onBackTransition();
		}
	}

	public void showToastShort(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	public void showToastShort(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	public void showToastLong(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_LONG).show();
	}

	public void showToastLong(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	/** 进入下一界面的动画 */
	public void onGoTransition() {
		overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
	}

	/** 返回上一界面的动画 */
	public void onBackTransition() {
		overridePendingTransition(R.anim.activity_right_in, R.anim.activity_right_out);
	}

	/** 退出确认：作为标签页时对话框挂在外层的 TabHost 上 */
	protected void isExitOS() {
		Activity host = getParent() != null ? getParent() : this;
		new AlertDialog.Builder(host).setMessage(R.string.is_exit)
				.setNegativeButton(R.string.cancle, null)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						CommonUtil.exitOS();
						// When this screen is shown inside a tab host, the host is finished as
						// well, so the whole tab screen closes and not just this tab.
						if (getParent() != null) {
							getParent().finish();
						}
						finish();
					}
				}).show();
	}
}
