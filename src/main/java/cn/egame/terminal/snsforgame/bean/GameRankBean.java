/*
 * Holds one ranking entry parsed from JSON and supplies display text for it. The nickname falls
 * back to the id, the score unit defaults to "分", and the age of the record is given in days,
 * hours or minutes. Its natural order puts higher scores first and breaks ties by nickname using
 * Chinese collation. The ranking adapter relies on this order when it sorts.
 */
package cn.egame.terminal.snsforgame.bean;

import android.text.TextUtils;

import java.text.Collator;
import java.util.Locale;

import org.json.JSONObject;

public class GameRankBean extends BaseIconBean implements IData, Comparable<GameRankBean> {
	private int id;
	private String head_url;
	private String nickname;
	private int score;
	private int count_flowers;
	private int count_all;
	private int count_rank;
	private int pre_id;
	private String pre_nickname;
	private int gender;
	private int gid;
	private String phone;
	private long last_time;
	private String rankUnit;

	public GameRankBean(JSONObject obj) {
		id = obj.optInt("id");
		gid = obj.optInt("gid");
		pre_id = obj.optInt("pre_id");
		gender = obj.optInt("gender");
		head_url = obj.optString("head_url");
		nickname = obj.optString("nickname");
		score = obj.optInt("score");
		count_flowers = obj.optInt("count_flowers");
		count_all = obj.optInt("count_all");
		count_rank = obj.optInt("count_rank");
		pre_nickname = obj.optString("pre_nickname");
		phone = obj.optString("phone");
		last_time = obj.optLong("last_time");
		rankUnit = obj.optString("rank_unit");
	}

	public int getId() {
		return id;
	}

	public String getHead_url() {
		return head_url;
	}

	public String getNicknameStr() {
		// An empty nickname is shown as the numeric id, so id 1024 displays as "1024".
		return "".equals(nickname) ? String.valueOf(id) : nickname;
	}

	public String getNickname() {
		return nickname;
	}

	public int getScore() {
		return score;
	}

	public int getCount_flowers() {
		return count_flowers;
	}

	public int getCount_all() {
		return count_all;
	}

	public int getCount_rank() {
		return count_rank;
	}

	public String getPre_nickname() {
		return pre_nickname;
	}

	public int getPre_id() {
		return pre_id;
	}

	public int getGender() {
		return gender;
	}

	public int getGid() {
		return gid;
	}

	public String getPhone() {
		return phone;
	}

	public long getLast_time() {
		return last_time;
	}

	/**
	 * last_time must be in epoch milliseconds, since it is subtracted from currentTimeMillis. The
	 * largest non-zero unit wins. An age of 31 days or more gives the "recent" text, and 1 to 30
	 * days gives whole days. Less than a day gives whole hours, or whole minutes when under an
	 * hour. For example, 3 h 20 min ago yields "3" followed by the hour suffix.
	 */
	public String getLastTime() {
		String achieveTime = null;
		long nd = 1000 * 24 * 60 * 60;
		long nh = 1000 * 60 * 60;
		long nm = 1000 * 60;
		long diff = System.currentTimeMillis() - last_time;
		long day = diff / nd;
		if (day >= 31) {
			achieveTime = SpecifyString.TIME_NEAR_COMPLETED;
		} else if (day > 0) {
			achieveTime = day + SpecifyString.TIME_DAY_COMPLETED;
		} else {
			long hour = diff % nd / nh;
			if (hour > 0) {
				achieveTime = hour + SpecifyString.TIME_HOUR_COMPLETED;
			} else {
				long min = diff % nd % nh / nm;
				achieveTime = min + SpecifyString.TIME_MINUTE_COMPLETED;
			}
		}
		return achieveTime;
	}

	@Override
	public String getIcon_url() {
		return getHead_url();
	}

	@Override
	public int compareTo(GameRankBean another) {
		int result = 0;
		// A null argument compares as equal and returns 0.
		if (another == null) {

		} else {
			// The reversed subtraction sorts in descending order: this score 90 against another
			// score 80 gives -10, so this entry comes first.
			result = another.getScore() - this.getScore();
			if (result == 0) {
				// Equal scores fall back to nicknames compared with the Chinese-locale collator.
				// The comparison uses the same id fallback as the displayed name.
				Collator myCollator = Collator.getInstance(Locale.CHINA);
				result = myCollator.getCollationKey(getNicknameStr())
						.compareTo(myCollator.getCollationKey(another.getNicknameStr()));
			}
		}
		return result;
	}

	public String getRankUnit() {
		return TextUtils.isEmpty(rankUnit) ? "分" : rankUnit;
	}

	public class SpecifyString {
		public static final String ME = "我";
		public static final String HE = "他";
		public static final String SIZE = "M";
		public static final String TIME_NEAR_COMPLETED = "近期达成";
		public static final String TIME_DAY_COMPLETED = "天前达成";
		public static final String TIME_HOUR_COMPLETED = "小时前达成";
		public static final String TIME_MINUTE_COMPLETED = "分钟前达成";
		public static final String TIME_DAY = "天前";
		public static final String TIME_HOUR = "小时前";
		public static final String TIME_MINUTE = "分钟前";
	}

}
