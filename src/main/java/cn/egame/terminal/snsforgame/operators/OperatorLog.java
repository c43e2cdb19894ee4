/*
 * Builds usage-log requests for page views and actions and sends each one on its own new thread.
 * Each request is a query string appended to the log URL, passed to HttpConnect.getHttpString
 * together with a shared map of device parameters. That map is built once, on the first send, when
 * getLogParams calls initParams, and the same instance is reused afterwards. Values read at that
 * moment (IMSI, device ID, line number, game id) therefore stay fixed until initParams runs again.
 * Send failures are swallowed, so callers get neither a result nor an error.
 */
package cn.egame.terminal.snsforgame.operators;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import cn.egame.terminal.snsforgame.EgameSns;
import cn.egame.terminal.snsforgame.configs.UrlConfig;
import cn.egame.terminal.snsforgame.nets.HttpConnect;

import java.util.HashMap;

public class OperatorLog {
	/**
	 * Overwritten by each initParams call with the subscriber id; it stays null until then, and is
	 * also null when the device reports no subscriber id.
	 */
	public static String imsi=null;
	public static final String KEY_PAGE_CODE="log_page_code";
	public static final String KEY_ACTION_CODE="log_action_code";
	public static final String KEY_CHANNEL_CODE="log_channel";
	
	/**
	 * Codes sent as the log_page_code value; main pages run from 50000 upward, and the ranking
	 * sub-pages use six-digit codes from 500011. As compile-time constants they are read as
	 * OperatorLog.PageCode.X with no instance of this inner class.
	 */
	public class PageCode{
		public static final int GAME_HOME=50000;//游戏首页
		public static final int RANK_HOME=50001;//排行首页
		public static final int GAME_DYNAMIC=50002;//游戏动态
		public static final int THEY_PLAY=50003;//他们在玩
		public static final int GAME_RECOMMEND=50004;//游戏推荐-top
		public static final int DEVELOPER_GAME=50005;//游戏开发者游戏
		public static final int HOME_ME=50006;//我的首页
		public static final int HOME_FRIEND=50007;//朋友首页
		public static final int SETTING=50008;//默认设置
		public static final int MY_USER_INFO=50009;//我的用户信息
		public static final int MY_ACCOUNT=50010;//我的账户
		public static final int FRIEND_MSG=50011;//朋友消息
		public static final int SYSTEM_MSG=50012;//系统消息
		public static final int FRIEND_LIST=50013;//朋友列表
		public static final int FRIEND_RECOMMEND=50014;//好友推荐
		public static final int FRIEND_SEARCH=50015;//搜索朋友
		public static final int MY_GAME=50016;//我的游戏
		public static final int MY_VISITORS=50017;//我的访客
		public static final int HIS_FRIEND=50018;//他的朋友
		public static final int HIS_GAME=50019;//他的游戏
		public static final int HIS_VISITORS=50020;//他的访客
		public static final int GAME_DETAIL=50021;//游戏详情
		public static final int MENU=50022;//菜单
		public static final int PASSWORD=50023;//密码
		public static final int REGISTER=50024;//注册
		public static final int NOVICE_MISSION=50025;//新手任务
		public static final int BINDING_MOBILE=50026;//绑定手机
		public static final int BINDING_EMAIL=50027;//绑定邮箱
		public static final int MISSION_SUCCESSFUL=50028;//新手任务成功
		public static final int MISSION_FAILED=50029;//新手任务失败
		public static final int RANK_ALL_TODAY=500011;//今日排行
		public static final int RANK_ALL=500012;//总排行
		public static final int RANK_FRIEND_TODAY=500013;//今日好友排行
		public static final int RANK_FRIEND=500014;//好友排行
		public static final int RANK_LIST=500015;//游戏排行列表
	}
	
	/**
	 * Codes sent as the log_action_code value; they are grouped by leading digits and are not
	 * contiguous, for example 61013 is absent.
	 */
	public class ACTION_CODE{
		public static final int USER_REGIST_INITIATIVE=60000;//用户注册-自行注册成功
		public static final int USER_COMPLETE_PASSWORD=60001;//用户注册-完善密码成功
		public static final int GENERAL_USER_LOGIN=60002;//普通登录
		public static final int INSTALL_SDK=61000;//安装client
		public static final int UNINSTALL_SDK=61001;//删除client
		public static final int VISIT_SDK=61002;//打开client
		public static final int CLICK_MENU=61003;//点击菜单
		public static final int CLICK_WAGE=61004;//点击游戏赚钱角标
		public static final int UPLOAD_AVATAR=61005;//上传头像
		public static final int DOWN_GAME=61006;//下载游戏
		public static final int ADD_FRIEND=61007;//加朋友
		public static final int ACCEPT_FRIEND=61008;//通过朋友申请
		public static final int SAY_HI=61009;//打招呼
		public static final int SEND_MESSAGE=61010;//发送私信
		public static final int SHARE_GAME=61011;//游戏分享
		public static final int MODIFY_INFO=61012;//修改个人资料
		public static final int MODIFY_HOBBY=61014;//兴趣爱好
		
		public static final int COMPLETE_BINDING_MOBILE=62003;//绑定手机
		public static final int COMPLETE_BINDING_EMAIL=62005;//绑定邮箱
		
		public static final int ISSUE_VERIFY_CODE=62002;//绑定手机发送验证码
		public static final int ISSUE_VERIFY_EMAIL=62004;//绑定邮箱发送短链
		
