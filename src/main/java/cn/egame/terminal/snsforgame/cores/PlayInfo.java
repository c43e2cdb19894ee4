/*
 * Pair of a play id and an icon URL; the playIcon argument is stored as playIconUrl.
 */
package cn.egame.terminal.snsforgame.cores;

public class PlayInfo {

	private int playId;
	
	private String playIconUrl;
	
	public PlayInfo(int playId, String playIcon) {
		this.playId = playId;
		this.playIconUrl = playIcon;
	}

	public int getPlayId() {
		return playId;
	}


	public String getPlayIconUrl() {
		return playIconUrl;
	}
	
}
