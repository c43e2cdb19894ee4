/*
 * Submits one score (plain and encrypted value, model and dynamic) and, on code 0, builds a
 * HistoryBestScore from the reply's "ext" object. doInBackground stores it in the historyBestScore
 * field, and onPostExecute passes it to the delegate with the code and the submitted GameScore. On
 * any other code, or on an error, that field stays null.
 */
package cn.egame.terminal.snsforgame.tasks;

import android.os.AsyncTask;

import cn.egame.terminal.snsforgame.configs.UrlConfig;
import cn.egame.terminal.snsforgame.cores.GameScore;
import cn.egame.terminal.snsforgame.cores.HistoryBestScore;
import cn.egame.terminal.snsforgame.nets.HttpConnect;
import cn.egame.terminal.snsforgame.tasks.delegates.SubmitScoreDelegate;
import cn.egame.terminal.snsforgame.utils.Trace;

import org.json.JSONObject;

/**
 * <p/>
 * 上传得分的异步进程
 */
public class SubmitScoreTask extends AsyncTask<String, Integer, Integer> {
    private int gameId;
    private String token;
    private GameScore gameScore;
    private HistoryBestScore historyBestScore;
    private SubmitScoreDelegate delegate;

    /**
     * 构造方法
     *
     * @param gameId
     * @param token
     * @param gameScore
     * @param delegate
     */
    public SubmitScoreTask(int gameId, String token, GameScore gameScore, SubmitScoreDelegate delegate) {
        this.gameId = gameId;
        this.token = token;
        this.gameScore = gameScore;
        this.delegate = delegate;
    }

    @Override
    protected Integer doInBackground(String... arg0) {
        int code = 404;
        try {
            String result = HttpConnect.getHttpString(UrlConfig.getSubmitScoreUrl(gameId, token,
                    gameScore.getModel(), gameScore.getScore(), gameScore.getEncryptScore(), gameScore.getDynamic()));
            JSONObject jsonObject = new JSONObject(result);
            code = jsonObject.optInt("code", 404);
            if (code == 0) {
                JSONObject extObject = jsonObject.optJSONObject("ext");
                int score = extObject.optInt("score", 0);
                // Rank and total are read as strings, so absent keys become empty text rather than
                // failing.
                String countRank = extObject.optString("count_rank", "");
                String countAll = extObject.optString("count_all", "");
                String model = gameScore.getModel();
                int preId = extObject.optInt("pre_id", 0);
                String preNickName = extObject.optString("pre_nickname", "");
                // The rank is stored as "rank/total". For example, count_rank "3" and count_all
                // "120" give "3/120", and two missing keys give "/".
                historyBestScore = new HistoryBestScore(score, countRank + "/" + countAll, model,
                        preId, preNickName);
            }
        } catch (Exception e) {
            Trace.w("SNS_SDK", e.getLocalizedMessage());
            // A failure after a code of 0 was parsed, such as a missing "ext" object, still
            // reports 404.
            code = 404;
        }
        return code;
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        if (delegate != null) {
            delegate.setResponse(result, gameScore, historyBestScore);
        }
    }
}
