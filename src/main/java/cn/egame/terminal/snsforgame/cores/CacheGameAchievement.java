/*
 * Collects GameAchievement objects in insertion order in one ArrayList. The getter returns that
 * live list, so callers' changes alter the cache itself.
 */
package cn.egame.terminal.snsforgame.cores;

import java.util.ArrayList;
import java.util.List;

public class CacheGameAchievement {
	
	private List<GameAchievement> gameCacheAchievementList;
	
	public CacheGameAchievement() {
		gameCacheAchievementList = new ArrayList<GameAchievement>();
	}
	
	public void addCacheGameAchievement(GameAchievement gameAchievement){
		gameCacheAchievementList.add(gameAchievement);
	}

	public List<GameAchievement> getCacheGameAchievements() {
		return gameCacheAchievementList;
	}

}
