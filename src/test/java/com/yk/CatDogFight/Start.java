package com.yk.CatDogFight;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * Starts the game under Robolectric and prints what it shows (README: "Start").
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMYWSDK.class)
public class Start {

	@Test
	public void start() throws Exception {
		WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setMacAddress("0a:1b:2c:3d:4e:5f");
		shadowOf(wm).setConnectionInfo(info);

		Robolectric.setupActivity(CatDogFight.class);
		System.out.println("CatDogFight started, MAC read: " + CatDogFight.getMacString());

		CatDogFight.buyItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < 200 && ShadowMYWSDK.results.isEmpty(); i++) {
			Thread.sleep(10);
		}
		System.out.println("buy item 0: toast \"" + ShadowToast.getTextOfLatestToast() + "\", buyResult "
				+ ShadowMYWSDK.results);
	}
}
