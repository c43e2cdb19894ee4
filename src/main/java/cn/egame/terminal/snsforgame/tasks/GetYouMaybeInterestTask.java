/*
 * Fetches games suggested for a game id and token. On code 0 each entry of ext.content becomes a
 * GameInfo with gid, name and icon_url inside a YouMaybeInterest. The delegate receives the code
 * and that object, or null when the code is not 0.
 */
package cn.egame.terminal.snsforgame.tasks;

import android.os.AsyncTask;

import cn.egame.terminal.snsforgame.configs.UrlConfig;
import cn.egame.terminal.snsforgame.cores.GameInfo;
import cn.egame.terminal.snsforgame.cores.YouMaybeInterest;
import cn.egame.terminal.snsforgame.nets.HttpConnect;
import cn.egame.terminal.snsforgame.tasks.delegates.GetYouMaybeInterestDelegate;
import cn.egame.terminal.snsforgame.utils.Trace;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetYouMaybeInterestTask extends
		AsyncTask<String, Integer, Integer> {
	
	private GetYouMaybeInterestDelegate delegate;
	private int gameId;
	private String token;
	private YouMaybeInterest youMaybeInterest;

	public GetYouMaybeInterestTask(int gameId, String token,
			GetYouMaybeInterestDelegate delegate) {
		this.gameId = gameId;
		this.token = token;
		this.delegate = delegate;
	}

	@Override
	protected Integer doInBackground(String... params) {
		int code = 404;
		try {
			String json = HttpConnect.getHttpString(UrlConfig
					.getYouMaybeInterestUrl(gameId, token));
			JSONObject obj = new JSONObject(json);
			code = obj.optInt("code", 404);
			if (code == 0) {
				obj = obj.optJSONObject("ext");
				JSONArray games =  obj.optJSONArray("content");
				// A missing "content" leaves youMaybeInterest null even with code 0, while an
				// empty array gives an empty object.
				if (games!=null) {
					youMaybeInterest = new YouMaybeInterest();
					for (int i = 0; i < games.length(); i++) {
						// A non-object element throws, so the result turns to 404 while the games
						// read so far are still handed to the delegate.
						JSONObject game = games.getJSONObject(i);
						// This local shadows the field, so the request's gameId field is
						// unchanged.
						int gameId = game.optInt("gid");
						String gameName = game.optString("name");
						String gameIconUrl = game.optString("icon_url");
						youMaybeInterest.addGameInfo(new GameInfo(gameId, gameName, gameIconUrl));
					}
				}
			}
		} catch (Exception e) {
			Trace.w("SNS_SDK", e.getLocalizedMessage());
			code = 404;
		}
		return code;
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		if (delegate != null) {
			delegate.setResponse(result, youMaybeInterest);
		}
	}
}
