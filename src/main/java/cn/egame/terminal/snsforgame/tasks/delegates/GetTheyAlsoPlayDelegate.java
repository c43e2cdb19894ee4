/*
 * Callback receiving a result code and a TheyAlsoPlay result when that request ends.
 */
package cn.egame.terminal.snsforgame.tasks.delegates;

import cn.egame.terminal.snsforgame.cores.TheyAlsoPlay;

public interface GetTheyAlsoPlayDelegate {
	public void setResponse(int code, TheyAlsoPlay theyAlsoPlay);
}
