/*
 * Robolectric shadow that answers every SDK-sandbox activity query with false. With it,
 * LocalActivityManager's startActivityNow path can start tab activities without the system context
 * or package manager. It takes effect only where the test configuration registers it.
 */
package com.daldeto.paiyuanxian;

import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host fix (robolectric.properties): the tab screen (an ActivityGroup) starts its tabs through LocalActivityManager,
 * i.e. ActivityThread.startActivityNow, which at sdk 35 asks whether the Intent is an SDK-sandbox activity through
 * the system context and IPackageManager that Robolectric's ActivityThread doesn't have. There is no SDK sandbox here.
 */
@Implements(SdkSandboxActivityAuthority.class)
public class ShadowSdkSandboxActivityAuthority {
	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
