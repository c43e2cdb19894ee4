/*
 * Sends the start-game request and, when the server answers with code 0, builds a UserInfo from
 * the "ext.ref_user" object and a new-user flag from "ext.is_new_user". doInBackground fills the
 * userInfo and isNewUser fields off the main thread. onPostExecute later hands them, with the
 * code, to the delegate, so those fields only mean something once the task has finished.
 */
package cn.egame.terminal.snsforgame.tasks;

import android.os.AsyncTask;

import cn.egame.terminal.snsforgame.configs.UrlConfig;
import cn.egame.terminal.snsforgame.cores.UserInfo;
import cn.egame.terminal.snsforgame.nets.HttpConnect;
import cn.egame.terminal.snsforgame.tasks.delegates.StartGameDelegate;
import cn.egame.terminal.snsforgame.utils.Trace;

import org.json.JSONObject;

/**
 * 游戏启动异步进程，返回当前帐主信息
 */
public class StartGameTask extends AsyncTask<String, Integer, Integer> {
    private int gameId;
    private String token;
    private UserInfo userInfo;
    private boolean isNewUser;
    private StartGameDelegate delegate;

    /**
     * 构造方法
     *
     * @param gameId
     * @param token
     * @param delegate
     */
    public StartGameTask(int gameId, String token, StartGameDelegate delegate) {
        this.gameId = gameId;
        this.token = token;
        this.delegate = delegate;
    }

    @Override
    protected Integer doInBackground(String... arg0) {
        // 404 is the fallback code for any failure, including a reply with no "code" key.
        int code = 404;
        try {
            String result = HttpConnect.getHttpString(UrlConfig.getStartGameUrl(gameId, token));
            JSONObject jsonObject = new JSONObject(result);
            code = jsonObject.optInt("code", 404);
            if (code == 0) {
                JSONObject extObject = jsonObject.optJSONObject("ext");
                // Only the value 1 marks a new user, and a missing key counts as 0. A reply
                // without an "ext" object throws here, and the catch turns that into 404.
                isNewUser = 1 == extObject.optInt("is_new_user", 0);
                JSONObject userObject = extObject.optJSONObject("ref_user");
                int userId = userObject.optInt("id");
                String nickName = userObject.optString("nickname");
                String phone = userObject.optString("phone");
                userInfo = new UserInfo(userId, nickName, phone);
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
            delegate.setResponse(result, userInfo, isNewUser);
        }
    }
}
