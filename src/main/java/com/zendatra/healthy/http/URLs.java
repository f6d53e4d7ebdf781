/*
 * Builds the full request URLs the app uses to reach its backend services by joining a base
 * address with an endpoint name. Endpoint names are kept in private constants, and each static
 * getter appends one of them to one of four bases: the switchable main base held in URL, the forum
 * host from getBBS_HOST, the information address, or the health report address. Only the main base
 * can change at run time. setURL replaces it, and every getter that goes through getURL reads the
 * field again on each call, so URLs built after the switch use the new base while strings already
 * returned keep the old one. The forum, information and report getters stay the same whatever
 * setURL is given.
 */
package com.zendatra.healthy.http;

import com.zendatra.healthy.log.Logger;

public class URLs {

    /**
     * Scheme prefixes are kept apart from the host constants below, so ADDRESS and
     * HEALTH_REPORT_ADDRESS carry no scheme and must be prefixed before use, as the URL
     * initialiser and getHealthReportURL do.
     */
    public static final String HTTP = "http://";
    public static final String HTTPS = "https://";
    /**
     * Ends with a slash, which lets every main endpoint name be appended directly with no
     * separator; the default URL is HTTP followed by this value.
     */
    public static final String ADDRESS = "s.healthserver.example:7072/LoveHealthMain/";
    public static final String HEALTH_REPORT_ADDRESS = "s.healthserver.example:7072/LoveHealthReportMain/";
    /**
     * Unlike HEALTH_REPORT_ADDRESS this one already carries its scheme and has no trailing slash,
     * so anything appended to it needs its own leading separator.
     */
    public static final String HEALTH_REPORT_IMG = "http://s.healthserver.example:7072/LoveHealthReportMain";
    /**
     * Base for the information getters. It ends with a slash so names such as GetInfomation are
     * appended directly, and setURL does not touch it.
     */
    public static final String INFOMATION_ADDRESS = "http://fx.healthserver.example/";
    /**
     * Complete fixed links that differ only in their type query parameter; they are used as they
     * stand and are not joined to any base.
     */
    public static final String HJK_ADD_SCRORE_INTRO = "http://jf.healthserver.example/jj?type=grow";
    public static final String HJK_PERSON_LEVEL_INTRO = "http://jf.healthserver.example/jj?type=grade";
    public static final String HJK_PERSON_TASK_INTRO = "http://jf.healthserver.example/jj?type=task";
    public static final String ADDRESS_TEST = "192.168.1.2/LoveHealthMain/";

    /**
     * Forum paths carry an api/ directory and a .jspx suffix and are only ever appended to
     * getBBS_HOST, never to the main base.
     */
    private static final String BBS_GET_CIRCLES = "api/getBBSCategory.jspx";
    private static final String BBS_GET_NEW_TOPICS = "api/getNewTopic.jspx";
    private static final String BBS_GET_SEARCH_TOPIC = "api/topic_search.jspx";
    private static final String BBS_TOPIC_DETAIL = "api/getBBSForumPostDetail.jspx";
    private static final String BBS_CIRCLE_DETAIL = "api/getBBSPostDetail.jspx";
    /**
     * Main-service endpoint names are bare words with no slash on either side, so they rely on the
     * base ending in a slash. The value, not the constant name, is what ends up in the URL.
     */
    private static final String CheckRegister = "CheckRegister";
    private static final String RegisterUser = "RegisterUser";
    private static final String ModifyPassword = "ModifyPassword";
    private static final String LoginUser = "LoginUser";
    private static final String GetUserByName = "GetUserByName";
    private static final String CollectManager = "CollectManager";
    private static final String UpdateUserInfo = "UpdateUserInfo";
    private static final String CreateReservation = "CreateReservation";
    private static final String CreateReservationTryReg = "CreateReservationTryReg";
    private static final String CancelReservation = "CancelReservation";
    private static final String GetReserveList = "GetReserveList";
    private static final String ResetPassword = "ResetPassword";
    private static final String GetQueue = "GetQueue";
    private static final String GetSchedules = "GetSchedules";
    private static final String GetDoctorSch = "GetDoctorSch";
    /**
     * Constant name and value differ here: the URL built by getHospitaldetail ends in
     * GetDbHospitalDetail.
     */
    private static final String GetHospitalDetail = "GetDbHospitalDetail";
    private static final String ShareCreateReservation = "ShareCreateReservation";
    private static final String SubComment = "SubComment";
    private static final String UploadHosHotFlag = "UploadHosHotFlag";
    private static final String Check = "Check";
    private static final String GetValidateCode = "GetValidateCode";
    private static final String ShareReportView = "ShareReportView";


