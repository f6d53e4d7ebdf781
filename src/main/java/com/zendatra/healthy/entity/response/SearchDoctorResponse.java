/*
 * Holds a page of DoctorEntity results and a TotalPage string over the inherited response state.
 * The defaults are an empty list and "0", and getDoctorList returns the stored list itself rather
 * than a copy.
 */
package com.zendatra.healthy.entity.response;

import com.zendatra.healthy.entity.DoctorEntity;
import com.zendatra.healthy.entity.base.ResponseEntity;

import java.util.ArrayList;
import java.util.List;

public class SearchDoctorResponse extends ResponseEntity{
    private List<DoctorEntity> DoctorList = new ArrayList<DoctorEntity>();
    private String TotalPage = "0";

    public String getTotalPage() {
        return TotalPage;
    }
    public void setTotalPage(String totalPage) {
        TotalPage = totalPage;
    }

    public List<DoctorEntity> getDoctorList() {
        return DoctorList;
    }
    public void setDoctorList(List<DoctorEntity> doctorList) {
        DoctorList = doctorList;
    }
}
