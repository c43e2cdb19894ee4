/*
 * Builds the SDK's on-screen feedback: custom top-centred toasts for welcome and push messages, a
 * repeat-suppressing plain toast, a two-button alert dialog, overlay window parameters, and a
 * popup of other players' games. Every layout and view id is looked up by name with getIdentifier
 * in the host context's package, so those resources must exist there or lookups fail.
 * getScoreAndRank fetches score data asynchronously, stores the first result in the shared static
 * rankBean, and then picks showWelcome or showScoreWelcome. showScoreWelcome fills its score and
 * rank fields only when rankBean is already set.
 */
package cn.egame.terminal.snsforgame.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.egame.terminal.snsforgame.EgameSns;
import cn.egame.terminal.snsforgame.bean.GameRankBean;
import cn.egame.terminal.snsforgame.bean.IData;
import cn.egame.terminal.snsforgame.configs.UrlConfig;
import cn.egame.terminal.snsforgame.cores.PlayInfo;
import cn.egame.terminal.snsforgame.cores.TheyAlsoPlay;
import cn.egame.terminal.snsforgame.listeners.TheyAlsoPlayListener;
import cn.egame.terminal.snsforgame.storages.PreferenceStorage;
import cn.egame.terminal.snsforgame.tasks.GetDataTask;
import cn.egame.terminal.snsforgame.tasks.GetIconTask;
import cn.egame.terminal.snsforgame.tasks.IResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏社交平台View工具类
 */
public class EgameSnsViewUtils {

	// 相同内容的toast再次显示的最短间隔
	private static final long SHORT_TIME = 2500;

	// 保存上次显示的Toast内容
	private static CharSequence mContent = null;
	// 保存上次显示Toast内容的时间
	private static long mLastTime = 0;

	// 绩点实体
	public static GameRankBean rankBean;

	/**
	 * Holds the most recent score request started by getScoreAndRank; each call replaces it.
	 */
	protected static GetDataTask todayTask;

	/**
	 * 首次游戏欢迎语
	 * 
	 * @param context
	 * @param nickname
	 */
	public static void showFirstWelcome(Context context, String nickname) {
		// A Toast built with new and given a custom view through setView, so the inflated layout
		// fully replaces the default text toast.
		Toast toast = new Toast(context);
		LayoutInflater inflate = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with a null parent because a toast view has no container; root layout params
		// from the XML are not applied.
		View welcomeView = inflate.inflate(context.getResources()
				.getIdentifier("egame_welcome2", "layout",
						context.getPackageName()), null);

		TextView nameTxt = (TextView) welcomeView.findViewById(context
				.getResources().getIdentifier("egame_txt_nickname", "id",
						context.getPackageName()));
		// Fake bold is applied through the Paint, so the nickname looks bold whatever typeface the
		// layout sets.
		nameTxt.getPaint().setFakeBoldText(true);
		nameTxt.setText(nickname);

		toast.setView(welcomeView);
		toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.show();
	}

	/**
	 * 无分数欢迎语
	 * 
	 * @param context
	 * @param nickname
	 */
	public static void showWelcome(Context context, String nickname) {
		Toast toast = new Toast(context);
		LayoutInflater inflate = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Same flow as showFirstWelcome, differing only in the layout resource used.
		View welcomeView = inflate.inflate(context.getResources()
				.getIdentifier("egame_welcome1", "layout",
						context.getPackageName()), null);

		TextView nameTxt = (TextView) welcomeView.findViewById(context
				.getResources().getIdentifier("egame_txt_nickname", "id",
						context.getPackageName()));
		nameTxt.getPaint().setFakeBoldText(true);
		nameTxt.setText(nickname);

		toast.setView(welcomeView);
		toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.show();
	}

