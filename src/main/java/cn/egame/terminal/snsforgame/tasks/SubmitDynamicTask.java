/*
 * Sends one game dynamic (its model and content) for a game and token on a background thread and
 * returns the server's code. The code stays 404 when the request, the JSON parsing or the "code"
 * key fails. There is no completion step, so the result is not passed to any listener.
 */
package cn.egame.terminal.snsforgame.tasks;

import android.os.AsyncTask;

import cn.egame.terminal.snsforgame.configs.UrlConfig;
import cn.egame.terminal.snsforgame.cores.GameDynamic;
import cn.egame.terminal.snsforgame.nets.HttpConnect;
import cn.egame.terminal.snsforgame.utils.Trace;

import org.json.JSONObject;

public class SubmitDynamicTask extends AsyncTask<String, Integer, Integer> {
    private int gameId;
    private String token;
    private GameDynamic gameDynamic;

    public SubmitDynamicTask(int gameId, String token, GameDynamic gameDynamic) {
        this.gameId = gameId;
        this.token = token;
        this.gameDynamic = gameDynamic;
    }

    @Override
    protected Integer doInBackground(String... arg0) {
        int code = 404;
        try {
            String result = HttpConnect.getHttpString(UrlConfig.getSubmitDynamicUrl(gameId, token,
                    gameDynamic.getModel(), gameDynamic.getDynamic()));
            JSONObject jsonObject = new JSONObject(result);
            code = jsonObject.optInt("code", 404);
        } catch (Exception e) {
            Trace.w("SNS_SDK", e.getLocalizedMessage());
        }
        return code;
    }
}
