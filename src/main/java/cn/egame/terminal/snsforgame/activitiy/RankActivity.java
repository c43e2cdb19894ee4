/*
 * Shows a game's leaderboard in a full-screen window with two tabs, a daily ranking and an
 * all-time ranking, each with its own list and its own header about the signed-in player's
 * standing. onCreate builds the views, shows the day tab and starts two GetDataTask requests: the
 * player's day standing and the day list. The all-time requests start only the first time the
 * total tab is checked. Each IResponse callback fills a header or a list, and a null result
 * becomes placeholder header text or a visible retry button. rankBean, the progress bar and the
 * retry button are shared by both tabs.
 */
package cn.egame.terminal.snsforgame.activitiy;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.egame.terminal.snsforgame.EgameSns;
import cn.egame.terminal.snsforgame.adapter.RankListAdapter;
import cn.egame.terminal.snsforgame.bean.GameRankBean;
import cn.egame.terminal.snsforgame.bean.IData;
import cn.egame.terminal.snsforgame.configs.UrlConfig;
import cn.egame.terminal.snsforgame.tasks.GetDataTask;
import cn.egame.terminal.snsforgame.tasks.GetIconAsyncTask;
import cn.egame.terminal.snsforgame.tasks.GetListIconAsyncTask;
import cn.egame.terminal.snsforgame.tasks.IResponse;
import cn.egame.terminal.snsforgame.utils.CommunityUtils;

import java.util.ArrayList;

/**
 * 获取排行榜数据
 */