    private static final String QueryHome = "QueryHome";
    private static final String QueryHomeDisease = "QueryHomeDisease";
    private static final String QueryMedicineHome = "QueryMedicineHome";

    private static final String InsertShippingAddress = "InsertShippingAddress";
    private static final String UpdateShippingAddress = "UpdateShippingAddress";
    private static final String QueryShippingAddress = "QueryShippingAddress";
    private static final String DeleteShippingAddress = "DeleteShippingAddress";

    private static final String BBSMyConcerners = "api/getBBSMyConcerners.jspx";
    private static final String BBSConcernersToMe = "api/getBBSConcernersToMe.jspx";
    private static final String BBSConcerner = "api/getBBSConcerner.jspx";
    private static final String CancelBBSConcerner = "api/getConcelBBSConcerner.jspx";
    private static final String IsMyConcerner = "api/getIsBBSMyConcerner.jspx";

    private static final String MyBBSTopicPost = "api/getMyBBSTopicPost.jspx";
    private static final String MyBBSReplyPost = "api/getMyBBSReplyPost.jspx";
    private static final String BBSForumDetail = "api/getBBSForumDetail.jspx";
    private static final String BBS_RELPLY_TOPIC = "api/m_reply.jspx";
    private static final String BBS_CIRCLE_TOP_TOPIC = "api/getBBSPostDetailTop.jspx";
    private static final String CollectBBSCategory = "CollectBBSCategory";
    /**
     * Public, unlike most of its neighbours, so callers can read the bare name; within this class
     * only getIsexistscollectbbscategory joins it to the current main base.
     */
    public static final String IsExistsCollectBBSCategory = "IsExistsCollectBBSCategory";
    private static final String GetCollectBBSTopic = "GetCollectBBSTopic";
    public static final String IsExistsCollectBBSTopic = "IsExistsCollectBBSTopic";
    private static final String GetDbLngLat = "GetDbLngLat";
    private static final String GetHospital = "GetHospital";
    private static final String GetDbHospital = "GetDbHospital";
    private static final String SearchHospital = "SearchDbHospital";
    private static final String SearchMulti = "SearchDbMulti";
    private static final String GetDbDepartment = "GetDbDepartment";
    private static final String SearchDepartment = "SearchDbDepartment";
    private static final String GetDoctorDetail = "GetDbDoctorDetail";
    private static final String GetDbDoctor = "GetDbDoctor";
    private static final String SearchDoctor = "SearchDbDoctor";
    private static final String GetDbDepartmentDetail = "GetDbDepartmentDetail";

    /**
     * The segment that ends up in the URL is CreateOnceTask, whatever the constant name says;
     * getCreatedelegatereservation is the only getter here that uses it.
     */
    private static final String CreateDelegateReservation = "CreateOnceTask";
    private static final String QueryDelegateTask = "QueryDelegateTask";
    private static final String CancelDelegateTask = "CancelDelegateTask";
    private static final String QueryMedicalReport = "QueryMedicalReport";
    private static final String ViewReport = "ViewReport";
    private static final String GetAdvertisement = "GetAdvertisement";
    private static final String GetLatestVersion = "GetLatestVersion";


