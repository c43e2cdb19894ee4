/*
 * Keeps SDK data in separate SharedPreferences files, one for each kind: tokens, user info, best
 * score, "they also play" and "you may be interested" lists, a cached score, cached achievements.
 * Each get method rebuilds model objects from stored keys, and each save method writes them with a
 * synchronous commit(). Lists are stored flat, as a size key plus keys made by appending the index
 * to a base key, for example game_play_id0 and game_play_id1. Most getters return null when a
 * marker value is zero or missing. The cached score keeps only the highest value. The screenshot
 * setting is read from another package's preferences.
 */
package cn.egame.terminal.snsforgame.storages;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import cn.egame.terminal.snsforgame.cores.CacheGameAchievement;
import cn.egame.terminal.snsforgame.cores.GameAchievement;
import cn.egame.terminal.snsforgame.cores.GameInfo;
import cn.egame.terminal.snsforgame.cores.GameScore;
import cn.egame.terminal.snsforgame.cores.HistoryBestScore;
import cn.egame.terminal.snsforgame.cores.PlayInfo;
import cn.egame.terminal.snsforgame.cores.TheyAlsoPlay;
import cn.egame.terminal.snsforgame.cores.UserInfo;
import cn.egame.terminal.snsforgame.cores.YouMaybeInterest;

import java.util.List;

public class PreferenceStorage {
	private static final String FILENAME_TOKEN = "egame_token";
	private static final String KEY_TOKEN = "token_";

	private static final String FILENAME_USER = "egame_user";
	private static final String KEY_USER_ID = "user_id";
	private static final String KEY_USER_NICKNAME = "user_nickname";
	private static final String KEY_USER_PHONENUM = "user_phonenum";

	private static final String FILENAME_HISTORY_BEST_SCORE = "egame_best_score";
	private static final String KEY_BEST_SCORE = "best_score";
	private static final String KEY_BEST_RANK = "best_rank";
	private static final String KEY_BEST_MODEL = "best_model";
	private static final String KEY_BEST_PREUSERID = "best_pre_user_id";
	private static final String KEY_BEST_PRENICKNAME = "best_pre_nickname";

	private static final String FILENAME_GAME_PLAY = "egame_game_play";
	private static final String KEY_PLAY_TOTAL_NUMBER = "game_play_number";
	private static final String KEY_PLAY_LIST_SIZE = "game_play_list_size";
	private static final String KEY_PLAY_ID = "game_play_id";
	private static final String KEY_PLAY_ICON = "game_play_icon";

	private static final String FILENAME_INTEREST_GAME = "egame_interest_game";
	private static final String KEY_INTEREST_GAME_LIST_SIZE = "interest_game_list_size";
	private static final String KEY_INTEREST_GAME_ID = "interest_game_id";
	private static final String KEY_INTEREST_GAME_NAME = "interest_game_name";
	private static final String KEY_INTEREST_GAME_ICON = "interest_game_icon";

	private static final String FILENAME_CACHE_GAME_SCORE = "egame_cache_score";
	private static final String KEY_CACHE_GAME_SCORE = "cache_score";
	private static final String KEY_CACHE_GAME_ENCRYPT_SCORE = "cache_encrypt_score";
	private static final String KEY_CACHE_MODEL = "cache_model";
	private static final String KEY_CACHE_DYNAMIC = "cache_dynamic";

	private static final String FILENAME_CACHE_GAME_ACHIEVEMENT = "egame_cache_achievement";
	private static final String KEY_CACHE_GAME_ACHIEVEMENT_LIST_SIZE = "cache_achievement_list_size";
	private static final String KEY_GAME_ACHIEVEMENT_ID = "cache_achievement_id";
	private static final String KEY_GAME_ACHIEVEMENT_NAME = "cache_achievement_name";
	private static final String KEY_CACHE_ACHIEVEMENT_MODEL = "cache_achievement_model";
	private static final String KEY_CACHE_ACHIEVEMENT_DYNAMIC = "cache_achievement_dynamic";

	private static final String FILENAME_SHARE_PREFERENCES = "cn_egame_screenshot";
	private static final String KEY_SCREEN_SHOT = "screen_shot";

	/**
	 * The key is "token_" plus imsi, so tokens for different imsi values sit side by side in one
	 * file. Returns null when none was saved.
	 */
	public static String getToken(Context context, String imsi) {
		return context.getSharedPreferences(FILENAME_TOKEN, Context.MODE_PRIVATE).getString(KEY_TOKEN + imsi, null);
	}

