/*
 * Asks the switch-server endpoint, with the client id and secret, for a server path and game id,
 * using its own timeout. On code 0 the values from "ext" are stored in the server and gid fields,
 * and onPostExecute passes them with the code to the delegate. Otherwise the delegate gets their
 * initial values, null and -1.
 */
package cn.egame.terminal.snsforgame.tasks;

import android.os.AsyncTask;

import cn.egame.terminal.snsforgame.configs.UrlConfig;
import cn.egame.terminal.snsforgame.nets.HttpConnect;
import cn.egame.terminal.snsforgame.tasks.delegates.SwitchServerDelegate;
import cn.egame.terminal.snsforgame.utils.Trace;

import org.json.JSONObject;

/**
 * <p/>
 * 切换服务的异步进程
 */
public class SwitchServerTask extends AsyncTask<String, Integer, Integer> {
    /**
     * Handed to HttpConnect for this request only. The other tasks use the call without a timeout
     * argument.
     */
    private final static int TIME_OUT = 5000;
    private String clientId;
    private String clientSecret;
    private String server = null;
    private int gid = -1;
    private SwitchServerDelegate delegate;

    /**
     * 构造方法
     *
     * @param clientId
     * @param clientSecret
     * @param delegate
     */
    public SwitchServerTask(String clientId, String clientSecret, SwitchServerDelegate delegate) {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.delegate = delegate;
    }

    @Override
    protected Integer doInBackground(String... args) {
        int code = 404;
        try {
            String result = HttpConnect.getHttpString(UrlConfig.getSwitchServerUrl(clientId, clientSecret),
                    TIME_OUT);
            JSONObject jsonObject = new JSONObject(result);
            code = jsonObject.optInt("code", 404);
            if (code == 0) {
                JSONObject extObject = jsonObject.optJSONObject("ext");
                // optString gives an empty string, not null, when "server_path" is absent.
                server = extObject.optString("server_path");
                // A missing "gid" gives 0, which leaves the game id unchanged.
                gid = extObject.optInt("gid");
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
            delegate.setResponse(result, server, gid);
        }
    }
}
