/*
 * Checks for the Alipay secure payment service package and offers to install it. isMSPExist asks
 * the PackageManager for the package. installMSP shows a confirmation dialog; on OK, the bundled
 * asset is copied into the cache directory, made readable and handed to the system installer.
 * Callers usually check isMSPExist before paying and call installMSP when it returns false.
 */
package com.daldeto.paiyuanxian.pay.alipay;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 支付宝安全支付服务(MSP)的检测与安装
 */
public class MobileSecurePayHelper {

	private Context mContext;

	public MobileSecurePayHelper(Context context) {
		mContext = context;
	}

	/**
	 * 是否已安装支付宝安全支付服务
	 */
	public boolean isMSPExist() {
		try {
			// getPackageInfo throws NameNotFoundException when the package is not installed. That
			// exception is the not-installed signal.
			mContext.getPackageManager().getPackageInfo(PartnerConfig.ALIPAY_MSP_PACKAGE_NAME, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 提示用户安装随应用附带(assets)的安全支付服务插件
	 */
	public void installMSP() {
		new AlertDialog.Builder(mContext)
				.setTitle("安装提示")
				.setMessage("为保证您的交易安全，需要您安装支付宝安全支付服务，才能进行付款。\n\n点击确定，立即安装。")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						File apk = new File(mContext.getCacheDir(), PartnerConfig.ALIPAY_PLUGIN_NAME);
						// If the asset is missing, the copy fails, or the file cannot be made
						// readable, the user gets a toast and no install starts.
						if (!copyPlugin(apk)) {
							Toast.makeText(mContext, "未找到安全支付服务安装包", Toast.LENGTH_LONG).show();
							return;
						}
						Intent intent = new Intent(Intent.ACTION_VIEW);
						// NEW_TASK is needed because mContext may not be an Activity, and starting
						// an activity from any other context requires that flag.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
						mContext.startActivity(intent);
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}

	/**
	 * 把assets中的插件复制到可供安装程序读取的文件
	 */
	private boolean copyPlugin(File apk) {
		try {
			InputStream in = mContext.getAssets().open(PartnerConfig.ALIPAY_PLUGIN_NAME);
			FileOutputStream out = new FileOutputStream(apk);
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			out.close();
			in.close();
			// The cache directory is private to this app. Making the file readable by everyone
			// lets the installer, a separate app, open it. The result of that call is the success
			// value returned.
			return apk.setReadable(true, false);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
