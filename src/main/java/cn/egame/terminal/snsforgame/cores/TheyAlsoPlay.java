/*
 * Holds a total count given at construction and a separately filled list of PlayInfo entries. The
 * count is not derived from the list, so it can differ from the list's size.
 */
package cn.egame.terminal.snsforgame.cores;

import java.util.ArrayList;
import java.util.List;

public class TheyAlsoPlay {
	
	private int playTotalNumber;
	
	private List<PlayInfo> playInfoList;
	
	public TheyAlsoPlay(int totalNumber) {
		this.playTotalNumber = totalNumber;
		this.playInfoList = new ArrayList<PlayInfo>();
	}
	
	public void addPlayInfo(PlayInfo playInfo){
		playInfoList.add(playInfo);
	}

	public int getPlayTotalNumber() {
		return playTotalNumber;
	}


	public List<PlayInfo> getPlayInfoList() {
		return playInfoList;
	}
	
}
