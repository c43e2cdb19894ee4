/*
 * Robolectric tests of how the SDK links the game to the separate community app: which activity
 * intents it starts and with what extras, the install dialog shown when that app is absent, and
 * how that app's broadcasts (push message, login, started, package added) change SDK state.
 * Helpers let pending work run, pop the next started activity and feed broadcasts straight to
 * registered receivers.
 */
package cn.egame.terminal.snsforgame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import cn.egame.terminal.snsforgame.configs.UrlConfig;

import com.yk.CatDogFight.CatDogFight;
import com.yk.CatDogFight.R;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class CommunityTest extends SnsTestBase {
	/**
	 * Prefix shared by the community app's custom broadcast actions; each test appends the action
	 * suffix.
	 */
	private static final String ACTION = "cn.egame.terminal.snsplatform.community.";

	/**
	 * Gives pending work a short idle first, then pops the next activity the game started, or
	 * null.
	 */
	private Intent next() {
		idle(50);
		return shadowOf(game).getNextStartedActivity();
	}

	/** Delivers a broadcast to the SDK's receivers as Android does: with the context that registered them. */
	private void deliver(Intent intent) {
		// Every receiver matching the intent is called directly, then the looper is idled so that
		// any work they post also runs.
		for (BroadcastReceiver r : shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(intent)) {
			r.onReceive(game, intent);
		}
		idle(50);
	}

	private void gameOnTop() {
		// Fakes the running-task list so the game's activity is reported as the top one; tests
		// that need the game in the foreground call this first.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(game, CatDogFight.class);
		shadowOf((ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(task));
	}

	@Test
	public void enterCallsStartTheCommunityAppWithGameTokenAndServer() {
		installCommunityApp();
		init();
		// enterSns should open the community app's Main action with index 2, the server's gid, the
		// current token and the server URL.
		EgameSns.enterSns();
		Intent sns = next();
		assertEquals("cn.egame.terminal.snsplatform.Main", sns.getAction());
		assertEquals("cn.egame.terminal.snsplatform", sns.getPackage());
		assertEquals(2, sns.getIntExtra("index", 0));
		assertEquals(SERVER_GAME_ID, sns.getIntExtra("gid", 0));
		assertEquals(EgameSns.accessToken, sns.getStringExtra("token"));
		assertEquals(UrlConfig.IP, sns.getStringExtra("server_url"));
		// Waiting 510 ms clears the half-second gap the SDK needs between calls; without it the
		// next enter call would be dropped.
		idle(510);
		// Index 3 opens the rank page, and enterRankByModel adds the model extra to the same
		// index.
		EgameSns.enterRank();
		assertEquals(3, next().getIntExtra("index", 0));
		idle(510);
		EgameSns.enterRankByModel("normal");
		Intent byModel = next();
		assertEquals(3, byModel.getIntExtra("index", 0));
		assertEquals("normal", byModel.getStringExtra("model"));
		idle(510);
		// Index 5 opens the more-games page.
		EgameSns.enterMoreGame();
		assertEquals(5, next().getIntExtra("index", 0));
	}

	@Test
	public void withoutTheCommunityAppADialogOffersTheBundledPackage() throws Exception {
		// A leftover owner-only temp.apk is planted to show that the SDK overwrites it and widens
		// its permissions.
		File left = new File(game.getCacheDir(), "temp.apk"); // left by an earlier try, the game's alone
		Files.write(left.toPath(), new byte[0]);
		Files.setPosixFilePermissions(left.toPath(), PosixFilePermissions.fromString("rw-------"));
		init();
		EgameSns.enterSns();
		idle(50);
		// With the community app absent no activity starts; a dialog appears instead, and its
		// positive button begins copying the bundled package.
		assertNull(shadowOf(game).getNextStartedActivity());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent install = null;
		// The copy runs off the main thread, so the test polls up to 200 rounds for the install
		// intent.
		for (int i = 0; i < 200 && install == null; i++) {
			install = next();
		}
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The file named by the intent must hold exactly the bytes of the bundled asset.
		File apk = new File(Uri.parse(install.getDataString()).getPath());
		assertArrayEquals(game.getAssets().open("egame.terminal.snsplatform.jet").readAllBytes(),
				Files.readAllBytes(apk.toPath()));
		// Permissions change after the copy, so the test waits for them to leave owner-only before
		// expecting world-readable rw-r--r--.
		waitFor(() -> !"rw-------".equals(mode(apk)));
		assertEquals("rw-r--r--", mode(apk));
	}

	/**
	 * Renders the file's POSIX permissions as text like rw-r--r--, turning an IOException into an
	 * unchecked failure.
	 */
	private static String mode(File file) {
		try {
			return PosixFilePermissions.toString(Files.getPosixFilePermissions(file.toPath()));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	@Test
	public void pushForThisGameIsToastedAndForAnotherGameIsNot() {
		init();
		gameOnTop();
		// Comparing toast counts, rather than reading the latest toast, proves that the other
		// game's push showed nothing.
		int toasts = ShadowToast.shownToastCount();
		// key_gid is sent as a string; 9999 differs from this game's id, so no toast may appear.
		deliver(new Intent(ACTION + "ACTION_PUSH_MSG").putExtra("key_gid", "9999").putExtra("key_push_msg", "别的游戏"));
		assertEquals(toasts, ShadowToast.shownToastCount());
		deliver(new Intent(ACTION + "ACTION_PUSH_MSG").putExtra("key_gid", String.valueOf(EgameSns.gameId))
				.putExtra("key_push_msg", "有人超过了你"));
		// The toast uses a custom view, and its push text field must show the message.
		TextView msg = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.egame_txt_push_msg);
		assertEquals("有人超过了你", msg.getText().toString());
	}

	@Test
	public void loginStartAndPackageBroadcastsUpdateTheSdk() {
		installCommunityApp();
		init();
		// A login broadcast replaces the SDK's access token.
		deliver(new Intent(ACTION + "ACTION_SNS_LOGIN").putExtra("access_token", "fromsns"));
		assertEquals("fromsns", EgameSns.accessToken);

		Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:cn.egame.terminal.snsplatform"));
		// A package-added for the community app marks it installed; the next onResume opens it at
		// index 2, and the started broadcast clears the flag.
		deliver(added);
		assertTrue(EgameSns.isInstalledApk);
		EgameSns.onResume(game);
		assertEquals(2, next().getIntExtra("index", 0));
		deliver(new Intent(ACTION + "ACTION_SNS_STARTED"));
		assertFalse(EgameSns.isInstalledApk);

		// With the game on top, a package-added opens the community app at once, carrying the
		// token from the login broadcast.
		gameOnTop();
		deliver(added);
		Intent sns = next();
		assertEquals(2, sns.getIntExtra("index", 0));
		assertEquals("fromsns", sns.getStringExtra("token"));
	}
}
