/*
 * Callback receiving a result code and a YouMaybeInterest result when that request ends.
 */
package cn.egame.terminal.snsforgame.tasks.delegates;

import cn.egame.terminal.snsforgame.cores.YouMaybeInterest;

public interface GetYouMaybeInterestDelegate {
	public void setResponse(int code, YouMaybeInterest youMaybeInterest);
}
