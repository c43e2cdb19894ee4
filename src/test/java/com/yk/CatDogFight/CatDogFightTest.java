/*
 * Tests the game activity without the SNS server: reading the wifi MAC at launch, the
 * keep-screen-on flag, showDialog through the engine activity, buying items through the billing
 * stub and the about page. A purchase's result reaches ShadowMYWSDK on the engine's single
 * GLThread and is recorded with that thread's name. tearDown clears the static paid flag and the
 * recorded results, which would otherwise carry into the next test.
 */
package com.yk.CatDogFight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.WindowManager;
import android.webkit.WebView;

import cn.egame.terminal.smspay.EgamePay;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMYWSDK.class)
public class CatDogFightTest {

	/**
	 * Sets the shadow's connection info, with a MAC or null, and the wifi state before the
	 * activity launches.
	 */
	private WifiManager wifi(boolean enabled, String mac) {
		WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setMacAddress(mac);
		shadowOf(wm).setConnectionInfo(info);
		wm.setWifiEnabled(enabled);
		return wm;
	}

	@After
	public void tearDown() {
		EgamePay.setPaidForTest(false);
		ShadowMYWSDK.results.clear();
	}

	@Test
	public void launchReadsMacOnceWifiComesUpAndLeavesItOff() {
		WifiManager wm = wifi(false, null);
		CatDogFight game = Robolectric.setupActivity(CatDogFight.class);
		// With wifi off at launch, the game turns it on and waits; the MAC is set only afterwards,
		// and the state broadcast plus an idle let the game read it.
		assertTrue(wm.isWifiEnabled());
		shadowOf(wm.getConnectionInfo()).setMacAddress("0a:1b:2c:3d:4e:5f");
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("0a:1b:2c:3d:4e:5f", CatDogFight.getMacString());
		// After reading the MAC the game turns wifi off again, as it found it.
		assertFalse(wm.isWifiEnabled());
		assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
	}

	@Test
	public void launchReadsMacWithWifiOnAndLeavesItOn() {
		// With wifi already on, the MAC is read during launch and wifi stays on.
		WifiManager wm = wifi(true, "00:11:22:33:44:55");
		Robolectric.setupActivity(CatDogFight.class);
		assertEquals("00:11:22:33:44:55", CatDogFight.getMacString());
		assertTrue(wm.isWifiEnabled());
	}

	@Test
	public void showDialogGoesToTheEngineDialog() {
		CatDogFight game = Robolectric.setupActivity(CatDogFight.class);
		game.showDialog("Title", "Message");
		// showDialog is the engine activity's, which builds a plain AlertDialog with the given
		// title and message.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Title", shadowOf(dialog).getTitle().toString());
		assertEquals("Message", shadowOf(dialog).getMessage().toString());
	}

	/**
	 * The main-looper idle runs the payment callback, but buyResult goes through the engine view's
	 * own executor thread, so this polls for up to about 2 s; get(0) throws if nothing arrived.
	 */
	private String buy(int item) throws InterruptedException {
		Robolectric.setupActivity(CatDogFight.class);
		CatDogFight.buyItem(item);
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < 200 && ShadowMYWSDK.results.isEmpty(); i++) {
			Thread.sleep(10);
		}
		return ShadowMYWSDK.results.get(0);
	}

	@Test
	public void refusedPayReachesBuyResultAsZeroOnGlThread() throws Exception {
		// The result reads product:msg@thread, so "0:0@GLThread" is item 0 with result 0, from the
		// refused payment the stub gives by default.
		assertEquals("0:0@GLThread", buy(0));
		assertEquals("114290", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void allowedPayReachesBuyResultAsOne() throws Exception {
		// With the flag set, the stub calls paySuccess instead, and item 5 comes back as "5:1".
		EgamePay.setPaidForTest(true);
		assertEquals("5:1@GLThread", buy(5));
		assertEquals("114295", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aboutPageOpensWithItsWebView() {
		CatDogFight game = Robolectric.setupActivity(CatDogFight.class);
		// The static call asks the game activity to start WebAboutGame, which is then built from
		// that same intent.
		CatDogFight.showWebAboutGame();
		Intent started = shadowOf(game).getNextStartedActivity();
		assertEquals(WebAboutGame.class.getName(), started.getComponent().getClassName());
		WebAboutGame about = Robolectric.buildActivity(WebAboutGame.class, started).setup().get();
		WebView web = (WebView) about.findViewById(R.id.aboutgameweb);
		assertEquals("file:///android_asset/about.html", shadowOf(web).getLastLoadedUrl());
		assertNotEquals(0, web.getId());
	}
}
