/*
 * Uploads cached achievements one request at a time and reports the last code to the delegate. The
 * list returned by the cache is drained from the front. Each entry is removed from that list only
 * after the server answers 0 for it, so when a request fails, the failing entry and every entry
 * after it remain in the list. The same cache object is then handed to the delegate.
 */
package cn.egame.terminal.snsforgame.tasks;

import android.os.AsyncTask;

import cn.egame.terminal.snsforgame.configs.UrlConfig;
import cn.egame.terminal.snsforgame.cores.CacheGameAchievement;
import cn.egame.terminal.snsforgame.cores.GameAchievement;
import cn.egame.terminal.snsforgame.cores.HistoryBestScore;
import cn.egame.terminal.snsforgame.nets.HttpConnect;
import cn.egame.terminal.snsforgame.tasks.delegates.SubmitAchievementDelegate;
import cn.egame.terminal.snsforgame.utils.Trace;

import java.util.List;

import org.json.JSONObject;

/**
 * <p/>
 * 上传成就的异步进程
 */
public class SubmitAchievementTask extends AsyncTask<String, Integer, Integer> {
    private int gameId;
    private String token;
    private CacheGameAchievement cacheGameAchievement;
    private HistoryBestScore historyBestScore;
    private SubmitAchievementDelegate delegate;

    /**
     * 构造方法
     *
     * @param gameId
     * @param token
     * @param cacheGameAchievement
     * @param delegate
     */
    public SubmitAchievementTask(int gameId, String token, CacheGameAchievement cacheGameAchievement, SubmitAchievementDelegate delegate) {
        this.gameId = gameId;
        this.token = token;
        this.cacheGameAchievement = cacheGameAchievement;
        this.delegate = delegate;
    }

    @Override
    protected Integer doInBackground(String... arg0) {
        int code = 404;
        try {
            List<GameAchievement> mGameAchievements = cacheGameAchievement.getCacheGameAchievements();
            // An empty list skips the loop and reports 0 without any network call. With three
            // entries where the second one gets code 5, the first is removed and 5 is returned
            // with two entries left.
            while (mGameAchievements.size() > 0) {
                GameAchievement gameAchievement = mGameAchievements.get(0);
                String result = HttpConnect.getHttpString(UrlConfig.getSubmitAchievementUrl(gameId, token,
                        gameAchievement.getModel(), gameAchievement.getAchievementName(), gameAchievement.getDynamic()));
                JSONObject jsonObject = new JSONObject(result);
                code = jsonObject.optInt("code", 404);
                if (code != 0) {
                    return code;
                }
                mGameAchievements.remove(0);
            }
            // Reached only when the loop ran until the list was empty.
            code = 0;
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
            delegate.setResponse(result, cacheGameAchievement, historyBestScore);
        }
    }
}
