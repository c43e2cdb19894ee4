/*
 * A static entry point that a game uses to start a community SDK, submit scores, achievements and
 * dynamics, and open community screens. gameInit checks its arguments, stores them in static
 * fields, then runs a chain of asynchronous steps: switchServer, then fetchToken, then tasks, each
 * started from the callback of the step before. Every public request goes through check, which
 * keeps a single lastTime for all of them, and then posts a message to the static handler. The
 * handler does the work only while gameState is true. The float view and popup window are also
 * static, so gameExit must remove the view and clear gameState before gameInit will run again.
 */
package cn.egame.terminal.snsforgame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.Toast;

import cn.egame.terminal.snsforgame.activitiy.MoreGameActivity;
import cn.egame.terminal.snsforgame.activitiy.RankActivity;
import cn.egame.terminal.snsforgame.configs.UrlConfig;
import cn.egame.terminal.snsforgame.cores.CacheGameAchievement;
import cn.egame.terminal.snsforgame.cores.GameAchievement;
import cn.egame.terminal.snsforgame.cores.GameDynamic;
import cn.egame.terminal.snsforgame.cores.GameScore;
import cn.egame.terminal.snsforgame.cores.HistoryBestScore;
import cn.egame.terminal.snsforgame.cores.SnsColor;
import cn.egame.terminal.snsforgame.cores.TheyAlsoPlay;
import cn.egame.terminal.snsforgame.cores.UserInfo;
import cn.egame.terminal.snsforgame.cores.YouMaybeInterest;
import cn.egame.terminal.snsforgame.operators.OperatorLog;
import cn.egame.terminal.snsforgame.server.handler.SdkCommunityHandler;
import cn.egame.terminal.snsforgame.server.receiver.EgameSnsReceiverManager;
import cn.egame.terminal.snsforgame.storages.PreferenceStorage;
import cn.egame.terminal.snsforgame.tasks.GetMessageNumberTask;
import cn.egame.terminal.snsforgame.tasks.GetTheyAlsoPlayTask;
import cn.egame.terminal.snsforgame.tasks.GetTokenTask;
import cn.egame.terminal.snsforgame.tasks.GetYouMaybeInterestTask;
import cn.egame.terminal.snsforgame.tasks.QuitGameTask;
import cn.egame.terminal.snsforgame.tasks.StartGameTask;
import cn.egame.terminal.snsforgame.tasks.SubmitAchievementTask;
import cn.egame.terminal.snsforgame.tasks.SubmitDynamicTask;
import cn.egame.terminal.snsforgame.tasks.SubmitScoreTask;
import cn.egame.terminal.snsforgame.tasks.SwitchServerTask;
import cn.egame.terminal.snsforgame.tasks.delegates.GetMessageNumberDelegate;
import cn.egame.terminal.snsforgame.tasks.delegates.GetTheyAlsoPlayDelegate;
import cn.egame.terminal.snsforgame.tasks.delegates.GetTokenDelegate;
import cn.egame.terminal.snsforgame.tasks.delegates.GetYouMaybeInterestDelegate;
import cn.egame.terminal.snsforgame.tasks.delegates.StartGameDelegate;
import cn.egame.terminal.snsforgame.tasks.delegates.SubmitAchievementDelegate;
import cn.egame.terminal.snsforgame.tasks.delegates.SubmitScoreDelegate;
import cn.egame.terminal.snsforgame.tasks.delegates.SwitchServerDelegate;
import cn.egame.terminal.snsforgame.utils.EgameSnsFinalUtils;
import cn.egame.terminal.snsforgame.utils.EgameSnsUtils;
import cn.egame.terminal.snsforgame.utils.EgameSnsViewUtils;
import cn.egame.terminal.snsforgame.utils.Trace;
import cn.egame.terminal.snsforgame.widgets.SnsFloatView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Every field is static and shared by all callers. gameState gates both gameInit and the handler.
 * gameId, accessToken, clientId, clientSecret and context are filled in during init and read by
 * every task the class starts.
 */
public class EgameSns {
	/** 最后请求时间 **/
	private static long lastTime = 0;
	/** 心跳时间 **/
	private static final long HEARTBEAT = 500;
	/** 游戏的运行状态 **/
	static boolean gameState = false;
	/**************对外接口**********************/
	/** 提交动态 **/
	private static final int SUBMIT_DYNAMIC = 0;
	/** 提交成绩 **/
	private static final int SUBMIT_SCORE = 1;
	/** 提交成就 **/
	private static final int SUBMIT_ACHIEVEMENT = 2;
	/** 进入社区 **/
	private static final int ENTER_SNS = 3;
	/** 进入排行榜 **/
	public static final int ENTER_RANK = 4;
	/** 进入指定模式的排行榜,参数为模式名称 **/
	private static final int ENTER_RANK_BY_MODEL = 5;
	/** 进入更多游戏 **/
	public static final int ENTER_MORE_GAME = 6;
	/** 进入游戏详情 **/
	public static final int ENTER_GAME_DETAIL = 7;
	/** 自运营状态下 进入开发游戏  **/
	public static final int ENTER_DEVELOP_GAME = 8;
	/** 显示他们也在玩**/
	private static final int SHOW_THEY_ALSO_PLAY = 10;
	/**显示排行榜 **/
	private static final int SHOW_RANK = 11;
	/** 显示更多游戏**/
	private static final int SHOW_MORE_GAME = 12;
	/** 取消窗口 **/
	private static final int DISSMISS_POPWINDOW = 15;

