/*
 * Reports the progress of a download: the total file size and the sum of bytes completed across
 * all segments, as built by Downloader.getDownloaderInfors.
 */
package com.daldeto.paiyuanxian.download;

/**
 * 下载信息：文件大小和已完成的字节数
 */
public class LoadInfo {
	private int fileSize;
	private int complete;

	public LoadInfo(int fileSize, int complete) {
		this.fileSize = fileSize;
		this.complete = complete;
	}

	public int getFileSize() {
		return fileSize;
	}

	public int getComplete() {
		return complete;
	}
}