    private static final String GetUserInfoByBbsId = "api/GetUserInfoByBbsuId.jspx";
    private static final String GetUserInfoByBbsId2 = "GetUserInfoByBbsId";
    private static final String CheckTelephone = "CheckTelephone";
    private static final String CompleteUserInfo = "CompleteUserInfo";
    /**
     * A complete prefix with its own scheme, returned as is by getCompleteimgurlpre and never
     * joined to URL, so setURL does not move it.
     */
    private static final String CompleteImgUrlPre = "http://oss-cn-hangzhou.aliyuncs.com/sample-userinfo/";
    private static final String CollectZX = "CollectZX";
    private static final String QueryGift = "QueryGift";
    private static final String BuyGift = "BuyGift";
    private static final String DeleteGiftOrder = "DeleteGiftOrder";
    private static final String QueryAllGiftOrder = "QueryAllGiftOrder";
    private static final String QuerySingleGiftOrder = "QuerySingleGiftOrder";
    private static final String ShareInfoAddCoin = "ShareInfoAddCoin";
    private static final String ShareAppAddCoin = "ShareAppAddCoin";
    private static final String ClickBanner = "ClickBanner";
    private static final String DailySign = "DailySign";
    private static final String GetHospFloor = "GetHosFloor";
    private static final String GetHosBuilding = "GetHosBuilding";
    /**
     * Name and value differ: getNormalSch produces a URL ending in GetNormalSch.
     */
    private static final String GetSchm = "GetNormalSch";
    private static final String Bind12320 = "Bind12320";
    private static final String RealNameAuth = "RealNameAuth";


    /**
     * Public forum sharing prefix written out in full rather than built from getBBS_HOST, so
     * changing one of the two hosts does not change the other.
     */
    public static final String ShareTopic = "http://bbs.healthserver.example/share/topic/1/";

    private static final String UpdCitizenCard = "UpdCitizenCard";
    private static final String UpdNickName = "UpdNickName";
    private static final String UpdIntroduction = "UpdIntroduction";
    private static final String UpdateInvite = "UpdateInvite";

    private static final String CollectZXS = "GetCollectZXS";
    private static final String GetBlinkScreen = "GetBlinkScreen";
    private static final String AddReadNum = "AddReadNum";

    private static final String QueryMedicineDetailCMPDB = "GetMedicineDetailCMPDB";
    private static final String QueryDiseaseDetailCMPDB = "GetDiseaseDetailCMPDB";
    private static final String GetInfomation = "GetInfomation";
    private static final String GetCommonDiseaseLabel = "GetCommonDiseaseLabel";
    private static final String Search = "Search";
    private static final String GetScoreCoinValue = "GetScoreCoinValue";
    /**
     * The only mutable base. It starts as HTTP plus ADDRESS and is replaced through setURL.
     * Because it is public it can also be assigned directly, and that path skips the logging done
     * in setURL.
     */
    public static String URL = HTTP + ADDRESS;


    private static final String InformationAction = "";
    private static final String InforLabelAction = "";
    /**
     * Holds the same path as MyBBSTopicPost, so getPersonTopic and getMybbstopicpost produce
     * identical strings.
     */
    private static final String GetPersonTopic = "api/getMyBBSTopicPost.jspx";

    private static final String GetMoodSignDate = "GetMoodSignDate";
    private static final String AddMoodSign = "AddMoodSign";
    private static final String GetMoodSign = "GetMoodSign";

    private static final String UpdElecCase = "UpdElecCase";
    private static final String AddElecCase = "AddElecCase";
    private static final String DelElecCase = "DelElecCase";
    private static final String GetElecCaseList = "GetElecCaseList";

    /**
     * Like every getter based on getURL, it reads the current base at call time, so the result
     * follows the latest setURL.
     */
    public static String getGetqueue() {
        return getURL() + GetQueue;
    }

    public static String getIsexistscollectbbscategory() {
        return getURL() + IsExistsCollectBBSCategory;
    }

    public static String getIsexistscollectbbstopic() {
        return getURL() + IsExistsCollectBBSTopic;
    }

    /**
     * Forum getters build on getBBS_HOST, which returns a literal, so their results do not change
     * with setURL.
     */
    public static String getMybbsreplypost() {
        return getBBS_HOST() + MyBBSReplyPost;
    }

    /**
     * Returns the same string as getBbsforumdetail, because both append BBSForumDetail to the
     * forum host.
     */
    public static String getForumDetail() {
        return getBBS_HOST() + BBSForumDetail;
    }

    public static String getMybbstopicpost() {
        return getBBS_HOST() + MyBBSTopicPost;
    }

    public static String getBbsforumdetail() {
        return getBBS_HOST() + BBSForumDetail;
    }

    /**
     * Built from BBSMyConcerners, the same path getBbsmyconcerners uses, not from
     * BBSConcernersToMe.
     */
    public static String getConcernMe() {
        return getBBS_HOST() + BBSMyConcerners;
    }

