/*
 * Checks the they-also-play popup the SDK keeps in the static EgameSns.popupWindow: after another
 * player has played, init shows it and it is set back to null after about five seconds. The tests
 * also cover its count text, the number of icons per orientation and the intents its clicks start.
 * showPopup clears the field before asking for the popup, so each check sees the window this call
 * made.
 */
package cn.egame.terminal.snsforgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yk.CatDogFight.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;

public class TheyAlsoPlayTest extends SnsTestBase {

	/** Lets the popup dismissals that earlier tests' start-ups scheduled (5 s on) go by first. */
	@Before
	public void letEarlierPopupsGo() {
		// A little over the five-second dismissal, so a pending dismissal cannot null popupWindow
		// in the middle of a test.
		idle(5100);
	}

	private ViewGroup showPopup() {
		otherPlayerPlays();
		init();
		EgameSns.popupWindow = null;
		EgameSns.showTheyAlsoPlay(game);
		idle(100);
		assertTrue(EgameSns.popupWindow.isShowing());
		return (ViewGroup) EgameSns.popupWindow.getContentView();
	}

	@Test
	public void startUpPopupShowsAndGoesAfterFiveSeconds() {
		otherPlayerPlays();
		init();
		assertTrue(EgameSns.popupWindow.isShowing());
		// 5300 ms clears the five-second dismissal with some room, after which the field is null
		// again.
		idle(5300);
		assertNull(EgameSns.popupWindow);
	}

	@Test
	public void portraitPopupShowsTotalAndFiveIconsThatOpenTheCommunity() {
		installCommunityApp();
		ViewGroup content = showPopup();
		int total = EgameSns.getTheyAlsoPlay().getPlayTotalNumber();
		int playId = EgameSns.getTheyAlsoPlay().getPlayInfoList().get(0).getPlayId();
		String totalText = ((TextView) content.findViewById(R.id.egame_txt_they_also_play)).getText().toString();
		// The total shown must contain the number the SDK stored from the server, whatever that
		// number is.
		assertTrue(totalText, totalText.contains(String.valueOf(total)));
		ViewGroup icons = (ViewGroup) content.findViewById(R.id.egame_play_list);
		assertEquals(5, icons.getChildCount());

		content.findViewById(R.id.egame_txt_more_they_also_play).performClick();
		assertEquals(4, shadowOf(game).getNextStartedActivity().getIntExtra("index", 0));
		// Icons are found by a tag holding the play id as a string, so the first entry of the
		// stored list is the one clicked.
		View player = icons.findViewWithTag(String.valueOf(playId));
		player.performClick();
		Intent open = shadowOf(game).getNextStartedActivity();
		assertEquals(9, open.getIntExtra("index", 0));
		assertEquals(playId, open.getIntExtra("play_id", 0));
	}

	@Test
	@Config(qualifiers = "land")
	public void landscapePopupShowsEightIcons() {
		ViewGroup content = showPopup();
		assertEquals(8, ((ViewGroup) content.findViewById(R.id.egame_play_list)).getChildCount());
	}
}
