/*
 * Sends broadcasts to the community app. Game-state broadcasts report a foreground or background
 * change and carry the game id, the state and the current access token. Server-switch broadcasts
 * carry a server string. The two-argument notifyGameState works out the foreground state itself,
 * then delegates to the three-argument form.
 */
package cn.egame.terminal.snsforgame.server.handler;

import android.content.Context;
import android.content.Intent;

import cn.egame.terminal.snsforgame.EgameSns;
import cn.egame.terminal.snsforgame.utils.EgameSnsUtils;
import cn.egame.terminal.snsforgame.utils.Trace;

public class SdkCommunityHandler {
	private static final String ACTION_SWITCH_SERVER = "cn.egame.terminal.snsplatform.community.ACTION_SWITCH_SERVER";
	private static final String ACTION_GAME_STATE = "cn.egame.terminal.snsplatform.community.ACTION_GAME_STATE";
	
	private static final String KEY_GID="key_gid";
	private static final String KEY_STATE="key_state";
	private static final String KEY_TOKEN="key_token";
	private static final String KEY_SERVER = "key_server";

	/**
	 * 通知切换服务状态
	 * @param context
	 * @param gid 切换的gid
	 * @param isForeRunning 是否是切换到前台
	 */
	public static void notifyGameState(Context context,int gid,boolean isForeRunning){
		Intent i=new Intent(ACTION_GAME_STATE);
		// 只发给社区应用，令牌不给其他应用
		i.setPackage("cn.egame.terminal.snsplatform");
		i.putExtra(KEY_GID, gid);
		i.putExtra(KEY_STATE, isForeRunning);
		i.putExtra(KEY_TOKEN,EgameSns.accessToken);
		context.sendBroadcast(i);
		Trace.lazy("Sdk:Switch gid to "+gid+".");
	}
	
	/*****
	 * 通知游戏gid
	 * @param context
	 * @param gid
	 */
	public static void notifyGameState(Context context,int gid){
		// Foreground state is read from EgameSnsUtils.isAppOnTop at call time, so the broadcast
		// reflects the app's state at the moment this runs.
		boolean isForeRunning=EgameSnsUtils.isAppOnTop(context);
		notifyGameState(context,gid,isForeRunning);
	}
	
	/****
	 * 通知切换SNS服务器
	 * @param context
	 * @param server 要切换的服务接口
	 */
	public static void notifySwitchServer(Context context,String server){
		// Unlike the game-state broadcast, no package is set here, so any receiver registered for
		// this action gets the server value.
		Intent i=new Intent(ACTION_SWITCH_SERVER);
		i.putExtra(KEY_SERVER, server);
		context.sendBroadcast(i);
	}

}
