/*
 * Holds a user's numeric id, nickname and phone number; all three are set only through the
 * constructor.
 */
package cn.egame.terminal.snsforgame.cores;

public class UserInfo {

	private int userId;
	
	private String nickname;
	
	private String phoneNum;
	
	public UserInfo(int userId, String nickname, String phoneNum) {
		this.userId = userId;
		this.nickname = nickname;
		this.phoneNum = phoneNum;
	}

	public int getUserId() {
		return userId;
	}

	public String getNickname() {
		return nickname;
	}

	public String getPhoneNum() {
		return phoneNum;
	}
	
}