	/**
	 * 有分数欢迎语
	 * 
	 * @param context
	 * @param nickname
	 * @param score
	 * @param rank
	 * @param rankUnit
	 */
	public static void showScoreWelcome(Context context, String nickname,
			int score, String rank, String rankUnit) {
		Toast toast = new Toast(context);
		LayoutInflater inflate = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Uses the layout that carries score, unit and rank fields in addition to the nickname.
		View welcomeView = inflate.inflate(context.getResources()
				.getIdentifier("egame_welcome", "layout",
						context.getPackageName()), null);

		TextView nameTxt = (TextView) welcomeView.findViewById(context
				.getResources().getIdentifier("egame_txt_nickname", "id",
						context.getPackageName()));
		nameTxt.getPaint().setFakeBoldText(true);
		nameTxt.setText(nickname);

		// Score, unit and rank are set only when a rank result is already cached; otherwise those
		// views keep the text defined in the layout.
		if (rankBean != null) {
			TextView scoreTxt = (TextView) welcomeView.findViewById(context
					.getResources().getIdentifier("egame_txt_score", "id",
							context.getPackageName()));
			// WELCOME_SCORE is a format string rendered as HTML, so the score number can carry
			// markup such as colour.
			scoreTxt.setText(Html.fromHtml(String.format(
					EgameSnsFinalUtils.WELCOME_SCORE, score)));

			TextView scoreUnit = (TextView) welcomeView.findViewById(context
					.getResources().getIdentifier("egame_txt_score_unit", "id",
							context.getPackageName()));
			scoreUnit.setText(rankUnit);

			TextView rankTxt = (TextView) welcomeView.findViewById(context
					.getResources().getIdentifier("egame_txt_rank_name", "id",
							context.getPackageName()));
			// rank is a preformatted string such as "3/120" built by getScoreAndRank.
			rankTxt.setText(Html.fromHtml(String.format(
					EgameSnsFinalUtils.WELCOME_RANK, rank)));
		}

		toast.setView(welcomeView);
		toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.show();
	}

	/**
	 * 显示toast,相同的内容短时间内不再显示
	 * 
	 * @param context
	 * @param text
	 */
	public static void showToast(Context context, String text) {
		// A null text is dropped silently instead of reaching Toast.makeText.
		if (text == null) {
			return;
		}
		// A toast is shown when the text differs from the last shown one, or when at least 2500 ms
		// have passed since it was shown. Example: "A" at 0 ms is shown, "A" at 1000 ms is
		// skipped, "A" at 2600 ms is shown, and "B" is shown at once.
		if (!text.equals(mContent)
				|| (System.currentTimeMillis() - mLastTime) >= SHORT_TIME) {
			mContent = text;
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			// The timestamp is updated only when a toast is actually shown, so skipped calls do
			// not extend the quiet period.
			mLastTime = System.currentTimeMillis();
		}
	}

	/**
	 * 显示dialog
	 * 
	 * @param context
	 * @param title
	 * @param message
	 * @param positiveButton
	 * @param positiveButtonListener
	 * @param negativeButton
	 * @param negativeButtonListener
	 */
	public static void showDialog(Context context, String title,
			String message, String positiveButton,
			DialogInterface.OnClickListener positiveButtonListener,
			String negativeButton,
			DialogInterface.OnClickListener negativeButtonListener) {
		// Builds and shows the dialog in one chain; the context must be able to host a dialog
		// window, such as an Activity.
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(positiveButton, positiveButtonListener)
				.setNegativeButton(negativeButton, negativeButtonListener)
				.create().show();
	}

	/**
	 * windowManager 设置
	 * 
	 * @param context
	 * @param windowManager
	 * @param wmParams
	 *            要设置的窗口参数
	 */
	public static void setWindowManagerSetting(Context context,
			WindowManager windowManager, WindowManager.LayoutParams wmParams) {

		// A format with alpha, so the window can be transparent.
		wmParams.format = PixelFormat.RGBA_8888;
		// Not focusable, so the overlay never takes key input; not touch modal, so touches outside
		// it go to the windows behind.
		wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		// Top-left gravity makes x and y absolute offsets from the screen corner, so the window
		// starts at the corner.
		wmParams.gravity = Gravity.LEFT | Gravity.TOP;
		wmParams.x = 0;
		wmParams.y = 0;
		// Only wmParams is changed; the caller passes it to the WindowManager when adding or
		// updating the view.
		wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
	}

