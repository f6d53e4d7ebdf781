/*
 * Carries one examination record: card number, examination number, hospital name, a string id, the
 * person's name, ID number and sex, a date and a send time. No field has an initializer, so unlike
 * most entities here every getter returns null until its setter is called, and callers formatting
 * or comparing these values must handle null.
 */
package com.zendatra.healthy.entity;

import com.zendatra.healthy.entity.base.Entity;

public class ExaminationEntity extends Entity{

    private String cardNo;
    private String examinationNo;
    private String hospitalName;
    private String id;
    private String name;
    private String nj_idNumber;  // 身份证号
    /**
     * nj_lisDate and sendTime hold date or time text exactly as given; nothing here parses them or
     * checks their format.
     */
    private String nj_lisDate;
    private String nj_personalSex;
    private String sendTime;

    public String getExaminationNo() {
        return examinationNo;
    }

    public void setExaminationNo(String examinationNo) {
        this.examinationNo = examinationNo;
    }

    public String getNj_lisDate() {
        return nj_lisDate;
    }

    public void setNj_lisDate(String nj_lisDate) {
        this.nj_lisDate = nj_lisDate;
    }

    public String getNj_personalSex() {
        return nj_personalSex;
    }

    public void setNj_personalSex(String nj_personalSex) {
        this.nj_personalSex = nj_personalSex;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNj_idNumber() {
        return nj_idNumber;
    }

    public void setNj_idNumber(String nj_idNumber) {
        this.nj_idNumber = nj_idNumber;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getSendTime() { return sendTime; }

    public void setSendTime(String sendTime) { this.sendTime = sendTime; }
}
