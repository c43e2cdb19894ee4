/*
 * Exchanges the client id, client secret and imsi for an access token. On code 0 it reads
 * ext.access_token. The delegate receives the code and the token, which stays null unless the code
 * is 0.
 */
package cn.egame.terminal.snsforgame.tasks;

import android.os.AsyncTask;

import cn.egame.terminal.snsforgame.configs.UrlConfig;
import cn.egame.terminal.snsforgame.nets.HttpConnect;
import cn.egame.terminal.snsforgame.tasks.delegates.GetTokenDelegate;
import cn.egame.terminal.snsforgame.utils.Trace;

import org.json.JSONObject;

public class GetTokenTask extends AsyncTask<String, Integer, Integer> {
	private GetTokenDelegate delegate;
	private String clientId;
	private String clientSecret;
	private String imsi;
	private String token;

	public GetTokenTask(String clientId, String clientSecret, String imsi,
			GetTokenDelegate delegate) {
		this.clientId = clientId;
		this.clientSecret = clientSecret;
		this.imsi = imsi;
		this.delegate = delegate;
	}

	@Override
	protected Integer doInBackground(String... params) {
		int code = 404;
		try {
			String json = HttpConnect.getHttpString(UrlConfig.getTokenUrl(
					clientId, clientSecret, imsi));
			JSONObject obj = new JSONObject(json);
			code = obj.optInt("code", 404);
			if (code == 0) {
				obj = obj.optJSONObject("ext");
				// optString gives "" when access_token is absent, so code 0 can come with an empty
				// token instead of null.
				token = obj.optString("access_token");
			}
		} catch (Exception e) {
			Trace.w("SNS_SDK", e.getLocalizedMessage());
			// Any network or JSON failure, including a missing "ext", reports 404 with the token
			// still null.
			code = 404;
		}
		return code;
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		if (delegate != null) {
			delegate.setResponse(result, token);
		}
	}
}
