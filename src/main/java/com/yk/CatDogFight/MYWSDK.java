/*
 * A lazily created singleton that starts an EgamePay payment for a product index and reports the
 * outcome to native code. buyItem maps the index to a pay code and pays through the activity set
 * by setShowFromActivity, which must be called first. Each callback shows a toast and passes the
 * result to queueEvent, which runs the native buyResult on the Cocos2d-x GL thread.
 */
package com.yk.CatDogFight;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import cn.egame.terminal.smspay.EgamePay;
import cn.egame.terminal.smspay.EgamePayListener;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

////////电信//////////
public class MYWSDK {
	private Activity act;
	// 计费码
	private String[] payCode = { "114290", "114291", "114292", "114293",
			"114294", "114295" };
	private int productId = -1;
    private static MYWSDK sdk = null;

    public static MYWSDK getSharedSDK() {
        if(sdk==null){
            sdk = new MYWSDK();
            Log.e("test", "init getSharedSDK");
            
        }
        Log.e("test", "getSharedSDK");
        return sdk;
    }

	public void setShowFromActivity(Activity act) {
		this.act = act;
	}

	public void buyItem(int num) {
		productId = num;
		// Each pay's callbacks report the product it was started for.
		final int product = productId;
		// num must be in 0..5, the six entries of payCode. Any other index throws
		// ArrayIndexOutOfBoundsException before a payment starts.
		String payAlias = payCode[productId];

		EgamePay.pay(act, payAlias, new EgamePayListener() {
			@Override
			public void paySuccess(String alias) {
				Toast.makeText(act, alias + "", Toast.LENGTH_LONG).show();

				queueEvent(product, 1);
			}

			@Override
			public void payFailed(String alias, int errorCode) {
				Toast.makeText(act, alias + "", Toast.LENGTH_LONG).show();
				queueEvent(product, 0);
			}

			@Override
			public void payCancel(String alias) {
				Toast.makeText(act, alias + "", Toast.LENGTH_LONG).show();

				queueEvent(product, 0);
			}
		});
	}

	// 消息转发，传递给opengl线程
	private void queueEvent(final int product, final int result) {
		Cocos2dxGLSurfaceView c2dxSurface = Cocos2dxGLSurfaceView.getInstance();
		c2dxSurface.queueEvent(new Runnable() {
			@Override
			public void run() {
				// The result is 1 for success and 0 for failure or cancel.
				buyResult(product, result);
			}
		});
	}

	public static native void buyResult(final int product, final int msg);// 支付结果最后通知

}
