/*
 * Keeps the signed-in account in the private preferences file KEY_DALDETO_ACCOUNT. The bean
 * setters copy fields from register, base and extended user objects, getValueByKey and
 * setValueByKey reach any single key, and isLogined decides from the stored values whether a
 * session exists. The bean setters are synchronized on the class so their multi-key writes do not
 * interleave; the other methods take no lock. Every write ends in commit, which writes to disk
 * before returning.
 */
package com.daldeto.paiyuanxian.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.daldeto.paiyuanxian.SyridexApp;
import com.daldeto.paiyuanxian.bean.BaseUserInfo;
import com.daldeto.paiyuanxian.bean.ExtendInfo;
import com.daldeto.paiyuanxian.bean.RegisterResultInfo;

public class LoginUtils {
	public final static String KEY_ACCOUNT_PASSWORD = "password";
	public final static String KEY_ACCOUNT_R_PASSWORD = "r_password";
	public final static String KEY_ACCOUNT_KEY = "key";
	public final static String KEY_ACCOUNT_UID = "uid";
	public final static String KEY_ACCOUNT_PHONE = "phone";
	public final static String KEY_ACCOUNT_ID = "accountId";
	public final static String KEY_ACCOUNT_EMAIL = "email";
	public final static String KEY_ACCOUNT_SNUM = "shanNumber";
	public final static String KEY_ACCOUNT_NAME = "name";
	public final static String KEY_ACCOUNT_NICKNAME = "nickname";
	public final static String KEY_ACCOUNT_SCORE = "score";
	public final static String KEY_ACCOUNT_CREATEFROM = "createFrom";
	public final static String KEY_ACCOUNT_AUTO_LOGIN = "autoLogin";
	public final static String KEY_ACCOUNT_REMENBER_PW = "remenberPassword";
	
	public final static String KEY_ACCOUNT_MYTAG = "myTag";
	public final static String KEY_ACCOUNT_PROVINCEID = "provinceId";
	public final static String KEY_ACCOUNT_CITYID = "cityId";
	public final static String KEY_ACCOUNT_BIRTHDAY = "birthday";
	public final static String KEY_ACCOUNT_BLOODTYPE = "bloodType";
	public final static String KEY_ACCOUNT_SEX = "sex";
	public final static String KEY_ACCOUNT_PORTRAITS80 = "portraits_80";
	public final static String KEY_ACCOUNT_PORTRAITS50 = "portraits_50";
	public final static String KEY_ACCOUNT_PORTRAITS35 = "portraits_35";
	
	//摇一摇的消息ID
	public final static String KEY_ACCOUNT_MSG_ID_YAOYIYAO = "msgYaoyiyao";
	
	private final static String KEY_DALDETO_ACCOUNT = "DaldetoAccountInfo";
	
	/**
	 * All methods share this one file, so the clear in logout wipes every key below, the two flags
	 * included.
	 */
	private static SharedPreferences getAccountSharePreferences(Context context){
		return context.getSharedPreferences(KEY_DALDETO_ACCOUNT, Context.MODE_PRIVATE);
	}
	
	public synchronized static void setRegisterInfo(Context context, RegisterResultInfo registerResultInfo){
		SharedPreferences share = getAccountSharePreferences(context);
		SharedPreferences.Editor editor = share.edit();
		// Stores the session key and the basic identity fields; unlike setBaseUserInfo, it leaves
		// score and createFrom as they were.
		editor.putString(KEY_ACCOUNT_KEY, registerResultInfo.getKey());
		
		BaseUserInfo userInfo = registerResultInfo.getBaseInfo();
		editor.putString(KEY_ACCOUNT_UID, userInfo.getUid());
		editor.putString(KEY_ACCOUNT_PHONE, userInfo.getPhone());
		editor.putString(KEY_ACCOUNT_EMAIL, userInfo.getEmail());
		editor.putString(KEY_ACCOUNT_SNUM, userInfo.getShanNumber());
		editor.putString(KEY_ACCOUNT_NAME, userInfo.getName());
		editor.putString(KEY_ACCOUNT_NICKNAME, userInfo.getNickname());
		editor.commit();
	}
	
	public synchronized static void setBaseUserInfo(Context context, BaseUserInfo baseUserInfo){
		SharedPreferences share = getAccountSharePreferences(context);
		SharedPreferences.Editor editor = share.edit();
		// Does not touch KEY_ACCOUNT_KEY, so a key saved by setRegisterInfo survives this call.
		editor.putString(KEY_ACCOUNT_UID, baseUserInfo.getUid());
		editor.putString(KEY_ACCOUNT_PHONE, baseUserInfo.getPhone());
		editor.putString(KEY_ACCOUNT_EMAIL, baseUserInfo.getEmail());
		editor.putString(KEY_ACCOUNT_SNUM, baseUserInfo.getShanNumber());
		editor.putString(KEY_ACCOUNT_NAME, baseUserInfo.getName());
		editor.putString(KEY_ACCOUNT_NICKNAME, baseUserInfo.getNickname());
		editor.putString(KEY_ACCOUNT_SCORE, baseUserInfo.getScore());
		editor.putString(KEY_ACCOUNT_CREATEFROM, baseUserInfo.getCreateFrom());
		editor.commit();
	}
	
