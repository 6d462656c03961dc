/*
 * Forwards analytics events to Umeng's MobclickAgent behind the open switch. Nothing here changes
 * that switch, so every call is passed on.
 */
package com.daldeto.paiyuanxian.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class MobclickAgentUtil
{
	private static boolean open = true;

	public static void onEvent(Context context, String eventId)
	{
		if (open)
		{
			// Only single events are echoed to standard output.
			System.out.println(eventId);
			MobclickAgent.onEvent(context, eventId);
		}
	}

	public static void onEventBegin(Context context, String eventId)
	{
		if (open)
		{
			MobclickAgent.onEventBegin(context, eventId);
		}
	}

	public static void onEventEnd(Context context, String eventId)
	{
		if (open)
		{
			MobclickAgent.onEventEnd(context, eventId);
		}
	}
}
