package cn.egame.terminal.snsforgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.egame.terminal.snsforgame.activitiy.RankActivity;

import com.yk.CatDogFight.R;

import org.junit.Test;
import org.robolectric.annotation.Config;

@Config(qualifiers = "w480dp-h1200dp")
public class RankActivityTest extends SnsTestBase {
	private static final String RANK_PATH = "/api/v1/sns/game/rank.json";

	private RankActivity openRank() {
		EgameSns.showRankView(game.getWindow().getDecorView());
		return startedActivity(RankActivity.class);
	}

	private String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/**
	 * Both query-string and multipart fields land in params, and a request without rank_type never
	 * matches, since equals on null is false.
	 */
	private int rankRequests(String rankType) {
		int n = 0;
		for (snsserver.SnsServer.Received r : server.received(RANK_PATH)) {
			if (rankType.equals(r.params.get("rank_type"))) {
				n++;
			}
		}
		return n;
	}

	@Test
	public void rankShowsHeaderDayListMedalsAndTotalOnFirstSwitch() {
		// Another IMSI gets a second server user who scores 900, so the board here is [900, 300]
		// for two players.
		otherPlayerPlays();
		init();
		EgameSns.submitScore(300, "sig", "normal", "");
		// The score is stored before the rank screen opens, so the header reads the new best.
		waitFor(() -> EgameSns.getHistoryBestScore().getBestScore() == 300);
		RankActivity rank = openRank();
		ListView day = (ListView) rank.findViewById(R.id.lv_dayrank);
		waitFor(() -> day.getAdapter() != null && day.getChildCount() == 3);
		idle(300);
		assertEquals(EgameSns.getNickname(), text(rank.getWindow().getDecorView(), R.id.tv_name));
		// The server's mark sets count_rank to index + 1 and count_all to the board size; this
		// player is at index 1 of [900, 300], giving 2 and 2.
		assertTrue(text(rank.getWindow().getDecorView(), R.id.tv_rank).contains("2/2"));
		ImageView head = (ImageView) rank.findViewById(R.id.head_icon);
		// No avatar drawable was set, and the background was not built from a resource, for which
		// the shadow reports -1.
		assertNull(head.getDrawable());
		assertEquals(-1, shadowOf(head.getBackground()).getCreatedFromResId());
		assertEquals("900", text(day.getChildAt(0), R.id.rankuserscore));
		assertEquals("300", text(day.getChildAt(1), R.id.rankuserscore));
		// Rows follow the board's descending order, so 900 takes the first medal drawable and 300
		// the second, and the first row's plain number view is gone.
		assertEquals(R.drawable.egame_icon_number1,
				shadowOf(day.getChildAt(0).findViewById(R.id.sdk_game_rank_item_num).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.egame_icon_number2,
				shadowOf(day.getChildAt(1).findViewById(R.id.sdk_game_rank_item_num).getBackground()).getCreatedFromResId());
		assertEquals(View.GONE, day.getChildAt(0).findViewById(R.id.sdk_game_rank_item_num_other).getVisibility());

		// Taken before the first switch to the total tab, so only the requests of this screen are
		// counted from here on.
		int totals = rankRequests("2");
		rank.findViewById(R.id.rb_total).performClick();
		ListView total = (ListView) rank.findViewById(R.id.lv_totalrank);
		waitFor(() -> total.getAdapter() != null && total.getChildCount() == 3);
		assertEquals(View.GONE, day.getVisibility());
		assertEquals("900", text(total.getChildAt(0), R.id.rankuserscore));
		rank.findViewById(R.id.rb_day).performClick();
		// Day and then total again: the total tab was already loaded, so only one rank_type "2"
		// request in all is expected after the first switch.
		rank.findViewById(R.id.rb_total).performClick();
		idle(300);
		assertEquals(totals + 1, rankRequests("2"));
		assertRowsAreItsOwn(day);
		assertRowsAreItsOwn(total);
	}

	@Test
	public void failedLoadShowsRetryWhichReloads() {
		init();
		String token = EgameSns.accessToken;
		// The token goes stale before the screen opens, so its very first load fails, and the
		// progress bar is checked hidden once the retry shows.
		EgameSns.accessToken = "stale";
		RankActivity rank = openRank();
		View retry = rank.findViewById(R.id.rank_retry);
		waitFor(() -> retry.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, rank.findViewById(R.id.progressbar).getVisibility());
		EgameSns.accessToken = token;
		retry.performClick();
		ListView day = (ListView) rank.findViewById(R.id.lv_dayrank);
		waitFor(() -> day.getAdapter() != null);
		assertEquals(View.GONE, retry.getVisibility());
	}

	@Test
	public void aNewScreenRetriesTheDayListAfterTheLastClosedOnTotal() {
		init();
		String token = EgameSns.accessToken;
		RankActivity first = openRank();
		// The first screen ends on the total tab and is closed with its own button before the
		// second opens.
		first.findViewById(R.id.rb_total).performClick();
		ListView firstTotal = (ListView) first.findViewById(R.id.lv_totalrank);
		waitFor(() -> firstTotal.getAdapter() != null);
		first.findViewById(R.id.iv_close).performClick();

		EgameSns.accessToken = "stale";
		RankActivity second = openRank();
		View retry = second.findViewById(R.id.rank_retry);
		waitFor(() -> retry.getVisibility() == View.VISIBLE);
		EgameSns.accessToken = token;
		// The retry fills lv_dayrank, not the total list the first screen closed on.
		retry.performClick();
		ListView day = (ListView) second.findViewById(R.id.lv_dayrank);
		waitFor(() -> day.getAdapter() != null);
	}

	@Test
	public void closeAndMoreLeaveTheRankScreen() {
		// The community package must be installed for the more button to target it.
		installCommunityApp();
		init();
		RankActivity rank = openRank();
		ListView day = (ListView) rank.findViewById(R.id.lv_dayrank);
		waitFor(() -> day.getAdapter() != null && day.getChildCount() > 0);
		rank.findViewById(R.id.rl_download).performClick();
		idle(50);
		assertTrue(rank.isFinishing());
		// The intent goes to the game activity, names the community package and carries index 3.
		Intent community = shadowOf(game).getNextStartedActivity();
		assertEquals("cn.egame.terminal.snsplatform", community.getPackage());
		assertEquals(3, community.getIntExtra("index", 0));

		RankActivity again = openRank();
		again.findViewById(R.id.iv_close).performClick();
		assertTrue(again.isFinishing());
	}
}
