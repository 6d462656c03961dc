/*
 * Runs photo recognition. The user takes a photo with the system camera or picks one from the
 * gallery. Both paths end in the same captureFile: the camera writes it directly, and gallery
 * images are copied into it. The image is then shown as a preview and handed to UpdateCaptureTask,
 * together with eventHandler. When the REQUEST_UPDATE_CAPTURE message arrives, the results fill
 * the list, and tapping an entry that has a tag code opens TagsActivity.
 */
package com.daldeto.paiyuanxian.decode;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.daldeto.paiyuanxian.BaseActivity;
import com.daldeto.paiyuanxian.R;
import com.daldeto.paiyuanxian.SyridexApp;
import com.daldeto.paiyuanxian.TagsActivity;
import com.daldeto.paiyuanxian.adapter.CaptureResultListAdapter;
import com.daldeto.paiyuanxian.bean.ScanInfo;
import com.daldeto.paiyuanxian.http.core.HttpTask;
import com.daldeto.paiyuanxian.http.core.RequestResult;
import com.daldeto.paiyuanxian.http.core.UpdateCaptureTask;
import com.daldeto.paiyuanxian.scanner.util.PickPhoto;
import com.daldeto.paiyuanxian.util.Paths;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 拍照识别：用系统相机拍照或从相册选图，上传图片识别，列出识别结果，点一条打开它的标签
 */
public class CaptureActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private static final int REQUEST_CODE_CAMERA = 1;
	private static final int REQUEST_CODE_IMAGE = 2;

	private ImageView ivPhoto;
	private View layoutResult;
	private CaptureResultListAdapter resultAdapter;
	/**
	 * A single file reused for every photo. Each new capture or pick replaces the last one.
	 */
	private File captureFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_decode);
		ivPhoto = (ImageView) findViewById(R.id.viewfinder_view);
		layoutResult = findViewById(R.id.layout_capture_result);
		ListView lvResult = (ListView) findViewById(R.id.lv_result);
		resultAdapter = new CaptureResultListAdapter(this);
		lvResult.setAdapter(resultAdapter);
		lvResult.setOnItemClickListener(this);
		findViewById(R.id.decode_back).setOnClickListener(this);
		findViewById(R.id.decode_camer).setOnClickListener(this);
		findViewById(R.id.btn_gallery).setOnClickListener(this);

		// mkdirs makes sure the directory exists before the camera or the copy writes into it.
		File dir = new File(Paths.captureDirectoryOption());
		dir.mkdirs();
		captureFile = new File(dir, "capture.jpg");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.decode_back:
			finish();
			break;
		case R.id.decode_camer:
			PickPhoto.takePhoto(this, REQUEST_CODE_CAMERA, captureFile);
			break;
		case R.id.btn_gallery:
			PickPhoto.pickPhoto(this, REQUEST_CODE_IMAGE);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == REQUEST_CODE_IMAGE) {
			// 相册的图片先存到拍照文件里
			captureFile.delete();
			if (data == null || data.getData() == null
					|| !PickPhoto.saveUri(this, data.getData(), captureFile)) {
				return;
			}
		}
		// For the camera, the file exists only if the camera actually wrote a photo. takePhoto
		// deletes any earlier file before starting.
		if (captureFile.exists()) {
			startCapture();
		}
	}

	/** 显示图片并上传识别 */
	private void startCapture() {
		// Hides the results of the previous recognition while the new request is running.
		layoutResult.setVisibility(View.GONE);
		ivPhoto.setImageBitmap(PickPhoto.getBitmapFromPath(captureFile.getPath(),
				Math.max(SyridexApp.displayWidth, 300)));
		HttpTask task = new UpdateCaptureTask(this, eventHandler, true);
		HashMap<String, Object> params = new HashMap<String, Object>();
		// These parameter keys are what the task reads, spelling included. Change them only
		// together with UpdateCaptureTask.
		params.put("captrueImagePath", captureFile.getPath());
		params.put("filename", captureFile.getName());
		task.request(params);
	}

	private Handler eventHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == HttpTask.REQUEST_UPDATE_CAPTURE) {
				RequestResult result = (RequestResult) msg.obj;
				// The list is updated only on success. The toast below shows the result message
				// whatever the outcome.
				if (result.type == HttpTask.STATUS_SUCCESS) {
					ArrayList<ScanInfo> scanInfos = (ArrayList<ScanInfo>) result.datas.get("scanInfos");
					resultAdapter.update(scanInfos);
					layoutResult.setVisibility(View.VISIBLE);
				}
				showToastShort(result.message);
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ScanInfo scanInfo = (ScanInfo) resultAdapter.getItem(position);
		if (!TextUtils.isEmpty(scanInfo.getTag_code())) {
			Intent intent = new Intent(this, TagsActivity.class);
			intent.putExtra("tagCode", scanInfo.getTag_code());
			startActivity(intent);
			onGoTransition();
		}
	}
}