		public static final int CLICK_NOVICE_MISSION=62000;//点击新手任务
		public static final int COMPLITE_NOVICE_MISSION=62001;//完成新手任务
		public static final int CLICK_AD=63000;//点击广告
		public static final int START_GAME=64000;//启动游戏
	}
	
	/**
	 * Returns only the key and '=' so the caller appends the code itself, as the record methods
	 * do; the int overload gives the full pair, e.g. getPCParam(50000) is "&log_page_code=50000".
	 */
	public static String getPCParam(){
		return "&"+KEY_PAGE_CODE+"=";
	}
	
	public static String getPCParam(int v){
		return "&"+KEY_PAGE_CODE+"="+v;
	}
	
	public static String getACParam(){
		return "&"+KEY_ACTION_CODE+"=";
	}
	
	public static String getACParam(int v){
		return "&"+KEY_ACTION_CODE+"="+v;
	}
	
	public static String getCHParam(){
		return "&"+KEY_CHANNEL_CODE+"=";
	}
	
	/**
	 * Adds the flag only when true; false adds nothing, so the server sees no is_cp key rather
	 * than is_cp=0.
	 */
	private static String getCustomParam(boolean isCP){
		return isCP?"&is_cp=1":"";
	}	
	
	/**
	 * Shared device-parameter map, created lazily; every request and every getLogParams caller
	 * gets this same instance, so a change made through it reaches all later requests.
	 */
	private static HashMap<String, String> params=null;
	
	/**
	 * Builds a new map and replaces the field, so calling it directly refreshes the values; it
	 * reads from the telephony and window system services of the given Context.
	 */
	public static synchronized void initParams(Context context){
		params=new HashMap<String, String>();
		TelephonyManager telManager=(TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		imsi=telManager.getSubscriberId();
		DisplayMetrics dm=new DisplayMetrics();
		WindowManager wm=(WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display= wm.getDefaultDisplay();
		// Screen size is sent as width*height in pixels, e.g. "480*800".
		display.getMetrics(dm);
		params.put("log_imsi",imsi);
		params.put("log_device_id",telManager.getDeviceId());
		params.put("log_model",Build.MODEL);
		params.put("log_api_level",Build.VERSION.SDK);
		params.put("log_brand",Build.BRAND);
		params.put("log_screen_px",dm.widthPixels+"*"+dm.heightPixels);
		// The line number is often empty or null, so log_mobile is added only when one is present.
		String msisdn =telManager.getLine1Number();
		if (!TextUtils.isEmpty(msisdn)) {
			params.put("log_mobile",msisdn);
		}
		// A game id of 0 counts as unset and is left out; because the map is cached, a gameId set
		// after the first send is not added until initParams runs again.
		int gid=EgameSns.gameId;
		if(gid!=0)
			params.put("log_gid",gid+"");
	}
	
	
	/**
	 * Synchronized on the class together with initParams, so concurrent log threads build the map
	 * only once and all get the same instance.
	 */
	public static synchronized HashMap<String, String> getLogParams(Context context) {
		if(params==null)
			initParams(context);
		return params;
	}

	/**
	 * 记录游戏页面日志
	 * @param context
	 * @param pageCode
	 */
	public static void recordPageLog(final Context context,final int pageCode){
		recordPageLog(context,pageCode,false);
	}
	/**
	 * Starts a new thread per call; the URL is the log base URL followed directly by access_token,
	 * the page code and the optional flag, e.g. "...&log_page_code=50001&is_cp=1". A null
	 * accessToken is appended as the text "null".
	 */
	public static void recordPageLog(final Context context,final int pageCode, final boolean isCP){
		new Thread("page_log"){
			public void run(){
				StringBuilder param=new StringBuilder();
				param.append(UrlConfig.getLogSetUrl());
				param.append("access_token=");
				param.append(EgameSns.accessToken);
				param.append(getPCParam());
				param.append(pageCode);
				param.append(getCustomParam(isCP));
				// Any exception from the request is discarded, so a failed log is lost with no
				// retry.
				try {
					HttpConnect.getHttpString(param.toString(),getLogParams(context));
				} catch (Exception e) {
				}
			}
		}.start();
	}
	
	
	/**
	 * 记录游戏动作日志
	 * @param context
	 * @param actionCode
	 * @param exts
	 */
	public static void recordActionLog(final Context context,final int actionCode){
		// This null reaches the varargs overload as a null array, which the exts null check in the
		// last overload handles.
		recordActionLog(context,actionCode,null);
	}
	public static void recordActionLog(final Context context,final int actionCode,String... exts){
		recordActionLog(context,actionCode,false, exts);
	}
	
	public static void recordActionLog(final Context context,final int actionCode,final boolean isCP, final String... exts){
		new Thread("page_log"){
			public void run(){
				StringBuilder param=new StringBuilder();
				param.append(UrlConfig.getLogSetUrl());
				param.append("access_token=");
				param.append(EgameSns.accessToken);
				param.append(getACParam());
				param.append(actionCode);
				param.append(getCustomParam(isCP));
				// At most three extras are sent, numbered from ext1: with exts {a, b, c, d} the
				// loop appends "&ext1=a&ext2=b&ext3=c" and breaks before d. Values are appended
				// exactly as given.
				if(exts!=null&&exts.length>0){
					int i=0;
					for(String ext:exts){
						param.append("&ext"+(++i)+"="+ext);
						if(i==3)
							break;
					}
				}
				try {
					HttpConnect.getHttpString(param.toString(),getLogParams(context));
				} catch (Exception e) {
				}
			}
		}.start();
	}
}
