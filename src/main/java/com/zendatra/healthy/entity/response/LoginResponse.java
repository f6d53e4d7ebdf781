/*
 * Holds the result of a login: score and coin amounts, a server flag, the user's details and an
 * operation name, on top of the inherited ResponseEntity state. Every field starts non-null, and
 * the two amounts are text that defaults to "0".
 */
package com.zendatra.healthy.entity.response;

import com.zendatra.healthy.entity.UserInfoEntityNew;
import com.zendatra.healthy.entity.base.ResponseEntity;

public class LoginResponse extends ResponseEntity{
    private String IsFromDefaultServer = "";
    private String UserScore = "0";
    private String UserCoin = "0";
    /**
     * Each response gets its own fresh UserInfoEntityNew. setUserInfo replaces it, and passing
     * null makes getUserInfo return null.
     */
    private UserInfoEntityNew UserInfo = new UserInfoEntityNew();
    private String optName = "";

    public String getUserScore() {
        return UserScore;
    }
    public void setUserScore(String userScore) {
        UserScore = userScore;
    }

    public String getUserCoin() {
        return UserCoin;
    }
    public void setUserCoin(String userCoin) {
        UserCoin = userCoin;
    }

    public String getIsFromDefaultServer() {
        return IsFromDefaultServer;
    }
    public void setIsFromDefaultServer(String isFromDefaultServer) {
        IsFromDefaultServer = isFromDefaultServer;
    }

    public UserInfoEntityNew getUserInfo() {
        return UserInfo;
    }
    public void setUserInfo(UserInfoEntityNew userInfo) {
        UserInfo = userInfo;
    }

    public String getOptName() {
        return optName;
    }
    public void setOptName(String optName) {
        this.optName = optName;
    }

    @Override
    public String toString() {
        // Builds one CRLF-ended line per value: Chinese labels head optName, UserScore and
        // UserCoin, then inherited getState and getUserStat follow. IsFromDefaultServer and
        // UserInfo are not included.
        return "操作名称: " + optName + "\r\n"
                + "增加成长值: " + UserScore + "\r\n"
                + "增加健康币: " + UserCoin + "\r\n"
                + "State: " + getState() + "\r\n"
                + "UserState: " + getUserStat() + "\r\n";
    }
}
