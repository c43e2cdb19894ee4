package cn.egame.terminal.snsforgame;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.ListView;

import cn.egame.terminal.snsforgame.utils.EgameSnsUtils;

import com.yk.CatDogFight.CatDogFight;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import snsserver.SnsServer;

/**
 * Starts one SNS server stand-in for the test run, points the SDK at it and hosts the SDK in the
 * game's activity, with a new IMSI (so a new player) and a server that starts empty for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SnsTestBase {
	/**
	 * This is what the game passes to gameInit. server.json answers CLIENT_ID with SERVER_GAME_ID
	 * instead.
	 */
	static final int GAME_ID = 1001;
	static final int SERVER_GAME_ID = 2001;
	static final String CLIENT_ID = "catdog";
	static final String CLIENT_SECRET = "secret";
	static final String GAME_KEY = EgameSnsUtils.encrypt("com.yk.CatDogFight");
	static final SnsServer server;
	private static int players = 0;

	static {
		try {
			server = new SnsServer();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		System.setProperty("sns.server", server.getBase());
		// Two games by "yk" and one by another developer, so dev/game.json lists only the first
		// two.
		server.addGame(SERVER_GAME_ID, "猫狗大战", "com.yk.CatDogFight", "yk");
		server.addGame(2002, "猫狗大战2", "com.yk.CatDogFight2", "yk");
		server.addGame(3001, "别家的游戏", "com.other.game", "other");
		server.addClient(CLIENT_ID, CLIENT_SECRET, SERVER_GAME_ID);
	}

	protected CatDogFight game;
	protected String imsi;

	@Before
	public void launchGame() {
		// The same server serves every test, but its players, tokens, scores and requests are
		// emptied first.
		server.reset();
		// The IMSI differs per test. E.g. counter 3 and a nanoTime ending in 12345 give
		// "46000312345".
		imsi = "46000" + (++players) + System.nanoTime() % 100000;
		setImsi(imsi);
		game = Robolectric.setupActivity(CatDogFight.class);
	}

	@After
	public void exitGame() {
		if (EgameSns.gameState) {
			EgameSns.gameExit();
		}
		// A token from an earlier test is unknown after reset and would be answered with -301.
		EgameSns.accessToken = null;
	}

	protected static void setImsi(String imsi) {
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSubscriberId(imsi);
	}

	/** gameInit as the game calls it, waiting until the start-up tasks have answered. */
	protected void init() {
		// Counted first, so that only a status request from this init ends the wait, not one left
		// by an earlier init.
		int before = server.received("/api/v1/sns/user/status.json").size();
		EgameSns.gameInit(game, GAME_ID, GAME_KEY, CLIENT_ID, CLIENT_SECRET);
		waitFor(() -> server.received("/api/v1/sns/user/status.json").size() > before);
		idle(300);
	}

	/** Another player of this game, on another phone, who scores and posts a dynamic. */
	protected void otherPlayerPlays() {
		int messages = server.messages.size();
		// Appending 9 gives another IMSI, and so another server user with its own token.
		setImsi(imsi + "9");
		init();
		EgameSns.submitScore(900, "sig", "normal", "");
		idle(510);
		EgameSns.submitDynamic("normal", "我来了");
		waitFor(() -> server.messages.size() > messages && EgameSns.getHistoryBestScore() != null);
		EgameSns.gameExit();
		// Switches back to this test's player once the other has exited.
		setImsi(imsi);
		idle(510);
	}

	protected void installCommunityApp() {
		installPackage("cn.egame.terminal.snsplatform");
	}

	protected void installPackage(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = info.packageName;
		shadowOf(game.getPackageManager()).installPackage(info);
	}

	/** Builds the activity the game was just asked to start, as Android would start it. */
	protected <T extends Activity> T startedActivity(Class<T> type) {
		idle(50);
		// Takes the intent off the shadow's queue, so a later getNextStartedActivity sees the next
		// one.
		Intent intent = shadowOf(game).getNextStartedActivity();
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Every row the list shows has the list as its parent (a view added to two lists has one parent only). */
	protected static void assertRowsAreItsOwn(ListView list) {
		for (int i = 0; i < list.getChildCount(); i++) {
			assertSame(list, list.getChildAt(i).getParent());
		}
	}

	/** Runs the main looper until the condition holds (10 s at most). */
	protected static void waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			idle(10);
		}
		assertTrue("condition not reached", condition.getAsBoolean());
	}

	/** Runs the main looper for about ms milliseconds of real time. */
	protected static void idle(long ms) {
		long end = System.currentTimeMillis() + ms;
		// Runs at least once, so idle(0) still drains the looper. The sleep lets other threads,
		// such as the server's, answer.
		do {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		} while (System.currentTimeMillis() < end);
	}
}