    /**
     * The only forum endpoint getter whose path is written inline rather than kept in a constant.
     */
    public static String getReleaseBBSTopic() {
        return getBBS_HOST() + "api/m_save.jspx";
    }

    public static String getBbsconcernerstome() {
        return getBBS_HOST() + BBSConcernersToMe;
    }

    public static String getBbsmyconcerners() {
        return getBBS_HOST() + BBSMyConcerners;
    }

    public static String getBBSConcerner() {
        return getBBS_HOST() + BBSConcerner;
    }

    public static String cancelBBSConcerner() {
        return getBBS_HOST() + CancelBBSConcerner;
    }

    public static String isMyConcerner() {
        return getBBS_HOST() + IsMyConcerner;
    }

    public static String getCollectBBSCategory() {
        return getURL() + CollectBBSCategory;
    }

    public static String getPersonTopic() {
        return getBBS_HOST() + GetPersonTopic;
    }


    /**
     * This lookup and getUserInfoByBbsId2 go to different places. This one uses the forum host and
     * its api path; the other uses the main base with the GetUserInfoByBbsId segment.
     */
    public static String getUserInfoByBbsId() {
        return getBBS_HOST() + GetUserInfoByBbsId;
    }

    public static String getUserInfoByBbsId2() {
        return getURL() + GetUserInfoByBbsId2;
    }

    /**
     * Every forum getter calls this method, so changing this one literal moves all of them at
     * once. ShareTopic repeats the host separately and would not follow.
     */
    public static String getBBS_HOST() {
        return "http://bbs.healthserver.example/";
    }

    public static String getBBS_TOPIC_DETAIL() {
        return getBBS_HOST() + BBS_TOPIC_DETAIL;
    }

    public static String getBBS_CIRCLE_DETAIL() {
        return getBBS_HOST() + BBS_CIRCLE_DETAIL;
    }

    public static String getBBS_CIRCLE_TOP_TOPIC() {
        return getBBS_HOST() + BBS_CIRCLE_TOP_TOPIC;
    }

    public static String getBBS_RELPLY_TOPIC() {
        return getBBS_HOST() + BBS_RELPLY_TOPIC;
    }

    public static String getBBS_GET_NEW_TOPICS() {
        return getBBS_HOST() + BBS_GET_NEW_TOPICS;
    }

    public static String getBbsGetSearchTopic() {
        return getBBS_HOST() + BBS_GET_SEARCH_TOPIC;
    }

    public static String getBBS_GET_CIRCLES() {
        return getBBS_HOST() + BBS_GET_CIRCLES;
    }

    public static String getGetmoodsigndate() {
        return getURL() + GetMoodSignDate;
    }

    public static String getAddmoodsign() {
        return getURL() + AddMoodSign;
    }

    public static String getSearch() {
        return getURL() + Search;
    }

    public static String getGetmoodsign() {
        return getURL() + GetMoodSign;
    }

    /**
     * Name and value differ: the QueryMedicineDetailCMPDB constant holds GetMedicineDetailCMPDB,
     * and the disease getter below follows the same pattern.
     */
    public static String getGetmedicinedetailcmpdb() {
        return getURL() + QueryMedicineDetailCMPDB;
    }

    public static String getGetdiseasedetailcmpdb() {
        return getURL() + QueryDiseaseDetailCMPDB;
    }

    public static String getInformationAddress() {
        return INFOMATION_ADDRESS;
    }

    public static String getCollectbbscategory() {
        return getURL() + CollectBBSCategory;
    }

    /**
     * Gives the same result as getHealthReportURL; both prepend HTTP to HEALTH_REPORT_ADDRESS on
     * each call.
     */
    public static String getHealthReportAddress() {
        return HTTP + HEALTH_REPORT_ADDRESS;
    }

    public static String getGetcollectbbstopic() {
        return getURL() + GetCollectBBSTopic;
    }

    public static String getUpdcitizencard() {
        return getURL() + UpdCitizenCard;
    }

    public static String getUpdnickname() {
        return getURL() + UpdNickName;
    }

    public static String getUpdintroduction() {
        return getURL() + UpdIntroduction;
    }

    public static String getUpdElecCase() {
        return getURL() + UpdElecCase;
    }

