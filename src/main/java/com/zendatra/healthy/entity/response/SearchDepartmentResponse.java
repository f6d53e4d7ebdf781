/*
 * Holds a page of DepartmentEntity results and a TotalPage string over the inherited response
 * state. The list starts empty and TotalPage starts at "0", so a response that is never filled
 * reads as zero pages with no entries.
 */
package com.zendatra.healthy.entity.response;

import com.zendatra.healthy.entity.DepartmentEntity;
import com.zendatra.healthy.entity.base.ResponseEntity;

import java.util.ArrayList;
import java.util.List;

public class SearchDepartmentResponse extends ResponseEntity {
    private List<DepartmentEntity> DepartmentList = new ArrayList<DepartmentEntity>();
    private String TotalPage = "0";

    public List<DepartmentEntity> getDepartmentList() {
        return DepartmentList;
    }
    public void setDepartmentList(List<DepartmentEntity> departmentList) {
        DepartmentList = departmentList;
    }

    public String getTotalPage() {
        return TotalPage;
    }
    public void setTotalPage(String totalPage) {
        TotalPage = totalPage;
    }
}
