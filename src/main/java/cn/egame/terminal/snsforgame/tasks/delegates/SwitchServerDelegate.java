/*
 * Callback receiving a result code, the server path to switch to and a gid value.
 */
package cn.egame.terminal.snsforgame.tasks.delegates;

public interface SwitchServerDelegate {
	public void setResponse(int code, String serverPath, int gid);
}
