package cn.egame.terminal.snsforgame.cores;

public class GameAchievement extends GameDynamic{
	
	private int achievementId;
	
	private String achievementName;
	
	public GameAchievement(int gameAchievement, String achievementName, String tag, String dynamic) {
		super(tag, dynamic);
		this.achievementId = gameAchievement;
		this.achievementName = achievementName;
	}

	public int getAchievementId() {
		return achievementId;
	}

	public String getAchievementName() {
		return achievementName;
	}
	
}
