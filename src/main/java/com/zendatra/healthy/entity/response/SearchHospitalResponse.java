/*
 * Holds a page of HospitalEntity results and a TotalPage string over the inherited response state.
 * The defaults are an empty list and "0", and getHospitalList returns the stored list itself
 * rather than a copy.
 */
package com.zendatra.healthy.entity.response;

import com.zendatra.healthy.entity.HospitalEntity;
import com.zendatra.healthy.entity.base.ResponseEntity;

import java.util.ArrayList;
import java.util.List;

public class SearchHospitalResponse extends ResponseEntity{
    private List<HospitalEntity> HospitalList = new ArrayList<HospitalEntity>();
    private String TotalPage = "0";

    public List<HospitalEntity> getHospitalList() {
        return HospitalList;
    }
    public void setHospitalList(List<HospitalEntity> hospitalList) {
        HospitalList = hospitalList;
    }

    public String getTotalPage() {
        return TotalPage;
    }
    public void setTotalPage(String totalPage) {
        TotalPage = totalPage;
    }
}
