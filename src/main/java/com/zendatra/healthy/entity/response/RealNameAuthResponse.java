/*
 * Reports an operation name with score and coin amounts, all held as strings, over the inherited
 * response state. Both amounts default to "0" and the name defaults to empty, so toString never
 * prints null for them.
 */
package com.zendatra.healthy.entity.response;

import com.zendatra.healthy.entity.base.ResponseEntity;

public class RealNameAuthResponse extends ResponseEntity{
    private String UserScore = "0";
    private String UserCoin = "0";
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

    public String getOptName() {
        return optName;
    }
    public void setOptName(String optName) {
        this.optName = optName;
    }

    @Override
    public String toString() {
        // Prints the same five CRLF-ended lines as LoginResponse.toString: Chinese labels head
        // optName, UserScore and UserCoin, then the inherited getState and getUserStat follow.
        return "操作名称: " + optName + "\r\n"
                + "增加成长值: " + UserScore + "\r\n"
                + "增加健康币: " + UserCoin + "\r\n"
                + "State: " + getState() + "\r\n"
                + "UserState: " + getUserStat() + "\r\n";
    }
}