	/************* 对外服务参数 ****************/
	/** 游戏ID **/
	public static int gameId;
	/** 用户的访问令牌 **/
	public static String accessToken;
	/** 授权ID **/
	public static String clientId;
	/** 授权密钥 **/
	public static String clientSecret;
	/** 获得context **/
	public static Context context;

	/********************界面相关变量****************/
	/**
	 * 判断egame应用是否安装
	 */
	public static boolean isInstalledApk = false;
	/** 悬浮窗管理器 **/
	private static WindowManager windowManager;
	/** 悬浮窗参数 **/
	private static WindowManager.LayoutParams wmParams;
	/** 游戏中显示的悬浮窗 **/
	static SnsFloatView snsFloatView;
	/** 弹出的窗口工具类 **/
	static PopupWindow popupWindow;

	/**
	 * 初始化信息
	 * 
	 * @param context
	 *            上下文,调用接口的界面
	 * @param gameId
	 *            游戏ID
	 * @param gameKey
	 *            游戏校验码
	 * @param clientId
	 *            授权ID
	 * @param clientSecret
	 *            授权密钥
	 */
	public static void gameInit(Context context, int gameId, String gameKey,
			String clientId, String clientSecret) {
		Log.d("SNS_SDK", "onCreate gameId=" + gameId + ",gameKey=" + gameKey
				+ ",clientId=" + clientId);

		// A second call while the game is running is ignored, so the arguments from the first
		// successful call stay in force.
		if (gameState) {
			return;
		}

		// Each failed check only logs and returns. gameState then stays false, and the handler
		// drops every message posted afterwards.
		if (context == null) {
			Log.e("SNS_SDK", "参数context不能为空");
			return;
		}

		if (gameId == 0) {
			Log.e("SNS_SDK", "参数gameId不正确");
			return;
		}

		if (TextUtils.isEmpty(gameKey)) {
			Log.e("SNS_SDK", "参数gameKey不能为空");
			return;
		}

		// The key is checked against the context by EgameSnsUtils, not only for emptiness.
		if (!EgameSnsUtils.checkGameKey(context, gameKey)) {
			Log.e("SNS_SDK", "参数gameKey无效");
			return;
		}

		if (TextUtils.isEmpty(clientId)) {
			Log.e("SNS_SDK", "参数clientId不能为空");
			return;
		}

		if (TextUtils.isEmpty(clientSecret)) {
			Log.e("SNS_SDK", "参数clientSecret不能为空");
			return;
		}
		
		// This only shows a toast when offline. Initialization goes on either way.
		isNetworkConnected(context);

		// The fields are written only after every check has passed, so a rejected call leaves the
		// previous values in place.
		EgameSns.context = context;
		EgameSns.gameId = gameId;
		EgameSns.clientId = clientId;
		EgameSns.clientSecret = clientSecret;
		// gameState turns true before the server switch and the token arrive. Messages handled in
		// that window use whatever accessToken holds, which is null on a first run until
		// fetchToken sets it.
		gameState=true;
		OperatorLog.initParams(context);
		EgameSnsReceiverManager.init(context);

		// Starts the asynchronous chain; this method returns before any of it finishes.
		switchServer();
	}

	/**
	 * 切换服务器地址
	 */
	private static void switchServer() {
		SwitchServerTask task = new SwitchServerTask(clientId, clientSecret,
				new SwitchServerDelegate() {
					@Override
					public void setResponse(int code, String serverPath, int gid) {
						// A missing path and the literal text "null" in any letter case are both
						// treated as no server. The current UrlConfig is then kept.
						if (!TextUtils.isEmpty(serverPath)
								&& !serverPath.equalsIgnoreCase("null")) {
							// The server is switched before fetchToken runs below, so the order is
							// always server first, then token.
							UrlConfig.switchServer(serverPath);
							Trace.lazy("Sdk:Switch server to \"" + serverPath
									+ "\".");

							SdkCommunityHandler.notifySwitchServer(context,
									serverPath);
						} else {
							Trace.lazy("Sdk:server url is empty or null.");
						}

						// The server may hand back a different game id. For example, init with 100
						// and gid 250 sets gameId to 250, while a gid of 0 or less keeps 100.
						if (gid > 0) {
							if (gid != EgameSns.gameId) {
								gameId = gid;
							}
						}

						// The token is fetched whatever code or path came back, so a failed switch
						// still moves on to the token step.
						fetchToken();
					}
				});
		task.execute();
	}