	public static void saveToken(Context context, String imsi, String token) {
		// Null or empty inputs are ignored, so this method never removes or blanks an existing
		// token.
		if (!TextUtils.isEmpty(imsi) && !TextUtils.isEmpty(token)) {
			context.getSharedPreferences(FILENAME_TOKEN, Context.MODE_PRIVATE).edit().putString(KEY_TOKEN + imsi, token).commit();
		}
	}

	public static UserInfo getUserInfo(Context context) {
		UserInfo userInfo = null;
		SharedPreferences preference = context.getSharedPreferences(FILENAME_USER, Context.MODE_PRIVATE);
		int userId = preference.getInt(KEY_USER_ID, 0);
		// A user id of 0 or a missing id means "no user", and the method returns null.
		if (userId > 0) {
			String nickname = preference.getString(KEY_USER_NICKNAME, "");
			// The fallback phone number is used only when the id exists but the number key does
			// not.
			String phoneNum = preference.getString(KEY_USER_PHONENUM, "00000000000");
			userInfo = new UserInfo(userId, nickname, phoneNum);
		}
		return userInfo;
	}

	public static void saveUserInfo(Context context, UserInfo userInfo) {
		if (userInfo != null) {
			SharedPreferences preference = context.getSharedPreferences(FILENAME_USER, Context.MODE_PRIVATE);
			preference.edit().putInt(KEY_USER_ID, userInfo.getUserId()).putString(KEY_USER_NICKNAME, userInfo.getNickname())
					.putString(KEY_USER_PHONENUM, userInfo.getPhoneNum()).commit();
		}
	}

	public static HistoryBestScore getHistoryBestScore(Context context) {
		HistoryBestScore historyBestScore = null;
		SharedPreferences preference = context.getSharedPreferences(FILENAME_HISTORY_BEST_SCORE, Context.MODE_PRIVATE);
		int bestScore = preference.getInt(KEY_BEST_SCORE, 0);
		// A stored best score of 0 reads back as null, the same as no record at all.
		if (bestScore > 0) {
			String bestRank = preference.getString(KEY_BEST_RANK, "");
			String bestModel = preference.getString(KEY_BEST_MODEL, "");
			int preUserId = preference.getInt(KEY_BEST_PREUSERID, 0);
			String preNickname = preference.getString(KEY_BEST_PRENICKNAME, "");
			historyBestScore = new HistoryBestScore(bestScore, bestRank, bestModel, preUserId, preNickname);
		}
		return historyBestScore;
	}

	public static void saveHistoryBestScore(Context context, HistoryBestScore historyBestScore) {
		if (historyBestScore != null) {
			SharedPreferences preference = context.getSharedPreferences(FILENAME_HISTORY_BEST_SCORE, Context.MODE_PRIVATE);
			preference.edit().putInt(KEY_BEST_SCORE, historyBestScore.getBestScore())
					.putString(KEY_BEST_RANK, historyBestScore.getBestRank()).putString(KEY_BEST_MODEL, historyBestScore.getBestModel())
					.putInt(KEY_BEST_PREUSERID, historyBestScore.getPreUserId())
					.putString(KEY_BEST_PRENICKNAME, historyBestScore.getPreNickname()).commit();
		}
	}

	public static TheyAlsoPlay getTheyAlsoPlay(Context context) {
		TheyAlsoPlay theyAlsoPlay = null;
		SharedPreferences preference = context.getSharedPreferences(FILENAME_GAME_PLAY, Context.MODE_PRIVATE);
		int playTotalNumber = preference.getInt(KEY_PLAY_TOTAL_NUMBER, 0);
		// The total count decides presence. With a total of 0 the result is null even if list
		// entries are stored.
		if (playTotalNumber > 0) {
			int playListSize = preference.getInt(KEY_PLAY_LIST_SIZE, 0);
			theyAlsoPlay = new TheyAlsoPlay(playTotalNumber);
			// An index key that is missing yields id 0 and an empty icon URL rather than failing.
			for (int i = 0; i < playListSize; i++) {
				int playId = preference.getInt(KEY_PLAY_ID + i, 0);
				String playIconUrl = preference.getString(KEY_PLAY_ICON + i, "");
				theyAlsoPlay.addPlayInfo(new PlayInfo(playId, playIconUrl));
			}
		}
		return theyAlsoPlay;
	}

