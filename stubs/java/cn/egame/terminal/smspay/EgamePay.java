/*
 * Stand-in for the billing SDK (the billing service is not part of this project). No payment is
 * ever made: pay answers payFailed, unless a test's own call to setPaidForTest has allowed it.
 */
package cn.egame.terminal.smspay;

import android.app.Activity;

public class EgamePay {
	/** Answer code of a refused payment. */
	public static final int NOT_PAID = -1;

	private static boolean paid = false;

	/** For tests only: whether the next payments are answered as paid. */
	public static void setPaidForTest(boolean paid) {
		EgamePay.paid = paid;
	}

	public static void pay(Activity activity, String alias, EgamePayListener listener) {
		if (paid) {
			listener.paySuccess(alias);
		} else {
			listener.payFailed(alias, NOT_PAID);
		}
	}
}
