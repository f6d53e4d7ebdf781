/*
 * Holds a page of DelegateAppointmentDetailEntity items, kept in a field named Json, and a
 * TotalPage string over the inherited response state. The list starts empty, but TotalPage starts
 * as an empty string rather than the "0" used by the search responses.
 */
package com.zendatra.healthy.entity.response;

import com.zendatra.healthy.entity.DelegateAppointmentDetailEntity;
import com.zendatra.healthy.entity.base.ResponseEntity;

import java.util.ArrayList;
import java.util.List;

public class QueryOrderListResponse extends ResponseEntity {
    private List<DelegateAppointmentDetailEntity> Json = new ArrayList<DelegateAppointmentDetailEntity>();
    private String TotalPage = "";

    public List<DelegateAppointmentDetailEntity> getJson() {
        return Json;
    }
    public void setJson(List<DelegateAppointmentDetailEntity> json) {
        Json = json;
    }

    public String getTotalPage() {
        return TotalPage;
    }
    public void setTotalPage(String totalPage) {
        TotalPage = totalPage;
    }
}
