/*
 * Response reporting the growth score and health coins gained by an operation, together with the
 * operation's name; score and coin both default to "0".
 */
package com.zendatra.healthy.entity.response;

import com.zendatra.healthy.entity.base.ResponseEntity;

/**
 * 远程当前值
 */
public class GetScoreAndCoinResponse extends ResponseEntity {
	/**
	 * 增加成长值
	 */
	private String UserScore = "0";
	
	/**
	 * 增加健康币
	 */
	private String UserCoin = "0";
	/**
	 * 操作名称
	 */
	private String optName = "";
	
	public String getUserScore() {
		return UserScore;
	}
	public void setUserScore(String userScore) {
		this.UserScore = userScore;
	}
	public String getUserCoin() {
		return UserCoin;
	}
	public void setUserCoin(String userCoin) {
		this.UserCoin = userCoin;
	}
	public String getOptName() {
		return optName;
	}
	public void setOptName(String optName) {
		this.optName = optName;
	}
	
	/**
	 * Joins the operation name, score, coin, State and UserStat into lines that each end in \r\n.
	 * With only the defaults set, the score and coin lines show 0.
	 */
	@Override
	public String toString() {
		return "操作名称: "+optName+"\r\n增加成长值: "+UserScore+"\r\n增加健康币: "+UserCoin+"\r\nState: "+getState()+"\r\nUserState: "+getUserStat()+"\r\n";
	}
}
