package com.syridex.balinanalyse.log;

public class Log {
	/**
	 * SyridexApp.onCreate sets this to false on every start, so a different value here does not
	 * survive launch.
	 */
	public static boolean isDebug = false;

}