	public static void saveTheyAlsoPlay(Context context, TheyAlsoPlay theyAlsoPlay) {
		if (theyAlsoPlay != null) {
			SharedPreferences preference = context.getSharedPreferences(FILENAME_GAME_PLAY, Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = preference.edit();
			// Editor.clear() is applied before the puts on commit. Saving 3 entries after an
			// earlier 5 therefore removes the old indexes 3 and 4 instead of leaving them behind.
			edit.clear();
			edit.putInt(KEY_PLAY_TOTAL_NUMBER, theyAlsoPlay.getPlayTotalNumber());
			List<PlayInfo> playInfoList = theyAlsoPlay.getPlayInfoList();
			int playInfoSize = playInfoList.size();
			edit.putInt(KEY_PLAY_LIST_SIZE, playInfoSize);
			for (int i = 0; i < playInfoSize; i++) {
				PlayInfo playInfo = playInfoList.get(i);
				edit.putInt(KEY_PLAY_ID + i, playInfo.getPlayId());
				edit.putString(KEY_PLAY_ICON + i, playInfo.getPlayIconUrl());
			}
			edit.commit();
		}
	}

	public static YouMaybeInterest getYouMaybeInterest(Context context) {
		YouMaybeInterest youMaybeInterest = null;
		SharedPreferences preference = context.getSharedPreferences(FILENAME_INTEREST_GAME, Context.MODE_PRIVATE);
		int gameSize = preference.getInt(KEY_INTEREST_GAME_LIST_SIZE, 0);
		// An empty list is stored as size 0 and reads back as null, not as an empty object.
		if (gameSize > 0) {
			youMaybeInterest = new YouMaybeInterest();
			for (int i = 0; i < gameSize; i++) {
				int gameId = preference.getInt(KEY_INTEREST_GAME_ID + i, 0);
				String gameName = preference.getString(KEY_INTEREST_GAME_NAME + i, "");
				String gameIconUrl = preference.getString(KEY_INTEREST_GAME_ICON + i, "");
				youMaybeInterest.addGameInfo(new GameInfo(gameId, gameName, gameIconUrl));
			}
		}
		return youMaybeInterest;
	}

	public static void saveYouMaybeInterest(Context context, YouMaybeInterest youMaybeInterest) {
		if (youMaybeInterest != null) {
			SharedPreferences preference = context.getSharedPreferences(FILENAME_INTEREST_GAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = preference.edit();
			// Clears old indexed keys for the same reason as saveTheyAlsoPlay.
			edit.clear();
			List<GameInfo> gameInfoList = youMaybeInterest.getGameInfoList();
			int gameSize = gameInfoList.size();
			edit.putInt(KEY_INTEREST_GAME_LIST_SIZE, gameSize);
			for (int i = 0; i < gameSize; i++) {
				GameInfo gameInfo = gameInfoList.get(i);
				edit.putInt(KEY_INTEREST_GAME_ID + i, gameInfo.getGameId());
				edit.putString(KEY_INTEREST_GAME_NAME + i, gameInfo.getGameName());
				edit.putString(KEY_INTEREST_GAME_ICON + i, gameInfo.getGameIconUrl());
			}
			edit.commit();
		}
	}

	/**
	 * Returns a GameScore built from the cache only when the cached value is strictly higher. With
	 * cache 500 and an argument of 300 you get the cached 500, while an argument of 500 or more
	 * comes back unchanged. A null argument is returned as null.
	 */
	public static GameScore getCacheGameScore(Context context, GameScore gameScore) {
		SharedPreferences preference = context.getSharedPreferences(FILENAME_CACHE_GAME_SCORE, Context.MODE_PRIVATE);
		int cacheScore = preference.getInt(KEY_CACHE_GAME_SCORE, 0);
		if (gameScore != null && cacheScore > gameScore.getScore()) {
			String encryptScore = preference.getString(KEY_CACHE_GAME_ENCRYPT_SCORE, "");
			String model = preference.getString(KEY_CACHE_MODEL, "");
			String dynamic = preference.getString(KEY_CACHE_DYNAMIC, "");
			gameScore = new GameScore(cacheScore, encryptScore, model, dynamic);
		}
		return gameScore;
	}

	public static void saveCacheGameScore(Context context, GameScore gameScore) {
		if (gameScore != null) {
			SharedPreferences preference = context.getSharedPreferences(FILENAME_CACHE_GAME_SCORE, Context.MODE_PRIVATE);
			// A missing cache reads as 0, so any positive score is written the first time.
			int score = preference.getInt(KEY_CACHE_GAME_SCORE, 0);
			// Strictly greater: with 500 stored, a new 500 leaves the cached encrypted score,
			// model and dynamic untouched.
			if (score < gameScore.getScore()) {
				SharedPreferences.Editor edit = preference.edit();
				edit.putInt(KEY_CACHE_GAME_SCORE, gameScore.getScore());
				edit.putString(KEY_CACHE_GAME_ENCRYPT_SCORE, gameScore.getEncryptScore());
				edit.putString(KEY_CACHE_MODEL, gameScore.getModel());
				edit.putString(KEY_CACHE_DYNAMIC, gameScore.getDynamic());
				edit.commit();
			}
		}
	}

	/**
	 * Removes every cached score key, so the next save compares against 0.
	 */
	public static void clearCacheGameScore(Context context) {
		SharedPreferences preference = context.getSharedPreferences(FILENAME_CACHE_GAME_SCORE, Context.MODE_PRIVATE);
		preference.edit().clear().commit();
	}

	/**
	 * Always returns a non-null object. It holds the stored achievements followed by the given
	 * one. Nothing is written here, so the appended achievement persists only if the result is
	 * passed to saveCacheGameAchievement.
	 */
	public static CacheGameAchievement getCacheGameAchievement(Context context, GameAchievement gameAchievement) {
		SharedPreferences preference = context.getSharedPreferences(FILENAME_CACHE_GAME_ACHIEVEMENT, Context.MODE_PRIVATE);
		int cacheAchievementSize = preference.getInt(KEY_CACHE_GAME_ACHIEVEMENT_LIST_SIZE, 0);
		CacheGameAchievement cacheGameAchievement = new CacheGameAchievement();
		if (cacheAchievementSize > 0) {
			for (int i = 0; i < cacheAchievementSize; i++) {
				int cacheAchievementId = preference.getInt(KEY_GAME_ACHIEVEMENT_ID + i, 0);
				String cacheAchievementName = preference.getString(KEY_GAME_ACHIEVEMENT_NAME + i, "");
				String cacheAchievementModel = preference.getString(KEY_CACHE_ACHIEVEMENT_MODEL + i, "");
				String cacheAchievementDynamic = preference.getString(KEY_CACHE_ACHIEVEMENT_DYNAMIC + i, "");
				cacheGameAchievement.addCacheGameAchievement(new GameAchievement(cacheAchievementId, cacheAchievementName, cacheAchievementModel,
						cacheAchievementDynamic));
			}
		}
		// Duplicates are not checked, so passing an achievement that is already cached adds it a
		// second time.
		if (gameAchievement != null) {
			cacheGameAchievement.addCacheGameAchievement(gameAchievement);
		}
		return cacheGameAchievement;
	}

	public static void saveCacheGameAchievement(Context context, CacheGameAchievement cacheGameAchievement) {
		if (cacheGameAchievement != null) {
			SharedPreferences preference = context.getSharedPreferences(FILENAME_CACHE_GAME_ACHIEVEMENT, Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = preference.edit();
			// This commit wipes the file at once. The same editor then gathers the new entries,
			// which the final commit writes.
			edit.clear().commit();
			List<GameAchievement> cacheGameAchievementList = cacheGameAchievement.getCacheGameAchievements();
			int cacheAchievementSize = cacheGameAchievementList.size();
			// The size is written even when it is 0, which reads back as an empty
			// CacheGameAchievement.
			edit.putInt(KEY_CACHE_GAME_ACHIEVEMENT_LIST_SIZE, cacheAchievementSize);
			for (int i = 0; i < cacheAchievementSize; i++) {
				GameAchievement gameAchievement = cacheGameAchievementList.get(i);
				edit.putInt(KEY_GAME_ACHIEVEMENT_ID + i, gameAchievement.getAchievementId());
				edit.putString(KEY_GAME_ACHIEVEMENT_NAME + i, gameAchievement.getAchievementName());
				edit.putString(KEY_CACHE_ACHIEVEMENT_MODEL + i, gameAchievement.getModel());
				edit.putString(KEY_CACHE_ACHIEVEMENT_DYNAMIC + i, gameAchievement.getDynamic());
			}
			edit.commit();
		}
	}

	/**
	 * Empties the achievement cache, so the next getCacheGameAchievement returns only its
	 * argument.
	 */
	public static void clearCacheGameAchievement(Context context) {
		SharedPreferences preference = context.getSharedPreferences(FILENAME_CACHE_GAME_ACHIEVEMENT, Context.MODE_PRIVATE);
		preference.edit().clear().commit();
	}

	public static int readScreenShotSettting(Context context) {
		// Default returned when the other package is not installed or has no stored value.
		int screenShot = 2;
		Context snsContext;
		try {
			// Opens the named package's context so its preferences file can be read.
			// NameNotFoundException means the package is not installed.
			snsContext = context.createPackageContext("cn.egame.terminal.snsplatform", Context.CONTEXT_IGNORE_SECURITY);
		} catch (PackageManager.NameNotFoundException e) {
			return screenShot;
		}
		SharedPreferences preference = snsContext.getSharedPreferences(FILENAME_SHARE_PREFERENCES, Context.MODE_WORLD_READABLE);
		// The key may be missing in that package's file, and the default is then the same 2.
		screenShot = preference.getInt(KEY_SCREEN_SHOT, 2);
		return screenShot;
	}
}
