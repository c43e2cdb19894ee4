/*
 * Extends GameDynamic with a plain integer score and an encrypted score string. The tag argument
 * becomes the parent's model.
 */
package cn.egame.terminal.snsforgame.cores;

public class GameScore extends GameDynamic{
	
	private int score;
	
	private String encryptScore;
	
	public GameScore(int score, String encryptScore, String tag, String dynamic){
		super(tag, dynamic);
		this.score = score;
		this.encryptScore = encryptScore;
	}

	public int getScore() {
		return score;
	}

	public String getEncryptScore() {
		return encryptScore;
	}
	
}
