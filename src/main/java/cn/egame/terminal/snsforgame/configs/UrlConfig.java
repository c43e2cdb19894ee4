/*
 * Builds the SNS server's request URLs from one mutable base address, IP. IP starts from the
 * sns.server system property, or a fixed default, and switchServer can replace it later. Every
 * getter reads IP when it is called, so URLs built after switchServer point to the new host.
 * URL_SWITCH_SERVER is fixed once at class load and ignores later switches. Getters ending in "?"
 * leave the query to the caller. The others append gid, access_token and other parameters
 * themselves, and URL-encode only the free-text values.
 */
package cn.egame.terminal.snsforgame.configs;

import cn.egame.terminal.snsforgame.operators.OperatorLog;

import java.net.URLEncoder;

public class UrlConfig {

	private static final String CP_IP = "http://203.0.113.28:8083";
	private static final String DEV_IP = "http://203.0.113.27:8082";
	private static final String RELEASE_IP = "http://api.snsgame.example";
	/**
	 * Resolved once when the class loads. The trailing "?" lets getSwitchServerUrl append
	 * client_id directly.
	 */
	public static final String URL_SWITCH_SERVER = System.getProperty("sns.server", "http://api.snsgame.example") + "/api/v1/sns/server.json?";

	/**
	 * Base address that every getter reads at call time; switchServer overwrites it. Example: with
	 * no sns.server property, getGameRankUrl returns the default host followed by
	 * /api/v1/sns/game/rank.json?.
	 */
	public static String IP = System.getProperty("sns.server", "http://api.snsgame.example");

	/**
	 * Uses the same send.json path as getSubmitDynamicUrl, but leaves the whole query for the
	 * caller to append.
	 */
	public static String getImageUploadUrl(){
		return IP + "/api/v1/sns/msg/send.json?";
	}

	/**
	 * 获取游戏成绩列表
	 */
	public static String getGameRankUrl(){
		return IP + "/api/v1/sns/game/rank.json?";
	}

	/**
	 * 获取用户游戏历史最佳成绩及最新一次提交成就
	 */
	public static String getGameScoreInfoUrl(){
		return IP + "/api/v1/sns/game/user/markinfo.json?";
	}

	/**
	 * 获取热门游戏推荐
	 */
	public static String getRecommendGameUrl(){
		return IP + "/api/v1/sns/game/recommend.json?";
	}

	/**
	 * 获取更多玩家游戏信息
	 */
	public static String getGameDevelopUrl(){
		return IP + "/api/v1/sns/user/dev/game.json?";
	}

	/**
	 * 提交日志
	 */
	public static String getLogSetUrl(){
		return IP + "/api/v1/sns/log/set.json?";
	}

    /**
     * The client id, secret and imsi are concatenated as given with no encoding, so they must
     * already be URL-safe.
     */
    public static String getTokenUrl(String clientId, String clientSeret, String imsi) {
    	return IP 
        		+ "/oauth/access_token?grant_type=password&client_id=" + clientId + "&client_secret=" + clientSeret + "&imsi=" + imsi;
    }

    /**
     * 获取游戏开始接口
     * @param gid
     *            游戏id
     */
    public static String getStartGameUrl(int gid, String accessToken) {
        // The result of OperatorLog.getACParam is appended straight after access_token; no
        // separator is added here.
        return IP + "/api/v1/user/nickname.json?gid=" + gid + "&access_token=" + accessToken + OperatorLog.getACParam(OperatorLog.ACTION_CODE.START_GAME);
    }

    /**
     * 退出游戏
     * @param gid
     *            游戏id
     */
    public static String getQuitGameUrl(int gid, String accessToken) {
        return IP + "/api/v1/sns/game/user/logout.json?gid=" + gid + "&access_token=" + accessToken;
    }
   

    public static String getTheyAlsoPlayUrl(int gid, String accessToken) {
        return IP + "/api/v1/sns/game/user.json?gid=" + gid + "&access_token=" + accessToken;
    }

    public static String getMsgNumUrl(int gid, String accessToken) {
        return IP + "/api/v1/sns/user/status.json?gid=" + gid + "&access_token=" + accessToken;
    }
    
    public static String getYouMaybeInterestUrl(int gid, String accessToken) {
        return IP + "/api/v1/sns/user/interest/game.json?gid=" + gid + "&access_token=" + accessToken;
    }
    
    /**
     * score_type=2 marks an achievement, where getSubmitScoreUrl sends 1; both use the same
     * score.json endpoint. Only the name and the message are URL-encoded; tag is inserted raw.
     */
    public static String getSubmitAchievementUrl(int gid, String accessToken, String tag, String achievementName, String achievementContent){
    	return IP + "/api/v1/sns/game/score.json?gid=" + gid + 
    			"&access_token=" + accessToken + 
    			"&score_key=" + tag + 
    			"&score_type=2" + 
    			"&score_name=" + URLEncoder.encode(achievementName) + 
    			"&game_msg=" + URLEncoder.encode(achievementContent);
    }
    
    /**
     * Sends the plain score together with its signature string. The signature and message are
     * URL-encoded, so a space in either becomes "+".
     */
    public static String getSubmitScoreUrl(int gid, String accessToken, String tag, int score, String encryptScore, String dynamic){
    	return IP + "/api/v1/sns/game/score.json?gid=" + gid + 
    			"&access_token=" + accessToken + 
    			"&score_key=" + tag + 
    			"&score_type=1" + 
    			"&score=" + score + 
    			"&signature=" + URLEncoder.encode(encryptScore) + 
    			"&game_msg=" + URLEncoder.encode(dynamic);
    }
    
    /**
     * Sends msg_type=1, with the tag passed as model; here access_token is the last parameter.
     */
    public static String getSubmitDynamicUrl(int gid, String accessToken, String tag, String dynamic){
    	return IP + "/api/v1/sns/msg/send.json?gid=" + gid + 
    			"&msg_type=1" + 
    			"&model=" + tag +
    			"&msg=" + URLEncoder.encode(dynamic) +
    			"&access_token=" + accessToken;
    }
    
    /**
     * Builds on URL_SWITCH_SERVER rather than IP, so this address keeps the startup value even
     * after switchServer.
     */
    public static String getSwitchServerUrl(String appId, String key){
    	return URL_SWITCH_SERVER + "client_id=" + appId + "&client_secret=" + key;
    }
    
    /**
     * Only URLs built after this call use the new address; strings built earlier keep the old
     * host.
     */
    public static void switchServer(String ip){
    	IP = ip;
    }
   
}
