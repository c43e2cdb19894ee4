/*
 * Stand-in for the billing SDK's listener (the billing service is not part of this project).
 */
package cn.egame.terminal.smspay;

public interface EgamePayListener {
	void paySuccess(String alias);

	void payFailed(String alias, int errorCode);

	void payCancel(String alias);
}