    public static String getAddElecCase() {
        return getURL() + AddElecCase;
    }

    public static String getDelElecCase() {
        return getURL() + DelElecCase;
    }

    public static String getElecCaseList() {
        return getURL() + GetElecCaseList;
    }

    public static String getUpdateinvite() {
        return getURL() + UpdateInvite;
    }

    public static String getCommonDiseaseLabel() {
        return getURL() + GetCommonDiseaseLabel;
    }

    /**
     * Information getters use getInformationAddress rather than getURL, so they keep their base
     * after setURL. The result is that address followed directly by GetCollectZXS.
     */
    public static String getCollectZXS() {
        return getInformationAddress() + CollectZXS;
    }

    public static String getBlinkScreen() {
        return getInformationAddress() + GetBlinkScreen;
    }

    public static final String getAddReadNum() {
        return getInformationAddress() + AddReadNum;
    }

    /**
     * Appends the CollectZX value, while getCollectZXS appends GetCollectZXS, so the two produce
     * different segments under the same base.
     */
    public static String getCollecZX() {
        return getInformationAddress() + CollectZX;
    }

    public static String getQueryallgiftorder() {
        return getURL() + QueryAllGiftOrder;
    }

    public static String getQuerysinglegiftorder() {
        return getURL() + QuerySingleGiftOrder;
    }

    public static String getGetInfomation() {
        return getInformationAddress() + GetInfomation;
    }

    public static String getCheck() {
        return getURL() + Check;
    }

    public static String getQueryGift() {
        return getURL() + QueryGift;
    }

    public static String getBuyGift() {
        return getURL() + BuyGift;
    }

    public static String getDeleteGiftOrder() {
        return getURL() + DeleteGiftOrder;
    }

    public static String getShareinfoaddcoin() {
        return getURL() + ShareInfoAddCoin;
    }

    public static String getShareAppAddCoin() {
        return getURL() + ShareAppAddCoin;
    }

    public static String getInformationaction() {
        return InformationAction;
    }

    public static String getInforlabelaction() {
        return getURL() + InforLabelAction;
    }

    public static String getShareCreateReservation() {
        return getURL() + ShareCreateReservation;
    }

    public static String getSharereportview() {
        return getURL() + ShareReportView;
    }

    public static String getSubcomment() {
        return getURL() + SubComment;
    }

    public static String getClickbanner() {
        return getURL() + ClickBanner;
    }

    public static String getDailysign() {
        return getURL() + DailySign;
    }

    /**
     * The method shares its name with the String constant. Java keeps method and field names
     * apart, so the bare name inside refers to the field.
     */
    public static String GetScoreCoinValue() {
        return getURL() + GetScoreCoinValue;
    }

    public static String getCreatereservationtryreg() {
        return getURL() + CreateReservationTryReg;
    }

    public static String getCompleteuserinfo() {
        return getURL() + CompleteUserInfo;
    }

    public static String getChecktelephone() {
        return getURL() + CheckTelephone;
    }

    public static String getHosFloor() {
        return getURL() + GetHospFloor;
    }

    public static String getHosBuilding() {
        return getURL() + GetHosBuilding;
    }

    public static final String getNormalSch() {
        return getURL() + GetSchm;
    }

    public static String getBind12320() {
        return getURL() + Bind12320;
    }

    public static String getRealnameauth() {
        return getURL() + RealNameAuth;
    }

    public static String getUploadHosHotFlag() {
        return getURL() + UploadHosHotFlag;
    }

    public static String getValidatecode() {
        return getURL() + GetValidateCode;
    }

    /**
     * Builds a two-segment path under the report base: the base, the QueryMedicalReport segment, a
     * slash, then ViewReport. The base ends in a slash and the segments do not, so the explicit
     * slash is the only separator needed between the two segments.
     */
    public static String getViewReport() {
        return getHealthReportURL() + QueryMedicalReport + "/" + ViewReport;
    }


    /**
     * Named like its constant. Without parentheses, the name inside refers to the field, so this
     * returns the report base followed by that single segment.
     */
    public static String QueryMedicalReport() {
        return getHealthReportURL() + QueryMedicalReport;
    }

    public static String getAdvertisement() {
        return getURL() + GetAdvertisement;
    }

