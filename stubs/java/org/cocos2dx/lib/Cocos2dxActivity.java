/*
 * Stand-in for the Cocos2d-x engine's activity (the engine is not part of this project).
 * It keeps the calls the game makes: an Activity that creates the GL view, and showDialog,
 * which shows a plain dialog with the given title and message.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new Cocos2dxGLSurfaceView();
	}

	public void showDialog(String pTitle, String pMessage) {
		new AlertDialog.Builder(this).setTitle(pTitle).setMessage(pMessage)
				.setPositiveButton("Ok", null).show();
	}
}
