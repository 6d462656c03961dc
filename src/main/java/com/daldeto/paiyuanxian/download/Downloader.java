/*
 * Downloads one url into one local file using several threads, and can resume later. The file is
 * split into contiguous byte segments, each described by start, end and bytes completed. These
 * three parallel arrays are written to SharedPreferences under the url after every chunk. Call
 * order: on a first download, init fetches the size, pre-sizes the file, splits it and sends
 * message 4. On a resume, getDownloaderInfors reloads the arrays. download must come after one of
 * these. Each DownloadThread writes its own segment through its own RandomAccessFile and reports
 * each chunk to the handler.
 */
package com.daldeto.paiyuanxian.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 多线程断点下载：文件按线程数分段，每段的进度记在 SharedPreferences 里（键为下载地址，
 * 值为 "文件大小;起点,终点,已完成;..."），下次可接着下载。
 * 消息：what=1 每写入一块（arg1 为字节数，obj 为 {下载地址, 本地文件}），what=4 初始化完成。
 */
public class Downloader {
	/**
	 * state stops download from starting a second set of threads while one is running. Only reset
	 * returns it to INIT.
	 */
	private static final int INIT = 1;
	private static final int DOWNLOADING = 2;

	private String urlstr;
	private String localfile;
	private int threadcount;
	private Handler mHandler;
	private SharedPreferences sp;
	private int state = INIT;

	private int fileSize;
	/**
	 * These are indexed by segment. ends is inclusive, and completes counts bytes already written
	 * from starts.
	 */
	private int[] starts, ends, completes;

	public Downloader(String urlstr, String localfile, int threadcount, Context context, Handler mHandler) {
		this.urlstr = urlstr;
		this.localfile = localfile;
		this.threadcount = threadcount;
		this.mHandler = mHandler;
		this.sp = context.getSharedPreferences("downloader", Context.MODE_PRIVATE);
	}

	public boolean isdownloading() {
		return state == DOWNLOADING;
	}

	/** 该地址是否还没有下载记录 */
	public boolean isFirst(String urlstr) {
		return !sp.contains(urlstr);
	}

	/** 首次下载：取文件大小，建好本地文件，分段记录后发消息 4 */
	public void init() {
		new Thread() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(urlstr).openConnection();
					conn.setConnectTimeout(5000);
					int size = conn.getContentLength();
					conn.disconnect();
					RandomAccessFile file = new RandomAccessFile(localfile, "rw");
					file.setLength(size);
					file.close();
					// The last segment takes the remainder. For example, with 10000 bytes and 3
					// threads the range is 3333: segments 0-3332, 3333-6665 and 6666-9999.
					int range = size / threadcount;
					starts = new int[threadcount];
					ends = new int[threadcount];
					completes = new int[threadcount];
					for (int i = 0; i < threadcount; i++) {
						starts[i] = i * range;
						ends[i] = i == threadcount - 1 ? size - 1 : (i + 1) * range - 1;
					}
					fileSize = size;
					// The record is saved before message 4 is sent, so a handler that reacts right
					// away finds the segments in place.
					save();
					mHandler.sendEmptyMessage(4);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/** 读出下载记录 */
	public LoadInfo getDownloaderInfors() {
		// With no record, the default "0" gives fileSize 0 and no segments. download then starts
		// nothing.
		String[] parts = sp.getString(urlstr, "0").split(";");
		fileSize = Integer.parseInt(parts[0]);
		int n = parts.length - 1;
		starts = new int[n];
		ends = new int[n];
		completes = new int[n];
		int complete = 0;
		for (int i = 0; i < n; i++) {
			String[] seg = parts[i + 1].split(",");
			starts[i] = Integer.parseInt(seg[0]);
			ends[i] = Integer.parseInt(seg[1]);
			completes[i] = Integer.parseInt(seg[2]);
			// Example: the record "10000;0,3332,100;3333,6665,0" gives two segments and complete =
			// 100.
			complete += completes[i];
		}
		return new LoadInfo(fileSize, complete);
	}

	/** 每段一个线程，从已完成处接着下载 */
	public void download() {
		if (state == DOWNLOADING) {
			return;
		}
		state = DOWNLOADING;
		for (int i = 0; i < starts.length; i++) {
			// A segment is done once start + completed passes its inclusive end. Only unfinished
			// segments get a thread.
			if (starts[i] + completes[i] <= ends[i]) {
				new DownloadThread(i).start();
			}
		}
	}

	/** 删除该地址的下载记录 */
	public void delete(String urlstr) {
		sp.edit().remove(urlstr).commit();
	}

	public void reset() {
		state = INIT;
	}

	/**
	 * Synchronized because every DownloadThread calls it after each chunk. apply writes to disk
	 * asynchronously.
	 */
	private synchronized void save() {
		StringBuilder sb = new StringBuilder().append(fileSize);
		for (int i = 0; i < starts.length; i++) {
			sb.append(';').append(starts[i]).append(',').append(ends[i]).append(',').append(completes[i]);
		}
		sp.edit().putString(urlstr, sb.toString()).apply();
	}

	private class DownloadThread extends Thread {
		private int index;

		DownloadThread(int index) {
			this.index = index;
		}

		@Override
		public void run() {
			try {
				long pos = starts[index] + completes[index];
				HttpURLConnection conn = (HttpURLConnection) new URL(urlstr).openConnection();
				conn.setConnectTimeout(5000);
				// Asks only for the rest of this segment. A 206 reply starts at pos. A plain 200
				// reply sends the whole file from byte 0, which the skip below handles.
				conn.setRequestProperty("Range", "bytes=" + pos + "-" + ends[index]);
				InputStream is = conn.getInputStream();
				// 服务器不支持分段时返回整个文件：跳到本段的位置
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					for (long skip = pos; skip > 0; ) {
						long n = is.skip(skip);
						if (n <= 0) {
							break;
						}
						skip -= n;
					}
				}
				RandomAccessFile file = new RandomAccessFile(localfile, "rw");
				file.seek(pos);
				byte[] buffer = new byte[4096];
				// left limits writing to this segment, so a full-file 200 response cannot spill
				// into the next segment's bytes.
				int left = (int) (ends[index] - pos + 1);
				int length;
				while (left > 0 && (length = is.read(buffer, 0, Math.min(buffer.length, left))) != -1) {
					file.write(buffer, 0, length);
					left -= length;
					completes[index] += length;
					save();
					// Each message carries the chunk size in arg1 and the url and local path in
					// obj, so the handler can add up progress per download.
					Message message = Message.obtain(mHandler, 1);
					message.obj = new String[] { urlstr, localfile };
					message.arg1 = length;
					message.sendToTarget();
				}
				file.close();
				is.close();
				conn.disconnect();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