    public static String getLatestversion() {
        return getURL() + GetLatestVersion;
    }

    /**
     * Returns the field unchecked, so any value stored through setURL flows into every main
     * getter. A null base is turned into the text null by string concatenation, giving results
     * such as nullLoginUser.
     */
    public static String getURL() {
        return URL;
    }

    /**
     * Not affected by setURL; the report getters always combine HTTP with HEALTH_REPORT_ADDRESS.
     */
    public static String getHealthReportURL() {
        return HTTP + HEALTH_REPORT_ADDRESS;
    }

    /**
     * Logs the new value and stores it as given, with no slash added. A base passed here must end
     * with a slash: with a base ending in /app/, getLoginuser yields /app/LoginUser, while a base
     * ending in /app would give /appLoginUser.
     */
    public static void setURL(String url) {
        Logger.e("setURL " + url);
        URLs.URL = url;
    }

    public static String getCompleteimgurlpre() {
        return CompleteImgUrlPre;
    }

    public static String getDbLngLat() {
        return getURL() + GetDbLngLat;
    }

    public static String getHospital() {
        return getURL() + GetHospital;
    }

    public static String getDbHospital() {
        return getURL() + GetDbHospital;
    }

    /**
     * Uses the GetHospitalDetail constant, whose value is GetDbHospitalDetail.
     */
    public static String getHospitaldetail() {
        return getURL() + GetHospitalDetail;
    }

    public static String getDepartment() {
        return getURL() + GetDbDepartment;
    }

    public static String getDepartmentdetail() {
        return getURL() + GetDbDepartmentDetail;
    }

    public static String getDoctor() {
        return getURL() + GetDbDoctor;
    }


    public static String getSearchhospital() {
        return getURL() + SearchHospital;
    }

    public static String getSearchdepartment() {
        return getURL() + SearchDepartment;
    }

    public static String getSearchdoctor() {
        return getURL() + SearchDoctor;
    }

    public static String getSearchmulti() {
        return getURL() + SearchMulti;
    }

    public static String getDoctordetail() {
        return getURL() + GetDoctorDetail;
    }

    /**
     * Uses GetDoctorSch rather than the GetSchedules constant, so the URL ends in GetDoctorSch.
     */
    public static String getSchedules() {
        return getURL() + GetDoctorSch;
    }

    public static String getRegisteruser() {
        return getURL() + RegisterUser;
    }

    public static String getModifypassword() {
        return getURL() + ModifyPassword;
    }

    public static String getLoginuser() {
        return getURL() + LoginUser;
    }

    public static String getUserbyname() {
        return getURL() + GetUserByName;
    }

    public static String getCreatereservation() {
        return getURL() + CreateReservation;
    }

    public static String getCreatedelegatereservation() {
        return getURL() + CreateDelegateReservation;
    }

    /**
     * Named after its constant, like CancelDelegateTask below; the bare name inside each refers to
     * the String field, not to the method.
     */
    public static String QueryDelegateTask() {
        return getURL() + QueryDelegateTask;
    }

    public static String CancelDelegateTask() {
        return getURL() + CancelDelegateTask;
    }

    public static String getCancelreservation() {
        return getURL() + CancelReservation;
    }

    public static String getReservelist() {
        return getURL() + GetReserveList;
    }

    public static String getResetpassword() {
        return getURL() + ResetPassword;
    }

    public static String getUpdateuserinfo() {
        return getURL() + UpdateUserInfo;
    }

    public static String getCheckregister() {
        return getURL() + CheckRegister;
    }

    public static String getCollectmanager() {
        return getURL() + CollectManager;
    }

    public static String getQueryhome() {
        return getURL() + QueryHome;
    }

    public static String getQueryhomedisease() {
        return getURL() + QueryHomeDisease;
    }

    public static String getQuerymedicinehome() {
        return getURL() + QueryMedicineHome;
    }

    public static String getInsertshippingaddress() {
        return getURL() + InsertShippingAddress;
    }

    public static String getUpdateshippingaddress() {
        return getURL() + UpdateShippingAddress;
    }

    public static String getQueryshippingaddress() {
        return getURL() + QueryShippingAddress;
    }

    public static String getDeleteshippingaddress() {
        return getURL() + DeleteShippingAddress;
    }
}
