/*
 * Shows another forum user's profile: the id comes from the "BBSId" intent extra, and a first
 * profile request fills the name, rank label and avatar, then chains a second profile request and
 * the topic request. Two tabs share one pull-to-refresh list. Tab 0 shows the user's topics
 * through TopicAdapter, and tab 1 shows followed circles through CircleAdapter under a header
 * holding the user's introduction. The follow button is driven by onResume and three follow
 * requests: each success swaps the button's label, colors and click listener so the next tap sends
 * the opposite request. Every request object is built lazily, and each send cancels any pending
 * call on that object before posting.
 */
package com.zendatra.healthy.healthcircle;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zendatra.healthy.R;
import com.zendatra.healthy.application.BaseApplication;
import com.zendatra.healthy.application.Colors;
import com.zendatra.healthy.application.UserInfoManager;
import com.zendatra.healthy.base.BaseActivity;
import com.zendatra.healthy.entity.UserInfoEntityNew;
import com.zendatra.healthy.entity.base.ResponseEntity;
import com.zendatra.healthy.entity.response.LoginResponse;
import com.zendatra.healthy.http.BaseRequest;
import com.zendatra.healthy.http.URLs;
import com.zendatra.healthy.http.listener.logical.SimpleResponseListener;
import com.zendatra.healthy.log.Logger;
import com.zendatra.healthy.minescorecoin.MineRank;
import com.zendatra.healthy.personal.EditNickNameActivity;
import com.zendatra.healthy.ui.LoginActivity;
import com.zendatra.healthy.utils.DisplayTypeUtils;
import com.zendatra.healthy.utils.DrawableFactory;
import com.zendatra.healthy.utils.EmojiUtil;
import com.zendatra.healthy.utils.FastClick;
import com.zendatra.healthy.utils.TimeUtil;
import com.zendatra.healthy.utils.ToastBuilder;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds the loaded profile and the cached topic and circle lists, so tab switches can reuse data
 * instead of asking the server again.
 */
public class PersonInfoActivity extends BaseActivity {

    TextView tv_user_name;// 用户名字
    TextView tv_user_label;// 分享达人等等
    /**
     * Its label, colors and click listener are rewritten by onResume and by the three follow
     * callbacks, so the listener currently bound decides which request the next tap sends.
     */
    Button btn_collect;// 取消关注和关注功能是一个按钮

    /**
     * Built together with rq_user_info2 in initRQUserInfo; its success callback starts the rest of
     * the screen's loading.
     */
    BaseRequest<LoginResponse> rq_user_info;
    /**
     * Shared by both tabs; the adapter is replaced on every tab switch and on every topic or
     * circle response rather than updated in place.
     */
    PullToRefreshListView plv_list;

    private TextView tv_topic;
    private TextView tv_info;
    /**
     * Underline indicators for the two tabs; after updateTagView exactly one of them is visible.
     */
    View v_topic_bottom;
    View v_info_bottom;
    // 话题列表页面
    BaseRequest<NewTopicResponse> rq_topics;
    // 个人资料圈子列表页面
    BaseRequest<CircleListResponse> rq_circles;
    // 获取用户信息
    BaseRequest<LoginResponse> rq_user_info2;
    // 查看是否已经关注过了
    BaseRequest<ConcernResponse> rq_isConcerned;

    // 关注
    BaseRequest<ResponseEntity> rq_concern;
    // 取消关注
    BaseRequest<ResponseEntity> rq_cancel_concern;

    /**
     * The viewed user's id; it is sent as bbsuid for the profile and topic requests and as Cid for
     * the follow requests. getStringExtra returns null when the extra is absent, which replaces
     * this empty default.
     */
    String bbs_id = "";

	View lay_topic;
	View lay_info;

	ImageView iv_person_head;

	/**
	 * Starts at -1, so the first tap on either tab always differs and triggers updateTagView.
	 * Until a tab is tapped it stays -1, and the topic list shown on load comes from the topic
	 * response rather than from setTab.
	 */
	int tab = -1;
    /**
     * Null until the first profile response; the second response then overwrites its uid and
     * introduction, and tab 1 needs that uid to request circles.
     */
    UserInfoEntityNew userEntity;

