/*
 * Extends UserInfoEntity with extra profile values: a citizen card, a nickname, an introduction,
 * BBSUid and a user score. Each is a String that starts empty, so its getter returns "" rather
 * than null until the matching setter runs.
 */
package com.zendatra.healthy.entity;

/**
 * @Description: 用户资料实体类包括父类的字段，为区别只做添加操作
 */
public class UserInfoEntityNew extends UserInfoEntity {
	/**
	 * 市民卡
	 */
	private String Citizencard="";

	public String getCitizencard() {
		return Citizencard;
	}

	public void setCitizencard(String citizencard) {
		Citizencard = citizencard;
	}

	/**
	 * 用户昵称
	 */
	private String NickName =""; 
	
	public String getNickName() {
		return NickName;
	}

	public void setNickName(String nickName) {
		NickName = nickName;
	}

	/**
	 *  用户介绍
	 */
    private String Introduction="";
 
	public String getIntroduction() {
		return Introduction;
	}

	public void setIntroduction(String introduction) {
		Introduction = introduction;
	}

	private String  BBSUid=""; //論壇ID

	public String getBBSUid() {
		return BBSUid;
	}

	public void setBBSUid(String bBSUid) {
		BBSUid = bBSUid;
	}
	
	/**
	 * UserScore is public, so code can read or write it directly as well as through its accessors.
	 */
	public String UserScore="";

	public String getUserScore() {
		return UserScore;
	}

	public void setUserScore(String userScore) {
		UserScore = userScore;
	}
}
