/*
 * Asks the server for the message count of one game and token. On code 0 it reads ext.all_status
 * into msgNum, then passes the code and msgNum to the delegate on the UI thread. msgNum stays 0
 * unless the code is 0.
 */
package cn.egame.terminal.snsforgame.tasks;

import android.os.AsyncTask;

import cn.egame.terminal.snsforgame.configs.UrlConfig;
import cn.egame.terminal.snsforgame.nets.HttpConnect;
import cn.egame.terminal.snsforgame.tasks.delegates.GetMessageNumberDelegate;
import cn.egame.terminal.snsforgame.utils.Trace;

import org.json.JSONObject;

public class GetMessageNumberTask extends AsyncTask<String, Integer, Integer> {
	private GetMessageNumberDelegate delegate;
	private int gameId;
	private String token;
	private int msgNum = 0;

	public GetMessageNumberTask(int gameId, String token,
			GetMessageNumberDelegate delegate) {
		this.gameId = gameId;
		this.token = token;
		this.delegate = delegate;
	}

	@Override
	protected Integer doInBackground(String... params) {
		// 404 is also returned on any exception or when "code" is absent.
		int code = 404;
		try {
			String json = HttpConnect.getHttpString(UrlConfig
					.getMsgNumUrl(gameId, token));
			JSONObject obj = new JSONObject(json);
			code = obj.optInt("code", 404);
			if (code == 0) {
				// A missing "ext" makes obj null, the next line throws, and the result becomes
				// 404.
				obj = obj.optJSONObject("ext");
				msgNum = obj.optInt("all_status");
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
			delegate.setResponse(result, msgNum);
		}
	}
}
