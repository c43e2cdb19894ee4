package cn.egame.terminal.snsforgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.egame.terminal.snsforgame.activitiy.MoreGameActivity;

import com.yk.CatDogFight.R;

import org.junit.Test;
import org.robolectric.annotation.Config;

/**
 * The tall screen gives the lists room to lay out more rows at once, and both row and
 * getChildCount see only rows laid out as children.
 */
@Config(qualifiers = "w480dp-h1200dp")
public class MoreGameActivityTest extends SnsTestBase {

	/**
	 * Every test calls init before this, and startedActivity idles about 50 ms so the SDK's start
	 * request has reached the game.
	 */
	private MoreGameActivity openMoreGames() {
		EgameSns.showMoreGameView(game.getWindow().getDecorView());
		return startedActivity(MoreGameActivity.class);
	}

	/**
	 * Only laid-out children are searched by the text of their name view, so a missing or
	 * off-screen row fails the test with an AssertionError naming it.
	 */
	private View row(ListView list, String name) {
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView nameView = (TextView) list.getChildAt(i).findViewById(R.id.name);
			if (nameView != null && name.equals(nameView.getText().toString())) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + name);
	}

	private String state(View row) {
		return ((TextView) row.findViewById(R.id.tv_state)).getText().toString();
	}

	@Test
	public void developerGamesShowInstallStateDownloadAndOpenTheirPage() {
		installCommunityApp();
		init();
		MoreGameActivity more = openMoreGames();
		ListView cp = (ListView) more.findViewById(R.id.lv_cp_moregame);
		// waitFor idles the main looper in 10 ms steps until the adapter is set and three children
		// are laid out, failing after about 1000 rounds.
		waitFor(() -> cp.getAdapter() != null && cp.getChildCount() == 3);
		// The server lists games sharing the developer of the gid it is sent; 猫狗大战2 has package
		// com.yk.CatDogFight2, which no test installs, so its row offers 下载.
		assertEquals("已安装", state(row(cp, "猫狗大战")));
		View other = row(cp, "猫狗大战2");
		assertEquals("下载", state(other));

		// The server builds download_url as base + "/download/" + gid + ".apk", so gid 2002 gives
		// the URI checked below, and the shadow DownloadManager's query returns the queued
		// request.
		other.findViewById(R.id.layout_state).performClick();
		DownloadManager dm = (DownloadManager) more.getSystemService(Context.DOWNLOAD_SERVICE);
		Cursor download = dm.query(new DownloadManager.Query());
		assertTrue(download.moveToFirst());
		assertEquals(server.getBase() + "/download/2002.apk",
				download.getString(download.getColumnIndex(DownloadManager.COLUMN_URI)));
		assertEquals("猫狗大战2", download.getString(download.getColumnIndex(DownloadManager.COLUMN_TITLE)));

		// A click on the row itself, not its state layout, starts an activity with index 7 and the
		// row's gid 2002 as other_gid.
		other.performClick();
		Intent page = shadowOf(more).getNextStartedActivity();
		assertEquals(7, page.getIntExtra("index", 0));
		assertEquals(2002, page.getIntExtra("other_gid", 0));
	}

	@Test
	public void recommendTabLoadsWithTokenAndTabsSwitchBackAndForth() {
		installCommunityApp();
		init();
		MoreGameActivity more = openMoreGames();
		ListView cp = (ListView) more.findViewById(R.id.lv_cp_moregame);
		ListView recommend = (ListView) more.findViewById(R.id.lv_recommend_morgame);
		// The developer list is loaded before the tab switch.
		waitFor(() -> cp.getChildCount() == 3);
		more.findViewById(R.id.rb_recommend).performClick();
		waitFor(() -> recommend.getAdapter() != null && recommend.getChildCount() == 4);
		assertEquals(View.GONE, cp.getVisibility());
		more.findViewById(R.id.rb_cp).performClick();
		idle(100);
		more.findViewById(R.id.rb_recommend).performClick();
		idle(100);
		assertEquals(View.VISIBLE, recommend.getVisibility());
		// A row view added to both lists would have only one of them as parent and fail here.
		assertRowsAreItsOwn(cp);
		assertRowsAreItsOwn(recommend);

		// The game activity, not this screen, is asked to start the next activity, while this
		// screen finishes.
		more.findViewById(R.id.rl_download).performClick();
		idle(50);
		assertTrue(more.isFinishing());
		assertEquals(5, shadowOf(game).getNextStartedActivity().getIntExtra("index", 0));
	}

	@Test
	public void aNewScreenKeepsItsOwnTabAfterTheLastClosedOnRecommend() {
		installCommunityApp();
		init();
		MoreGameActivity first = openMoreGames();
		first.findViewById(R.id.rb_recommend).performClick();
		first.findViewById(R.id.rl_download).performClick();
		idle(50);
		assertEquals(5, shadowOf(game).getNextStartedActivity().getIntExtra("index", 0));

		// The second screen has not switched tab, and its download button gives index 8, so the
		// index the first screen closed with does not carry over.
		MoreGameActivity second = openMoreGames();
		second.findViewById(R.id.rl_download).performClick();
		idle(50);
		assertEquals(8, shadowOf(game).getNextStartedActivity().getIntExtra("index", 0));
	}

	@Test
	public void failedRecommendLoadShowsRetryWhichReloads() {
		init();
		String token = EgameSns.accessToken;
		MoreGameActivity more = openMoreGames();
		// "stale" was never issued by the server, which answers -301 for any access_token it does
		// not know, so the recommend load fails; the token is set only after the screen opened.
		EgameSns.accessToken = "stale";
		more.findViewById(R.id.rb_recommend).performClick();
		View retry = more.findViewById(R.id.moregame_retry);
		waitFor(() -> retry.getVisibility() == View.VISIBLE);
		// The real token is restored before the retry, so the reload succeeds and the retry view
		// hides.
		EgameSns.accessToken = token;
		retry.performClick();
		ListView recommend = (ListView) more.findViewById(R.id.lv_recommend_morgame);
		waitFor(() -> recommend.getAdapter() != null);
		assertEquals(View.GONE, retry.getVisibility());
		more.findViewById(R.id.iv_close_moregame).performClick();
		assertTrue(more.isFinishing());
	}
}
