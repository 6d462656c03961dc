/*
 * Base class for one-shot HTTP request tasks whose outcome is delivered to a caller's Handler as a
 * RequestResult. A subclass sets requestType in its constructor, and its request override builds
 * the POST body from the caller's parameter map, sets requestUrl and starts the task.
 * doInBackground passes the body and this task to HttpDataUtil.postHttpPackage. response takes an
 * outcome code and either has the subclass parse the server text or reports a canned failure. The
 * loading dialog is shown and hidden through progressHandler around the background work, only when
 * isShowLoading is true.
 */
package com.daldeto.paiyuanxian.http.core;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.daldeto.paiyuanxian.R;
import com.daldeto.paiyuanxian.http.HttpDataUtil;
import com.daldeto.paiyuanxian.view.CustomLoadingDialog;

import java.util.HashMap;

/**
 * 网络访问异步类封装
 */
public abstract class HttpTask extends AsyncTask<String, Void, Integer> {
	/**
	 * Receives every result Message; its what is requestType and its obj is a RequestResult, so
	 * one Handler can serve several task types.
	 */
	protected Handler eventHandler;
	
	public static final int REQUEST_MOVIE = 1;//获得电影列表
	public static final int REQUEST_SCHDULE_BY_POSTER = 2;//获得上轮电影列表
	public static final int REQUEST_MOVIE_SCHEDULE_LIST = 3;//按电影Id查询下轮排片计划
	public static final int REQUEST_MOVIE_DETAIL = 4;//获取电影详细信息
	public static final int REQUEST_MOVIE_COMMENT = 5;//获取电影评论
	public static final int REQUEST_VERSION = 6;//获取应用升级信息
	public static final int REQUEST_WRITE_COMMENT = 7;//写电影评论
	public static final int REQUEST_CINEMA = 8;//根据查询条件，获取当前可以看到的影院
	public static final int REQUEST_SCHEDULE_BY_CINEMA = 9;//根据影厅Id查询排期列表
	public static final int REQUEST_CITY = 10;//获取城市
	public static final int REQUEST_CINEMA_LOCATION = 11;//查询影厅列表
	public static final int REQUEST_ADVERT_PICTURE = 12;//查询背景图
	public static final int REQUEST_LOCATION_CITY = 13;//根据当前位置反地址
	public static final int REQUEST_TAG_HANDLE = 14;//查询电影和影厅的标签
	public static final int REQUEST_GET_CODE = 15;//获取验证码接口
	public static final int REQUEST_REGISTER_ACCOUNT = 16;//注册账号
	public static final int REQUEST_HUODONG = 17;//获取线下活动列表
	public static final int REQUEST_HUODONG_DETAIL = 18;//获取线下活动详细信息
	public static final int REQUEST_LOGIN_ACCOUNT = 19;//登录
	
	public static final int REQUEST_GET_USER_COUNT = 20;//获取用户信息
	public static final int REQUEST_RESET_PASSWORD = 21;//修改密码
	public static final int REQUEST_UPDATE_PHONE = 22;//修改手机号
	public static final int REQUEST_GET_USERINFO = 23;//获取用户信息
	public static final int REQUEST_UPLOAD_PORTRAIT = 24;//上传头像
	public static final int REQUEST_USER_CHECKIN = 25;//签到
	public static final int REQUEST_UPDATE_NICKNAME = 26;//更新用户昵称
	public static final int REQUEST_GET_ACTIVE_DETAIL = 27;
	public static final int REQUEST_SHAKE_LOTTERY = 28;//摇一摇
	public static final int REQUEST_GET_ACCOUNT_ADDRESS = 29;//查询账号地址
	public static final int REQUEST_CINEMA_BY_FILM = 30;//根据电影查询影院
	public static final int REQUEST_CAPTURE_HISTORY = 31;//获取截图内容
	public static final int REQUEST_UPDATE_CAPTURE = 100;//上传截图内容
	public static final int REQUEST_MOVIE_LIST_HEADER_ADVER = 32;//查询电影列表ListView的头部图
	public static final int REQUEST_MY_HUODONG = 33;//获取我的活动列表
	public static final int REQUEST_FEEDBAKC = 34;//意见反馈
	public static final int REQUEST_CINEMA_PURCHASE = 35;//影院购票接口
	public static final int REQUEST_GET_SEAT_INFO = 36;//获取座位信息
	
	public static final int REQUEST_QUERY_COUPON = 37;//查询抵用券接口
	public static final int REQUEST_RECOMMEND = 38;//推荐接口
	
