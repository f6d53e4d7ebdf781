/*
 * Data holder for a user's account and profile fields that also answers the login check of
 * IAuthority. Every field starts as an empty string, so a new instance reports "not logged in"
 * until a non-empty Uid is set. serialVersionUID is fixed at 1L; if instances are serialized,
 * changing that value makes copies written earlier unreadable.
 */
package com.zendatra.healthy.entity;

import com.zendatra.healthy.application.author.IAuthority;
import com.zendatra.healthy.entity.base.Entity;

/**
 * 用户资料实体类: 登录、注册返回的 UserInfo, 也是本地保存的登录信息
 */
public class UserInfoEntity extends Entity implements IAuthority {
	private static final long serialVersionUID = 1L;

	private String Uid = "";
	private String UserName = "";
	private String Telephone = "";
	private String Password = "";
	private String PWD12320 = "";
	private String RealName = "";
	private String IDCardNo = "";
	private String RemarkName = "";
	private String ImgUrl = "";
	private String Address = "";
	private String UserStat = "";

	public String getUid() {
		return Uid;
	}

	public void setUid(String uid) {
		this.Uid = uid;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		this.UserName = userName;
	}

	public String getTelephone() {
		return Telephone;
	}

	public void setTelephone(String telephone) {
		this.Telephone = telephone;
	}

	public String getPassword() {
		return Password;
	}

	public void setPassword(String password) {
		this.Password = password;
	}

	public String getPWD12320() {
		return PWD12320;
	}

	public void setPWD12320(String pWD12320) {
		this.PWD12320 = pWD12320;
	}

	public String getRealName() {
		return RealName;
	}

	public void setRealName(String realName) {
		this.RealName = realName;
	}

	public String getIDCardNo() {
		return IDCardNo;
	}

	public void setIDCardNo(String iDCardNo) {
		this.IDCardNo = iDCardNo;
	}

	public String getRemarkName() {
		return RemarkName;
	}

	public void setRemarkName(String remarkName) {
		this.RemarkName = remarkName;
	}

	public String getImgUrl() {
		return ImgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.ImgUrl = imgUrl;
	}

	public String getAddress() {
		return Address;
	}

	public void setAddress(String address) {
		this.Address = address;
	}

	public String getUserStat() {
		return UserStat;
	}

	public void setUserStat(String userStat) {
		this.UserStat = userStat;
	}

	/**
	 * 有用户ID即为已登录
	 */
	@Override
	public boolean hasAuthor() {
		// Uid is checked for null as well, because setUid can replace the empty default with null.
		// For example, a Uid of "" or null gives false, and "1024" gives true.
		return Uid != null && Uid.length() > 0;
	}
}
