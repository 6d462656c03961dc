/*
 * Holds integer constants for screen orientation choices and cache types, grouped as static fields
 * with no methods.
 */
package com.daldeto.paiyuanxian.tabpage;

public final class AlmostNexusSettingsHelper {

	// Orientation
	public static final int ORIENTATION_SENSOR = 1;
	public static final int ORIENTATION_PORTRAIT = 2;
	public static final int ORIENTATION_LANDSCAPE = 3;

	// Cache Type
	public static final int CACHE_LOW = 1;
	public static final int CACHE_AUTO = 2;
	public static final int CACHE_DISABLED = 3;
}
