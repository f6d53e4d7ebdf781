/*
 * Holds a page of gifts plus a TotalPage count over the inherited response state. The count is
 * text defaulting to "0"; gifts is a package-visible ArrayList that starts empty.
 */
package com.zendatra.healthy.entity.response;

import com.zendatra.healthy.entity.GiftEntity;
import com.zendatra.healthy.entity.base.ResponseEntity;

import java.util.ArrayList;

public class QueryGiftResponse extends ResponseEntity{
    ArrayList<GiftEntity> gifts = new ArrayList<GiftEntity>();
    private String TotalPage = "0";

    /**
     * Hands back the stored ArrayList itself, so edits through it change this response.
     */
    public ArrayList<GiftEntity> getGifts() {
        return gifts;
    }
    public void setGifts(ArrayList<GiftEntity> gifts) {
        this.gifts = gifts;
    }

    public String getTotalPage() {
        return TotalPage;
    }
    public void setTotalPage(String totalPage) {
        TotalPage = totalPage;
    }
}
