/*
 * Callback receiving a request's result code together with the count of messages.
 */
package cn.egame.terminal.snsforgame.tasks.delegates;

public interface GetMessageNumberDelegate {
	public void setResponse(int code, int msgNumber);
}
