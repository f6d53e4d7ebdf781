/*
 * Lets the user create or edit a shipping address, and the presence of an "AddressEntity" intent
 * extra selects edit mode. The region comes from a ChooseCityDialog, which reports back through
 * onDataChanged into the province, city and zone fields. Saving validates the form, then posts a
 * parameter map on the insert or the update request. Both requests share the same reply handling:
 * a userStat of "-1" opens the password-error dialog, a state of "1" closes the screen, and
 * anything else leaves the form open. The area data is loaded on a background thread when it is
 * not already cached.
 */
package com.zendatra.healthy.minescorecoin;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zendatra.healthy.R;
import com.zendatra.healthy.application.UserInfoManager;
import com.zendatra.healthy.areas.Areas;
import com.zendatra.healthy.base.BaseActivity;
import com.zendatra.healthy.entity.base.ResponseEntity;
import com.zendatra.healthy.http.BaseRequest;
import com.zendatra.healthy.http.URLs;
import com.zendatra.healthy.http.listener.logical.SimpleResponseListener;
import com.zendatra.healthy.log.Logger;
import com.zendatra.healthy.ui.widget.ChooseCityDialog;
import com.zendatra.healthy.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * addOrEdit
 *
 */
public class AddOrEditAddressActivity extends BaseActivity implements ChooseCityDialog.OnDataChangedListener {
    EditText et_name, et_phone,  et_detail_address, et_postalcode;
    Button btn_save_address;
    View lay_choose_area;
    TextView tv_choose_area;
    ScrollView sv_mPanel;
    ChooseCityDialog dialog;
    AddressEntity mEntity;
    BaseRequest<ResponseEntity> rq_insert;
    BaseRequest<ResponseEntity> rq_update;
    String province, city, zone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_or_edit_address);
        // The entity must be read before initAddRequest, initViews and init, because isAltering
        // decides the title and the prefilled fields. initViews must also run before init, since
        // init writes into the views that initViews looks up.
        mEntity = (AddressEntity) getIntent().getSerializableExtra("AddressEntity");
        initAddRequest();
        initViews();
        init();
        if (Areas.Provinces == null) {
            // Loads the area data off the main thread so the region dialog has data when opened.
            // The load runs only while Areas.Provinces is still null.
            new Thread() {
                @Override
                public void run() {
                    Areas.getProvinces(getActivity());
                }
            }.start();

        }
    }

    /**
     * Edit mode is exactly when an entity was passed in; otherwise the screen adds a new address.
     */
    private boolean isAltering() {
        return mEntity != null;
    }

    private void initAddRequest() {
        rq_insert = new BaseRequest<ResponseEntity>(ResponseEntity.class,
                URLs.getInsertshippingaddress());
        rq_insert.setOnResponse(new SimpleResponseListener<ResponseEntity>(
                getActivity()) {
            @Override
            public void onResponseSuccess(ResponseEntity response) {
                super.onResponseSuccess(response);
                hideProgressDialog();
                // userStat is checked before state. A reply with "-1" therefore never closes the
                // screen, even if its state is "1".
                if ("-1".equals(response.getUserStat())) {
                    UserInfoManager.getInstance().showUserPwdErrorDialog(AddOrEditAddressActivity.this.getActivity(), response.getUserStat());
                } else {
                    if ("1".equals(response.getState())) {
                        AddOrEditAddressActivity.this.finish();
                    }
                }
            }

            @Override
            public void onResponseError(String errorMessage) {
                super.onResponseError(errorMessage);
                hideProgressDialog();
            }
        });

        // The update request handles its reply exactly like the insert request above.
        rq_update = new BaseRequest<ResponseEntity>(ResponseEntity.class,
                URLs.getUpdateshippingaddress());
        rq_update.setOnResponse(new SimpleResponseListener<ResponseEntity>(
                getActivity()) {
            @Override
            public void onResponseSuccess(ResponseEntity response) {
                super.onResponseSuccess(response);
                hideProgressDialog();
                if ("-1".equals(response.getUserStat())) {
                    UserInfoManager.getInstance().showUserPwdErrorDialog(AddOrEditAddressActivity.this.getActivity(), response.getUserStat());
                } else {
                    if ("1".equals(response.getState())) {
                        AddOrEditAddressActivity.this.finish();
                    }
                }
            }

            @Override
            public void onResponseError(String errorMessage) {
                super.onResponseError(errorMessage);
                hideProgressDialog();
            }
        });
    }

    private void init() {
        // Starts from empty strings, not null, so in add mode isValid sees no region until the
        // dialog reports one.
        province = "";
        city = "";
        zone = "";
        if (isAltering()) {
            et_name.setText(mEntity.getName());
            et_phone.setText(mEntity.getTelephone());
            et_detail_address.setText(mEntity.getAddress());
            et_postalcode.setText(mEntity.getZipcode());
            province = mEntity.getProvince();
            city = mEntity.getCity();
            zone = mEntity.getCounty();
            // The area label uses the same space-joined form as onDataChanged, e.g. "A B C" for
            // province A, city B, county C.
            tv_choose_area.setText(province + " " + city + " " + zone);
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        if (isAltering()) {
            setTitleName("编辑地址");
        } else {
            setTitleName("添加地址");
        }
        sv_mPanel = (ScrollView) findViewById(R.id.sv_mPanel);
        tv_choose_area = (TextView) findViewById(R.id.tv_choose_area);
        btn_save_address = (Button) findViewById(R.id.btn_save_address);
        btn_save_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                saveAddress();
            }
        });
        et_name = (EditText) findViewById(R.id.et_name);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_detail_address = (EditText) findViewById(R.id.et_detail_address);
        et_postalcode = (EditText) findViewById(R.id.et_postalcode);
        et_postalcode.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On finger-up, schedules a scroll to the bottom of the panel. Returning false
                // leaves the touch to the EditText, so it still takes focus as usual.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    gotoScorllViewBottom();
                    Logger.e("et_postalcode Y" + " " + et_postalcode.getHeight() + " " + et_postalcode.getY());
                }
                return false;
            }
        });
        lay_choose_area = findViewById(R.id.lay_choose_area);
        lay_choose_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // mFastClick drops rapid repeat taps. The dialog is built on the first tap and
                // reused afterwards, and show is called again only when it is not already visible.
                if (mFastClick.notFastClick()) {
                    if (dialog == null) {
                        dialog = new ChooseCityDialog(getActivity(), R.style.dialog_warn);
                        dialog.setOnDataChangedListener(AddOrEditAddressActivity.this);
                        dialog.show();
                    } else {
                        if (!dialog.isShowing()) {
                            dialog.show();
                        }
                    }
                }
            }
        });
    }

    private void gotoScorllViewBottom() {
        // Waits 100 ms before scrolling to y = panel height, which ScrollView limits to its last
        // scroll position. Any exception from the scroll is swallowed.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    sv_mPanel.smoothScrollTo(0,
                            sv_mPanel.getHeight());
                } catch (Exception e) {
                }
            }
        }, 100);

    }

    private void saveAddress() {
        if (isValid()) {
            if (isAltering()) {
                // The defaults argument is passed as null and is never put into the request. The
                // raw field text is sent with its spaces, even though isValid ignored them.
                updateAddress(et_name.getText().toString(), et_phone.getText().toString(), province, city, zone, et_detail_address.getText().toString(), et_postalcode.getText().toString(), null, mEntity.getId());
            } else {
                insertAddress(et_name.getText().toString(), et_phone.getText().toString(), province, city, zone, et_detail_address.getText().toString(), et_postalcode.getText().toString(), null);
            }
        }
    }

    private void insertAddress(String Name, String Telephone, String Province, String City, String County, String Address, String Zipcode, String defaults) {
        showProgressDialog(false, "请稍等...");
        // cancel is called on the same request object before every post.
        rq_insert.cancel();
        Map<String, String> params = new HashMap<String, String>();
        params.put("Name", Name);
        params.put("Telephone", Telephone);
        params.put("Province", Province);
        params.put("City", City);
        params.put("County", County);
        params.put("Address", Address);
        params.put("Zipcode", Zipcode);
        // Uid and Password come from the base activity and are sent with every request.
        params.put("Uid", getUid());
        params.put("Password", getPassword());
        rq_insert.post(params);
    }

    private void updateAddress(String Name, String Telephone, String Province, String City, String County, String Address, String Zipcode, String defaults, String Id) {
        showProgressDialog(false, "请稍等...");
        rq_update.cancel();
        Map<String, String> params = new HashMap<String, String>();
        // Id names the address being changed; this is the only parameter insert does not send.
        params.put("Id", Id);
        params.put("Name", Name);
        params.put("Telephone", Telephone);
        params.put("Province", Province);
        params.put("City", City);
        params.put("County", County);
        params.put("Address", Address);
        params.put("Zipcode", Zipcode);
        params.put("Uid", getUid());
        params.put("Password", getPassword());
        rq_update.post(params);
    }

    /**
     * Fields are checked in screen order, and only the first failure shows a warning, clearing
     * that field. Spaces are stripped before each check. The phone must then be exactly 11
     * characters long, e.g. "123 4567 8901" passes, and only its length is checked. The region
     * fails only when province, city and zone are all empty.
     */
    private boolean isValid() {
        boolean valid = false;
        if (StringUtils.isEmpty(et_name.getText().toString().replace(" ", ""))) {
            et_name.setText("");
            showWarnDialog("请输入收件人的姓名");
        } else if (StringUtils.isEmpty(et_phone.getText().toString().replace(" ", "")) || !(et_phone.getText().toString().replace(" ", "").length() == 11)) {
            et_phone.setText("");
            showWarnDialog("请输入正确的11位手机号码");
        } else if (StringUtils.isEmpty(province) && StringUtils.isEmpty(city) && StringUtils.isEmpty(zone)) {
            showWarnDialog("请选择省、市、区");
        } else if (StringUtils.isEmpty(et_detail_address.getText().toString().replace(" ", ""))) {
            et_detail_address.setText("");
            showWarnDialog("请输入详细收货地址");
        } else if (StringUtils.isEmpty(et_postalcode.getText().toString().replace(" ", "")) || !(et_postalcode.getText().toString().replace(" ", "").length() == 6)) {
            et_postalcode.setText("");
            showWarnDialog("请输入正确的6位邮政编码");
        } else {
            valid = true;
        }
        return valid;
    }

    @Override
    public void onDataChanged(String province, String city, String zone) {
        this.province = province;
        this.city = city;
        this.zone = zone;
        tv_choose_area.setText(province + " " + city + " " + zone);
        Logger.e("onDataChanged province " + province + " city " + city + " zone " + zone);
    }
}
