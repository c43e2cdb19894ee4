/*
 * Robolectric tests of the floating menu shown over the game: opening and folding its button row,
 * where each button leads, the message badge limits, the pressed icon, and the screenshot flow
 * from game bitmap to saved JPEG, media scan and upload, including the too-fast refusal and a
 * failed upload. A fake AsyncScreenshot answers at once with a blank 40x30 bitmap.
 */
package cn.egame.terminal.snsforgame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.egame.terminal.snsforgame.utils.EgameSnsFinalUtils;
import cn.egame.terminal.snsforgame.widgets.SnsFloatView;

import com.yk.CatDogFight.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import snsserver.SnsServer;

public class FloatViewTest extends SnsTestBase {

	/** The game's screenshot: it hands the SDK a bitmap of its screen. */
	private final AsyncScreenshot screenshot = new AsyncScreenshot() {
		@Override
		public void notifyScreenshot(ShotCallback callback) {
			callback.cbSendBitmap(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
		}
	};

	/**
	 * Steps the main looper 20 times by 50 ms, one second in all, so that menu animations finish.
	 */
	private void animate() {
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	/**
	 * Clicks a view in the float menu and lets its animation settle before returning the view.
	 */
	private View tap(int id) {
		View v = EgameSns.snsFloatView.findViewById(id);
		v.performClick();
		animate();
		return v;
	}

	@Test
	public void floatMenuSpreadsAndEachButtonLeadsOn() {
		installCommunityApp();
		init();
		EgameSns.showFloatView(game, null);
		View spread = EgameSns.snsFloatView.findViewById(R.id.egame_float_spread);
		// The spread row and the screenshot button both start hidden.
		assertEquals(View.GONE, spread.getVisibility());
		assertEquals(View.GONE, EgameSns.snsFloatView.findViewById(R.id.egame_float_btn_screenshot).getVisibility());

		// Tapping the icon opens the row; choosing ranking closes it and starts the rank activity.
		tap(R.id.egame_float);
		assertEquals(View.VISIBLE, spread.getVisibility());
		tap(R.id.egame_float_btn_ranking);
		assertEquals(View.GONE, spread.getVisibility());
		assertEquals("cn.egame.terminal.snsforgame.activitiy.RankActivity",
				shadowOf(game).getNextStartedActivity().getComponent().getClassName());

		idle(510);
		tap(R.id.egame_float);
		tap(R.id.egame_float_btn_more_game);
		assertEquals("cn.egame.terminal.snsforgame.activitiy.MoreGameActivity",
				shadowOf(game).getNextStartedActivity().getComponent().getClassName());

		tap(R.id.egame_float);
		tap(R.id.egame_float_btn_community);
		Intent community = shadowOf(game).getNextStartedActivity();
		// With the community app installed, its button opens the app at index 2 with the token.
		assertEquals(2, community.getIntExtra("index", 0));
		assertEquals(EgameSns.accessToken, community.getStringExtra("token"));
		// Retracting only folds the row and starts nothing.
		tap(R.id.egame_float_btn_retracting);
		assertEquals(View.GONE, spread.getVisibility());
		assertNull(shadowOf(game).getNextStartedActivity());
	}

	@Test
	public void badgeAndPressedStatesFollowTheirRules() {
		init();
		EgameSns.showFloatView(game, null);
		SnsFloatView floatView = EgameSns.snsFloatView;
		TextView badge = (TextView) floatView.findViewById(R.id.egame_float_txt_msg_number);
		// Counts above 99 show as 99; zero makes the badge INVISIBLE, which keeps its layout
		// space.
		floatView.setMsgNumber(150);
		assertEquals("99", badge.getText().toString());
		assertEquals(View.VISIBLE, badge.getVisibility());
		floatView.setMsgNumber(0);
		assertEquals(View.INVISIBLE, badge.getVisibility());

		View icon = floatView.findViewById(R.id.egame_float);
		long now = SystemClock.uptimeMillis();
		// Touch down swaps in the pressed retracting drawable, and touch up restores the normal
		// one.
		icon.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertEquals(R.drawable.egame_float_retracting_press, shadowOf(icon.getBackground()).getCreatedFromResId());
		icon.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
		assertEquals(R.drawable.egame_float_retracting_normal, shadowOf(icon.getBackground()).getCreatedFromResId());
	}

	@Test
	public void screenshotIsSavedUploadedAndASecondTapRefused() throws Exception {
		init();
		idle(1600);
		int before = server.messages.size();
		EgameSns.showFloatView(game, screenshot);
		tap(R.id.egame_float);
		tap(R.id.egame_float_btn_screenshot);
		// A second tap right after the first is refused with the too-fast toast.
		tap(R.id.egame_float_btn_screenshot);
		assertTrue(ShadowToast.showedToast("操作不要过快哦~"));
		// Both the upload-success and the local-save toasts must appear.
		waitFor(() -> ShadowToast.showedToast("截图同步保存至社区个人主页“截图相册”中"));
		assertTrue(ShadowToast.showedToast("截图成功，已保存至本地相册"));

		SnsServer.Message upload = server.messages.get(server.messages.size() - 1);
		// Exactly one upload, typed screenshot, whose image bytes equal the newest .jpg in the
		// screenshot folder and the file handed to the media scanner.
		assertEquals(before + 1, server.messages.size());
		assertEquals("screenshot", upload.type);
		File[] saved = new File(EgameSnsFinalUtils.SNS_PLATFORM_SCREENTSHOT_PATH).listFiles();
		File jpeg = saved[saved.length - 1];
		assertTrue(jpeg.getName().endsWith(".jpg"));
		assertArrayEquals(Files.readAllBytes(jpeg.toPath()), upload.image);
		String scanned = ShadowMediaScannerConnection.getSavedPaths().iterator().next();
		assertArrayEquals(Files.readAllBytes(new File(scanned).toPath()), upload.image);
	}

	@Test
	public void refusedUploadIsToastedAsFailed() {
		init();
		idle(1600);
		EgameSns.showFloatView(game, screenshot);
		// A token the server no longer accepts makes the upload fail, shown by the failure toast.
		EgameSns.accessToken = "stale";
		tap(R.id.egame_float);
		tap(R.id.egame_float_btn_screenshot);
		waitFor(() -> ShadowToast.showedToast("网络异常,上传截图失败了~"));
	}
}