	public synchronized static void setExtendUserInfo(Context context, ExtendInfo extendUserInfo){
		SharedPreferences share = getAccountSharePreferences(context);
		SharedPreferences.Editor editor = share.edit();
		editor.putString(KEY_ACCOUNT_MYTAG, extendUserInfo.getMyTag());
		editor.putString(KEY_ACCOUNT_PROVINCEID, extendUserInfo.getProvinceId());
		editor.putString(KEY_ACCOUNT_CITYID, extendUserInfo.getCityId());
		editor.putString(KEY_ACCOUNT_BIRTHDAY, extendUserInfo.getBirthday());
		editor.putString(KEY_ACCOUNT_BLOODTYPE, extendUserInfo.getBloodType());
		editor.putString(KEY_ACCOUNT_SEX, extendUserInfo.getSex());
		// Of the three portrait keys, only the 80 size is written here; the 50 and 35 keys keep
		// their old values.
		editor.putString(KEY_ACCOUNT_PORTRAITS80, extendUserInfo.getUrl_80_80());
		editor.commit();
	}
	
	public static boolean isLogined(Context context){
		// All four must hold: the auto-login flag, which defaults to true, and non-null uid,
		// password and key. Of the methods here, only setValueByKey can store the password, so on
		// a fresh file setRegisterInfo alone still leaves this false.
		return isAutoLogin(context)
				&& getValueByKey(context, KEY_ACCOUNT_UID) != null
				&& getValueByKey(context, KEY_ACCOUNT_PASSWORD) != null
				&& getValueByKey(context, KEY_ACCOUNT_KEY) != null;
	}
	
	public static void logout(Context context){
		// Resets the in-memory flag before clearing storage; after the clear, isAutoLogin and
		// isRemenberPW read their default of true again.
		SyridexApp.isAccountLogined = false;
		SharedPreferences share = getAccountSharePreferences(context);
		SharedPreferences.Editor editor = share.edit();
		editor.clear();
		editor.commit();
	}
	
	public static void setAutoLogin(Context context, boolean isAotoLogin){
		SharedPreferences share = getAccountSharePreferences(context);
		SharedPreferences.Editor editor = share.edit();
		editor.putBoolean(KEY_ACCOUNT_AUTO_LOGIN, isAotoLogin);
		editor.commit();
	}
	
	public static void setRemenberPW(Context context, boolean isRemenberPW){
		SharedPreferences share = getAccountSharePreferences(context);
		SharedPreferences.Editor editor = share.edit();
		editor.putBoolean(KEY_ACCOUNT_REMENBER_PW, isRemenberPW);		
		editor.commit();
	}
	
	public static boolean isAutoLogin(Context context){
		// An absent flag counts as true, so a file that was never set or was cleared reports
		// auto-login on.
		return getAccountSharePreferences(context).getBoolean(KEY_ACCOUNT_AUTO_LOGIN, true);
	}
	
	public static boolean isRemenberPW(Context context){
		return getAccountSharePreferences(context).getBoolean(KEY_ACCOUNT_REMENBER_PW, true);
	}
	
	public static void setValueByKey(Context context, String key, String value){
		SharedPreferences share = getAccountSharePreferences(context);
		SharedPreferences.Editor editor = share.edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	public static String getValueByKey(Context context, String key){
		// Null, not an empty string, means the key was never stored; isLogined depends on that.
		return getAccountSharePreferences(context).getString(key, null);
	}
	
	public static void plusScore(Context context, String score){
		try
		{
			String preScore=getValueByKey(context, KEY_ACCOUNT_SCORE);
			// A missing or empty score is left absent instead of starting from zero.
			if(preScore!=null&&!"".equals(preScore)){
				// Example: a stored "10" plus "5" saves "15"; a stored "10" plus "-25" gives -15,
				// saved as "0". A non-numeric value throws and is swallowed, leaving the score
				// unchanged.
				int curScore=Integer.parseInt(preScore) + Integer.parseInt(score);
				if(curScore<0){
					curScore=0;
				}
				setValueByKey(context, KEY_ACCOUNT_SCORE, String.valueOf(curScore));
			}
		}
		catch (Exception e)
		{
		}
	}
	
	public static void minusScore(Context context, String score){
		try
		{
			String preScore=getValueByKey(context, KEY_ACCOUNT_SCORE);
			if(preScore!=null&&!"".equals(preScore)){
				// Example: a stored "10" minus "25" gives -15, which is clamped to "0"; a negative
				// argument raises the score.
				int curScore=Integer.parseInt(preScore) - Integer.parseInt(score);
				if(curScore<0){
					curScore=0;
				}
				setValueByKey(context, KEY_ACCOUNT_SCORE, String.valueOf(curScore));
			}
		}
		catch (Exception e)
		{
		}	
	}
}