    @Override
	public void initRequests() {
		rq_concern = new BaseRequest<ResponseEntity>(ResponseEntity.class,
				URLs.getBBSConcerner());
		rq_concern.setOnResponse(new SimpleResponseListener<ResponseEntity>(
				getActivity()) {
			@Override
			public void onResponseSuccess(ResponseEntity response) {
				super.onResponseSuccess(response);
				hideProgressDialog();
				// Only state "1" changes the button; any other state leaves the old label and
				// listener, so the next tap sends the same follow request again.
				if ("1".equals(response.getState())) {
					// Announces the follow change on the default EventBus so any subscriber can
					// react to it.
					EventBus.getDefault().post(new AttentionRefreshEvent());
					
					// Switches to the grey unfollow look and rebinds the tap to the cancel
					// request, so the button toggles back and forth with each successful response.
					btn_collect.setText("取消关注");
					btn_collect.setTextColor(getResources().getColor(
							R.color.c_666666));
					btn_collect
							.setBackgroundDrawable(DrawableFactory
									.makeNoStrokeGradientDrawable(Color
											.parseColor("#DFDEDD")));
					btn_collect.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// 取消关注
							sendRQCancelConcern(getBBSID(), bbs_id);
						}
					});

				}
			}

			@Override
			public void onResponseError(String errorMessage) {
				super.onResponseError(errorMessage);
				// An error only dismisses the dialog; the button keeps its previous label and
				// listener.
				hideProgressDialog();
			}
		});

		rq_cancel_concern = new BaseRequest<ResponseEntity>(
				ResponseEntity.class, URLs.cancelBBSConcerner());
		rq_cancel_concern
				.setOnResponse(new SimpleResponseListener<ResponseEntity>(
						getActivity()) {
					@Override
					public void onResponseSuccess(ResponseEntity response) {
						super.onResponseSuccess(response);
						hideProgressDialog();
						if ("1".equals(response.getState())) {
							EventBus.getDefault()
									.post(new AttentionRefreshEvent());

							// Mirror of the follow success: back to the orange follow look, and
							// the next tap sends the follow request.
							btn_collect.setText("关注");
							btn_collect.setTextColor(getResources().getColor(
									R.color.white));
							btn_collect.setBackgroundDrawable(DrawableFactory
											.makeNoStrokeGradientDrawable(Color
													.parseColor("#FF8100")));

							btn_collect.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									sendRQConcern(getBBSID(), bbs_id);
								}
							});
						}

					}

					@Override
					public void onResponseError(String errorMessage) {
						super.onResponseError(errorMessage);
						hideProgressDialog();
					}
				});

		rq_isConcerned = new BaseRequest<ConcernResponse>(
				ConcernResponse.class, URLs.isMyConcerner());
		rq_isConcerned
				.setOnResponse(new SimpleResponseListener<ConcernResponse>(
						getActivity()) {
					@Override
					public void onResponseSuccess(ConcernResponse response) {
						super.onResponseSuccess(response);
						hideProgressDialog();
						// Flag "1" means the user is not followed yet, so the follow look is
						// shown; flag "0" means already followed, so the unfollow look is shown.
						// Any other flag, or a failed state, leaves the button as onResume set it:
						// orange "关注" with no click listener.
						if ("1".equals(response.getState())) {
							String flag = response.getFlag();
							if ("1".equals(flag)) {
								// 显示关注
								btn_collect.setText("关注");
								btn_collect.setTextColor(getResources().getColor(
										R.color.white));
								btn_collect.setBackgroundDrawable(DrawableFactory
												.makeNoStrokeGradientDrawable(Color
														.parseColor("#FF8100")));

								btn_collect
										.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(View v) {
												sendRQConcern(getBBSID(), bbs_id);
											}
										});
							} else if ("0".equals(flag)) {
								// 显示取消关注
								btn_collect.setText("取消关注");
								btn_collect.setTextColor(getResources().getColor(
										R.color.c_666666));
								btn_collect
										.setBackgroundDrawable(DrawableFactory
												.makeNoStrokeGradientDrawable(Color
														.parseColor("#DFDEDD")));
								btn_collect.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										sendRQCancelConcern(getBBSID(), bbs_id);
									}
								});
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

	/**
	 * Uid is the value from getBBSID() and Cid is the viewed user's bbs_id. The response callback
	 * binds the button's listener.
	 */
	public void sendRQIsConcerned(String uid, String cid) {
		if (rq_isConcerned == null) {
			initRequests();
		} else {
			rq_isConcerned.cancel();
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("Uid", uid);
		params.put("Cid", cid);
		rq_isConcerned.post(params);
	};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must run before rqUserInfo, because the response callbacks write into views
        // and into the header that initViews creates.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_info);
        bbs_id = getIntent().getStringExtra("BBSId");
        Logger.e("BBSId", bbs_id);
        initViews();
        rqUserInfo(bbs_id);
    }

    /**
     * Shows the progress dialog, which both callbacks of rq_concern hide.
     */
    private void sendRQConcern(String uid, String cid) {
        showProgressDialog();
        if (rq_concern == null) {
            initRequests();
        } else {
            rq_concern.cancel();
        }
        Map<String, String> params = new HashMap<String, String>();

        params.put("Uid", uid);
        params.put("Cid", cid);
        rq_concern.post(params);
    }

    /**
     * Sends the same Uid/Cid pair as sendRQConcern, to the cancel endpoint. No dialog is shown
     * here, but both callbacks still call hideProgressDialog.
     */
    private void sendRQCancelConcern(String uid, String cid) {
        if (rq_cancel_concern == null) {
            initRequests();
        } else {
            rq_cancel_concern.cancel();
        }
        Map<String, String> params = new HashMap<String, String>();

        params.put("Uid", uid);
        params.put("Cid", cid);
        rq_cancel_concern.post(params);
    }

    /**
     * Builds the circle request. On error the list is emptied and an empty adapter is shown.
     */
    private void initRQCircles() {
        rq_circles = new BaseRequest<CircleListResponse>(CircleListResponse.class, URLs.getCollectBBSCategory());
        rq_circles.setOnResponse(new SimpleResponseListener<CircleListResponse>(getActivity()) {

            @Override
            public void onResponseError(String errorMessage) {
                super.onResponseError(errorMessage);

                hideProgressDialog();
                circles.clear();
                plv_list.setAdapter(new CircleAdapter());
            }

            @Override
            public void onResponseSuccess(CircleListResponse response) {
                super.onResponseSuccess(response);
                hideProgressDialog();
                if ("1".equals(response.getState())) {
                    // sendRQCircles is reached only from updateTagView when circles is empty, so
                    // addAll starts from an empty list. The heading string is inserted at index 0
                    // only when circles came back. For example, 2 circles give a list of 3: the
                    // heading, then both CircleEntity rows.
                    circles.addAll(response.getCommList());
                    if (!circles.isEmpty()) {
                        circles.add(0, "关注的圈子");
                    }
                } else {
                    // A non-"1" state empties the list, so CircleAdapter shows no rows.
                    circles.clear();
                }
                plv_list.setAdapter(new CircleAdapter());
            }
        });
    }

    /**
     * Uid here is userEntity's uid, not bbs_id, so this can only run after the second profile
     * response has set it.
     */
    private void sendRQCircles(String uid) {
        showProgressDialog();
        if (rq_circles == null) {
            initRQCircles();
        } else {
            rq_circles.cancel();
        }
        Map<String, String> param = new HashMap<String, String>();
        param.put("Uid", uid);
        param.put("CollectionType", "4");
        rq_circles.post(param);
    }

    /**
     * Builds the topic request. On a "1" state the response's list replaces topics and a new
     * adapter is set; any other state keeps the previous list on screen.
     */
    private void initRQTopic() {
        rq_topics = new BaseRequest<NewTopicResponse>(NewTopicResponse.class, URLs.getPersonTopic());
        rq_topics.setOnResponse(new SimpleResponseListener<NewTopicResponse>(getActivity()) {

            @Override
            public void onResponseError(String errorMessage) {
                super.onResponseError(errorMessage);
                hideProgressDialog();
            }

            @Override
            public void onResponseSuccess(NewTopicResponse response) {
                super.onResponseSuccess(response);
                hideProgressDialog();
                if ("1".equals(response.getState())) {
                    topics = response.getTopicList();
                    plv_list.setAdapter(new TopicAdapter());
                }
            }
        });
    }

    private void sendRQTopic(String bbsuid) {
        showProgressDialog();
        if (rq_topics == null) {
            initRQTopic();
        } else {
            rq_topics.cancel();
        }
        Map<String, String> param = new HashMap<String, String>();
        param.put("bbsuid", bbsuid);
        // PageIndex stays 1 and PageSize stays 1000, so the whole topic list is requested as a
        // single page and no further pages are ever requested.
        param.put("PageIndex", PageIndex + "");
        param.put("PageSize", PageSize + "");
        rq_topics.post(param);

    }

    /**
     * 设置tab
     *
     * @param tab
     */
    private void setTab(int tab) {
        if (this.tab != tab) {
            this.tab = tab;
            updateTagView();
        }
    }

    int PageSize = 1000;
    int PageIndex = 1;
    /**
     * Replaced wholesale by each topic response; tab 0 reuses it when it is non-empty instead of
     * asking again.
     */
    ArrayList<TopicEntity> topics = new ArrayList<TopicEntity>();
    /**
     * A mixed list: an optional heading String at index 0, then CircleEntity items. CircleAdapter
     * picks the row style from each element's type.
     */
    ArrayList<Object> circles = new ArrayList<Object>();

    /**
     * Inflated once in initViews; its tv_user_info is filled by the second profile response, and
     * it is attached to the list only while tab 1 is shown.
     */
    View header;

    /**
     * 更新tab样式
     */
    private void updateTagView() {
        // topic
    	
        if (tab == 0) {
        	// Detaches the circle header, then reuses cached topics or requests them. Any
        	// exception in this block is swallowed, so the tab indicators below still switch.
        	try{
        		ListView listView = plv_list.getRefreshableView();
        		listView.removeHeaderView(header);
        		if(!topics.isEmpty()){
        			plv_list.setAdapter(new TopicAdapter());
        		}else{
        			sendRQTopic(bbs_id);
        		}
        	}catch(Exception e){
        		
        	}
        	
            // A TopicAdapter over the current topics is set in every case, so the list shows at
            // once, possibly empty, until a topic response replaces the adapter.
            plv_list.setAdapter(new TopicAdapter());
            v_info_bottom.setVisibility(View.GONE);
            v_topic_bottom.setVisibility(View.VISIBLE);
            tv_topic.setTextColor(Colors.C_Main);
            tv_info.setTextColor(Colors.C_3);
        } else if (tab == 1) {
            // Three cases: uid known and no circles cached, so fetch; circles cached, so reuse
            // them; otherwise circles is empty and the uid isn't known yet, so an empty list is
            // shown.
            if (userEntity != null && !TextUtils.isEmpty(userEntity.getUid()) && circles.isEmpty()) {
                sendRQCircles(userEntity.getUid());
            } else if (!circles.isEmpty()) {
            	plv_list.setAdapter(new CircleAdapter());
            } else {
    			circles.clear();
    			plv_list.setAdapter(new CircleAdapter());
    		}
            try{
    			ListView listView = plv_list.getRefreshableView();
    			// The header is removed before being added, so repeated tab switches never stack a
    			// second copy. Exceptions from either call are swallowed.
    			listView.removeHeaderView(header);
    			listView.addHeaderView(header);
            }catch(Exception e){
            	
            }
            v_info_bottom.setVisibility(View.VISIBLE);
            v_topic_bottom.setVisibility(View.GONE);
            tv_topic.setTextColor(Colors.C_3);
            tv_info.setTextColor(Colors.C_Main);
        }
    }

    /**
     * Runs on every resume, so coming back from the login or nickname screen re-evaluates which of
     * the three button states applies.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Not logged in: the button looks like follow, but a tap opens LoginActivity instead of
        // sending a request.
        if (!UserInfoManager.hasAuthor(getActivity())) {
        	btn_collect.setText("关注");
    		btn_collect.setTextColor(getResources().getColor(
    				R.color.white));
    		btn_collect
    				.setBackgroundDrawable(DrawableFactory
    						.makeNoStrokeGradientDrawable(Color
    								.parseColor("#FF8100")));
    		btn_collect.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// 登陆界面
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					startActivity(intent);
				}
			});
            return;
        }

        // Logged in, but getBBSID() is empty or "0": a tap warns that a nickname is needed and
        // opens EditNickNameActivity.
        if (TextUtils.isEmpty(getBBSID()) || "0".equals(getBBSID())) {
        	btn_collect.setText("关注");
    		btn_collect.setTextColor(getResources().getColor(
    				R.color.white));
    		btn_collect.setBackgroundDrawable(DrawableFactory
    		.makeNoStrokeGradientDrawable(Color
    				.parseColor("#FF8100")));
    		btn_collect.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					ToastBuilder.showWarnToast(getActivity(),  "您需要填写昵称后才能关注");
					// 填写昵称界面
					Intent intent = new Intent(getActivity(), EditNickNameActivity.class);
					startActivity(intent);
				}
			});
        	return;
        } else {

        	btn_collect.setText("关注");
    		btn_collect.setTextColor(getResources().getColor(
    				R.color.white));
    		btn_collect.setBackgroundDrawable(DrawableFactory
    				.makeNoStrokeGradientDrawable(Color
    						.parseColor("#FF8100")));
        	// The listener is cleared while the is-following query is pending, so taps do nothing
        	// until its response binds follow or unfollow.
        	btn_collect.setOnClickListener(null);
            sendRQIsConcerned(getBBSID(), bbs_id);
        }
    }

    /**
     * Looks up the views and wires the two tab layouts to setTab. The button starts grey, and
     * onResume restyles it right after.
     */
    @Override
    protected void initViews() {
        setTitleName("个人中心");

        // Inflated without a parent; it is attached to the list only in tab 1 by updateTagView.
        header = getActivity().getLayoutInflater().inflate(R.layout.collect_circle_header, null);

        plv_list = (PullToRefreshListView) findViewById(R.id.plv_list);

        tv_topic = (TextView) findViewById(R.id.tv_topic);
        tv_info = (TextView) findViewById(R.id.tv_info);
        v_topic_bottom = findViewById(R.id.v_topic_bottom);
        v_info_bottom = findViewById(R.id.v_info_bottom);

        lay_topic = findViewById(R.id.lay_topic);
        lay_info = findViewById(R.id.lay_info);

        lay_topic.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setTab(0);
            }
        });

        lay_info.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setTab(1);
            }
        });

        tv_user_name = (TextView) findViewById(R.id.tv_user_name);// 用户名字
        tv_user_label = (TextView) findViewById(R.id.tv_user_label);// 分享达人等
        btn_collect = (Button) findViewById(R.id.btn_collect);
        iv_person_head = (ImageView) findViewById(R.id.iv_person_head);

        btn_collect.setBackgroundDrawable(DrawableFactory.makeNoStrokeGradientDrawable(Color.parseColor("#DFDEDD")));
        btn_collect.setTextColor(getResources().getColor(R.color.c_666666));
    }

    /**
     * 初始化请求
     */
    private void initRQUserInfo() {
        // Builds both profile requests. The first request's success is what starts rqUserInfo2 and
        // sendRQTopic, so the second request and the topic request never run if it fails.
        rq_user_info = new BaseRequest<LoginResponse>(LoginResponse.class, URLs.getUserInfoByBbsId());
        rq_user_info.setOnResponse(new SimpleResponseListener<LoginResponse>(getActivity()) {
            @Override
            public void onResponseSuccess(LoginResponse response) {
                super.onResponseSuccess(response);
                hideProgressDialog();
                if ("1".equals(response.getState())) {
                    // userEntity is set here first; the second request's callback writes into this
                    // same object, which is why it must run afterwards.
                    userEntity = response.getUserInfo();
                    tv_user_name.setText(userEntity.getNickName());
                    try{
	                    // The score must parse as an int. If it is missing, not numeric, or the
	                    // rank lookup throws, the label is hidden.
	                    MineRank mMineRank = ((BaseApplication)getActivity().getApplication()).getRankHelper().getRank(Integer.parseInt(userEntity.getUserScore()));
	                    tv_user_label.setVisibility(View.VISIBLE);
	                    tv_user_label.setText(mMineRank.getLabel());
                    }catch(Exception e){
                    	tv_user_label.setVisibility(View.GONE);
                    }
                    // Chained here so the second request starts only after userEntity exists.
                    rqUserInfo2(bbs_id);

                    // per_head is used as the placeholder, error and empty image for the avatar.
                    DisplayTypeUtils.displayImage(userEntity.getImgUrl(), iv_person_head, new DisplayTypeUtils().getCommon(R.drawable.per_head, R.drawable.per_head, R.drawable.per_head));

                    // Loads topics for tab 0's list right away, even though tab is still -1.
                    sendRQTopic(bbs_id);
                }
            }

            @Override
            public void onResponseError(String errorMessage) {
                super.onResponseError(errorMessage);
                hideProgressDialog();
            }
        });

        // Its callback copies uid and introduction into the userEntity built by the first request,
        // and recomputes the rank label from this response's score, replacing the label the first
        // response set.
        rq_user_info2 = new BaseRequest<LoginResponse>(LoginResponse.class, URLs.getUserInfoByBbsId2());
        rq_user_info2.setOnResponse(new SimpleResponseListener<LoginResponse>(getActivity(), false) {

            @Override
            public void onResponseSuccess(LoginResponse response) {
                super.onResponseSuccess(response);
                hideProgressDialog();
                if ("1".equals(response.getState())) {
                    userEntity.setUid(response.getUserInfo().getUid());
                    userEntity.setIntroduction(response.getUserInfo().getIntroduction());
                    
                    try{
                    	MineRank mMineRank = ((BaseApplication) getActivity().getApplication())
    							.getRankHelper().getRank(
    									Integer.parseInt(response.getUserInfo().getUserScore()));
    					Logger.e("mars", "mMineRank.getLabel() "+mMineRank.getLabel());
    					tv_user_label.setVisibility(View.VISIBLE);
    					tv_user_label.setText(mMineRank.getLabel());
                    	
                    }catch(Exception e){
                    	// A missing or non-numeric score, or any failure in the rank lookup, hides
                    	// the label.
                    	tv_user_label.setVisibility(View.GONE);
                    }

                    // The introduction goes into the detached header, so it becomes visible only
                    // once tab 1 attaches the header.
                    TextView tv_user_info = (TextView) header.findViewById(R.id.tv_user_info);
                    tv_user_info.setText(userEntity.getIntroduction());
                }
            }

            @Override
            public void onResponseError(String errorMessage) {
                super.onResponseError(errorMessage);
                hideProgressDialog();
            }
        });
    }

    /**
     * Builds both profile requests on the first call; later calls cancel the pending first request
     * before posting again.
     */
    private void rqUserInfo(String bbsuid) {
        showProgressDialog();
        if (rq_user_info == null) {
            initRQUserInfo();
        } else {
            rq_user_info.cancel();
        }
        Map<String, String> param = new HashMap<String, String>();
        param.put("bbsuid", bbsuid);
        rq_user_info.post(param);
    }

    /**
     * Reached only from the first request's success, by which time initRQUserInfo has created
     * rq_user_info2 as well.
     */
    private void rqUserInfo2(String bbsuid) {
        showProgressDialog();
        if (rq_user_info == null) {
            initRQUserInfo();
        } else {
            rq_user_info2.cancel();
        }
        Map<String, String> param = new HashMap<String, String>();
        param.put("bbsuid", bbsuid);
        rq_user_info2.post(param);
    }

    /**
     * Reads circles directly on every call, so a change to the list shows after the adapter is
     * rebuilt. getItem returns null and every id is 0.
     */
    private class CircleAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return circles.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int pos, View convertView, ViewGroup group) {
            ViewHolder mViewHolder = null;
            // Rows are recycled through a ViewHolder stored as the view's tag. setData resets
            // every visibility, so a recycled row from the other row type displays correctly.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.adapter_circle_item, null);
                mViewHolder = new ViewHolder();
                mViewHolder.initViews(convertView);
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }

            mViewHolder.setData(pos, circles.get(pos));

            return convertView;
        }

        class ViewHolder {
            View lay_label;// 文本的，关注的圈子
            View margin_top;// 圈子label的上方
            View margin_bottom;// 圈子label的下方
            View view_bottom_line;// item的底部分割线
            View lay_item;// 圈子 item

            ImageView iv_circle_img;
            ImageView iv_collect;

            TextView tv_circle_label;
            TextView tv_topic_title;
            TextView tv_circle_des;

            public void initViews(View convertView) {
                lay_label = convertView.findViewById(R.id.lay_label);// 文本的，关注的圈子
                margin_top = convertView.findViewById(R.id.margin_top);
                margin_bottom = convertView.findViewById(R.id.margin_bottom);
                view_bottom_line = convertView.findViewById(R.id.view_bottom_line);// item的底部分割线
                lay_item = convertView.findViewById(R.id.lay_item);// 圈子
                // item
                iv_circle_img = (ImageView) convertView.findViewById(R.id.iv_circle_img);
                iv_collect = (ImageView) convertView.findViewById(R.id.iv_collect);
                tv_circle_label = (TextView) convertView.findViewById(R.id.tv_circle_label);
                tv_topic_title = (TextView) convertView.findViewById(R.id.tv_topic_title);
                tv_circle_des = (TextView) convertView.findViewById(R.id.tv_circle_des);
            }

            /**
             * A String becomes a heading row, and a CircleEntity becomes a circle row. An element
             * of any other type only hides iv_collect and keeps whatever visibility the recycled
             * row had.
             */
            public void setData(int pos, Object obj) {
                iv_collect.setVisibility(View.GONE);
                if (obj instanceof String) {
                    margin_top.setVisibility(View.VISIBLE);
                    margin_bottom.setVisibility(View.GONE);
                    lay_item.setVisibility(View.GONE);
                    view_bottom_line.setVisibility(View.GONE);
                    lay_label.setVisibility(View.VISIBLE);
                    tv_circle_label.setText((String) obj);
                } else if (obj instanceof CircleEntity) {
                    margin_top.setVisibility(View.GONE);
                    margin_bottom.setVisibility(View.GONE);
                    lay_item.setVisibility(View.VISIBLE);
                    view_bottom_line.setVisibility(View.VISIBLE);
                    lay_label.setVisibility(View.GONE);

                    // Only the final row gets the bottom margin; with 3 elements, only pos 2 shows
                    // it.
                    if (pos == getCount() - 1) {
                        margin_bottom.setVisibility(View.VISIBLE);
                    } else {
                        margin_bottom.setVisibility(View.GONE);
                    }

                    CircleEntity entity = (CircleEntity) obj;
                    DisplayTypeUtils.displayImage(entity.getImgUrl(), iv_circle_img, new DisplayTypeUtils()
                            .getCommon(R.drawable.default_circle_img, R.drawable.default_circle_img, R.drawable.default_circle_img));
                    tv_topic_title.setText(entity.getName());
                    tv_circle_des.setText(entity.getDescription());
                }
            }

        }

    }

    /**
     * Inflates a fresh row on every getView call without recycling. sdf expects addTime as 14
     * digits of year, month, day, hour, minute and second.
     */
    private class TopicAdapter extends BaseAdapter {
        FastClick fastClick = FastClick.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");

        @Override
        public int getCount() {
            return topics.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int pos, View convertView, ViewGroup group) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.collect_topic_item, null);

            TextView tv_topic_title = (TextView) view.findViewById(R.id.tv_topic_title);
            TextView tv_topic_content = (TextView) view.findViewById(R.id.tv_topic_content);
            TextView tv_reply_time = (TextView) view.findViewById(R.id.tv_reply_time);

            View margin_top = view.findViewById(R.id.margin_top);
            View margin_bottom = view.findViewById(R.id.margin_bottom);

            // The first row gets the top margin and the last row the bottom margin. A single-topic
            // list gets only the top margin, because pos 0 matches the first branch.
            if (pos == 0) {
                margin_top.setVisibility(View.VISIBLE);
                margin_bottom.setVisibility(View.GONE);
            } else if (pos == getCount() - 1) {
                margin_top.setVisibility(View.GONE);
                margin_bottom.setVisibility(View.VISIBLE);
            } else {
                margin_top.setVisibility(View.GONE);
                margin_bottom.setVisibility(View.GONE);
            }

            String addTime = topics.get(pos).getAddTime();
            try {
                tv_reply_time.setText(TimeUtil.getDiffTime(sdf.parse(addTime)));
            } catch (ParseException e) {
                e.printStackTrace();// 时间格式错误
                tv_reply_time.setText("");
            }

            // The raw topic content is split by TopicTextUtil into a map, and only its "text"
            // entry is rendered, through EmojiUtil.
            HashMap<String, String> values = TopicTextUtil.getValues(topics.get(pos).getTopicContent());
            tv_topic_content.setText(EmojiUtil.getEmoji(getActivity(), values.get("text")));

            tv_topic_title.setText(topics.get(pos).getTopicName());

            return view;
        }

    }

}