	public static final int REQUEST_SET_ACCOUNT_ADDRESS = 40;//收货地址更新
	public static final int REQUEST_GET_PRESENT_DETAIL = 41;//礼物详情
	public static final int REQUEST_GET_MY_PRESENT = 42;//我的礼物
	public static final int REQUEST_GET_MSG_INFO = 43;//根据状态码获取消息列表
	public static final int REQUEST_SET_MSG_STATUS = 44;//设置消息的状态
	
	public static final int REQUEST_TICKET_SHOW = 36;//提货机展示
	
	public static final int REQUEST_LOCK_ORDER = 45;//普通锁座
	public static final int REQUEST_UNPAID_ORDER = 46;//普通锁座---未支付订单
	public static final int REQUEST_PAID_ORDER = 47;//普通锁座---已支付订单
	public static final int REQUEST_PAD_ORDER = 48;//锁座支付
	public static final int REQUEST_THIRDPARTYLOGIN_ACCOUNT = 49;//第三方注册并登录接口
	public static final int REQUEST_UPDATE_EXTENDINFO = 50;//更新第三方信息
	public static final int REQUEST_COUPON_VERIFICATION = 51;//查询优惠券
	public static final int REQUEST_CREATE_COUPON_ORDER = 52;//创建优惠券订单
	public static final int REQUEST_COUPON_ORDER = 53;//查询影票订单信息
	public static final int REQUEST_TICKET_ORDER = 54;//创建影票订单

	/**
	 * Local outcome codes passed to response, separate from the server status codes below; FAILURE
	 * and ERROR are also keys in resultCommonStatus so they map to user-facing text.
	 */
	public static final int SUCCESS = 100;
	public static final int FAILURE = 101;
	public static final int ERROR = 102;
	
	
	/**
	 * Server "code" values compared in parserResult; 103, 108 and 503 get no text in resultInit,
	 * so looking them up gives null until a subclass substitutes the server's own msg.
	 */
	public static final int STATUS_SUCCESS = 200;//成功
	public static final int STATUS_FAILURE400 = 400;//参数错误
	public static final int STATUS_FAILURE401 = 401;//用户鉴权失败
	public static final int STATUS_FAILURE402 = 402;//手机号码格式错误
	public static final int STATUS_FAILURE404 = 404;//没有数据
	public static final int STATUS_FAILURE500 = 500;//系统异常
	public static final int STATUS_FAILURE103 = 103;
	public static final int STATUS_FAILURE108 = 108;
	public static final int STATUS_FAILURE503 = 503;
	
	/**
	 * Message.what values understood only by progressHandler.
	 */
	private static final int PROGRESS_SHOW = 0;
    private static final int PROGRESS_HIDE = 1;
    private static final int PROGRESS_CANCEL = 2;
    
    protected Context context;

    protected CustomLoadingDialog mProgressDialog = null;
    /**
     * Stays false with the two-argument constructor, so that path never shows the dialog even
     * though one is still built.
     */
    private boolean isShowLoading=false;
    protected String requestUrl = "";
    
    /**
     * Left at 0 by this class; each subclass constructor must assign it after super(), because
     * createGeneralMessage copies it into Message.what.
     */
    protected int requestType;
    
    /**
     * Null until request() runs, so getHashMapValue and setParam must not be called before it.
     */
    protected HashMap<String,Object> requestParam;
    
    /**
     * Lookup from status or outcome code to display text, filled by resultInit; get on an unknown
     * code returns null.
     */
    public HashMap<Integer,String> resultCommonStatus=new HashMap<Integer, String>(); 
    
    public HttpTask(Context context,Handler handler) {
    	this.eventHandler = handler;
    	this.context = context;
    	mProgressDialog = new CustomLoadingDialog(context, R.style.CustomNoTitleDialog);
    	resultInit();
	}
    
    public HttpTask(Context context,Handler handler,boolean isShowLoading) {
    	this.isShowLoading=isShowLoading;
    	this.eventHandler = handler;
    	this.context = context;
    	mProgressDialog = new CustomLoadingDialog(context, R.style.CustomNoTitleDialog);
    	resultInit();
	}
    
    /**
     * Clears first so calling it again restores exactly the default entries instead of keeping
     * earlier edits.
     */
    public void resultInit(){
    	resultCommonStatus.clear();
    	resultCommonStatus.put(STATUS_SUCCESS, "成功");
    	resultCommonStatus.put(STATUS_FAILURE400, "参数错误");
    	resultCommonStatus.put(STATUS_FAILURE401, "用户鉴权失败");
    	resultCommonStatus.put(STATUS_FAILURE402, "手机号码格式错误");
    	resultCommonStatus.put(STATUS_FAILURE404, "没有数据");
    	resultCommonStatus.put(STATUS_FAILURE500, "系统异常");
    	
    	resultCommonStatus.put(FAILURE, "您的网络出错啦！请检查网络是否连通");
    	resultCommonStatus.put(ERROR, "系统返回失败，请您稍后再试。");
    	
    }
    
    
    
