/*
 * Holds a page of ReservationInfoDetailEntity items plus a TotalPage string over the inherited
 * response state. The list starts empty, and TotalPage starts as an empty string rather than "0".
 */
package com.zendatra.healthy.entity.response;

import com.zendatra.healthy.entity.ReservationInfoDetailEntity;
import com.zendatra.healthy.entity.base.ResponseEntity;

import java.util.ArrayList;
import java.util.List;

public class ReservationListResponse extends ResponseEntity{
    private List<ReservationInfoDetailEntity> ReservationList = new ArrayList<ReservationInfoDetailEntity>();
    private String TotalPage = "";

    public String getTotalPage() {
        return TotalPage;
    }
    public void setTotalPage(String totalPage) {
        TotalPage = totalPage;
    }

    /**
     * Returns the stored list itself. setReservationList swaps it, and a null argument makes this
     * getter return null.
     */
    public List<ReservationInfoDetailEntity> getReservationList() {
        return ReservationList;
    }
    public void setReservationList(List<ReservationInfoDetailEntity> reservationList) {
        ReservationList = reservationList;
    }
}
