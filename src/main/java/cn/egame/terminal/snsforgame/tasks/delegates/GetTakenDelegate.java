package cn.egame.terminal.snsforgame.tasks.delegates;

public interface GetTakenDelegate {
	public void setResponse(int code, String accessToken);
}
