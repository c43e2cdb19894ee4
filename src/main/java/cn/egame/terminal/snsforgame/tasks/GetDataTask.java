/*
 * Downloads one JSON document from the URL given to the constructor on a background thread and
 * turns it into a list of beans, with the parse branch chosen by the type constant. It can also
 * hand back extra objects, such as a PageBean, and a result code. onPreExecute may show a progress
 * dialog, onPostExecute dismisses it and passes the list, code and extras to IResponse on the UI
 * thread, and interrpt cancels the task and closes the dialog. Types with no parse branch yield an
 * empty list, and any exception yields null data.
 */
package cn.egame.terminal.snsforgame.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import cn.egame.terminal.snsforgame.bean.GameBean;
import cn.egame.terminal.snsforgame.bean.GameRankBean;
import cn.egame.terminal.snsforgame.bean.IData;
import cn.egame.terminal.snsforgame.bean.PageBean;
import cn.egame.terminal.snsforgame.nets.HttpConnect;
import cn.egame.terminal.snsforgame.utils.Trace;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetDataTask extends AsyncTask<String, Void, ArrayList<IData>> {

	public final class SDKType {
		/**
		 * 社区头部
		 */
		public static final int TYPE_HOMEMYINFO = 1;

		/**
		 * 社区我的额玩过的游戏
		 */
		public static final int TYPE_GAME_RECOMMEND = 2;

		/**
		 * 社区达人玩家
		 */
		public static final int TYPE_WHO_IS_PLAY = 3;

		/**
		 * 社区好友
		 */
		public static final int TYPE_FRIENDS = 4;

		/**
		 * 游戏页统计
		 */
		public static final int TYPE_GAME_CURRENT = 5;

		/**
		 * 游戏排行榜
		 */
		public static final int TYPE_GAME_RANK = 6;

		/**
		 * 游戏分数排行
		 */
		public static final int TYPE_GAME_SCORE_INFO = 7;

		/**
		 * 获取token
		 */
		public static final int TYPE_TOKEN = 8;

		/**
		 * 首页召唤好友
		 */
		public static final int TYPE_WHO_IS_PLAY_FOR_HOME = 9;

		/**
		 * 游戏访客
		 */
		public static final int TYPE_VISITORS = 10;

		/**
		 * 游戏访客数量
		 */
		public static final int TYPE_VISITORS_COUNT = 11;

		/**
		 * 充值记录
		 */
		public static final int TYPE_RECHARGE = 12;

		/**
		 * 游戏详情
		 */
		public static final int TYPE_GAME_DETAIL = 13;

		/**
		 * 注册
		 */
		public static final int TYPE_REGISTER = 14;

		/**
		 * 登录
		 */
		public static final int TYPE_LOGIN = 15;

		/**
		 * 游戏截图
		 */
		public static final int TYPE_GAME_SCREENSHOT = 17;

		/**
		 * 大家开始玩页面车截图
		 */
		public static final int TYPE_GAME_SCREENSHOT_HOME = 18;

		/**
		 * 大家开始玩缩略图
		 */
		public static final int TYPE_GAME_DEVELOP_HOME = 19;

		/**
		 * 大家开始玩
		 */
		public static final int TYPE_GAME_DEVELOP = 20;

	}

	/**
	 * Fetched once in doInBackground; the arguments passed to execute are ignored.
	 */
	private String URL;
	private boolean hasProgressbar;
	private boolean cancelable;
	private ProgressDialog progressDialog;
	private Activity context;
	private int type;
	private IResponse iResponse;
	/**
	 * Extras for the callback, filled only by the recommend and rank branches; otherwise it stays
	 * null and the callback receives null objs.
	 */
	private ArrayList<Object> objectList;
	/**
	 * Set only by the score branch; every other type reports 0.
	 */
	private int resultCode;

	public GetDataTask(Activity context, IResponse iResponse, int type,
			boolean hasProgressbar, boolean canCancelProgressbar, String url) {
		this.context = context;
		this.iResponse = iResponse;
		this.cancelable = canCancelProgressbar;
		this.type = type;
		this.hasProgressbar = hasProgressbar;
		this.URL = url;
	}

	@Override
	protected void onPreExecute() {
		if (hasProgressbar) {
			// Indeterminate dialog with no title or message; the back key closes it only when
			// cancelable is true.
			progressDialog = ProgressDialog.show(context, null, null, true, cancelable);
		}
	}

	@Override
	protected ArrayList<IData> doInBackground(String... arg0) {
		try {
			// Network or JSON failures anywhere below jump to the catch, so the callback gets null
			// data rather than an empty list.
			String content = HttpConnect.getHttpString(URL);
			JSONObject json = new JSONObject(content);
			ArrayList<IData> resultList = new ArrayList<IData>();
			// Types whose case only breaks still return the empty, non-null resultList.
			switch (type) {
			case SDKType.TYPE_HOMEMYINFO:
				break;
			case SDKType.TYPE_GAME_CURRENT:
				break;
			case SDKType.TYPE_GAME_RECOMMEND: {
				// getJSONObject and getJSONArray throw when "ext" or "content" is missing, which
				// turns the whole result into null.
				json = json.getJSONObject("ext");
				PageBean pageBean = new PageBean(json);
				objectList = new ArrayList<Object>();
				objectList.add(pageBean);
				JSONArray array = json.getJSONArray("content");
				int rlength = array.length();
				for (int i = 0; i < rlength; i++) {

					// optJSONObject gives null for an element that is not an object, and that null
					// is passed to the bean.
					GameBean gameBean = new GameBean(array.optJSONObject(i));
					resultList.add(gameBean);
				}
				break;
			}
			case SDKType.TYPE_TOKEN:
				break;

			case SDKType.TYPE_WHO_IS_PLAY:
				break;
			case SDKType.TYPE_FRIENDS:
				break;
			case SDKType.TYPE_GAME_RANK: {
				json = json.getJSONObject("ext");
				PageBean pageBean = new PageBean(json);
				objectList = new ArrayList<Object>();
				objectList.add(pageBean);
				JSONArray array = json.getJSONArray("content");
				int length = array.length();
				for (int i = 0; i < length; i++) {
					GameRankBean bean = new GameRankBean(array.optJSONObject(i));
					resultList.add(bean);
				}
				break;
			}
			case SDKType.TYPE_GAME_SCORE_INFO: {
				// A missing "code" counts as 404, and only 0 parses "ext"; for example, code 3
				// gives an empty list and resultCode 3.
				int code = json.optInt("code", 404);
				if (code == 0) {
					json = json.getJSONObject("ext");
					GameRankBean bean = new GameRankBean(json);
					resultList.add(bean);
				}
				this.resultCode = code;
				break;
			}
			case SDKType.TYPE_GAME_DEVELOP_HOME:
			case SDKType.TYPE_GAME_DEVELOP: {
				json = json.getJSONObject("ext");
				JSONArray array = json.getJSONArray("content");
				int length = array.length();
				// The develop-home thumbnails are capped at 4 items.
				if (type == SDKType.TYPE_GAME_DEVELOP_HOME) {
					// For example, 7 entries in "content" give 4 GameBeans for the home
					// thumbnails, while TYPE_GAME_DEVELOP keeps all 7.
					if (length > 4) {
						length = 4;
					}
				}
				for (int i = 0; i < length; i++) {
					GameBean gameBean = new GameBean(array.optJSONObject(i));
					resultList.add(gameBean);
				}
				break;
			}

			default:
				break;
			}
			return resultList;
		} catch (Exception e) {
			Trace.w("SNS_SDK", e.getLocalizedMessage());
		}
		return null;
	}

	@Override
	protected void onPostExecute(ArrayList<IData> data) {
		if (hasProgressbar && progressDialog != null) {
			progressDialog.dismiss();
		}
		if (iResponse != null) {
			Object[] objs = null;
			// An empty or unset extras list is sent as null, never as a zero-length array.
			if (objectList != null && !objectList.isEmpty()) {
				objs = new Object[objectList.size()];
				objectList.toArray(objs);
			}
			iResponse.response(data, this.resultCode, objs);
		}
	}

	/**
	 * After cancel, AsyncTask calls onCancelled instead of onPostExecute, so the dialog is
	 * dismissed here, posted to the UI thread because callers may be on any thread.
	 */
	public void interrpt(boolean mayInterruptIfRunning) {
		this.cancel(mayInterruptIfRunning);
		if (progressDialog != null) {
			context.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					progressDialog.dismiss();
				}
			});
		}
	}
}
