/*
 * A runnable walk-through that prints what happens rather than asserting it. It launches the game
 * with a fixed wifi MAC, buys item 0 through the refusing billing stub, then starts its own
 * SnsServer, points sns.server at it and runs the SDK's gameInit, float view, score submission,
 * pause and resume, and exit. After each step it prints what that step left behind. Unlike
 * SnsTestBase it owns its server and stops it at the end, and its private idle waits for a path's
 * request count before letting the replies land.
 */
package com.yk.CatDogFight;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import cn.egame.terminal.snsforgame.EgameSns;
import cn.egame.terminal.snsforgame.cores.HistoryBestScore;
import cn.egame.terminal.snsforgame.utils.EgameSnsUtils;
import cn.egame.terminal.snsforgame.widgets.SnsFloatView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowWifiInfo;

import snsserver.SnsServer;

/**
 * Starts the game under Robolectric and prints what it shows, then runs the SDK's session against
 * the SNS server stand-in as a game joins it (README: "Start").
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMYWSDK.class)
public class Start {

	@Test
	public void start() throws Exception {
		// The MAC is set before launch; wifi is left in the shadow's default state.
		WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setMacAddress("0a:1b:2c:3d:4e:5f");
		shadowOf(wm).setConnectionInfo(info);

		CatDogFight game = Robolectric.setupActivity(CatDogFight.class);
		System.out.println("CatDogFight started, MAC read: " + CatDogFight.getMacString());

		// Same wait as CatDogFightTest.buy: the result comes from the GLThread, not the main
		// looper.
		CatDogFight.buyItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < 200 && ShadowMYWSDK.results.isEmpty(); i++) {
			Thread.sleep(10);
		}
		System.out.println("buy item 0: toast \"" + ShadowToast.getTextOfLatestToast() + "\", buyResult "
				+ ShadowMYWSDK.results);

		// A fresh server with one game and one client; sns.server is set below before gameInit,
		// the first SDK call here.
		SnsServer server = new SnsServer();
		server.addGame(2001, "CatDogFight", "com.yk.CatDogFight", "yk");
		server.addClient("catdog", "secret", 2001);
		System.setProperty("sns.server", server.getBase());
		System.out.println("SNS server stand-in on " + server.getBase());
		TelephonyManager tm = (TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE);
		// The server makes a user for each new IMSI, numbered from 1, so this one becomes id 1
		// with nickname "玩家1" and phone 13800000001.
		shadowOf(tm).setSubscriberId("460001234567890");

		EgameSns.gameInit(game, 2001, EgameSnsUtils.encrypt("com.yk.CatDogFight"), "catdog", "secret");
		EgameSns.showFloatView(game, null);
		// Waits for the first status.json, then idles a further 300 ms for its reply.
		idle(server, "/api/v1/sns/user/status.json", 1);
		// The welcome toast carries a custom view, and its nickname text is read from it.
		TextView nickname = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.egame_txt_nickname);
		System.out.println("gameInit: token " + EgameSns.accessToken + ", welcome toast for " + nickname.getText());
		View floatView = null;
		// Goes through the views the shadow window manager holds and keeps the last SnsFloatView;
		// if none were added, floatView stays null and the next line throws.
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(game.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
			if (v instanceof SnsFloatView) {
				floatView = v;
			}
		}
		// The server's status.json counts this game's messages from other users, so on a fresh
		// server the badge has nothing to count.
		TextView badge = (TextView) floatView.findViewById(R.id.egame_float_txt_msg_number);
		System.out.println("float view shown, message badge " + badge.getText()
				+ (badge.getVisibility() == View.VISIBLE ? "" : " (hidden at 0)"));

		EgameSns.submitScore(1200, "sig", "normal", "1200分");
		// The server's score reply holds the mark on a one-player board, best 1200 at rank 1.
		idle(server, "/api/v1/sns/game/score.json", 1);
		HistoryBestScore best = EgameSns.getHistoryBestScore();
		System.out.println("submitScore 1200: stored best score " + best.getBestScore() + ", rank " + best.getBestRank());

		EgameSns.onPause();
		EgameSns.onResume(game);
		System.out.println("onPause / onResume: game state sent to the community app");
		EgameSns.gameExit();
		idle(server, "/api/v1/sns/game/user/logout.json", 1);
		System.out.println("gameExit: logout sent");
		server.stop();
	}

	/** Runs the main looper until the server has answered n requests on path and their replies are in. */
	private static void idle(SnsServer server, String path, int n) throws InterruptedException {
		// A request shows up in received before its reply is handled, so after the count is
		// reached the second loop idles 30 more rounds for the reply. If the count is never
		// reached, this simply gives up after about 1000 rounds without failing.
		for (int i = 0; i < 1000 && server.received(path).size() < n; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}
}
