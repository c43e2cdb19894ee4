/*
 * Callback receiving a result code and the access token string the request produced.
 */
package cn.egame.terminal.snsforgame.tasks.delegates;

public interface GetTokenDelegate {
	public void setResponse(int code, String accessToken);
}
