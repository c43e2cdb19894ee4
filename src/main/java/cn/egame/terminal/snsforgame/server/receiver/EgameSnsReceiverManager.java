/*
 * Registers two broadcast receivers on a stored context and turns incoming broadcasts into changes
 * to static fields on EgameSns or into UI calls. init stores the context and registers both
 * receivers; release unregisters them and clears the context, and does nothing if init never ran.
 * The community receiver handles three actions: it shows a push message only while the app is on
 * top and the message's game id is absent or matches EgameSns.gameId, it clears
 * EgameSns.isInstalledApk on the started action, and it stores the access token on login. The
 * package receiver reacts to installs of a matching package.
 */
package cn.egame.terminal.snsforgame.server.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import cn.egame.terminal.snsforgame.EgameSns;
import cn.egame.terminal.snsforgame.utils.EgameSnsUtils;
import cn.egame.terminal.snsforgame.utils.EgameSnsViewUtils;
import cn.egame.terminal.snsforgame.utils.Trace;

public class EgameSnsReceiverManager {
	private static final String ACTION_SNS_STARTED = "cn.egame.terminal.snsplatform.community.ACTION_SNS_STARTED";
	private static final String ACTION_PUSH_MSG = "cn.egame.terminal.snsplatform.community.ACTION_PUSH_MSG";
	private static final String ACTION_SNS_LOGIN = "cn.egame.terminal.snsplatform.community.ACTION_SNS_LOGIN";
	// 接受推送消息需要增加的字段
	private static final String KEY_PUSH_MSG = "key_push_msg";
	private static final String KEY_GID = "key_gid";
	private static final String KEY_TOKEN = "access_token";

	/**
	 * One shared instance, because unregisterReceiver must get the same object that
	 * registerReceiver was given.
	 */
	private static BroadcastReceiver communityReceiver = new SdkCommunityReceiver();

	private static final String ACTION_ADD_PACKAGE = "android.intent.action.PACKAGE_ADDED";
	private static BroadcastReceiver packageReceiver = new PackageReceiver();

	/**
	 * Non-null only between init and release, and release uses it as its "registered" flag.
	 */
	private static Context mContext = null;

	public static void init(Context context) {
		mContext = context;

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_PUSH_MSG);
		intentFilter.addAction(ACTION_SNS_STARTED);
		intentFilter.addAction(ACTION_SNS_LOGIN);

		mContext.registerReceiver(communityReceiver, intentFilter);

		// package broadcast receiver
		intentFilter = new IntentFilter();
		// PACKAGE_ADDED broadcasts carry a package: data URI, so a filter without this scheme
		// would not match them.
		intentFilter.addDataScheme("package");
		intentFilter.addAction(ACTION_ADD_PACKAGE);

		mContext.registerReceiver(packageReceiver, intentFilter);
	}

	public static void release() {
		if (mContext != null) {
			mContext.unregisterReceiver(communityReceiver);
			mContext.unregisterReceiver(packageReceiver);
			mContext = null;
		}
	}

	private static class SdkCommunityReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!TextUtils.isEmpty(action)) {
				if (action.equals(ACTION_PUSH_MSG)) {
					if (EgameSnsUtils.isAppOnTop(context)) {
						String gid = intent.getStringExtra(KEY_GID);
						// The id is compared as text: with gameId 123, gid "456" is dropped and
						// gid "123" goes on, while an empty or missing gid is shown to every game.
						if (!TextUtils.isEmpty(gid) && !gid.equals(String.valueOf(EgameSns.gameId))) {
							// 不显示
							return;
						}
						String msg = intent.getStringExtra(KEY_PUSH_MSG);
						if (!TextUtils.isEmpty(msg)) {
							EgameSnsViewUtils.showPushMsg(context, msg);
						}
					}
				} else if (action.equals(ACTION_SNS_STARTED)) {
					// Clears the flag that the package receiver sets when an install arrives while
					// the app is not on top.
					EgameSns.isInstalledApk = false;
				} else if (action.equals(ACTION_SNS_LOGIN)) {
					String token = intent.getStringExtra(KEY_TOKEN);
					// Stored as received, so a login broadcast without the extra sets the token to
					// null.
					EgameSns.accessToken = token;
					Trace.d(KEY_TOKEN, "received");
				}
			}
		}
	}

	private static class PackageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!TextUtils.isEmpty(action) && action.equals(ACTION_ADD_PACKAGE)) {
				// The data string has the form "package:<name>", so the check below uses contains
				// rather than equals.
				final String packageName = intent.getDataString();
				if (!TextUtils.isEmpty(packageName) && packageName.contains("cn.egame.terminal.snsplatform")) {
					// If the app is on top, the SNS app is started now. Otherwise the flag is left
					// set for later code to act on.
					if (EgameSnsUtils.isAppOnTop(context)) {
						EgameSnsUtils.startSnsAppNormal(context);
					} else {
						EgameSns.isInstalledApk = true;
					}
				}
			}
		}
	}
}