	/**
	 * Implementations must set message.obj and send the message themselves, and should send only
	 * as their last step: any exception thrown before that makes response send the same Message as
	 * an ERROR, so a send followed by an exception would queue it twice.
	 */
	protected abstract void parserResult(Message message,RequestResult requestResult,String result) throws Exception;

	/**
	 * A fresh Message per call, tagged with requestType, so a result is never sent on a Message
	 * already queued.
	 */
	protected Message createGeneralMessage() {
		Message message = new Message();
		message.what = requestType ;
		return message;
	}
	
	public String getResultStatus(int status){
		return resultCommonStatus.get(status);
	}
	
	
	/**
	 * Missing keys and null values both become "", so a request body always carries the key; for
	 * example {"activityId": 12} gives "12".
	 */
	public String getHashMapValue(String key){
		if(requestParam.get(key)==null){
			return "";
		}else{
			return requestParam.get(key).toString();
		}
	}
	
	/**
	 * Unlike getHashMapValue, an absent or null value leaves the key out of paramsMap entirely.
	 */
	protected void setParam(HashMap<String,String> paramsMap,String key){
		if(requestParam.containsKey(key)&&requestParam.get(key)!=null){
			paramsMap.put(key, requestParam.get(key).toString());
		}
	}
	
	
	
	/**
	 * Subclasses call this first so that a null map is replaced by an empty one before they read
	 * parameters.
	 */
	public void request(HashMap<String,Object> object) {
		this.requestParam = object;
		if(requestParam == null){
			requestParam = new HashMap<String, Object>();
		}
	}
	
	/**
	 * SUCCESS hands the raw text to parserResult; FAILURE and ERROR send a RequestResult whose
	 * type is that code and whose message comes from resultCommonStatus.
	 */
	public void response(final int responseCode,final String responseMessage,final String resultStr) {
		Message message = createGeneralMessage();
		RequestResult requestResult = new RequestResult();
		// Lets the Handler see which task instance produced the result.
		requestResult.itselt = HttpTask.this;
		try {
			switch (responseCode) {
				case HttpTask.SUCCESS:
					parserResult(message, requestResult,resultStr);
					break;
				case HttpTask.FAILURE:
				case HttpTask.ERROR:
					requestResult.type = responseCode;
					requestResult.message = resultCommonStatus.get(requestResult.type);
					message.obj = requestResult;
					eventHandler.sendMessage(message);
					break;
				// Any other code sends nothing, so the Handler never hears of that request.
				default:
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			requestResult.type = HttpTask.ERROR;
			requestResult.message = resultCommonStatus.get(requestResult.type);
			message.obj = requestResult;
			eventHandler.sendMessage(message);
		}
}

	public void setProgressMsg(CharSequence msg){
		mProgressDialog.setProgressMsg(msg);
	}
	public void setProgressCancelable(boolean cancelable){
		mProgressDialog.setCancelable(cancelable);
	}
	/**
	 * Skips an already visible dialog; an exception from show is logged and swallowed so it never
	 * aborts the request.
	 */
	private void showProgress(){
		if(mProgressDialog!=null&&!mProgressDialog.isShowing()){
			try {
				mProgressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private void dismissProgress(){
		try {
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	@Override
	protected Integer doInBackground(String... params) {
		String bp = params[0];
		HttpDataUtil.postHttpPackage(requestUrl, bp, this ,HttpDataUtil.RequestMethod.POST);
		return null;
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		if (isShowLoading) {
			progressHandler.sendEmptyMessage(PROGRESS_HIDE);
		}
		super.onPostExecute(result);
	}

	@Override
	protected void onPreExecute() {
		if (isShowLoading) {
			progressHandler.sendEmptyMessage(PROGRESS_SHOW);
		}
		super.onPreExecute();
	}
	
    /**
     * A no-argument Handler binds to the Looper of the thread that constructs the task, so tasks
     * must be built on a thread with a Looper; show and hide run later as queued messages instead
     * of immediately.
     */
    protected Handler progressHandler = new Handler() {
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case PROGRESS_SHOW:
                    showProgress();
                    break;
                case PROGRESS_HIDE:
                    dismissProgress();
                    break;
                case PROGRESS_CANCEL:
                	dismissProgress();
                    break;
                default:
                    break;
            }
        };
    };
}
