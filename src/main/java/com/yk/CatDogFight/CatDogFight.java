/*
 * A Cocos2d-x activity that loads the native "game" library when the class loads and offers static
 * methods for payment requests, opening the about-game page and reading the device's Wi-Fi MAC
 * address. onCreate stores the instance in mainActivity, hands it to the MYWSDK singleton and
 * captures the MAC. The static methods that use mainActivity or s_macAddr depend on onCreate
 * having run.
 */
package com.yk.CatDogFight;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;

import org.cocos2dx.lib.Cocos2dxActivity;

public class CatDogFight extends Cocos2dxActivity{
	
	public static CatDogFight mainActivity = null;
 
	
	@Override
	public void showDialog(String pTitle, String pMessage) {
		super.showDialog(pTitle, pMessage);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainActivity = this;
		
		MYWSDK.getSharedSDK().setShowFromActivity(this);
		
		// Wi-Fi is switched on briefly when off so the MAC address can be read, then returned to
		// its earlier state. Switching on is asynchronous: the MAC is read once Wi-Fi reports enabled.
		final WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		boolean wifiIsOpen = wm.isWifiEnabled();
		if(!wifiIsOpen) {
			getApplicationContext().registerReceiver(new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					if(intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN) == WifiManager.WIFI_STATE_ENABLED) {
						// The receiver acts only on the first ENABLED broadcast because it removes
						// itself here. Later state changes, including the switch back off below,
						// are ignored.
						getApplicationContext().unregisterReceiver(this);
						s_macAddr = wm.getConnectionInfo().getMacAddress();
						wm.setWifiEnabled(false);
					}
				}
			}, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
			wm.setWifiEnabled(true);
		} else {
			WifiInfo wifiInfo = wm.getConnectionInfo();
			s_macAddr = wifiInfo.getMacAddress();
		}
		
		// 让屏幕常亮
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	// 将支付请求转交给 Handler 执行，而不是在 c++ 层的调用中直接支付
	private static Handler mHandler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
        	// msg.what carries the product index passed to buyItem. handleMessage runs on the
        	// Looper of the thread that first initialised this class.
        	int num = msg.what;
        	MYWSDK.getSharedSDK().buyItem(num);
        }

    };
	public static void keyBoardQuit() {
	}
    public static void buyItem(int num) {
    	Message message =new Message();
    	message.what = num;
    	mHandler.sendMessage(message);
	}
	
	public static void showWebAboutGame(){
		Intent intent = new Intent(); 
		// This uses mainActivity, which stays null until onCreate runs.
		intent.setClass(mainActivity,WebAboutGame.class); 
		mainActivity.startActivity(intent);
	}
	
    @Override
    protected void onResume() {
        super.onResume();
        Log.e("test", "onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e("test", "onPause");
    }
    
    public static String s_macAddr;

    /**
     * Returns null until a MAC has been read. When Wi-Fi was off at start, that happens only after
     * the enabled broadcast arrives.
     */
    public static String getMacString() {
      return s_macAddr;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e("test", "onDestroy");
    }

    
    static {
		// Runs when the class is loaded, so the library is in place before any of its native code
		// is called.
		System.loadLibrary("game");
	}
}
