/*
 * Shows the detail screen for one disease that arrives as a serialized DiseaseListEntity in the
 * launching Intent. onCreate fills the header from that entity, then builds a cached RequestProxy
 * keyed by the disease id and sends the request. Every server or local response is handed to
 * setData, which rebuilds a vertical list of grouped rows for doctors, hospitals and medicines.
 * Each row carries its entity as a view tag, and the click listeners read that tag to open the
 * doctor schedule or hospital screen.
 */
package com.zendatra.healthy.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendatra.healthy.R;
import com.zendatra.healthy.base.BaseActivity;
import com.zendatra.healthy.entity.DiseaseListEntity;
import com.zendatra.healthy.entity.DoctorEntity;
import com.zendatra.healthy.entity.HotDoctorListEntity;
import com.zendatra.healthy.entity.HotHospitalListEntity;
import com.zendatra.healthy.entity.MedicineListEntity;
import com.zendatra.healthy.entity.response.DiseaseDetailResponse;
import com.zendatra.healthy.http.RequestProxy;
import com.zendatra.healthy.http.URLs;
import com.zendatra.healthy.http.listener.logical.SimpleResponseListener;
import com.zendatra.healthy.utils.DensityUtil;
import com.zendatra.healthy.utils.DisplayTypeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description: 疾病详情
 */
public class DiseaseDetailActivity extends BaseActivity {
    /**疾病详情总缓存Key*/
    public static final String DISEASEDETAIL_CACHE="DiseaseDetailActivity_DD_cache";
    /**上下文*/
    private Context mContext;
    /**疾病icon*/
    private ImageView disease_icon;
    /**疾病名称*/
    private TextView disease_name;
    /**疾病症状*/
    private TextView disease_symptom;
    /**疾病支持人数*/
    private TextView disease_support;
    /**疾病详情*/
    private LinearLayout disease_detail_ll;

    /**
     * Image display helper; findView needs it to build the header icon's display options, so it
     * must be created first.
     */
    private DisplayTypeUtils displayManager;

    /**
     * The disease passed in by the caller under the "DiseaseList" extra; its id keys the cache and
     * the request, and its fields fill the header.
     */
    private DiseaseListEntity diseaseList;
    /**热点医院*/
    private List<HotHospitalListEntity> hospitalLists=new ArrayList<HotHospitalListEntity>();
    /**热点药品*/
    private List<MedicineListEntity> medicineListEntities = new ArrayList<MedicineListEntity>();
    /**热点医生*/
    private List<HotDoctorListEntity> doctorLists = new ArrayList<HotDoctorListEntity>();

    /**分组标题*/
    private Map<Integer,String> labelMap=new HashMap<Integer, String>();

