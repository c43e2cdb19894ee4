/*
 * End-to-end tests of the SDK session against the test server: game init (server switch, token
 * fetch or reuse, welcome toast), parameter checks, startup data, exit, pause and resume, score
 * and achievement submits with token renewal and caching, dynamic posts, the half-second call gap
 * and custom log codes. The sent helper reads one parameter from every request the server received
 * on a path, in order, so tests can check both what was sent and how often.
 */
package cn.egame.terminal.snsforgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.egame.terminal.snsforgame.configs.UrlConfig;
import cn.egame.terminal.snsforgame.cores.HistoryBestScore;
import cn.egame.terminal.snsforgame.cores.SnsColor;
import cn.egame.terminal.snsforgame.storages.PreferenceStorage;

import com.yk.CatDogFight.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import snsserver.SnsServer;

public class EgameSnsSessionTest extends SnsTestBase {

	/**
	 * Counting hits on this token path shows whether a stored token was reused.
	 */
	private static final String TOKEN_PATH = "/oauth/access_token";
	private static final String SCORE_PATH = "/api/v1/sns/game/score.json";

	/**
	 * Reads the text of one field in the latest toast's custom view; fails if that toast lacks the
	 * field.
	 */
	private String toastText(int id) {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(id)).getText().toString();
	}

	private List<String> sent(String path, String param) {
		List<String> values = new ArrayList<String>();
		for (SnsServer.Received r : server.received(path)) {
			values.add(r.params.get(param));
		}
		return values;
	}

	@Test
	public void gameInitSwitchesServerFetchesTokenAndWelcomesNewPlayer() {
		init();
		// After init the configured server address is the test server's base, and the game id is
		// the one the server handed back.
		assertEquals(server.getBase(), UrlConfig.IP);
		assertEquals(SERVER_GAME_ID, EgameSns.gameId);
		// The fetched token is persisted under the device IMSI and matches the in-memory one.
		String token = PreferenceStorage.getToken(game, imsi);
		assertNotNull(token);
		assertEquals(token, EgameSns.accessToken);
		// A new player gets a generated nickname starting with 玩家 and a welcome toast showing it.
		assertTrue(EgameSns.getNickname().startsWith("玩家"));
		assertEquals(EgameSns.getNickname(), toastText(R.id.egame_txt_nickname));
	}

	@Test
	public void laterStartReusesStoredTokenAndWelcomesWithScoreAndRank() {
		init();
		// Submits a score and waits for the best score so that the second start has a score and
		// rank to show.
		EgameSns.submitScore(120, "sig", "normal", "");
		waitFor(() -> EgameSns.getHistoryBestScore() != null);
		EgameSns.gameExit();
		// Token requests are counted here so the second init can be shown to send none.
		int tokenRequests = server.received(TOKEN_PATH).size();
		idle(510);

		init();
		// The welcome toast with a score field comes asynchronously, so the test waits for it.
		waitFor(() -> ShadowToast.getLatestToast().getView().findViewById(R.id.egame_txt_score) != null);
		assertEquals(tokenRequests, server.received(TOKEN_PATH).size());
		assertTrue(toastText(R.id.egame_txt_score).contains("120"));
		// The rank text is checked for "1/", a rank of 1 followed by a total.
		assertTrue(toastText(R.id.egame_txt_rank_name).contains("1/"));
	}

	@Test
	public void gameInitRefusesBadParametersAndAWrongSecret() {
		int before = server.received.size();
		// A wrong key and an empty client id are both rejected before any request: the state stays
		// false and the server's count is unchanged.
		EgameSns.gameInit(game, GAME_ID, "0123456789abcdef0123456789abcdef", CLIENT_ID, CLIENT_SECRET);
		EgameSns.gameInit(game, GAME_ID, GAME_KEY, "", CLIENT_SECRET);
		idle(200);
		assertFalse(EgameSns.gameState);
		assertEquals(before, server.received.size());

		int tokens = server.received(TOKEN_PATH).size();
		int starts = server.received("/api/v1/user/nickname.json").size();
		// A wrong secret does reach the token endpoint, but the failure stores no token and the
		// nickname request is never made.
		EgameSns.gameInit(game, GAME_ID, GAME_KEY, CLIENT_ID, "wrong");
		waitFor(() -> server.received(TOKEN_PATH).size() > tokens);
		idle(300);
		assertNull(PreferenceStorage.getToken(game, imsi));
		assertEquals(starts, server.received("/api/v1/user/nickname.json").size());
	}

	@Test
	public void startUpTasksStoreTheyAlsoPlayInterestsAndMessageBadge() {
		// Another player is registered first so that the they-also-play count and the message
		// badge have something to report.
		otherPlayerPlays();
		EgameSns.gameInit(game, GAME_ID, GAME_KEY, CLIENT_ID, CLIENT_SECRET);
		EgameSns.showFloatView(game, null);
		// These three results come from separate startup requests, so the test waits until all
		// have landed.
		waitFor(() -> EgameSns.getTheyAlsoPlay() != null && EgameSns.getYouMaybeInterest() != null
				&& EgameSns.snsFloatView.findViewById(R.id.egame_float_txt_msg_number).getVisibility() == View.VISIBLE);
		TextView badge = (TextView) EgameSns.snsFloatView.findViewById(R.id.egame_float_txt_msg_number);
		assertTrue(Integer.parseInt(badge.getText().toString()) >= 1);
		assertTrue(EgameSns.getTheyAlsoPlay().getPlayTotalNumber() >= 1);
		assertEquals(2, EgameSns.getYouMaybeInterest().getGameInfoList().size());
		// getColorString wraps text in the blue or red font template and leaves it plain for a
		// null colour.
		assertEquals("<font color=#429fff>hi</font>", EgameSns.getColorString("hi", SnsColor.BLUE));
		assertEquals("<font color=#ff642e>hi</font>", EgameSns.getColorString("hi", SnsColor.RED));
		assertEquals("hi", EgameSns.getColorString("hi", null));
	}

	@Test
	public void gameExitLogsOutAndDropsLaterCalls() {
		init();
		String token = EgameSns.accessToken;
		int logouts = server.logouts.size();
		// Exit sends a logout carrying the token the session had; the test compares the last
		// logout request.
		EgameSns.gameExit();
		waitFor(() -> server.logouts.size() > logouts);
		assertEquals(token, sent("/api/v1/sns/game/user/logout.json", "access_token")
				.get(sent("/api/v1/sns/game/user/logout.json", "access_token").size() - 1));
		int scores = server.received(SCORE_PATH).size();
		// Even past the half-second gap a score submit sends nothing, since the session has ended.
		idle(510);
		EgameSns.submitScore(50, "sig", "normal", "");
		idle(300);
		assertEquals(scores, server.received(SCORE_PATH).size());
	}

	@Test
	public void pauseAndResumeHideShowFloatAndReportState() {
		init();
		EgameSns.showFloatView(game, null);
		// Broadcasts from init are cleared so that entries 0 and 1 are the pause and resume
		// reports.
		shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
		EgameSns.onPause();
		assertEquals(View.GONE, EgameSns.snsFloatView.getVisibility());
		EgameSns.onResume(game);
		assertEquals(View.VISIBLE, EgameSns.snsFloatView.getVisibility());
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// Pause reports key_state false and resume reports true, the latter addressed to the
		// community app's package with the game id.
		assertFalse(sent.get(0).getBooleanExtra("key_state", true));
		assertTrue(sent.get(1).getBooleanExtra("key_state", false));
		assertEquals(SERVER_GAME_ID, sent.get(1).getIntExtra("key_gid", 0));
		assertEquals("cn.egame.terminal.snsplatform", sent.get(1).getPackage());
	}

	@Test
	public void submitScoreStoresBestCachesRefusedOneAndRenewsStaleToken() {
		init();
		String token = EgameSns.accessToken;
		// A zero score is never sent to the server.
		EgameSns.submitScore(0, "sig", "normal", "");
		idle(510);
		EgameSns.submitScore(300, "sig", "normal", "");
		// The best score and its model are stored once the server accepts the submit.
		waitFor(() -> EgameSns.getHistoryBestScore() != null);
		HistoryBestScore best = EgameSns.getHistoryBestScore();
		assertEquals(300, best.getBestScore());
		assertEquals("normal", best.getBestModel());
		assertFalse(sent(SCORE_PATH, "score").contains("0"));

		// The server no longer knows the token: the score is refused, cached, and a new token fetched.
		EgameSns.accessToken = "stale";
		idle(510);
		EgameSns.submitScore(500, "sig", "normal", "");
		// Waiting until the token equals the original one shows that the refused submit caused a
		// fresh token fetch.
		waitFor(() -> token.equals(EgameSns.accessToken));
		idle(510);
		// After this submit the best becomes 500; the last score request carries 500 and the one
		// before it the stale token, so the refused 500 was sent again.
		EgameSns.submitScore(400, "sig", "normal", "");
		waitFor(() -> EgameSns.getHistoryBestScore().getBestScore() == 500);
		List<String> scores = sent(SCORE_PATH, "score");
		assertEquals("500", scores.get(scores.size() - 1));
		assertEquals("stale", sent(SCORE_PATH, "access_token").get(scores.size() - 2));
	}

	@Test
	public void refusedAchievementsStayCachedAndGoOutInOrder() {
		init();
		String token = EgameSns.accessToken;
		int sentBefore = server.achievements.size();
		// Each achievement goes out with a stale token, so the server refuses it and it is cached
		// while the token is renewed.
		for (String name : new String[] { "a1", "a2" }) {
			EgameSns.accessToken = "stale";
			EgameSns.submitAchievement(1, name, "normal", "");
			waitFor(() -> token.equals(EgameSns.accessToken));
			idle(510);
		}
		// Both refused achievements sit in the stored cache.
		assertEquals(2, PreferenceStorage.getCacheGameAchievement(game, null).getCacheGameAchievements().size());
		EgameSns.submitAchievement(3, "a3", "normal", "");
		// The next submit sends the cached ones oldest first, then the new one; each recorded
		// entry ends with a bar and the name.
		waitFor(() -> server.achievements.size() == sentBefore + 3);
		assertTrue(server.achievements.get(sentBefore).endsWith("|a1"));
		assertTrue(server.achievements.get(sentBefore + 1).endsWith("|a2"));
		assertTrue(server.achievements.get(sentBefore + 2).endsWith("|a3"));
		idle(100);
		// Once all are sent the cache is empty.
		assertEquals(0, PreferenceStorage.getCacheGameAchievement(game, null).getCacheGameAchievements().size());
	}

	@Test
	public void submitDynamicSendsModelAndText() {
		init();
		int before = server.messages.size();
		// A dynamic with empty text sends nothing; one with a model and text goes out as
		// model:text, so only one new message appears.
		EgameSns.submitDynamic("normal", "");
		idle(510);
		EgameSns.submitDynamic("连胜", "连胜3场");
		waitFor(() -> server.messages.size() > before);
		idle(200);
		assertEquals(before + 1, server.messages.size());
		assertEquals("连胜:连胜3场", server.messages.get(before).text);
	}

	@Test
	public void callsWithinHalfASecondAndBeforeInitAreDropped() {
		// Before init this submit is dropped.
		EgameSns.submitScore(10, "sig", "normal", "");
		idle(510);
		init();
		int scores = server.received(SCORE_PATH).size();
		// 20 goes out; enterRank and the 30 arrive within 500 ms of it and are dropped, so only
		// one new score request appears.
		EgameSns.submitScore(20, "sig", "normal", "");
		EgameSns.enterRank();
		EgameSns.submitScore(30, "sig", "normal", "");
		waitFor(() -> server.received(SCORE_PATH).size() > scores);
		idle(200);
		assertEquals(scores + 1, server.received(SCORE_PATH).size());
		assertEquals("20", sent(SCORE_PATH, "score").get(scores));
		idle(510);
		// Once the gap has passed, a submit is accepted again.
		EgameSns.submitScore(40, "sig", "normal", "");
		waitFor(() -> server.received(SCORE_PATH).size() == scores + 2);
	}

	@Test
	public void customCodesAreLoggedWithDeviceHeaders() {
		init();
		// Both codes go to the log endpoint; the action one carries is_cp 1, and its headers hold
		// the device IMSI, a model and the game id.
		EgameSns.postCustomActionCode(123);
		EgameSns.postCustomPageCode(456);
		waitFor(() -> sent("/api/v1/sns/log/set.json", "log_action_code").contains("123")
				&& sent("/api/v1/sns/log/set.json", "log_page_code").contains("456"));
		for (SnsServer.Received r : server.received("/api/v1/sns/log/set.json")) {
			if ("123".equals(r.params.get("log_action_code"))) {
				assertEquals("1", r.params.get("is_cp"));
				assertEquals(imsi, r.headers.getFirst("log_imsi"));
				assertNotNull(r.headers.getFirst("log_model"));
				assertEquals(String.valueOf(GAME_ID), r.headers.getFirst("log_gid"));
			}
		}
	}
}
