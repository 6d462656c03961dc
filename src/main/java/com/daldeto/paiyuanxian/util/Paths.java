/*
 * Builds app directory paths under the external storage root without creating or checking them;
 * with a root of /sdcard, captureDirectoryOption returns /sdcard/Paiyuanxian/capture.
 */
package com.daldeto.paiyuanxian.util;

import android.os.Environment;

import java.io.File;

public class Paths
{
	public static String cardDirectory()
	{
		// The root is read on every call, so each derived path follows the current root.
		return Environment.getExternalStorageDirectory().getPath();
	}
	
	public static String paiyuanxianDirectoryOption(){
		return cardDirectory() + File.separator + "Paiyuanxian";
	}
	
	public static String backgroundDirectoryOption(){
		return paiyuanxianDirectoryOption() + File.separator + "background";
	}
	
	public static String captureDirectoryOption(){
		return paiyuanxianDirectoryOption() + File.separator + "capture";
	}
	
	public static String avatarDirectoryOption(){
		return paiyuanxianDirectoryOption() + File.separator + "avatar";
	}
	
	
}
