/*
 * Callback receiving a result code, a CacheGameAchievement record and the HistoryBestScore once an
 * achievement submit ends.
 */
package cn.egame.terminal.snsforgame.tasks.delegates;

import cn.egame.terminal.snsforgame.cores.CacheGameAchievement;
import cn.egame.terminal.snsforgame.cores.HistoryBestScore;

public interface SubmitAchievementDelegate {
	public void setResponse(int code, CacheGameAchievement cga, HistoryBestScore hbs);
}
