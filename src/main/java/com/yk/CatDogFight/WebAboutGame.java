/*
 * Screen that inflates its layout and loads an about page bundled in the app's assets into that
 * layout's WebView.
 */
package com.yk.CatDogFight;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * 关于游戏页面
 */
public class WebAboutGame extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webaboutgamelayout);
		WebView web = (WebView) findViewById(R.id.aboutgameweb);
		web.loadUrl("file:///android_asset/about.html");
	}
}
