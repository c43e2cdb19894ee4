package com.yk.CatDogFight;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Records the results the Java side hands to the native buyResult, with the thread they came on.
 */
@Implements(MYWSDK.class)
public class ShadowMYWSDK {
	/**
	 * Written on GLThread and read on the test thread.
	 */
	public static final List<String> results = new CopyOnWriteArrayList<String>();

	@Implementation
	protected static void buyResult(int product, int msg) {
		// For example, "5:1@GLThread".
		results.add(product + ":" + msg + "@" + Thread.currentThread().getName());
	}
}
