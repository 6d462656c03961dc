/*
 * Hosts the app's bottom-tab shell. Each tab except the camera embeds another activity's window
 * into the container through a LocalActivityManager, keyed by a name, so tab activities are
 * created once and then reused. On create it selects the movie tab, then sends a version request
 * and, for a logged-in account, a message request; both answers come back through eventHandler on
 * the main thread. A newer server version opens a non-cancelable dialog whose update button
 * downloads the APK with a multi-thread Downloader, reports progress to myHandler, and passes the
 * finished file to the package installer. The back key is intercepted to confirm exiting.
 */
package com.daldeto.paiyuanxian;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.daldeto.paiyuanxian.bean.MessageInfo;
import com.daldeto.paiyuanxian.bean.MessageInfoListBean;
import com.daldeto.paiyuanxian.bean.VersionInfo;
import com.daldeto.paiyuanxian.decode.CaptureActivity;
import com.daldeto.paiyuanxian.download.Downloader;
import com.daldeto.paiyuanxian.download.LoadInfo;
import com.daldeto.paiyuanxian.http.core.GetMsgInfoTask;
import com.daldeto.paiyuanxian.http.core.HttpTask;
import com.daldeto.paiyuanxian.http.core.RequestResult;
import com.daldeto.paiyuanxian.http.core.VersionInfoTask;
import com.daldeto.paiyuanxian.util.CommonUtil;
import com.daldeto.paiyuanxian.util.LoginUtils;
import com.daldeto.paiyuanxian.util.MobclickAgentUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class SyridexTabHostActivity extends ActivityGroup {
	/**
	 * Holds the tabs whose selected state is toggled. The camera tab is left out because it opens
	 * a separate activity and never becomes the selected tab.
	 */
	private ArrayList<RelativeLayout> menuList = new ArrayList<RelativeLayout>();
	private RelativeLayout layoutMovie;
	private RelativeLayout layoutCinema;
	private RelativeLayout layoutCamera;
	private RelativeLayout layoutUser;
	private RelativeLayout layoutGift;

	private ImageView imgUserCenterTips;

	private String currentActivityName;
	private ViewGroup container;
	private LocalActivityManager localActivityManager;
	private Downloader mDownloader;
	private ProgressDialog mProgressDialog;
	/**
	 * Message type codes are sent as the "type" request parameter and compared with the type in
	 * the response; only the shake-prize type is requested here.
	 */
	private static final String MSG_TYPE_SYSTEM = "1";
	private static final String MSG_TYPE_PRIZE = "2";
	private static final String MSG_TYPE_BUSINESS = "3";
	private static final String MSG_TYPE_YAOYIYAO = "4";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_tab_host);
		initMenu();
		getVersionInfo();
		getMsgInfo(MSG_TYPE_YAOYIYAO);
	}

	private void initMenu() {
		layoutMovie = (RelativeLayout) findViewById(R.id.layout_movie);
		layoutCinema = (RelativeLayout) findViewById(R.id.layout_cinema);
		layoutCamera = (RelativeLayout) findViewById(R.id.layout_camera);
		layoutUser = (RelativeLayout) findViewById(R.id.layout_user);
		layoutGift = (RelativeLayout) findViewById(R.id.layout_gift);

		layoutMovie.setOnClickListener(menuItemOnClickListener);
		layoutCinema.setOnClickListener(menuItemOnClickListener);
		layoutCamera.setOnClickListener(menuItemOnClickListener);
		layoutUser.setOnClickListener(menuItemOnClickListener);
		layoutGift.setOnClickListener(menuItemOnClickListener);

		menuList.add(layoutMovie);
		menuList.add(layoutCinema);
		menuList.add(layoutUser);
		menuList.add(layoutGift);

		// Simulating a click sends the first tab through the same listener. That also sets
		// localActivityManager and currentActivityName before onResume reads them.
		layoutMovie.performClick();
		/* 摇一摇中奖提示 */
		imgUserCenterTips = (ImageView) findViewById(R.id.iv_msg_tips);
		imgUserCenterTips.setVisibility(View.GONE);
	}
	
	/**
	 * Sends the channel value from the manifest meta-data key "UMENG_CHANNEL". If the package
	 * lookup fails, no request is sent.
	 */
	private void getVersionInfo() {
		HttpTask httpTask = new VersionInfoTask(this, eventHandler);
		HashMap<String, Object> params = new HashMap<String, Object>();
		try {
			ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			String channel = appInfo.metaData.getString("UMENG_CHANNEL");
			params.put("channel", channel);
			httpTask.request(params);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}	

	/**
	 * 获取摇一摇中奖信息
	 */
	private void getMsgInfo(String msgType) {
		// The stored prize message id is cleared first, so it is set again only when this request
		// returns a non-empty list. Without a login nothing is requested and the id stays cleared.
		LoginUtils.setValueByKey(SyridexTabHostActivity.this, "msgYaoyiyao", null);
		if (SyridexApp.isAccountLogined) {
			HttpTask getMsgInfoTask = new GetMsgInfoTask(this, eventHandler);
			HashMap<String, Object> params = new HashMap<String, Object>();
			// userAccount
			params.put("userAccount", LoginUtils.getValueByKey(this, "uid"));
			// type
			params.put("type", msgType);
			getMsgInfoTask.request(params);
		}
	}


	private View.OnClickListener menuItemOnClickListener =
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Every branch except the camera falls through to resetMenuStatus. The camera
					// branch returns early, so the current tab keeps its selection.
					switch (v.getId()) {
						case R.id.layout_movie:
							// 选片
							setContainerView("MovieActivity", MovieActivity1.class);
							currentActivityName = "MovieActivity";
							break;
						case R.id.layout_cinema:
							setContainerView("CinemaActivity", CinemaActivity.class);
							currentActivityName = "CinemaActivity";
							break;
						case R.id.layout_camera:
							// 拍照
							gotoCamera();
							return;
						case R.id.layout_gift:
							// 活动
							setContainerView("EventActivity", EventActivity.class);
							currentActivityName = "EventActivity";
							break;
						case R.id.layout_user:
							// 用户中心
							setContainerView("UserCenterActivity", UserCenterActivity.class);
							currentActivityName = "UserCenterActivity";
							// Opening the user center hides the prize badge that the message
							// response may have shown.
							imgUserCenterTips.setVisibility(View.GONE);
							break;
						default:
							break;
					}
					resetMenuStatus(v);
				}
			};


	private Handler eventHandler =
			new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					RequestResult requestResult = null;
					switch (msg.what) {
					case HttpTask.REQUEST_VERSION:
						requestResult = (RequestResult) msg.obj;
						// Example: a server versionCode of "12" against an installed versionCode
						// of 10 shows the update dialog. An equal or lower number, or an empty
						// url, shows nothing.
						if (requestResult.type == HttpTask.STATUS_SUCCESS) {
							VersionInfo versionInfo = (VersionInfo) requestResult.datas.get("versionInfo");
							String versionCode = versionInfo.getVersionCode();
							final String url = versionInfo.getUrl();
							// 根据最新版本和本地版本号判断是否要更新
							PackageManager manager;
							PackageInfo info;
							try {
								manager = getPackageManager();
								info = manager.getPackageInfo(getPackageName(), 0);
								int appVersion = info.versionCode;
								int newVersion = Integer.parseInt(versionCode);
								if (newVersion > appVersion && !TextUtils.isEmpty(url)) {
									showDialog(url);
								}
							} catch (PackageManager.NameNotFoundException e) {
								e.printStackTrace();
							}
					}
						break;

					case HttpTask.REQUEST_GET_MSG_INFO:
						requestResult = (RequestResult) msg.obj;
						if (requestResult.type == HttpTask.STATUS_SUCCESS) {
							// Only the first message in the list is used: its id is stored under
							// "msgYaoyiyao" and the user-center badge is shown.
							MessageInfoListBean messageInfoListBean = (MessageInfoListBean) requestResult.datas.get("messageInfoList");
							String type = messageInfoListBean.getType();
							if(MSG_TYPE_YAOYIYAO.equals(type)) {
								ArrayList<MessageInfo> msgList = messageInfoListBean.getData();
								if(msgList != null && !msgList.isEmpty()) {
									String msgId = msgList.get(0).getId();
									LoginUtils.setValueByKey(SyridexTabHostActivity.this, "msgYaoyiyao", msgId);
									imgUserCenterTips.setVisibility(View.VISIBLE);
								}
							}
						}
						break;
					}
				}
			};


	protected void setContainerView(String activityName, Class<?> activityClassTye) {
		if (localActivityManager == null) {
			localActivityManager = getLocalActivityManager();
		}
		if (container == null) {
			container = getContainer();
		}

		// Only one tab's window sits in the container at a time, so the previous one is removed
		// before the next is attached.
		container.removeAllViews();

		// Activities are looked up by name. The first visit starts one with a CLEAR_TOP intent;
		// later visits reuse the live instance and notify it through onAttachedToWindow instead of
		// starting it again.
		Activity contentActivity = localActivityManager.getActivity(activityName);
		if (contentActivity == null) {
			localActivityManager.startActivity(activityName,
					initIntent(activityClassTye));
		} else {
			contentActivity.onAttachedToWindow();
		}

		container.addView(localActivityManager.getActivity(activityName)
				.getWindow().getDecorView(), new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This relies on setContainerView having set localActivityManager during onCreate. The
		// camera tab never changes currentActivityName, so on return the last embedded tab is the
		// one notified.
		Activity contentActivity = localActivityManager.getActivity(currentActivityName);
		if(contentActivity != null) {
			contentActivity.onAttachedToWindow();
		}
	}

	private Intent initIntent(Class<?> cls) {
		return new Intent(this, cls).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	}

	protected ViewGroup getContainer() {
		return (ViewGroup) findViewById(R.id.container);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 设置切换的动画效果
		overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
	}

	private void resetMenuStatus(View view) {
		for (int i = 0; i < menuList.size(); i++) {
			menuList.get(i).setSelected(false);
		}
		view.setSelected(true);
	}

	private void gotoCamera() {
		MobclickAgentUtil.onEvent(this, "paizhao");
		Intent intent = new Intent();
		intent.setClass(this, CaptureActivity.class);
		startActivity(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed (the method returns true) and only opens the exit confirmation;
		// other keys get the default handling.
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			isExitOS();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	protected void isExitOS() {
		new AlertDialog.Builder(this).setMessage(R.string.is_exit)
				.setNegativeButton(R.string.cancle, null)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// Confirming calls CommonUtil.exitOS and then finishes this host activity.
						CommonUtil.exitOS();
						SyridexTabHostActivity.this.finish();
					}
				}).show();
	}

	/**
	 * 弹出版本更新对话框
	 * 
	 * @param url
	 */
	private void showDialog(final String url) {
		String urlTemp = url;
		final String updatePath = urlTemp;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.ic_launcher);// 设置对话框的图表

		// 设置对话框的标题
		Resources re = getApplication().getResources();
		builder.setTitle(re.getString(R.string.version_dialog_title));
		builder.setMessage(R.string.version_dialog_msg);

		builder.setPositiveButton(re.getString(R.string.version_dialog_btn_y),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						showDownLoadTask(updatePath);
						dialog.dismiss();
					}
				});

		builder.setNegativeButton("退出",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						CommonUtil.exitOS();
						SyridexTabHostActivity.this.finish();
					}
				});
		// The dialog is not cancelable, so it closes only through the update button or the quit
		// button, which exits the app.
		builder.setCancelable(false);
		builder.create().show();
	}

	/**
	 * 新建线程下载安装包的操作，并对进度条弹出框进行设置。
	 * 
	 * @param path
	 */
	private void showDownLoadTask(String path) {
		// Nothing happens when external storage is not mounted, because the APK is written to the
		// app's external files directory.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			int threadcount = 4;
			// The downloader and progress dialog are created once and reused on later taps. The
			// file name is the last path segment of the URL, and the download uses four threads.
			if (mDownloader == null) {
				// 安装包放在本应用自己的目录，其他应用无法替换
				File fileDirNew = getExternalFilesDir(null);
				fileDirNew.mkdirs();
				mProgressDialog = new ProgressDialog(SyridexTabHostActivity.this);
				mProgressDialog.setMax(100);
				mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				mProgressDialog.setTitle(getResources().getString(R.string.version_is_download));
				mProgressDialog.show();
				mDownloader = new Downloader(path.trim(), fileDirNew.getPath()
						+ File.separator + getApkName(path), threadcount, SyridexTabHostActivity.this, myHandler);
			}
			// A second request while a download is running is ignored. If isFirst reports this
			// path as new, init is called; otherwise startDownload begins the transfer directly.
			if (mDownloader.isdownloading())
				return;
			else {
				if (mDownloader.isFirst(path)) {
					mDownloader.init();
				} else {
					startDownload();
				}
			}
		}
	}

	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message 1 carries a chunk. arg1 is the byte count added to the progress, and obj is
			// a String array whose first entry is passed to delete and whose second is the local
			// APK path.
			case 1:
				String[] arrUrl = (String[]) msg.obj;
				int length = msg.arg1;
				if (mProgressDialog != null) {
					mProgressDialog.incrementProgressBy(length);
					float num = (float) mProgressDialog.getProgress()
							/ (float) mProgressDialog.getMax();
					int result = (int) (num * 100);
					// The progress max is the file size set in startDownload, so completion is
					// detected by exact equality. For example, a size of 1000 with chunks of 400,
					// 400 and 200 reaches 1000 on the third message. The record is then deleted,
					// the downloader reset and the installer launched.
					if (mProgressDialog.getProgress() == mProgressDialog.getMax()) {
						mDownloader.delete(arrUrl[0]);
						mDownloader.reset();
						mProgressDialog.dismiss();
						installUpdatedAPK(arrUrl[1]);
					}
				}
				break;
			// Message 4 calls startDownload on this handler's main thread, where the progress
			// dialog may be updated.
			case 4:
				startDownload();
				break;
			}
		}
	};

	private void startDownload() {
		// The max and current progress come from the downloader's info, replacing the initial max
		// of 100. Progress therefore starts at the completed count and is measured in the same
		// units as the chunk lengths.
		LoadInfo loadInfo = mDownloader.getDownloaderInfors();
		mProgressDialog.setMax(loadInfo.getFileSize());
		mProgressDialog.setProgress(loadInfo.getComplete());
		mProgressDialog.setCancelable(false);
		mDownloader.download();
	}

	// 从下载文件路径中获取文件名称
	private String getApkName(String path) {
		String name = null;
		// Example: "a/b/app.apk" splits into [a, b, app.apk], which yields "app.apk".
		String[] arr = path.split("/");
		if (arr.length > 0) {
			name = arr[arr.length - 1];
		}
		return name;
	}

	/**
	 * 弹出新窗体，进行升级
	 * 
	 * @param filePath
	 */
	private void installUpdatedAPK(String filePath) {

		Intent intent = new Intent();
		// NEW_TASK together with ACTION_VIEW and the package-archive MIME type passes the file to
		// the system installer.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);
		String type = "application/vnd.android.package-archive";
		intent.setDataAndType(Uri.fromFile(new File(filePath)), type);
		startActivity(intent);
	}
}
