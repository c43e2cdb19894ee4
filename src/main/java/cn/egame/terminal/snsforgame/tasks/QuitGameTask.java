/*
 * Fires a quit-game request for one game and token on a background thread and ignores the reply.
 * Failures are only logged, and nothing is reported back to the caller, since the task has no
 * completion step.
 */
package cn.egame.terminal.snsforgame.tasks;

import android.os.AsyncTask;

import cn.egame.terminal.snsforgame.configs.UrlConfig;
import cn.egame.terminal.snsforgame.nets.HttpConnect;
import cn.egame.terminal.snsforgame.utils.Trace;

/**
 * <p/>
 * 退出游戏的异步进程
 */
public class QuitGameTask extends AsyncTask<String, Integer, String> {
    private int gameId;
    private String token;

    /**
     * 构造方法
     *
     * @param gameId
     * @param token
     */
    public QuitGameTask(int gameId, String token) {
        this.gameId = gameId;
        this.token = token;
    }

    @Override
    protected String doInBackground(String... arg0) {
        try {
            HttpConnect.getHttpString(UrlConfig.getQuitGameUrl(gameId, token));
        } catch (Exception e) {
            Trace.w("SNS_SDK", e.getLocalizedMessage());
        }
        return null;
    }
}
