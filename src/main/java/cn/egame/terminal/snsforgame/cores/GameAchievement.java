/*
 * Adds an achievement id and name to the tag and message held by GameDynamic. The tag argument is
 * stored as the parent's model.
 */
package cn.egame.terminal.snsforgame.cores;

public class GameAchievement extends GameDynamic{
	
	private int achievementId;
	
	private String achievementName;
	
	public GameAchievement(int achievementId, String achievementName, String tag, String dynamic) {
		super(tag, dynamic);
		this.achievementId = achievementId;
		this.achievementName = achievementName;
	}

	public int getAchievementId() {
		return achievementId;
	}

	public String getAchievementName() {
		return achievementName;
	}
	
}