	/**
	 * 弹窗
	 * 
	 * @param context
	 *            上下文
	 * @param contentView
	 *            显示View
	 * @param popupWidth
	 *            弹窗宽
	 * @param popupHeight
	 *            弹窗高
	 * @param outsideTouchable
	 *            是否点窗口外区域消失
	 * @param animationStyle
	 *            动画id
	 */
	public static PopupWindow makePopupWindow(Context context,
			View contentView, int popupWidth, int popupHeight,
			boolean outsideTouchable, int animationStyle) {
		// Stays null when there is no content view, so callers must check the result before
		// showing.
		PopupWindow popupWindow = null;
		if (contentView != null) {
			// The final true makes the popup focusable on creation.
			popupWindow = new PopupWindow(contentView, popupWidth, popupHeight, true);
			// 设置popupWindow以外背景
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			// 点窗口以外消失
			popupWindow.setOutsideTouchable(outsideTouchable);
			// animationStyle is a style resource id applied to enter and exit transitions.
			popupWindow.setAnimationStyle(animationStyle);
			popupWindow.setTouchable(true);
			popupWindow.setFocusable(true);
			// Lets the content view take focus in touch mode so it can receive key events while
			// the popup is open.
			contentView.setFocusableInTouchMode(true);
		}
		return popupWindow;
	}

	/**
	 * 创建他们也在玩的弹窗内容View
	 * 
	 * @param context
	 * 
	 * @return 内容View，无数据时为null
	 */
	public static View makeTheyAlsoPlayContentView(Context context) {
		// Returns null when no stored data exists, signalling the caller to skip the popup.
		View contentView = null;
		// Reads the cached data from preferences; no network request is made here.
		TheyAlsoPlay theyAlsoPlay = PreferenceStorage.getTheyAlsoPlay(context);
		if (theyAlsoPlay != null) {
			LayoutInflater layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			contentView = layoutInflater.inflate(context.getResources()
					.getIdentifier("egame_they_also_play", "layout",
							context.getPackageName()), null);

			// 平台其他玩家玩该游戏总数
			int totalPlayNum = theyAlsoPlay.getPlayTotalNumber();
			// The padding below adds placeholder entries to this returned list.
			List<PlayInfo> playInfoList = theyAlsoPlay.getPlayInfoList();

			// 竖屏显示5个 横屏显示8个 这里为后台返回的PlayInfo数目
			int arrayCount = playInfoList.size();
			// 当前屏幕方向
			Configuration cf = context.getResources().getConfiguration();
			// 最多显示游戏数目
			int playCount = arrayCount;
			// Landscape shows exactly 8 slots and portrait 5; extra entries are cut off and
			// missing ones are filled with PlayInfo(1, null) placeholders.
			if (cf.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				// 不足时由默认实体补齐
				// 横屏8个
				if (playCount > 8) {
					// Example: 12 entries in landscape means only the first 8 are shown.
					playCount = 8;
				} else if (playCount < 8) {
					// 剩余的补齐数据
					for (int j = 0; j < 8 - playCount; j++) {
						PlayInfo pi = new PlayInfo(1, null);
						// Landscape placeholders are appended, so real games come first. Example:
						// 3 entries get 5 placeholders at indices 3 to 7.
						playInfoList.add(pi);
					}
					// 最终显示的数据个数
					playCount = 8;
				}
			} else {
				// 不足时由默认实体补齐
				// 竖屏5个
				if (playCount > 5) {
					playCount = 5;
				} else if (playCount < 5) {
					// 剩余的补齐数据
					for (int j = 0; j < 5 - playCount; j++) {
						PlayInfo pi = new PlayInfo(1, null);
						// Portrait placeholders are inserted at index j, so they come first.
						// Example: 3 entries get placeholders at 0 and 1, and the real games move
						// to 2 to 4.
						playInfoList.add(j, pi);
					}
					// 最终显示的数据个数
					playCount = 5;
				}
			}

			// One listener instance serves both the "more" link and every game item.
			TheyAlsoPlayListener listener = new TheyAlsoPlayListener();

			// 平台其他玩家玩该游戏总数
			TextView playNumTxt = (TextView) contentView
					.findViewById(context.getResources().getIdentifier(
							"egame_txt_they_also_play", "id",
							context.getPackageName()));
			TextView moreTxt = (TextView) contentView
					.findViewById(context.getResources().getIdentifier(
							"egame_txt_more_they_also_play", "id",
							context.getPackageName()));
			moreTxt.setOnClickListener(listener);
			playNumTxt.setText(Html.fromHtml(String.format(
					EgameSnsFinalUtils.THEY_ALSO_PLAY_NUMBER_TXT, totalPlayNum)));

			// 显示游戏图标
			LinearLayout playListView = (LinearLayout) contentView
					.findViewById(context.getResources().getIdentifier(
							"egame_play_list", "id", context.getPackageName()));
			PlayInfo playInfo;
			View playView;
			ImageView playIconView;
			// playCount never exceeds the list size after padding, so get(i) stays in range.
			for (int i = 0; i < playCount; i++) {
				playInfo = playInfoList.get(i);
				// 他们也在玩游戏图标View
				playView = layoutInflater.inflate(context.getResources()
						.getIdentifier("egame_they_also_play_item", "layout",
								context.getPackageName()), playListView, false);
				// The play id is stored as a String tag so the shared listener can tell which item
				// was clicked.
				playView.setTag(String.valueOf(playInfo.getPlayId()));
				playIconView = (ImageView) playView
						.findViewById(context.getResources().getIdentifier(
								"egame_play_icon", "id",
								context.getPackageName()));

				// 获取游戏图标
				new GetIconTask(playIconView, playInfo.getPlayIconUrl(),
						context).execute();

				playView.setOnClickListener(listener);
				playListView.addView(playView);
			}
		}
		return contentView;
	}
	
