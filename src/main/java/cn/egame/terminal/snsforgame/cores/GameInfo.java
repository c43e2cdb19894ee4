/*
 * Holds a game's id, name and icon URL, set once in the constructor; the gameIcon argument is
 * stored as gameIconUrl.
 */
package cn.egame.terminal.snsforgame.cores;

public class GameInfo {

	private int gameId;
	
	private String gameName;
	
	private String gameIconUrl;
	
	public GameInfo(int gameId, String gameName, String gameIcon) {
		this.gameId = gameId;
		this.gameName = gameName;
		this.gameIconUrl = gameIcon;
	}

	public int getGameId() {
		return gameId;
	}

	public String getGameName() {
		return gameName;
	}

	public String getGameIconUrl() {
		return gameIconUrl;
	}
	
}
