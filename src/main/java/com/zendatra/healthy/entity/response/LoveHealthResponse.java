/*
 * Holds a Disease, a Doctor and a Hospital beside the inherited response state. All three fields
 * are public and start null, so they can be set directly or through the accessors, and readers
 * must allow for null.
 */
package com.zendatra.healthy.entity.response;

import com.zendatra.healthy.entity.Disease;
import com.zendatra.healthy.entity.Doctor;
import com.zendatra.healthy.entity.Hospital;
import com.zendatra.healthy.entity.base.ResponseEntity;

public class LoveHealthResponse extends ResponseEntity {
    public Disease Disease;
    public Doctor Doctor;
    public Hospital Hospital;

    public Disease getDisease() {
        return Disease;
    }
    public void setDisease(Disease disease) {
        Disease = disease;
    }
    public Hospital getHospital() {
        return Hospital;
    }
    public void setHospital(Hospital hospital) {
        Hospital = hospital;
    }
    public Doctor getDoctor() {
        return Doctor;
    }
    public void setDoctor(Doctor doctor) {
        Doctor = doctor;
    }
}