	/**
	 * 获取分数和绩点
	 * 
	 * @param context
	 * @param isWelcome
	 * @param rank_type 排行类型
	 */
	public static void getScoreAndRank(final Context context,
			final boolean isWelcome,String rank_type) {
		// context is cast to Activity, so passing any other Context throws ClassCastException.
		todayTask = new GetDataTask((Activity) context, new IResponse() {

			@Override
			public void response(ArrayList<IData> listData,
					int retCode, Object... msg) {
				// Null or empty results are ignored, leaving rankBean and the screen unchanged.
				if (listData == null || listData.isEmpty()) {
					return;
				}
				// Only the first result is used, and it is stored in the shared static field
				// before showScoreWelcome runs, which needs it non-null to fill in the score.
				rankBean = (GameRankBean) listData.get(0);
				// A score of 0 gets the welcome without scores. Otherwise rank is passed as
				// "count_rank/count_all", e.g. 3 and 120 give "3/120".
				if (rankBean.getScore() ==0) {
					EgameSnsViewUtils.showWelcome(context, rankBean.getNicknameStr());	
				}else {
					EgameSnsViewUtils.showScoreWelcome(context,
							rankBean.getNicknameStr(), rankBean.getScore(),
							rankBean.getCount_rank()+"/"+rankBean.getCount_all(), rankBean.getRankUnit());
				}
			}
		}, GetDataTask.SDKType.TYPE_GAME_SCORE_INFO, false, true, UrlConfig.getGameScoreInfoUrl() + "access_token="
				+ EgameSns.accessToken + "&gid=" + EgameSns.gameId
				+ "&score_key=mark"+ "&rank_type="+rank_type);
		todayTask.execute();
	}
	
	   /**
		 * 显示通知消息
		 * 
		 * @param context
		 * 
		 * @param msg  通知消息
		 */
		public static void showPushMsg(Context context, String msg) {
			// Same top-centred custom toast pattern as the welcome messages, showing msg in the
			// push layout.
			Toast toast = new Toast(context);
			LayoutInflater inflate = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View pushMsgView = inflate.inflate(context.getResources()
					.getIdentifier("egame_push_msg", "layout",
							context.getPackageName()), null);
			TextView msgTV = (TextView) pushMsgView.findViewById(context.getResources()
					.getIdentifier("egame_txt_push_msg", "id",
							context.getPackageName()));
			msgTV.setText(msg);
			toast.setView(pushMsgView);
			toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
			toast.setDuration(Toast.LENGTH_LONG);
			toast.show();
		}

}