	/**
	 * 获取token
	 */
	private static void fetchToken() {
		// Tokens are stored per IMSI, so a cached token is reused only for the same SIM identity
		// recorded by OperatorLog.
		String token = PreferenceStorage.getToken(context, OperatorLog.imsi);
		if(TextUtils.isEmpty(token)){
			GetTokenTask task = new GetTokenTask(clientId, clientSecret,
					OperatorLog.imsi, new GetTokenDelegate() {
						@Override
						public void setResponse(int code, String accessToken) {
							// On any nonzero code nothing more happens here: no token is saved and
							// tasks() is not run.
							if (code == 0) {
								EgameSns.accessToken = accessToken;
								SdkCommunityHandler.notifyGameState(context, gameId);

								PreferenceStorage.saveToken(context, OperatorLog.imsi,
										accessToken);
								tasks();
							}
						}

					});
			task.execute();
		}else{
			// With a cached token the rest of the chain runs at once, without a network round trip
			// for the token.
			accessToken = token;
			SdkCommunityHandler.notifyGameState(context, gameId);
			tasks();
		}
	}

	/**
	 * 检查网络连接，未联网时提示用户
	 */
	private static void isNetworkConnected(Context context) {
		// Despite its name, this method returns nothing. Its only effect is the offline toast.
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = null;
		// If the lookup throws, info stays null and the code falls through to the offline toast
		// below.
		try {
			info = connectivity.getActiveNetworkInfo();
		} catch (Exception e) {
			Trace.w("SNS_SDK", e.getLocalizedMessage());
		}

		if (info != null && info.isConnected()) {
			// A toast is avoided only when there is an active network that reports both
			// isConnected and the CONNECTED state.
			if (info.getState() == NetworkInfo.State.CONNECTED) {
			} else {
				Toast.makeText(context,
						"Hi，您当前未联网，打开网络可以看到更多玩家哦",
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(context,
					"Hi，您当前未联网，打开网络可以看到更多玩家哦", Toast.LENGTH_LONG)
					.show();
		}		
	}

	/**
	 * 初始化任务
	 */
	private static void tasks() {

		// The four tasks below all start at once with the gameId and accessToken current at this
		// moment. None of them waits on another.
		StartGameTask startGameTask = new StartGameTask(gameId, accessToken,
				new StartGameDelegate() {
					public void setResponse(int code, UserInfo userInfo,
							boolean isNewUser) {
						if (code == 0) {
							if (userInfo != null) {
								PreferenceStorage.saveUserInfo(context, userInfo);

								// A new user gets the first-welcome view with the saved nickname.
								// A returning user gets getScoreAndRank with the arguments shown.
								if (isNewUser) {
									EgameSnsViewUtils.showFirstWelcome(context,
											userInfo.getNickname());
								} else {
									EgameSnsViewUtils.getScoreAndRank(context,
											true, "2");
								}
							} else {
								Log.e("SNS_SDK",
										"StartGameTask setResponse userInfo is null");
							}
						} else if (code == 404) {
							// Code 404 only shows the offline toast; the start-game request is not
							// retried.
							EgameSnsViewUtils.showToast(context,
									"Hi，您当前未联网，打开网络可以看到更多玩家哦");
						} else if (code == -302 || code == -301) {
							// On -302 or -301 a new token is fetched and saved, but StartGameTask
							// is not sent again with it.
							GetTokenTask task = new GetTokenTask(clientId,
									clientSecret, OperatorLog.imsi,
									new GetTokenDelegate() {
										@Override
										public void setResponse(int code,
												String accessToken) {
											if (code == 0) {
												EgameSns.accessToken = accessToken;
												PreferenceStorage.saveToken(
														context,
														OperatorLog.imsi,
														accessToken);
											}
										}
									});
							task.execute();
						}
					}
				});
		startGameTask.execute();

		GetTheyAlsoPlayTask getTheyAlsoPlayTask = new GetTheyAlsoPlayTask(
				gameId, accessToken, new GetTheyAlsoPlayDelegate() {
					public void setResponse(int code,
							TheyAlsoPlay theyAlsoPlay) {
						if (code == 0) {
							// After the list is cached, the popup is shown, and dissmissPopwindow
							// schedules its removal about 5000 ms later.
							PreferenceStorage.saveTheyAlsoPlay(context,
									theyAlsoPlay);
							Log.e("tag", "dismissPop");
							handler.sendEmptyMessage(SHOW_THEY_ALSO_PLAY);
							dissmissPopwindow();
						}
					}
				});
		getTheyAlsoPlayTask.execute();

		GetYouMaybeInterestTask getYouMaybeInterestTask = new GetYouMaybeInterestTask(
				gameId, accessToken, new GetYouMaybeInterestDelegate() {
					public void setResponse(int code,
							YouMaybeInterest youMaybeInterest) {
						if (code == 0) {
							PreferenceStorage.saveYouMaybeInterest(context,
									youMaybeInterest);
						}
					}
				});
		getYouMaybeInterestTask.execute();

		GetMessageNumberTask getMessageNumberTask = new GetMessageNumberTask(
				gameId, accessToken, new GetMessageNumberDelegate() {
					public void setResponse(int code, int msgNumber) {
						if (code == 0) {
							// If showFloatView has not built the view yet, the message count is
							// not stored anywhere and is lost.
							if (snsFloatView != null) {
								snsFloatView.setMsgNumber(msgNumber);
							}
						} else if (code == -302 || code == -301) {
							// The same token refresh as above; the message count is not fetched
							// again afterwards.
							GetTokenTask task = new GetTokenTask(clientId,
									clientSecret, OperatorLog.imsi,
									new GetTokenDelegate() {
										@Override
										public void setResponse(int code,
												String accessToken) {
											if (code == 0) {
												EgameSns.accessToken = accessToken;
												PreferenceStorage.saveToken(
														context,
														OperatorLog.imsi,
														accessToken);
											}
										}
									});
							task.execute();
						}
					}
				});
		getMessageNumberTask.execute();

	}

	/**
	 * 取消窗口显示
	 */
	private static void dissmissPopwindow() {
		// A fresh Timer thread is used for each call. The delay ends by sending a message, so the
		// popup is dismissed on the looper the handler was built on, which is that of the thread
		// that first initialized EgameSns.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Cancelling inside run ends this one-shot timer's thread once its single task has
				// fired.
				timer.cancel();
				handler.sendEmptyMessage(DISSMISS_POPWINDOW);
			}
		}, 5000);
	}

	/**
	 * 游戏退出操作,所有需要操作都在这里进行。
	 */
	public static void gameExit() {
		// A failing removeView is swallowed, so exit always goes on to reset the state.
		if (snsFloatView != null) {
			try {
				windowManager.removeView(snsFloatView);
			} catch (Exception e) {
			}
		}

		// Clearing these lets showFloatView and the popup code build fresh instances after the
		// next gameInit.
		snsFloatView = null;
		popupWindow = null;
		// Resetting lastTime lets the first throttled call after a restart pass check at once.
		lastTime = 0;
		gameState = false;
		EgameSnsReceiverManager.release();

		// The game-stopped notice and QuitGameTask use the gameId and accessToken still held.
		// accessToken is not cleared here.
		SdkCommunityHandler.notifyGameState(context, gameId, false);

		QuitGameTask task=new QuitGameTask(gameId, accessToken);
		task.execute();
	}

	/**
	 * 对应游戏的onPause()生命周期流程，在此方法中调用
	 */
	public static void onPause() {
		// The float view is only hidden, not removed, so onResume can show it again.
		if (snsFloatView != null) {
			snsFloatView.setVisibility(View.GONE);
		}

		SdkCommunityHandler.notifyGameState(context, gameId, false);
	}

	/**
	 *对应游戏的onResume()生命周期流程，在此方法中调用
	 * 
	 * @param activity
	 *            游戏运行上下文
	 */
	public static void onResume(Activity activity) {
		if (snsFloatView != null) {
			snsFloatView.setVisibility(View.VISIBLE);
		}
		// When the flag is true, each resume also starts the community app through EgameSnsUtils.
		if (isInstalledApk) {
			EgameSnsUtils.startSnsAppNormal(context);
		}

		// The running state is reported only once init has produced a game id and a token, while
		// onPause reports stopped without any condition.
		if (gameId != 0 && !TextUtils.isEmpty(accessToken)) {
			SdkCommunityHandler.notifyGameState(context, gameId, true);
		}
	}

	/**
	 * 游戏中显示悬浮窗,会显示 截屏和排行两个按钮， 如果不显示排行按钮 请使用 showFloatView(Activity activity,
	 * AsyncScreenshot ss, boolean isShowRank)
	 * 
	 * @param activity
	 *            游戏运行上下文
	 * @param ss
	 *            可以添加到排行榜中的截屏操作
	 */
	public static void showFloatView(Activity activity, AsyncScreenshot ss) {
		// Shows the rank button by default.
		showFloatView(activity, ss, true);
	}

	/**
	 * 游戏中显示悬浮窗
	 * 
	 * @param activity
	 *            游戏运行上下文
	 * @param ss
	 *            可以添加到排行榜中的截屏操作
	 * @param isShowRank
	 *            是否显示排行按钮
	 */
	public static void showFloatView(Activity activity, AsyncScreenshot ss,
			boolean isShowRank) {
		// At most one float view exists. Later calls do nothing, even with a different ss or
		// isShowRank, until gameExit clears it or adding fails.
		if (snsFloatView == null) {
			// 获取WindowManager
			windowManager = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			wmParams = new WindowManager.LayoutParams();
			// EgameSnsViewUtils fills wmParams for this windowManager before the view is added.
			EgameSnsViewUtils.setWindowManagerSetting(context, windowManager,
					wmParams);

			snsFloatView = new SnsFloatView(activity);

			snsFloatView.setScreenshotCallback(ss);
			snsFloatView.showRank(isShowRank);

			try {
				windowManager.addView(snsFloatView, wmParams);
			} catch (Exception e) {
				// Not added: the next call creates it again.
				Trace.w("SNS_SDK", e.getLocalizedMessage());
				snsFloatView = null;
				return;
			}

			// Runs the view's click handling once, with a null view, right after it is attached.
			snsFloatView.onClick(null);
		}
	}

	/**
	 * 用来管理显示或者隐藏社区悬浮按钮
	 * 
	 * @param isShow
	 *            true:显示 false:隐藏
	 */
	public static void showOrHideFloatView(boolean isShow) {
		// Does nothing when no float view has been created.
		if (snsFloatView != null) {
			if (isShow) {
				snsFloatView.setVisibility(View.VISIBLE);
			} else {
				snsFloatView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 在一个没有事件传递的view上显示一个popwindow,显示本款游戏都有谁在玩的好友信息 开发者可以在游戏中在合适的地方（比如在一个按钮事件中）
	 * 调用该方法在游戏中合适的地方显示一个popwindow,显示本款游戏都有谁在玩的好友信息
	 * 
	 * @param view显示好友的view
	 */
	public static void showTheyAlsoPlay(View view) {

		// The view goes in msg.obj, but the SHOW_THEY_ALSO_PLAY case does not read it. It anchors
		// the popup to the content view of the stored context instead.
		if (check("showTheyAlsoPlay")) {
			handler.sendMessage(handler.obtainMessage(SHOW_THEY_ALSO_PLAY, view));
		}
	}

	/**
	 * 显示他们也在玩
	 * 
	 * @param activity
	 */
	public static void showTheyAlsoPlay(Activity activity) {
		// Takes the root view of the activity's content frame and hands it to the View overload
		// above.
		View rootView = activity.findViewById(android.R.id.content)
				.getRootView();
		if (rootView != null) {
			showTheyAlsoPlay(rootView);
		}
	}

	/**
	 * 在一个没有事件传递的view上显示一个popwindow,显示排行界面 在游戏中在合适的地方（比如在一个按钮事件中）调用该方法在游戏中合适的地方显示一个popwindow
	 * 
	 * @param view
	 *            显示排行的view
	 */
	public static void showRankView(View view) {
		// The handler case starts RankActivity from the stored context; the passed view is not
		// read.
		if (check("showRankView")) {
			handler.sendMessage(handler.obtainMessage(SHOW_RANK, view));
		}
	}

	/**
	 * 显示更多游戏的界面
	 * 
	 * @param view
	 *            显示更多游戏的view
	 */
	public static void showMoreGameView(View view) {
		// As with the rank view, only the stored context is used to start MoreGameActivity.
		if (check("showMoreGameView")) {
			handler.sendMessage(handler.obtainMessage(SHOW_MORE_GAME, view));
		}
	}

	/**************对外接口实现*****************/
	/**
	 * 提交游戏动态
	 * 
	 * @param model
	 *            产生动态的方式 如连胜n场
	 * @param dynamic
	 *            动态的内容
	 */
	public static void submitDynamic(String model, String dynamic) {
		// check runs before the arguments are validated, so an invalid call still uses up the 500
		// ms window. For example, a rejected dynamic at t=1000 sets lastTime to 1000, and a valid
		// call at t=1300 is then refused.
		if (!check("submitDynamic")) {
			return;
		}

		// model may be an empty string; only null is refused. dynamic must be neither null nor
		// empty.
		if (model != null) {
			if (!TextUtils.isEmpty(dynamic)) {
				GameDynamic gd = new GameDynamic(model, dynamic);
				handler.sendMessage(handler.obtainMessage(SUBMIT_DYNAMIC, gd));
			} else {
				Trace.e("SNS_SDK", "游戏动态内容不能为空");
			}
		} else {
			Trace.e("SNS_SDK", "动态生成模式不能为null");
		}
	}

	/**
	 * 获取成绩并提交,当提交成功将返回对应用户的历史最好成绩成绩和头像
	 * 
	 * @param value
	 *            游戏成绩
	 * @param replaceParam
	 *            替换参数 和成绩一起加密
	 * @param model
	 *            获取该成绩的模式。 如:删除10行
	 * @param dynamic
	 *            当成绩最高时的动态
	 */
	public static void submitScore(int value, String replaceParam,
			String model, String dynamic) {
		if (!check("submitScore")) {
			return;
		}

		// Only strictly positive scores pass, and replaceParam must be non-empty. model and
		// dynamic need only be non-null, so empty strings are accepted.
		if (value > 0) {
			if (!TextUtils.isEmpty(replaceParam)) {
				if (model != null) {
					if (dynamic != null) {
						GameScore gameScore = new GameScore(value,
								replaceParam, model, dynamic);
						handler.sendMessage(handler.obtainMessage(SUBMIT_SCORE,
								gameScore));
					} else {
						Trace.e("SNS_SDK", "成绩动态不能为null");
					}
				} else {
					Trace.e("SNS_SDK", "成绩获取模式不能为null");
				}
			} else {
				Trace.e("SNS_SDK", "加密信息不能为空");
			}
		} else {
			Trace.e("SNS_SDK", "游戏成绩不能小于等于0");
		}
	}

	/**
	 * 游戏成就、通过、奖牌 提交成就
	 * 
	 * @param achievementId
	 *            成就ID
	 * @param replaceParam
	 *            成就名称
	 * @param model
	 *            获取该成就的模式。 如:删除10行
	 * @param dynamic
	 *            获得成就时的动态
	 */
	public static void submitAchievement(int achievementId, String replaceParam,
			String model, String dynamic) {
		if (!check("submitAchievement")) {
			return;
		}

		// achievementId is not checked, so any int is forwarded, including zero or a negative
		// value.
		if (!TextUtils.isEmpty(replaceParam)) {
			if (model != null) {
				if (dynamic != null) {
					GameAchievement ga = new GameAchievement(achievementId,
							replaceParam, model, dynamic);
					handler.sendMessage(handler.obtainMessage(
							SUBMIT_ACHIEVEMENT, ga));
				} else {
					Trace.e("SNS_SDK", "成就动态不能为null");
				}
			} else {
				Trace.e("SNS_SDK", "成就获取模式不能为null");
			}
		} else {
			Trace.e("SNS_SDK", "成就名称不能为空值");
		}
	}

	/** 进入社区 */
	public static void enterSns() {
		if (!check("enterSns")) {
			return;
		}

		handler.sendEmptyMessage(ENTER_SNS);
	}

	/**
	 * 进入排行榜
	 */
	public static void enterRank() {
		if (!check("enterRank")) {
			return;
		}

		handler.sendEmptyMessage(ENTER_RANK);
	}

	/**
	 * 进入指定模式的排行榜
	 * 
	 * @param model
	 *            模式名称
	 */
	public static void enterRankByModel(String model) {
		if (!check("enterRankByModel")) {
			return;
		}

		// An empty or null model is refused after the call has already used up its check window.
		if (!TextUtils.isEmpty(model)) {
			handler.sendMessage(handler.obtainMessage(ENTER_RANK_BY_MODEL,
					model));
		} else {
			Trace.e("SNS_SDK", "进入指定模式排行榜参数不能为空");
		}
	}

	/**
	 * 进入更多游戏
	 */
	public static void enterMoreGame() {
		if (!check("enterMoreGame")) {
			return;
		}

		handler.sendEmptyMessage(ENTER_MORE_GAME);
	}

	/**
	 * 检查是否超过时间间隔
	 * 
	 * @param funName
	 *            功能名称,用来获取调用的功能,然后输出到日志中
	 * @return 是否允许本次调用
	 */
	private static boolean check(String funName) {
		// All public calls share one lastTime. For example, with lastTime 10000, a call at 10400
		// gives 400 < 500 and is refused without moving lastTime. A call at 10500 passes and sets
		// lastTime to 10500. Since lastTime starts at 0, the first call always passes.
		boolean isPass = true;
		long cutime = System.currentTimeMillis();
		if ((cutime - lastTime) < HEARTBEAT) {
			Trace.d("SNS_SDK", "拒绝请求，调用时间间隔小于心跳时间,funName=" + funName);
			isPass = false;
		} else {
			lastTime = cutime;
		}

		return isPass;
	}

	
	/*******************接口回调逻辑*******************/
	/**
	 * 事件处理
	 * 该方法处理游戏接口的所有事件
	 */
	public static Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Messages posted before a successful gameInit, or after gameExit, are dropped here,
			// even though check has already accepted them.
			if (!gameState) {
				Trace.d(
						"SNS_SDK",
						"游戏状态不正确，请检查是否正确调用gameInit方法以及参数是否正确");
				return;
			}

			switch (msg.what) {
			case ENTER_MORE_GAME:
				// Each community entry builds a Bundle with gid, an index and, when one is held,
				// the token. It then opens the same community activity group in the separate app
				// through intentSnsApp.
				Bundle enterMoreGameBundle = new Bundle();
				enterMoreGameBundle.putInt("gid", gameId);
				enterMoreGameBundle.putInt("index", 5);
				if (!TextUtils.isEmpty(accessToken)) {
					enterMoreGameBundle.putString(
							"token", accessToken);
				}
				EgameSnsUtils
						.intentSnsApp(
								context,
								"cn.egame.terminal.snsplatform.activitys.CommunityActivityGroup",
								enterMoreGameBundle);

				break;
			// Reached only when a caller posts ENTER_DEVELOP_GAME to the public handler directly,
			// since no method here sends it. It mirrors ENTER_MORE_GAME with a different index.
			case ENTER_DEVELOP_GAME:
				Bundle enterDevelopGameBundle = new Bundle();
				enterDevelopGameBundle.putInt("gid",
						gameId);
				enterDevelopGameBundle.putInt("index", 8);
				if (!TextUtils.isEmpty(accessToken)) {
					enterDevelopGameBundle.putString(
							"token", accessToken);
				}
				EgameSnsUtils
						.intentSnsApp(
								context,
								"cn.egame.terminal.snsplatform.activitys.CommunityActivityGroup",
								enterDevelopGameBundle);

				break;
			case SUBMIT_SCORE:
				// When the suspicious-app check hits, the score is neither submitted nor cached.
				if (EgameSnsUtils.isInstallDubiousApp(context)) {
					EgameSnsViewUtils.showToast(context, "在您的手机上检测到可疑应用，成绩无法提交");
					return;
				}

				GameScore gs = (GameScore) msg.obj;

				// What gets submitted is whatever getCacheGameScore returns for this new score,
				// not gs on its own.
				SubmitScoreTask sst = new SubmitScoreTask(gameId, accessToken,
						PreferenceStorage.getCacheGameScore(context, gs),
						new SubmitScoreDelegate() {
							@Override
							public void setResponse(int code, GameScore gs,
									HistoryBestScore hbs) {
								// On success the score cache is cleared, and a returned best score
								// replaces the stored one.
								if (code == 0) {
									PreferenceStorage.clearCacheGameScore(context);
									if (hbs != null) {
										PreferenceStorage.saveHistoryBestScore(
												context, hbs);
									}
								} else {
									// On any failure the score from the callback is cached, so the
									// next SUBMIT_SCORE reads it back through getCacheGameScore. A
									// token refresh on -302 or -301 does not resubmit the score.
									PreferenceStorage.saveCacheGameScore(
											context, gs);

									if (code == -302 || code == -301) {
										GetTokenTask task = new GetTokenTask(
												clientId,
												clientSecret,
												OperatorLog.imsi,
												new GetTokenDelegate() {
													@Override
													public void setResponse(
															int code,
															String accessToken) {
														if (code == 0) {
															EgameSns.accessToken = accessToken;
															PreferenceStorage
																	.saveToken(
																			context,
																			OperatorLog.imsi,
																			accessToken);
														}
													}
												});
										task.execute();
									}
								}
							}
						});
				sst.execute();
				break;
			case SUBMIT_ACHIEVEMENT:
				// Follows the score flow, except that there is no suspicious-app check; failed
				// achievements are cached in their own slot.
				GameAchievement ga = (GameAchievement) msg.obj;

				SubmitAchievementTask sat = new SubmitAchievementTask(gameId,
						accessToken, PreferenceStorage
								.getCacheGameAchievement(context, ga),
						new SubmitAchievementDelegate() {
							@Override
							public void setResponse(int code,
									CacheGameAchievement cga, HistoryBestScore hbs) {
								if (code == 0) {
									PreferenceStorage
											.clearCacheGameAchievement(context);
									if (hbs != null) {
										PreferenceStorage.saveHistoryBestScore(
												context, hbs);
									}

								} else {
									PreferenceStorage
											.saveCacheGameAchievement(context,
													cga);

									if (code == -302 || code == -301) {
										GetTokenTask task = new GetTokenTask(
												clientId,
												clientSecret,
												OperatorLog.imsi,
												new GetTokenDelegate() {
													@Override
													public void setResponse(
															int code,
															String accessToken) {
														if (code == 0) {
															EgameSns.accessToken = accessToken;
															PreferenceStorage
																	.saveToken(
																			context,
																			OperatorLog.imsi,
																			accessToken);
														}
													}
												});
										task.execute();
									}
								}
							}
						});
				sat.execute();
				break;
			case SUBMIT_DYNAMIC:
				GameDynamic gameDynamic = (GameDynamic) msg.obj;
				// Dynamics have no delegate, so their result is not cached or handled here.
				SubmitDynamicTask submitDynamicTask = new SubmitDynamicTask(
						gameId, accessToken, gameDynamic);
				submitDynamicTask.execute();
				break;

			case ENTER_SNS:
				Bundle enterSnsBundle = new Bundle();
				enterSnsBundle.putInt("gid", gameId);
				enterSnsBundle.putInt("index", 2);
				if (!TextUtils.isEmpty(accessToken)) {
					enterSnsBundle.putString("token",
							accessToken);
				}

				EgameSnsUtils
						.intentSnsApp(
								context,
								"cn.egame.terminal.snsplatform.activitys.CommunityActivityGroup", enterSnsBundle);
				break;
			case ENTER_RANK_BY_MODEL:
				// obj is always the non-empty String that enterRankByModel posted.
				String model = msg.obj.toString();
				Bundle enterRankByModelBundle = new Bundle();
				enterRankByModelBundle.putInt("gid",
						gameId);
				enterRankByModelBundle.putInt("index", 3);
				enterRankByModelBundle
						.putString("model", model);
				if (!TextUtils.isEmpty(accessToken)) {
					enterRankByModelBundle.putString(
							"token", accessToken);
				}
				EgameSnsUtils
						.intentSnsApp(
								context,
								"cn.egame.terminal.snsplatform.activitys.CommunityActivityGroup",
								enterRankByModelBundle);
				break;
			case ENTER_RANK:
				Bundle enterRankBundle = new Bundle();
				enterRankBundle.putInt("gid", gameId);
				enterRankBundle.putInt("index", 3);
				if (!TextUtils.isEmpty(accessToken)) {
					enterRankBundle.putString("token",
							accessToken);
				}
				EgameSnsUtils
						.intentSnsApp(
								context,
								"cn.egame.terminal.snsplatform.activitys.CommunityActivityGroup", enterRankBundle);
				break;
			case SHOW_THEY_ALSO_PLAY:
				// The cast of context to Activity can throw when gameInit got a non-Activity
				// context. This catch then only logs and no popup appears.
				try {
					// The popup is built lazily and reused until DISSMISS_POPWINDOW sets it back
					// to null.
					if (popupWindow == null) {
						View contentView = EgameSnsViewUtils
								.makeTheyAlsoPlayContentView(context);
						popupWindow = EgameSnsViewUtils.makePopupWindow(
								context, contentView,
								WindowManager.LayoutParams.MATCH_PARENT,
								WindowManager.LayoutParams.WRAP_CONTENT, true,
								android.R.anim.fade_in);
					}
					((Activity) context).getWindow().getDecorView()
							.post(new Runnable() {
								@Override
								public void run() {
									// Posting to the decor view runs showAtLocation later on the
									// UI thread. The null check covers a dismiss that ran in
									// between.
									if (popupWindow != null) {
										popupWindow.showAtLocation(
												(View) ((Activity) context)
														.findViewById(android.R.id.content),
												Gravity.BOTTOM
														| Gravity.FILL_HORIZONTAL,
												0, 0);
									}
								}
							});
				} catch (Exception e) {
					Trace.e("SNS_SDK", e.getMessage());
				}
				break;
			case DISSMISS_POPWINDOW:
				// Setting the popup to null forces the next show to build a fresh content view
				// from the data cached at that time.
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				popupWindow = null;
				break;
			case SHOW_RANK:
				// The activity is started from the stored context, which is the one passed to
				// gameInit.
				Intent toRankIntent = new Intent(context, RankActivity.class);
				context.startActivity(toRankIntent);
				break;
			case SHOW_MORE_GAME:
				Intent toMoreGame = new Intent(context, MoreGameActivity.class);
				context.startActivity(toMoreGame);
				break;
			}
		};
	};

	public static String getNickname() {
		// Returns an empty string until StartGameTask has saved user info.
		UserInfo uf = PreferenceStorage.getUserInfo(context);
		if (uf != null) {
			return uf.getNickname();
		}

		return "";
	}

	public static HistoryBestScore getHistoryBestScore() {
		// Returns the best score most recently cached by a successful score or achievement
		// submission.
		return PreferenceStorage.getHistoryBestScore(context);
	}

	public static TheyAlsoPlay getTheyAlsoPlay() {
		// Reads the list cached by GetTheyAlsoPlayTask during tasks(); no network call is made
		// here.
		return PreferenceStorage.getTheyAlsoPlay(context);
	}

	public static YouMaybeInterest getYouMaybeInterest() {
		// Reads the data cached by GetYouMaybeInterestTask during tasks(); no network call is made
		// here.
		return PreferenceStorage.getYouMaybeInterest(context);
	}

	public static String getColorString(String str, SnsColor color) {
		String c1 = str;
		// Only BLUE and RED wrap str in their HTML template through String.format. Any other
		// color, including null, returns str unchanged.
		if (color == SnsColor.BLUE) {
			c1 = String.format(EgameSnsFinalUtils.BLUE_HTML, str);
		} else if (color == SnsColor.RED) {
			c1 = String.format(EgameSnsFinalUtils.RED_HTML, str);
		}

		return c1;
	}

	/**
	 * 用来记录玩家对游戏非文本或图片内容的操作日志，用来统计某个功能使用次数
	 * 
	 * @param actionCode
	 *            定位 操作的关键字（开发者自定义）
	 */
	public static void postCustomActionCode(int actionCode) {
		// Forwards the code to OperatorLog with the stored context and the flag set to true.
		OperatorLog.recordActionLog(context, actionCode, true);
	}
	
	/**
	 * 用来记录玩家对游戏的界面操作日志,统计某个界面的访问量
	 * 
	 * @param pageCode
	 *            页面级别（开发者自定义）
	 */
	public static void postCustomPageCode(int pageCode) {
		// Same as the action log, but recorded through recordPageLog for page codes.
		OperatorLog.recordPageLog(context, pageCode, true);
	}
}
