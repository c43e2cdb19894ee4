/*
 * Fixed pair of a model tag and a message text, set only in the constructor; GameScore and
 * GameAchievement extend it.
 */
package cn.egame.terminal.snsforgame.cores;

public class GameDynamic {
	
	private String model;
	
	private String dynamic;
	
	public GameDynamic(String model, String dynamic){
		this.model = model;
		this.dynamic = dynamic;
	}

	public String getModel() {
		return model;
	}

	public String getDynamic() {
		return dynamic;
	}
	
}
