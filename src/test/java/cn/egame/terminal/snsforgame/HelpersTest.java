/*
 * Smaller checks of SDK helpers: the rank view layout, relative-time text and age parsing, the
 * shared HTTP thread pool including reuse after cancel and close, icon-loading tasks, log
 * parameter strings, and the score block when a flagged package is installed.
 */
package cn.egame.terminal.snsforgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import cn.egame.terminal.snsforgame.bean.GameBean;
import cn.egame.terminal.snsforgame.server.pool.HttpThreadPool;
import cn.egame.terminal.snsforgame.tasks.GetIconAsyncTask;
import cn.egame.terminal.snsforgame.tasks.GetListIconAsyncTask;
import cn.egame.terminal.snsforgame.utils.TimeUtils;
import cn.egame.terminal.snsforgame.widgets.RankView;
import cn.egame.terminal.utils.LogParams;

import com.yk.CatDogFight.R;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class HelpersTest extends SnsTestBase {

	@Test
	public void rankViewBuildsTheRankLayout() {
		RankView view = new RankView(game);
		// Constructing the view inflates a layout holding the day-rank list.
		assertTrue(view.findViewById(R.id.lv_dayrank) instanceof ListView);
	}

	@Test
	public void timeTextPicksMinutesHoursDaysOrDate() {
		long now = System.currentTimeMillis();
		long minute = 60 * 1000L;
		// Zero gives empty text and a future time clamps to 0 minutes; 5 min 1 s gives 5 minutes,
		// 200 min gives 3 hours, 2 days 1 min gives 2 days, and 40 days falls back to a yyyy/MM/dd
		// HH:mm date.
		assertEquals("", TimeUtils.computeTimeText(0));
		assertEquals("0分钟前", TimeUtils.computeTimeText(now + 10 * minute));
		assertEquals("5分钟前", TimeUtils.computeTimeText(now - 5 * minute - 1000));
		assertEquals("3小时前", TimeUtils.computeTimeText(now - 200 * minute));
		assertEquals("2天前", TimeUtils.computeTimeText(now - 2 * 24 * 60 * minute - minute));
		long old = now - 40L * 24 * 60 * minute;
		assertEquals(new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date(old)), TimeUtils.computeTimeText(old));
		// A string that is not a date gives age 0.
		assertEquals(0, TimeUtils.computeAge("not a date"));
	}

	@Test
	public void httpThreadPoolRunsQueuedTasks() throws Exception {
		CountDownLatch done = new CountDownLatch(3);
		for (int i = 0; i < 3; i++) {
			// Three tasks each count the latch down, and all must run within five seconds.
			HttpThreadPool.getInstance().execute(done::countDown);
		}
		assertTrue(done.await(5, TimeUnit.SECONDS));
	}

	@Test
	public void httpThreadPoolTakesTasksAgainAfterCancelAndClose() throws Exception {
		// After cancelTask and closePool the same singleton still accepts and runs new work.
		HttpThreadPool.getInstance().cancelTask();
		Thread.sleep(200);
		CountDownLatch afterCancel = new CountDownLatch(1);
		HttpThreadPool.getInstance().execute(afterCancel::countDown);
		assertTrue(afterCancel.await(5, TimeUnit.SECONDS));
		HttpThreadPool.getInstance().closePool();
		CountDownLatch afterClose = new CountDownLatch(1);
		HttpThreadPool.getInstance().execute(afterClose::countDown);
		assertTrue(afterClose.await(5, TimeUnit.SECONDS));
	}

	@Test
	public void listIconTaskRefreshesOnTheUiThread() {
		ListView list = new ListView(game);
		// One row whose icon URL points at the test server.
		list.setAdapter(new ArrayAdapter<GameBean>(game, 0,
				Collections.singletonList(new GameBean(1, "游戏", server.getBase() + "/icon/1.png"))));
		List<Thread> refreshed = new CopyOnWriteArrayList<Thread>();
		GetListIconAsyncTask task = new GetListIconAsyncTask(list);
		task.setListener(() -> refreshed.add(Thread.currentThread()));
		task.execute();
		// The listener fires twice, and each call must run on the main looper's thread, where
		// views may be touched.
		waitFor(() -> refreshed.size() == 2);
		for (Thread thread : refreshed) {
			assertSame(Looper.getMainLooper().getThread(), thread);
		}
	}

	@Test
	public void logParamsCarryDeviceAndAppFields() {
		LogParams.initDeviceParams(game);
		LogParams.initAppParams(game);
		// Device params include the IMSI, and app params start with the game's package name.
		assertTrue(LogParams.getDeviceParams().contains("&LOGIMSI=" + imsi));
		assertTrue(LogParams.getAppParams().startsWith("&LOGPACKAGENAME=com.yk.CatDogFight"));
	}

	@Test
	public void iconTaskLoadsAvatarFromServer() {
		ImageView avatar = new ImageView(game);
		// The URL to load is read from the view's tag; the circle type sets the result as the
		// view's background.
		avatar.setTag(server.getBase() + "/head/1.png");
		GetIconAsyncTask task = new GetIconAsyncTask(R.drawable.egame_default_avatar, new ImageView[] { avatar });
		task.setType(GetIconAsyncTask.TYPE_BACKGROUND_CIRCLE);
		task.execute();
		waitFor(() -> avatar.getBackground() != null);
		assertNotNull(avatar.getBackground());
	}

	@Test
	public void dubiousAppBlocksScoreSubmit() {
		// With this package installed, submitScore shows the suspicious-app toast and sends no
		// score request.
		installPackage("cn.mc1.sq");
		init();
		int scores = server.received("/api/v1/sns/game/score.json").size();
		EgameSns.submitScore(700, "sig", "normal", "");
		idle(300);
		assertEquals("在您的手机上检测到可疑应用，成绩无法提交", ShadowToast.getTextOfLatestToast());
		assertEquals(scores, server.received("/api/v1/sns/game/score.json").size());
	}
}
