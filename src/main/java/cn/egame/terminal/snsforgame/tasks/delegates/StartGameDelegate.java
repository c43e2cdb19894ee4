/*
 * Callback receiving a result code, the player's UserInfo and whether the player is new.
 */
package cn.egame.terminal.snsforgame.tasks.delegates;

import cn.egame.terminal.snsforgame.cores.UserInfo;

public interface StartGameDelegate {
	public void setResponse(int code, UserInfo userInfo, boolean isNewUser);
}
