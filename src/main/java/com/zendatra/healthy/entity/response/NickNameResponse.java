/*
 * Carries one BBSUid string beside the inherited response state; it is empty, not null, until
 * setBBSUid runs.
 */
package com.zendatra.healthy.entity.response;

import com.zendatra.healthy.entity.base.ResponseEntity;

public class NickNameResponse extends ResponseEntity{
    private String BBSUid = "";

    public String getBBSUid() {
        return BBSUid;
    }
    public void setBBSUid(String bBSUid) {
        BBSUid = bBSUid;
    }
}
