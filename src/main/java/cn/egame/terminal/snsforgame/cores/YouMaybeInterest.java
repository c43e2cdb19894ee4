/*
 * Accumulates GameInfo entries in insertion order; getGameInfoList returns the live list, not a
 * copy.
 */
package cn.egame.terminal.snsforgame.cores;

import java.util.ArrayList;
import java.util.List;

public class YouMaybeInterest {

	private List<GameInfo> gameInfoList;
	
	public YouMaybeInterest() {
		gameInfoList = new ArrayList<GameInfo>();
	}
	
	public void addGameInfo(GameInfo gameInfo){
		gameInfoList.add(gameInfo);
	}

	public List<GameInfo> getGameInfoList() {
		return gameInfoList;
	}
	
}
