package cn.egame.terminal.snsforgame.tasks;

import android.os.AsyncTask;

import cn.egame.terminal.snsforgame.configs.UrlConfig;
import cn.egame.terminal.snsforgame.cores.PlayInfo;
import cn.egame.terminal.snsforgame.cores.TheyAlsoPlay;
import cn.egame.terminal.snsforgame.nets.HttpConnect;
import cn.egame.terminal.snsforgame.tasks.delegates.GetTheyAlsoPlayDelegate;
import cn.egame.terminal.snsforgame.utils.Trace;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * Fetches other players of a game for a game id and token. On code 0 it reads ext.main.total and
 * each value of the ext.ref_users object into a TheyAlsoPlay of PlayInfo entries with id and
 * head_url. The delegate receives the code and that object, which stays null when the code is not
 * 0 or ref_users is absent.
 */
public class GetTheyAlsoPlayTask extends AsyncTask<String, Integer, Integer> {
	private GetTheyAlsoPlayDelegate delegate;
	private int gameId;
	private String token;
	private TheyAlsoPlay theyAlsoPlay;

	public GetTheyAlsoPlayTask(int gameId, String token,
			GetTheyAlsoPlayDelegate delegate) {
		this.gameId = gameId;
		this.token = token;
		this.delegate = delegate;
	}

	@Override
	protected Integer doInBackground(String... params) {
		int code = 404;
		try {
			String json = HttpConnect.getHttpString(UrlConfig
					.getTheyAlsoPlayUrl(gameId, token));
			JSONObject obj = new JSONObject(json);
			code = obj.optInt("code", 404);
			if (code == 0) {
				JSONObject ext = obj.optJSONObject("ext");
				JSONObject users = ext.optJSONObject("ref_users");
				if (users!=null) {
					// A missing "main" throws here before theyAlsoPlay is created, so the delegate
					// gets 404 and null.
					int total = ext.optJSONObject("main").optInt("total");
					theyAlsoPlay = new TheyAlsoPlay(total);
					// The keys of ref_users are not used, only their values, and the order follows
					// the JSONObject iterator.
					Iterator<String> iter = users.keys();
					while (iter.hasNext()) {
					    String key = iter.next();
					    JSONObject gameObject = users.getJSONObject(key);
					    // A missing id gives 0 and a missing head_url gives "".
					    int userId = gameObject.optInt("id");
					    String userIconUrl = gameObject.optString("head_url");
					    theyAlsoPlay.addPlayInfo(new PlayInfo(userId, userIconUrl));
					}
				}
			}
		} catch (Exception e) {
			// A failure partway through the loop still leaves a partly filled theyAlsoPlay for the
			// delegate, now with code 404.
			Trace.w("SNS_SDK", e.getLocalizedMessage());
			code = 404;
		}
		return code;
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		if (delegate != null) {
			delegate.setResponse(result, theyAlsoPlay);
		}
	}
}
