// Stand-in for the Umeng social SDK v4 (not served by any registry): SDK switches.
package com.umeng.socialize.common;

public class SocializeConstants {
	/** true: a failed share is shown with its code in a toast. */
	public static boolean SHOW_ERROR_CODE = false;
}
