/*
 * Holds NormalSchEntity items plus canPay and hosFlag strings over the inherited response state.
 * The list starts empty, hosFlag starts at "0" and canPay starts empty; canPay is package-visible.
 */
package com.zendatra.healthy.entity.response;

import com.zendatra.healthy.entity.NormalSchEntity;
import com.zendatra.healthy.entity.base.ResponseEntity;

import java.util.ArrayList;
import java.util.List;

public class NormalSchListResponse extends ResponseEntity{
    private List<NormalSchEntity> NormalSchList = new ArrayList<NormalSchEntity>();
    String canPay = "";
    private String hosFlag = "0";

    public String getCanPay() {
        return canPay;
    }
    public void setCanPay(String canPay) {
        this.canPay = canPay;
    }

    public String getHosFlag() {
        return hosFlag;
    }
    public void setHosFlag(String hosFlag) {
        this.hosFlag = hosFlag;
    }

    /**
     * Reads the NormalSchList field, even though this accessor pair is named getNormalSch and
     * setNormalSch.
     */
    public List<NormalSchEntity> getNormalSch() {
        return NormalSchList;
    }
    public void setNormalSch(List<NormalSchEntity> normalSch) {
        NormalSchList = normalSch;
    }
}
