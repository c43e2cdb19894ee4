/*
 * Callback receiving a result code, the submitted GameScore and the HistoryBestScore once a score
 * submit ends.
 */
package cn.egame.terminal.snsforgame.tasks.delegates;

import cn.egame.terminal.snsforgame.cores.GameScore;
import cn.egame.terminal.snsforgame.cores.HistoryBestScore;

public interface SubmitScoreDelegate {
	public void setResponse(int code, GameScore gs, HistoryBestScore hbs);
}
