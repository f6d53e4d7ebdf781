/*
 * Carries one needIdCard string beside the inherited response state; it is package-visible and
 * empty by default.
 */
package com.zendatra.healthy.entity.response;

import com.zendatra.healthy.entity.base.ResponseEntity;

public class ResetPasswordResponse extends ResponseEntity{
    String needIdCard = "";

    public String getNeedIdCard() {
        return needIdCard;
    }
    public void setNeedIdCard(String needIdCard) {
        this.needIdCard = needIdCard;
    }
}
