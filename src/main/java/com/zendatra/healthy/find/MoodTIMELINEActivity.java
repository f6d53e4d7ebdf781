/*
 * Shows the user's mood sign-in history as a timeline, first from MoodManager's local copy and
 * then from a server request. onCreate loads the cached entries into moodEntities, builds the
 * request and posts it. A successful reply with at least one entry replaces both the on-screen
 * list and the local cache. An empty reply leaves the cached entries in place. Pull to refresh is
 * disabled, so the request is sent only from onCreate.
 */
package com.zendatra.healthy.find;

import android.content.Context;
import android.os.Bundle;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zendatra.healthy.R;
import com.zendatra.healthy.application.UserInfoManager;
import com.zendatra.healthy.base.BaseActivity;
import com.zendatra.healthy.find.adapter.MoodTimeLineAdapter;
import com.zendatra.healthy.find.entity.MoodEntity;
import com.zendatra.healthy.find.response.MoodTimeLineResponse;
import com.zendatra.healthy.find.utils.MoodManager;
import com.zendatra.healthy.http.BaseRequest;
import com.zendatra.healthy.http.URLs;
import com.zendatra.healthy.http.listener.logical.SimpleResponseListener;
import com.zendatra.healthy.utils.DateUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class MoodTIMELINEActivity extends BaseActivity {
    private BaseRequest<MoodTimeLineResponse> baseRequest;
    private Context context;
    private MoodManager moodManager;
    /**
     * Backing list shared with MoodTimeLineAdapter and changed only in place.
     */
    private LinkedList<MoodEntity> moodEntities = new LinkedList<>();
    private PullToRefreshListView plv_mood_list;

    private MoodTimeLineAdapter timeLineAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mood_list);
        setTitleName("时间轴");
        context = this;
        moodManager = MoodManager.getInstance(context);
        plv_mood_list = (PullToRefreshListView) findViewById(R.id.plv_mood_list);
        // DISABLED turns off the pull gestures, so this list never triggers a reload itself.
        plv_mood_list.setMode(PullToRefreshBase.Mode.DISABLED);
        timeLineAdapter = new MoodTimeLineAdapter(context,moodEntities);
        plv_mood_list.setAdapter(timeLineAdapter);

        // Cached moods go in first so that the list has content while the network reply is
        // pending.
        moodEntities.addAll(moodManager.getAll());
        initbaseRequest();
        loadMood();
    }
    private void initbaseRequest() {
        baseRequest = new BaseRequest<MoodTimeLineResponse>(MoodTimeLineResponse.class, URLs.getGetmoodsigndate());
        baseRequest.setOnResponse(new SimpleResponseListener<MoodTimeLineResponse>(getActivity()) {
            @Override
            public void onResponseSuccess(MoodTimeLineResponse response) {
                super.onResponseSuccess(response);
                // Only a non-empty reply replaces the data. The cache is then cleared and saved
                // from the same list, so it mirrors the last non-empty server reply.
                if(response.getMoodSignList().size()>0){
                    moodEntities.clear();
                    moodEntities.addAll(response.getMoodSignList());
                    timeLineAdapter.notifyDataSetChanged();
                    moodManager.clearAll();
                    moodManager.saveAll(moodEntities);
                }

            }

            @Override
            public void onResponseError(String errorMessage) {
                super.onResponseError(errorMessage);
            }
        });
    }
    private void loadMood() {
        // onCreate has already built the request, so the else branch normally runs and cancels any
        // in-flight post before the new one.
        if (baseRequest == null) {
            initbaseRequest();
        } else {
            baseRequest.cancel();
        }
        // The range starts at DateUtil.getDayOfYear and ends at the current time formatted by
        // dateToStr.
        String startdate = DateUtil.getDayOfYear() ;

        String enddate = DateUtil.dateToStr(new Date(System.currentTimeMillis()));
        //添加获取页面参数
        Map<String, String> params = new HashMap<String, String>();
        // The server reads the user id and the two range bounds under the keys uid, starttimer and
        // endtimer.
        params.put("uid", UserInfoManager.getUid(getActivity()));
        params.put("starttimer", startdate);
        params.put("endtimer", enddate);

        baseRequest.post(params);
    }

}