    private RequestProxy<DiseaseDetailResponse> requestProxy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disease_detail);

        // The "DiseaseList" extra must be present, because the next line and the request setup
        // dereference it without a null check.
        diseaseList = (DiseaseListEntity)getIntent().getSerializableExtra("DiseaseList");
        mContext=this;
        setTitleName(diseaseList.getDisname());
        // Created before findView, which builds the header icon's display options through it.
        displayManager=new DisplayTypeUtils();
        findView();
        // Builds the proxy before loadDiseaseDetail, so the null branch there is not taken on this
        // path.
        initRequestDiseaseDetail();
        loadDiseaseDetail();

    }

    /**
     * 初始化疾病详情请求
     */
    private void initRequestDiseaseDetail(){
        // Cache key and request tag both end in the disease id; for id 12 they are
        // "DiseaseDetailActivity_DD_cache_12" and "get_diseasedetail_request_12", so each disease
        // has its own entry.
        requestProxy=new RequestProxy<DiseaseDetailResponse>(
                mContext, DiseaseDetailResponse.class, URLs.getQueryhomedisease(),
                DISEASEDETAIL_CACHE+"_"+diseaseList.getId(),
                "get_diseasedetail_request_"+diseaseList.getId()
        );

        // 259200 seconds is three days (3 × 24 × 3600).
        requestProxy.setDiffSeconds(259200L);
        requestProxy.setResponseListener(new SimpleResponseListener<DiseaseDetailResponse>(
                requestProxy) {

            @Override
            public void onResponseSuccess(DiseaseDetailResponse response) {
                // A server result and a local result both go through setData, which clears old
                // rows first, so receiving both does not double the list.
                super.onResponseSuccess(response);
                DiseaseDetailActivity.this.hideProgressDialog();
                DiseaseDetailActivity.this.setData(response);
            }

            @Override
            public void onResponseError(String erroMessage) {
                // On error the dialog is closed but no rows are rebuilt, so whatever setData last
                // drew stays on screen.
                super.onResponseError(erroMessage);
                DiseaseDetailActivity.this.hideProgressDialog();

            }

            @Override
            public void onResponseLocal(DiseaseDetailResponse localResponse) {
                super.onResponseLocal(localResponse);
                DiseaseDetailActivity.this.hideProgressDialog();
                DiseaseDetailActivity.this.setData(localResponse);
            }
        });
    }

    /**
     * 初始化控件
     */
    private void findView(){
        // Fills the header straight from the passed entity, so it shows before any response
        // arrives.
        disease_icon = (ImageView)findViewById(R.id.disease_icon);
        DisplayTypeUtils.displayImage(diseaseList.getImgurl(),disease_icon,displayManager.getCommon(
                R.drawable.default_home_doctor,R.drawable.default_home_doctor,R.drawable.default_home_doctor));

        disease_name =(TextView)findViewById(R.id.disease_name);
        disease_name.setText(diseaseList.getDisname());

        disease_symptom = (TextView)findViewById(R.id.disease_symptom);

        // Prefixes the symptom text with a fixed label meaning "main symptoms".
        disease_symptom.setText("主要症状： "+diseaseList.getSymptom());

        disease_support = (TextView)findViewById(R.id.disease_support);
        // The support text is tinted grey (#999999) across its full length and appended, so it
        // follows any text the layout already puts in this view.
        SpannableString supportStr=new SpannableString(diseaseList.getSupport());
        supportStr.setSpan(new ForegroundColorSpan(
                Color.parseColor("#999999")),0,supportStr.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        disease_support.append(supportStr);

        disease_detail_ll = (LinearLayout)findViewById(R.id.disease_detail_ll);
    }

    /**
     * 加载疾病详情
     */
    private void loadDiseaseDetail(){
        // Shows a progress dialog; each response callback hides it.
        showProgressDialog(false, "获取中...");
        if(requestProxy==null){
            initRequestDiseaseDetail();
        }else {
            // Cancels any request still in flight on this proxy before sending a new one, so two
            // requests do not both call setData.
            requestProxy.cancel();
        }
        Map<String,String>params=new HashMap<String, String>();
        // The id goes as a string in the "id" parameter, e.g. id 12 becomes "12".
        params.put("id",diseaseList.getId()+"");
        requestProxy.sendRequestByProxy(params);
    }

    /**
     * 设置对应控件数据
     * @param response
     */
    private void setData(DiseaseDetailResponse response){
        // Clears the old views, titles and lists first, so calling this again replaces the content
        // instead of adding to it.
        disease_detail_ll.removeAllViews();
        labelMap.clear();
        medicineListEntities.clear();
        doctorLists.clear();
        hospitalLists.clear();
        // A null response leaves the list empty. A section is drawn only if its block and title
        // are non-null and its list has at least one item.
        if (response!=null){
            if (response.getDoctor()!=null&&response.getDoctor().getTitle()!=null&&response.getDoctor().getHotDoctorList().size()>0){

                //医生
                labelMap.put(0,response.getDoctor().getTitle());  //医生标题
                doctorLists.addAll(response.getDoctor().getHotDoctorList());//医生列表
                // Header rows use child position -1, which getItemView never reads. Separators go
                // only between rows: three doctors give header, row, line, row, line, row, which
                // is six views.
                disease_detail_ll.addView(getItemView(true, null, 0, -1));
                for (int i=0;i<response.getDoctor().getHotDoctorList().size();i++){
                    disease_detail_ll.addView(getItemView(false, doctorItemClickListener, 0, i));
                    if (i!=response.getDoctor().getHotDoctorList().size()-1){
                        disease_detail_ll.addView(getLineView());
                    }
                }

            }
            if (response.getHospital()!=null&&response.getHospital().getTitle()!=null&&response.getHospital().getHotHospitalList().size()>0){
                //医院

                labelMap.put(1,response.getHospital().getTitle()); //医院标题
                hospitalLists.addAll(response.getHospital().getHotHospitalList()); //医院列表
                disease_detail_ll.addView(getItemView(true, null, 1, -1));
                for (int i=0;i<response.getHospital().getHotHospitalList().size();i++){
                    disease_detail_ll.addView(getItemView(false, hospitalItemClickListener, 1, i));
                    if (i!=response.getHospital().getHotHospitalList().size()-1){
                        disease_detail_ll.addView(getLineView());
                    }
                }

            }
            if (response.getMedicine()!=null&&response.getMedicine().getTitle()!=null&&response.getMedicine().getMedicineList().size()>0){

                //药品

                labelMap.put(2,response.getMedicine().getTitle()); //药品标题
                medicineListEntities.addAll(response.getMedicine().getMedicineList()); //药品列表
                disease_detail_ll.addView(getItemView(true, null, 2, -1));
                for (int i=0;i<response.getMedicine().getMedicineList().size();i++){
                    disease_detail_ll.addView(getItemView(false, medicineItemClickListener, 2, i));
                    if (i!=response.getMedicine().getMedicineList().size()-1){
                        disease_detail_ll.addView(getLineView());
                    }
                }
            }
        }
    }

    // 取得分割线view
    private View getLineView() {
        // A plain TextView 1dp high, converted to pixels, with the page background colour as its
        // fill, used as a row divider.
        TextView textView = new TextView(mContext);
        textView.setHeight(DensityUtil.dip2px(mContext, 1f));
        textView.setBackgroundResource(R.color.public_body_bg);
        return textView;
    }

    // 取得Group/Child view
           /*
            * @param isGroup
            *            为true返回Group view，否则返回Child view
            */
    private View getItemView(boolean isGroup, View.OnClickListener clickListener, int groupPos, int childPos) {
        View view;
        if (isGroup) {

            // Inflated without a parent, so the row gets its layout params from disease_detail_ll
            // when it is added.
            view = LayoutInflater.from(getActivity()).inflate(R.layout.item_homepage_group, null);

            TextView group_conent_tv = (TextView) view.findViewById(R.id.group_conent_tv);
            ImageView img_iv = (ImageView)view.findViewById(R.id.img_iv);

            // Section headers here hide the header image and show only the title stored in
            // labelMap under groupPos.
            img_iv.setVisibility(View.GONE);
            group_conent_tv.setText(labelMap.get(groupPos));
        }else {

            view = LayoutInflater.from(getActivity()).inflate(R.layout.item_homepage_child, null);
            // Every child row gets the listener for its group. The entity set as the tag below is
            // what the listener reads back.
            view.setOnClickListener(clickListener);
            LinearLayout child_ll= (LinearLayout)view.findViewById(R.id.child_ll);
            ImageView child_img_iv = (ImageView) view.findViewById(R.id.child_img_iv);
            TextView child_title_tv = (TextView) view.findViewById(R.id.child_title_tv);
            TextView child_content_1_tv = (TextView) view.findViewById(R.id.child_content_1_tv);
            TextView child_content_2_tv = (TextView) view.findViewById(R.id.child_content_2_tv);
            TextView child_content_3_tv = (TextView) view.findViewById(R.id.child_content_3_tv);
            switch (groupPos) {
                case 0:
                    // childPos must be a valid index into the list setData just filled for this
                    // group; otherwise get throws.
                    HotDoctorListEntity doctorList =doctorLists.get(childPos);
                    DisplayTypeUtils.displayImage(doctorList.getImgUrl(),child_img_iv,displayManager.getCommon(
                            R.drawable.default_home_doctor,R.drawable.default_home_doctor,R.drawable.default_home_doctor));
                    child_title_tv.setText(doctorList.getDocName());
                    child_content_1_tv.setText(doctorList.getPrincipalship());
                    child_content_2_tv.setText(doctorList.getHosName() + "/" + doctorList.getDepName());
                    view.setTag(doctorList);
                    break;
                case 1:
                    HotHospitalListEntity hospitalList =hospitalLists.get(childPos);
                    DisplayTypeUtils.displayImage(hospitalList.getImgUrl(),child_img_iv,displayManager.getCommon(
                            R.drawable.default_home_hospital,R.drawable.default_home_hospital,R.drawable.default_home_hospital,DensityUtil.radius
                    ));
                    child_title_tv.setText(hospitalList.getHosName());
                    child_content_1_tv.setText("特色科室： "+hospitalList.getDepartment());
                    view.setTag(hospitalList);
                    break;
                case 2:
                    MedicineListEntity medicineListEntity= medicineListEntities.get(childPos);
                    // Medicine rows use a white square background and a fixed local icon instead
                    // of a loaded image. The first two content lines are hidden and the third
                    // shows "main treatment" text.
                    child_ll.setBackgroundResource(R.drawable.shape_square_bg_white);
                    child_img_iv.setImageResource(R.drawable.medicine_icon);
                    child_title_tv.setText(medicineListEntity.getMedname());
                    child_content_1_tv.setVisibility(View.GONE);
                    child_content_2_tv.setVisibility(View.GONE);
                    child_content_3_tv.setVisibility(View.VISIBLE);
                    child_content_3_tv.setText("主要治疗： "+medicineListEntity.getCureinfo());
                    view.setTag(medicineListEntity);
                    break;
            }
        }

        return view;
    }

    /**
     * 点击热点药品，不跳转
     */
    class MedicineItemClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {

        }
    }

    /**
     *点击热点医生，跳转到医生排班
     */
    class DoctorItemClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // The tag was set to a HotDoctorListEntity in getItemView case 0, so the cast matches
            // rows from the doctor group.
            HotDoctorListEntity hotDoctorListEntity = (HotDoctorListEntity) view.getTag();
            Intent intent = new Intent(getActivity(), DoctorSchedulesActivity.class);
            // Copies the fields the schedule screen reads into a new DoctorEntity and sends it
            // under the "doctor" extra.
            DoctorEntity doctorEntity=new DoctorEntity();
            doctorEntity.setDepId(hotDoctorListEntity.getDepId());
            doctorEntity.setDepName(hotDoctorListEntity.getDepName());
            doctorEntity.setDocId(hotDoctorListEntity.getDocId());
            doctorEntity.setHosName(hotDoctorListEntity.getHosName());
            doctorEntity.setDocName(hotDoctorListEntity.getDocName());
            doctorEntity.setImgUrl(hotDoctorListEntity.getImgUrl());
            doctorEntity.setHosCode(hotDoctorListEntity.getHosCode());
            intent.putExtra("doctor",doctorEntity);
            startActivity(intent);

        }
    }

    /**
     * 点击热点医院跳转到医院详情
     */
    class HospitalItemClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Hospital rows carry a HotHospitalListEntity tag. Only its code and name are passed
            // on, as the "HosCode" and "HosName" extras.
            HotHospitalListEntity hospitalListEntity = (HotHospitalListEntity) view.getTag();
            Intent intent = new Intent(getActivity(),HospitalMicroSite.class);
            intent.putExtra("HosCode", hospitalListEntity.getHosCode());
            intent.putExtra("HosName", hospitalListEntity.getHosName());
            startActivity(intent);
        }
    }
    /**
     * These fields are initialized while the activity is constructed, before onCreate runs, so
     * they are non-null by the time setData uses them.
     */
    MedicineItemClickListener medicineItemClickListener=new MedicineItemClickListener();
    DoctorItemClickListener doctorItemClickListener=new DoctorItemClickListener();
    HospitalItemClickListener hospitalItemClickListener=new HospitalItemClickListener();
}
