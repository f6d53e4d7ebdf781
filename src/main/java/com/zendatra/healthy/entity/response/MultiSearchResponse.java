/*
 * Groups three search result lists, doctors, hospitals and departments, over the inherited
 * response state. Each list starts as an empty ArrayList, so a category that is never set reads as
 * empty rather than null.
 */
package com.zendatra.healthy.entity.response;

import com.zendatra.healthy.entity.DepartmentEntity;
import com.zendatra.healthy.entity.DoctorEntity;
import com.zendatra.healthy.entity.HospitalEntity;
import com.zendatra.healthy.entity.base.ResponseEntity;

import java.util.ArrayList;
import java.util.List;

public class MultiSearchResponse extends ResponseEntity{
    private List<DoctorEntity> DoctorList = new ArrayList<DoctorEntity>();
    private List<HospitalEntity> HospitalList = new ArrayList<HospitalEntity>();
    private List<DepartmentEntity> DepartmentList = new ArrayList<DepartmentEntity>();

    /**
     * Returns the held list itself, not a copy, so adding to it changes this response.
     */
    public List<DoctorEntity> getDoctorList() {
        return DoctorList;
    }
    /**
     * Replaces the list outright; a null argument makes later getDoctorList calls return null. The
     * hospital and department setters work the same way.
     */
    public void setDoctorList(List<DoctorEntity> doctorList) {
        DoctorList = doctorList;
    }

    public List<HospitalEntity> getHospitalList() {
        return HospitalList;
    }
    public void setHospitalList(List<HospitalEntity> hospitalList) {
        HospitalList = hospitalList;
    }

    public List<DepartmentEntity> getDepartmentList() {
        return DepartmentList;
    }
    public void setDepartmentList(List<DepartmentEntity> departmentList) {
        DepartmentList = departmentList;
    }
}