public class RankActivity extends Activity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
	/**
	 * Day-tab widgets and their _total twins; setDayViewVisible and setTotalViewVisible show one
	 * set and hide the other.
	 */
	private RadioButton radioButtonDay;
	private RadioButton radioButtonTotal;
	private ListView listView;
	private ListView totalListView;
	private ImageView head_icon;
	private TextView tv_name;
	private TextView tv_name_total;
	private TextView tv_rank;
	private TextView tv_rank_total;
	private TextView tv_catch_who;
	private TextView tv_catch_who_total;
	private TextView tv_score;
	private TextView tv_score_total;
	private ProgressBar progressbar;
	/**
	 * The tab this screen shows (0 = day, 1 = total). The retry button and the user-info error
	 * branch both read it.
	 */
	private int DAY_TOTAL_RANK = 0;// 0 day 1 total

	/**
	 * Player record from the latest user-info response; the score setters read its rank unit, so
	 * they can only run after a non-empty response has set it.
	 */
	public GameRankBean rankBean;
	private RadioGroup radioGroup;
	private ImageView iv_close;
	private RelativeLayout view;
	/**
	 * One retry button for both tabs; a click refetches only the list of the tab in
	 * DAY_TOTAL_RANK, not its header.
	 */
	private Button rank_retry;

	/**
	 * Each fetch method replaces its field with a new task.
	 */
	private GetDataTask dayTask;
	private GetDataTask totalTask;
	private GetDataTask userTask;

	/**
	 * Footer of the day list, kept so onClick can compare ids against it.
	 */
	private LinearLayout checkMore;
	/**
	 * True until the total tab is first checked; later switches only change visibility and never
	 * refetch.
	 */
	private boolean isfirst = true;
	private RelativeLayout user_infomation;

	/**
	 * Built on the first successful list response for each tab.
	 */
	private RankListAdapter adapter;
	private RankListAdapter totalAdapter;
	protected GetListIconAsyncTask getIconAsyncTask;
	private GetListIconAsyncTask getTotalIconAsyncTask;
	/**
	 * Loads the player's avatar into head_icon.
	 */
	private GetIconAsyncTask getGameIconTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, as Android requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		LayoutInflater inflate = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Layouts and ids are resolved by name against the host package at runtime, not through a
		// generated R class.
		view = (RelativeLayout) inflate.inflate(getResources().getIdentifier("egame_rank", "layout", getPackageName()),
				null);
		setContentView(view);
		initView(view);
		initEvent();
		setDayViewVisible();

		showProgressBar();
		// "1" asks for the day header; the total header uses "2".
		getUserInfo("1");
		getDayRankData();

	}

	/**
	 * Binds every widget by resource name and attaches a footer to each list.
	 */
	private void initView(View view) {
		radioGroup = (RadioGroup) view.findViewById(getResources().getIdentifier("radiogroup", "id", getPackageName()));
		radioButtonDay = (RadioButton) view
				.findViewById(getResources().getIdentifier("rb_day", "id", getPackageName()));
		radioButtonTotal = (RadioButton) view.findViewById(getResources().getIdentifier("rb_total", "id",
				getPackageName()));

		progressbar = (ProgressBar) view
				.findViewById(getResources().getIdentifier("progressbar", "id", getPackageName()));
		rank_retry = (Button) view.findViewById(getResources().getIdentifier("rank_retry", "id", getPackageName()));

		totalListView = (ListView) view.findViewById(getResources().getIdentifier("lv_totalrank", "id",
				getPackageName()));
		// Null divider removes the separator lines between rows.
		totalListView.setDivider(null);
		listView = (ListView) view.findViewById(getResources().getIdentifier("lv_dayrank", "id", getPackageName()));
		listView.setDivider(null);

		user_infomation = (RelativeLayout) view.findViewById(getResources().getIdentifier("user_infomation", "id",
				getPackageName()));
		// With no access token (null or empty) the player header is hidden, so a player who is not
		// signed in sees only the lists.
		if (EgameSns.accessToken == null || "".equals(EgameSns.accessToken)) {
			user_infomation.setVisibility(View.GONE); // 未登录
		} else {
			user_infomation.setVisibility(View.VISIBLE);
		}
		head_icon = (ImageView) view.findViewById(getResources().getIdentifier("head_icon", "id", getPackageName()));
		tv_name = (TextView) view.findViewById(getResources().getIdentifier("tv_name", "id", getPackageName()));
		tv_name_total = (TextView) view
				.findViewById(getResources().getIdentifier("tv_name_total", "id", getPackageName()));
		tv_rank = (TextView) view.findViewById(getResources().getIdentifier("tv_rank", "id", getPackageName()));
		tv_rank_total = (TextView) view
				.findViewById(getResources().getIdentifier("tv_rank_total", "id", getPackageName()));
		tv_catch_who = (TextView) view.findViewById(getResources().getIdentifier("tv_catch_who", "id", getPackageName()));
		tv_catch_who_total = (TextView) view.findViewById(getResources().getIdentifier("tv_catch_who_total", "id",
				getPackageName()));
		tv_score = (TextView) view.findViewById(getResources().getIdentifier("tv_score", "id", getPackageName()));
		tv_score_total = (TextView) view
				.findViewById(getResources().getIdentifier("tv_score_total", "id", getPackageName()));

		iv_close = (ImageView) view.findViewById(getResources().getIdentifier("iv_close", "id", getPackageName()));
		LayoutInflater inflate = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent; only its rl_download child is kept as the footer.
		View v = inflate.inflate(
				getResources().getIdentifier("egame_download_more", "layout", getPackageName()), null);
		checkMore = (LinearLayout) v.findViewById(getResources().getIdentifier("rl_download", "id", getPackageName()));

		// Each list gets its own footer, as a view can have only one parent; both answer the same click.
		listView.addFooterView(checkMore);
		View totalCheckMore = inflate.inflate(
				getResources().getIdentifier("egame_download_more", "layout", getPackageName()), null)
				.findViewById(getResources().getIdentifier("rl_download", "id", getPackageName()));
		// Both footers come from the same layout and share one id, so in onClick this footer also
		// matches checkMore.getId() and takes the same branch.
		totalCheckMore.setOnClickListener(this);
		totalListView.addFooterView(totalCheckMore);
	}

	/**
	 * The activity itself listens for tab changes and for clicks on close, footer and retry.
	 */
	private void initEvent() {
		radioGroup.setOnCheckedChangeListener(this);
		iv_close.setOnClickListener(this);
		checkMore.setOnClickListener(this);
		rank_retry.setOnClickListener(this);
	}

	/**
	 * The unused name label is INVISIBLE rather than GONE, so it keeps its space and the layout
	 * does not shift between tabs.
	 */
	private void setDayViewVisible() {
		tv_name.setVisibility(View.VISIBLE);
		tv_name_total.setVisibility(View.INVISIBLE);
		tv_score.setVisibility(View.VISIBLE);
		tv_score_total.setVisibility(View.GONE);
		tv_rank.setVisibility(View.VISIBLE);

		tv_catch_who.setVisibility(View.VISIBLE);
		tv_rank_total.setVisibility(View.GONE);
		tv_catch_who_total.setVisibility(View.GONE);

		listView.setVisibility(View.VISIBLE);
		totalListView.setVisibility(View.GONE);
	}

	private void setTotalViewVisible() {
		tv_name.setVisibility(View.INVISIBLE);
		tv_name_total.setVisibility(View.VISIBLE);
		tv_score.setVisibility(View.GONE);
		tv_score_total.setVisibility(View.VISIBLE);
		tv_rank_total.setVisibility(View.VISIBLE);
		tv_catch_who_total.setVisibility(View.VISIBLE);

		tv_rank.setVisibility(View.GONE);
		tv_catch_who.setVisibility(View.GONE);

		listView.setVisibility(View.GONE);
		totalListView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int id) {
		if (id == radioButtonDay.getId()) {
			DAY_TOTAL_RANK = 0;
			// The checked tab gets the highlight colour and the other opaque white.
			radioButtonDay.setTextColor(0xff5dbd00);
			radioButtonTotal.setTextColor(0xffffffff);
			setDayViewVisible();
		} else {
			DAY_TOTAL_RANK = 1;
			radioButtonDay.setTextColor(0xffffffff);
			radioButtonTotal.setTextColor(0xff5dbd00);
			setTotalViewVisible();

			// 总排行只在第一次切换时加载
			if (isfirst) {
				// The progress bar shown next is hidden by the total-list callback.
				getUserInfo("2");
				showProgressBar();
				getTotalRankData();
				// Cleared as soon as the requests start, not on success, so a failed total load
				// can be retried only with the retry button, which refetches the list but not the
				// header.
				isfirst = false;
			}
		}

	}

	@Override
	public void onClick(View view) {
		if (view.getId() == checkMore.getId()) {
			// 更多
			EgameSns.handler.sendEmptyMessage(EgameSns.ENTER_RANK);
			finish();
		} else if (view.getId() == iv_close.getId()) {
			finish();
		} else if (view.getId() == rank_retry.getId()) {
			// The button hides itself and shows the progress bar; the list callback shows it again
			// if the refetch also returns null.
			if (DAY_TOTAL_RANK == 0) {
				rank_retry.setVisibility(View.GONE);
				showProgressBar();
				getDayRankData();
			} else if (DAY_TOTAL_RANK == 1) {
				rank_retry.setVisibility(View.GONE);
				showProgressBar();
				getTotalRankData();
			}
		}
	}

	/**
	 * 日排行未上传成绩
	 */
	public void setNoRank() {
		tv_score.setText("\u672a\u4e0a\u4f20\u6210\u7ee9");
		tv_rank.setText(Html.fromHtml("<font color=#888888>\u65b0\u624b\u62a5\u5230\u6682\u65e0\u6392\u884c</font>"));
		tv_catch_who.setText(Html.fromHtml("<font color=#888888>\u8d76\u7d27\u73a9\u6e38\u620f\u4e0e\u5176\u5b83\u73a9\u5bb6\u62fc\u6210\u7ee9\u5427</font>"));
	}

	/**
	 * 日排行获取数据失败
	 */
	public void setInternetErrorData() {
		tv_name.setText("\u6682\u65e0\u6570\u636e");
		tv_score.setText("\u6682\u65e0\u6570\u636e");
		tv_rank.setText("\u5168\u7ad9\u6392\u540d:\u6682\u65e0\u6570\u636e");
		tv_catch_who.setText("\u5373\u5c06\u8d76\u8d85\uff1a\u6682\u65e0\u6570\u636e");
	}

	/**
	 * 总排行获取数据失败
	 */
	public void setTotalInternetErrorData() {
		tv_name_total.setText("\u6682\u65e0\u6570\u636e");
		tv_score_total.setText("\u6682\u65e0\u6570\u636e");
		tv_rank_total.setText("\u5168\u7ad9\u6392\u540d:\u6682\u65e0\u6570\u636e");
		tv_catch_who_total.setText("\u5373\u5c06\u8d76\u8d85:\u6682\u65e0\u6570\u636e");
	}

	/**
	 * 总排行未上传成绩
	 */
	public void setNoTotalRank() {

		tv_score_total.setText("\u672a\u4e0a\u4f20\u6210\u7ee9");
		tv_rank_total.setText(Html.fromHtml("<font color=#888888>\u65b0\u624b\u62a5\u5230\u6682\u65e0\u6392\u884c</font>"));
		tv_catch_who_total.setText(Html.fromHtml("<font color=#888888>\u8d76\u7d27\u73a9\u6e38\u620f\u4e0e\u5176\u5b83\u73a9\u5bb6\u62fc\u6210\u7ee9\u5427</font>"));
	}

	/**
	 * Used when count_rank is 1; the rank and catch-up labels get fixed text instead of a number
	 * and a rival's name.
	 */
	public void setFirst(String score) {

		tv_rank.setText(Html.fromHtml("<font color=#ff642e>" + "\u5f53\u524d\u5168\u7ad9\u6392\u540d\u7b2c\u4e00" + "</font>"));
		// The score is followed by the unit from rankBean, so rankBean must already be set.
		tv_score.setText(Html.fromHtml("<font color=#ff642e>" + score + "</font><font color=#888888> "
				+ rankBean.getRankUnit() + "</font>"));
		tv_catch_who.setText(Html.fromHtml("<font color=#429fff>" + "\u5076\u50cf\uff01\u5927\u795e\uff01\u6e38\u620f\u754c\u7684\u5c0f\u9738\u738b\uff01" + "</font>"));
	}

	public void setTotalFirst(String score) {

		tv_rank_total.setText(Html.fromHtml("<font color=#ff642e>" + "\u5f53\u524d\u5168\u7ad9\u6392\u540d\u7b2c\u4e00" + "</font>"));
		tv_score_total.setText(Html.fromHtml("<font color=#ff642e>" + score + "</font><font color=#888888> "
				+ rankBean.getRankUnit() + "</font>"));
		tv_catch_who_total.setText(Html.fromHtml("<font color=#429fff>" + "\u5076\u50cf\uff01\u5927\u795e\uff01\u6e38\u620f\u754c\u7684\u5c0f\u9738\u738b\uff01" + "</font>"));
	}

	/**
	 * 当前用户的名字
	 * 
	 * @param name
	 */
	public void setName(String name) {
		tv_name.setText(name);
		tv_name.setVisibility(View.VISIBLE);
	}

	public void setTotalName(String name) {
		tv_name_total.setText(name);
		tv_name_total.setVisibility(View.VISIBLE);
	}

	/**
	 * 玩家的分数
	 * 
	 * @param score
	 */
	public void setScore(String score) {
		// Score in one colour, then a space and the rank unit in grey, e.g. score "1200" and unit
		// u give "1200 u".
		tv_score.setText(Html.fromHtml("<font color=#ff642e>" + score + "</font><font color=#888888> "
				+ rankBean.getRankUnit() + "</font>"));
	}

	public void setTotalScore(String score) {
		tv_score_total.setText(Html.fromHtml("<font color=#ff642e>" + score + "</font><font color=#888888> "
				+ rankBean.getRankUnit() + "</font>"));
	}

	/**
	 * 排行榜数字
	 * 
	 * @param rankNum
	 */
	public void setRankNum(String rankNum) {
		// The caller passes "rank/all", e.g. rank 5 of 120 players gives "5/120".
		tv_rank.setText(Html.fromHtml("<font color=#888888>\u5168\u7ad9\u6392\u540d\uff1a</font><font color=#ff642e>" + rankNum
				+ "</font>"));
	}

	/**
	 * 赶超谁的名字
	 * 
	 * @param preName
	 */
	public void setPreName(String preName) {
		tv_catch_who.setText(Html.fromHtml("<font color=#888888>\u5373\u5c06\u8d76\u8d85\uff1a</font><font color=#429fff>" + preName
				+ "</font>"));
	}

	public void setTotalRankNum(String rankNum) {
		tv_rank_total.setText(Html.fromHtml("<font color=#888888>\u5168\u7ad9\u6392\u540d\uff1a</font><font color=#ff642e>" + rankNum
				+ "</font>"));
	}

	public void setTotalPreName(String preName) {
		tv_catch_who_total.setText(Html.fromHtml("<font color=#888888>\u5373\u5c06\u8d76\u8d85\uff1a</font><font color=#429fff>" + preName
				+ "</font>"));
	}

	/**
	 * One avatar view serves both tabs, so the last user-info response decides the picture.
	 */
	public ImageView getHeadIv() {
		return head_icon;
	}

	/**
	 * 显示加载提示框
	 */
	private void showProgressBar() {
		progressbar.setVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏加载提示框
	 */
	private void hideProgressBar() {
		progressbar.setVisibility(View.GONE);
	}

	/**
	 * rank_type "1" fills the day header and "2" the total header; the URL carries the access
	 * token, game id, a fixed score_key=mark and the rank type. An empty list leaves the header
	 * unchanged, a null one gets placeholder text, and any other result is read from its first
	 * element.
	 */
	private void getUserInfo(final String rank_type) {

		userTask = new GetDataTask(this, new IResponse() {

			@Override
			public void response(ArrayList<IData> resultList, int resultCode, Object... params) {
				if (resultList != null) {
					if (!resultList.isEmpty()) {
						rankBean = (GameRankBean) resultList.get(0);

						if ("1".equals(rank_type)) {
							// 日排行

							setName(rankBean.getNicknameStr());
							// Score 0 is tested before rank 1, so a zero score shows the no-rank
							// text even when count_rank is 1.
							if (rankBean.getScore() == 0) {
								setNoRank();
							} else if (rankBean.getCount_rank() == 1) {
								setFirst(String.valueOf(rankBean.getScore()));
							} else {
								setScore(String.valueOf(rankBean.getScore()));
								// Rank and total count form the "rank/all" text, e.g. 5 and 120
								// give "5/120".
								setRankNum(rankBean.getCount_rank() + "/" + rankBean.getCount_all());
								setPreName(rankBean.getPre_nickname());
							}
						} else if ("2".equals(rank_type)) {
							// 总排行

							setTotalName(rankBean.getNicknameStr());
							if (rankBean.getScore() == 0) {
								setNoTotalRank();
							} else if (rankBean.getCount_rank() == 1) {
								setTotalFirst(String.valueOf(rankBean.getScore()));
							} else {
								setTotalScore(String.valueOf(rankBean.getScore()));
								setTotalRankNum(rankBean.getCount_rank() + "/" + rankBean.getCount_all());
								setTotalPreName(rankBean.getPre_nickname());
							}
						}

						ImageView todayHeadIv = getHeadIv();
						// The head URL is stored as the view's tag, and the task gets the default
						// avatar resource id along with the view.
						todayHeadIv.setTag(rankBean.getHead_url());
						getGameIconTask = new GetIconAsyncTask(getResources().getIdentifier("egame_default_avatar",
								"drawable", getPackageName()), new ImageView[] { todayHeadIv });
						getGameIconTask.setType(1);
						getGameIconTask.execute();
					}
				} else {
					// The failure text goes to the header of the rank_type that was requested.
					if ("1".equals(rank_type)) {
						// 网络情况
						setInternetErrorData();
					} else if ("2".equals(rank_type)) {
						// 网络情况
						setTotalInternetErrorData();
					}
				}
			}

		}, GetDataTask.SDKType.TYPE_GAME_SCORE_INFO, false, true, UrlConfig.getGameScoreInfoUrl() + "access_token="
				+ EgameSns.accessToken + "&gid=" + EgameSns.gameId + "&score_key=mark" + "&rank_type="
				+ rank_type);
		userTask.execute();
	}

	/**
	 * Requests page 0 of the day ranking (rank_type 1) with 20 entries per page; the callback
	 * always hides the progress bar first.
	 */
	private void getDayRankData() {

		dayTask = new GetDataTask(this, new IResponse() {

			@Override
			public void response(ArrayList<IData> resultList, int resultCode, Object... params) {
				hideProgressBar();
				// A non-null but empty list still hides the retry button and binds an empty list.
				if (resultList != null) {
					rank_retry.setVisibility(View.GONE);
					// Later successful responses rebind the adapter built from the first result
					// list.
					if (adapter == null) {
						adapter = new RankListAdapter(RankActivity.this, listView, resultList);
					}
					listView.setAdapter(adapter);
					// Each list has its own icon task, so a running one for this list is cancelled
					// before a new one starts; the other list's keeps loading.
					CommunityUtils.cancelIconTask(getIconAsyncTask);
					getIconAsyncTask = new GetListIconAsyncTask(listView);
					getIconAsyncTask.execute();
				} else {
					rank_retry.setVisibility(View.VISIBLE);
				}
			}

		}, GetDataTask.SDKType.TYPE_GAME_RANK, false, true, UrlConfig.getGameRankUrl() + "access_token="
				+ EgameSns.accessToken + "&score_key=mark" + "&rank_type=" + 1 + "&page=" + "0"
				+ "&page_size=" + 20 + "&gid=" + EgameSns.gameId);
		dayTask.execute();

	}

	/**
	 * Same flow as getDayRankData but with rank_type 2, totalListView, totalAdapter and its own
	 * icon task.
	 */
	private void getTotalRankData() {

		totalTask = new GetDataTask(this, new IResponse() {

			@Override
			public void response(ArrayList<IData> resultList, int resultCode, Object... params) {
				hideProgressBar();
				if (resultList != null) {
					rank_retry.setVisibility(View.GONE);
					if (totalAdapter == null) {
						totalAdapter = new RankListAdapter(RankActivity.this, totalListView, resultList);
					}
					totalListView.setAdapter(totalAdapter);
					// Only the total list's icon task is cancelled here; the day list's keeps
					// running.
					CommunityUtils.cancelIconTask(getTotalIconAsyncTask);
					getTotalIconAsyncTask = new GetListIconAsyncTask(totalListView);
					getTotalIconAsyncTask.execute();
				} else {
					rank_retry.setVisibility(View.VISIBLE);
				}
			}

		}, GetDataTask.SDKType.TYPE_GAME_RANK, false, true, UrlConfig.getGameRankUrl() + "access_token="
				+ EgameSns.accessToken + "&score_key=mark" + "&rank_type=" + 2 + "&page=" + "0"
				+ "&page_size=" + 20 + "&gid=" + EgameSns.gameId);
		totalTask.execute();

	}

}
