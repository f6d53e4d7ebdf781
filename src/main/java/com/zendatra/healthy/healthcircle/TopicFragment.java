/*
 * Shows a paged list of forum topics in a pull-to-refresh list and opens a topic's detail screen
 * when a row is tapped. One request proxy fetches pages of 20 topics. Its listener sends network
 * and cached responses to a single handler, which fills mTopics, advances pageIndex and notifies
 * the adapter. Pulling down goes back to page 1; pulling up asks for the page held in pageIndex.
 * TopicAdapter binds each topic to a recycled row and uses TopicTextUtil to split the topic
 * content into plain text and an image link.
 */
package com.zendatra.healthy.healthcircle;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zendatra.healthy.R;
import com.zendatra.healthy.fragment.BaseFragment;
import com.zendatra.healthy.http.RequestProxy;
import com.zendatra.healthy.http.URLs;
import com.zendatra.healthy.http.listener.logical.SimpleResponseListener;
import com.zendatra.healthy.log.Logger;
import com.zendatra.healthy.utils.DialogUtils;
import com.zendatra.healthy.utils.DisplayTypeUtils;
import com.zendatra.healthy.utils.DrawableFactory;
import com.zendatra.healthy.utils.EmojiUtil;
import com.zendatra.healthy.utils.FastClick;
import com.zendatra.healthy.utils.TimeUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TopicFragment extends BaseFragment {

	PullToRefreshListView plv_topics;
	BaseAdapter mAdapter;
    View rootView;

    /**
     * Backing list shared with TopicAdapter. Only the response handler changes it, and it calls
     * notifyDataSetChanged after each change.
     */
    ArrayList<TopicEntity> mTopics = new ArrayList<TopicEntity>();

    int pageSize = 20;
    /**
     * One-based number of the next page to request. It is reset to 1 on pull-down and at view
     * creation, and it grows by one after each non-empty page.
     */
    int pageIndex = 1;


    RequestProxy<NewTopicResponse> rq_new_topics;
    /**
     * Shows a non-cancelable progress dialog, creates the proxy on first use or cancels the
     * previous request, then sends the page size and index as strings. The listener hides the
     * dialog on success, on a cached result and on error.
     */
    private void sendNewTopicRQ(int pageIndex) {
        DialogUtils.showProgressDialog(getActivity(), false, "获取中...");

        if (rq_new_topics == null)
            initNewTopicRequest();
        else {
            rq_new_topics.cancel();
        }


        Map<String, String> params = new HashMap<String, String>();
        params.put("PageSize", pageSize + "");
        // Uses the parameter rather than the field; every caller passes the field pageIndex.
        params.put("PageIndex", pageIndex + "");
        rq_new_topics.sendRequestByProxy(params);
    }

    private void initNewTopicRequest() {
        // The cache key built here uses pageIndex at creation time. Both refresh callbacks reset
        // it with setCacheKey before sending, so each page number gets its own key.
        rq_new_topics = new RequestProxy<NewTopicResponse>(getActivity(), NewTopicResponse.class
                , URLs.getBBS_GET_NEW_TOPICS(), "NEW_TOPIC_CACHE_" + pageIndex, "GET_NEW_TOPIC_RQ");
        // Passes 5 × 60 = 300 seconds to the proxy.
        rq_new_topics.setDiffSeconds(5 * 60);
        // Network and local (cached) responses both go to onResponse, so a cached page fills the
        // list the same way a fresh one does.
        rq_new_topics.setResponseListener(new SimpleResponseListener<NewTopicResponse>(rq_new_topics) {
            @Override
            public void onResponseSuccess(NewTopicResponse response) {
                super.onResponseSuccess(response);
                onResponse(response);
            }

            @Override
            public void onResponseLocal(NewTopicResponse response) {
                super.onResponseLocal(response);
                onResponse(response);
            }

            @Override
            public void onResponseError(String errorMessage) {
                super.onResponseError(errorMessage);

                // On error the list keeps its current contents; only the dialog and the refresh
                // indicator are cleared.
                DialogUtils.hideProgressDialog(getActivity());
                plv_topics.onRefreshComplete();
            }

            private void onResponse(NewTopicResponse response) {

                DialogUtils.hideProgressDialog(getActivity());

                // Only a state of "1" changes the list. Any other state just ends the refresh.
                if ("1".equals(response.getState())) {

                    // Page 1 replaces the list and later pages append to it. For example, after
                    // two full pages mTopics holds 40 topics and pageIndex is 3.
                    if (pageIndex == 1)
                        mTopics.clear();

                    mTopics.addAll(response.getTopicList());
                    mAdapter.notifyDataSetChanged();

                    // An empty page is treated as the end of the data: PULL_FROM_START turns off
                    // pull-up loading. A non-empty page advances pageIndex and turns both
                    // directions on. For example, if page 2 comes back empty, pageIndex stays 2.
                    if (response.getTopicList().isEmpty()) {
                        plv_topics.onRefreshComplete();
                        plv_topics.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    } else {
                        pageIndex += 1;
                        plv_topics.setMode(PullToRefreshBase.Mode.BOTH);
                    }


                }
                plv_topics.onRefreshComplete();
            }
        });

    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_circle_topic, container, false);

		plv_topics = (PullToRefreshListView) rootView.findViewById(R.id.plv_topics);

		mAdapter = new TopicAdapter();
		plv_topics.setAdapter(mAdapter);
		plv_topics.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				Logger.e("下拉刷新", "");
				if (rq_new_topics != null)
					rq_new_topics.cancel();
                else
                    initNewTopicRequest();
                // Passes the base cache name without a page suffix before going back to page 1 and
                // setting the page-1 key.
                rq_new_topics.clearCacheFile("NEW_TOPIC_CACHE");
                pageIndex = 1;
                rq_new_topics.setCacheKey("NEW_TOPIC_CACHE_" + pageIndex);
                sendNewTopicRQ(pageIndex);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The proxy already exists at this point, because onCreateView sends page 1
				// through sendNewTopicRQ, which creates it.
				rq_new_topics.setCacheKey("NEW_TOPIC_CACHE_" + pageIndex);
				sendNewTopicRQ(pageIndex);
			}
		});

        // Each newly created view starts again from page 1.
        pageIndex = 1;
        sendNewTopicRQ(pageIndex);


        return rootView;
	}

	/**
	 * Reads rows directly from mTopics by position.
	 */
	private class TopicAdapter extends BaseAdapter {

        @Override
		public int getCount() {
			return mTopics.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

        FastClick fastClick = FastClick.getInstance();

		@Override
		public View getView(int pos, View convertView, ViewGroup group) {

            ViewHolder mViewHolder;

            // A fresh row is inflated once and its ViewHolder is stored as the tag. Recycled rows
            // reuse the holder and skip the findViewById lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.adapter_topic_item, null);
                mViewHolder = new ViewHolder();
                mViewHolder.initViews(convertView);
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }

            mViewHolder.setData(pos, mTopics.get(pos));

			return convertView;
		}

        /**
         * A single parser shared by all rows. It reads addTime as a 14-digit year-to-second string
         * with no separators.
         */
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");

        class ViewHolder {
            View margin_top, margin_bottom;

            View lay_item;
            ImageView iv_topic_img;
            ImageView iv_circle_img;
            TextView tv_circle_title;
            TextView tv_label1;

            TextView tv_sub_title;
            TextView tv_user_name;

            TextView tv_sub_content;
            TextView tv_reply_count;
            TextView tv_topic_time;

            View view_bottom_line;

            public void initViews(View convertView) {

                margin_top = convertView.findViewById(R.id.margin_top);
                margin_bottom = convertView.findViewById(R.id.margin_bottom);
                view_bottom_line = convertView.findViewById(R.id.view_bottom_line);

                lay_item = convertView.findViewById(R.id.lay_item);
                iv_circle_img = (ImageView) convertView.findViewById(R.id.iv_circle_img);
                iv_topic_img = (ImageView) convertView.findViewById(R.id.iv_topic_img);
                tv_circle_title = (TextView) convertView.findViewById(R.id.tv_circle_title);
                tv_label1 = (TextView) convertView.findViewById(R.id.tv_label1);
                tv_user_name = (TextView) convertView.findViewById(R.id.tv_user_name);
                tv_reply_count = (TextView) convertView.findViewById(R.id.tv_reply_count);
                tv_topic_time = (TextView) convertView.findViewById(R.id.tv_topic_time);
                tv_sub_title = (TextView) convertView.findViewById(R.id.tv_sub_title);
                tv_sub_content = (TextView) convertView.findViewById(R.id.tv_sub_content);
            }

            /**
             * Fills one row from a topic. Every visibility is set again on each call, because a
             * recycled row still carries the previous topic's state.
             */
            private void setData(int pos, final TopicEntity entity) {
                margin_top.setVisibility(View.GONE);
                margin_bottom.setVisibility(View.GONE);
                view_bottom_line.setVisibility(View.VISIBLE);


                if (!TextUtils.isEmpty(entity.getLabel())) {
                    tv_label1.setVisibility(View.VISIBLE);
                    tv_label1.setText(entity.getLabel());
                    tv_label1.setBackgroundDrawable(DrawableFactory.makeNoStrokeGradientDrawable(Color.parseColor("#5FB3F6")));
                    tv_label1.setTextColor(Color.WHITE);
                } else {
                    // INVISIBLE rather than GONE, so the label keeps its space and row layouts
                    // stay aligned.
                    tv_label1.setVisibility(View.INVISIBLE);
                }

                if (!TextUtils.isEmpty(entity.getImgurl())) {
                    iv_circle_img.setVisibility(View.VISIBLE);
                    DisplayTypeUtils.displayImage(entity.getImgurl(), iv_circle_img
                            , new DisplayTypeUtils().getCommon(R.drawable.default_circle_img, R.drawable.default_circle_img, R.drawable.default_circle_img));
                } else {
                    iv_circle_img.setVisibility(View.INVISIBLE);
                }

                // Because this is an else-if, a list with a single topic shows only the top margin
                // and keeps its bottom divider.
                if (pos == 0) {
                    margin_top.setVisibility(View.VISIBLE);
                } else if (pos == getCount() -1 ){
                    margin_bottom.setVisibility(View.VISIBLE);
                    view_bottom_line.setVisibility(View.GONE);

                }

                tv_circle_title.setText(entity.getCircleName());
                tv_sub_title.setText(entity.getTopicName());
                // Splits the raw content so that only the leading text (with emoji converted)
                // shows here, and any [img] link goes to iv_topic_img below.
                HashMap<String, String> values = TopicTextUtil.getValues(entity.getTopicContent());
                tv_sub_content.setText(EmojiUtil.getEmoji(getActivity(), values.get("text")));
                tv_user_name.setText(entity.getUserName());
                tv_reply_count.setText(entity.getReplyCount());

                lay_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // FastClick throttles repeated taps. The detail screen receives the whole
                        // entity plus a collectAction of "0".
                        if (fastClick.notFastClick()) {
                            Intent intent = new Intent(getActivity(), TopicDetailActivity.class);
                            intent.putExtra("TopicEntity", entity);
                            intent.putExtra("collectAction", "0");
                            getActivity().startActivity(intent);
                        }
                    }
                });

                String addTime = entity.getAddTime();
                // If parsing fails, the time view is cleared.
                try {
                    // TimeUtil turns the parsed time into the relative text that is shown.
                    tv_topic_time.setText(TimeUtil.getDiffTime(sdf.parse(addTime)));
                } catch (ParseException e) {
                    e.printStackTrace();
                    tv_topic_time.setText("");
                }

                // Clears the previous bitmap first, so a recycled row without an image link does
                // not keep the last topic's picture.
                iv_topic_img.setImageBitmap(null);
                if (TextUtils.isEmpty(values.get("imgURL")))
                    iv_topic_img.setVisibility(View.GONE);
                else {
                    iv_topic_img.setVisibility(View.VISIBLE);
                    DisplayTypeUtils.displayImage(values.get("imgURL"), iv_topic_img
                            , new DisplayTypeUtils().getCommon());
                }

            }


		}
	}


}
