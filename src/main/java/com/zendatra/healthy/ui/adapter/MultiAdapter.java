/*
 * Flattens hospital, doctor and department search results into one list for a
 * PinnedSectionListView, with a header row before each non-empty group and one footer row after
 * all of them. The constructor builds the flat items list once. getCount, getItemViewType and
 * getView then index into that list, with the position just past its end reserved for the footer.
 * Header rows report pinned types through isItemViewTypePinned, and the header at curHidePosition,
 * set from outside, is drawn invisible. Each group's header and last row get rounded backgrounds
 * from DrawableFactory.
 */
package com.zendatra.healthy.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendatra.healthy.R;
import com.zendatra.healthy.entity.DepartmentEntity;
import com.zendatra.healthy.entity.DoctorEntity;
import com.zendatra.healthy.entity.HospitalEntity;
import com.zendatra.healthy.ui.logical.HospitalLevelUtils;
import com.zendatra.healthy.ui.widget.PinnedSectionListView;
import com.zendatra.healthy.utils.DensityUtil;
import com.zendatra.healthy.utils.DisplayTypeUtils;
import com.zendatra.healthy.utils.DrawableFactory;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 医院科室医生
 */
public class MultiAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {
    /**
     * Flat row list that initData builds in group order: hospitals, doctors, departments. Within
     * this class only the constructor fills it, so later changes to the three source lists add or
     * remove no rows.
     */
    public ArrayList<MyItem> items;
    /**
     * Adapter position whose header row getView draws INVISIBLE. The starting value -1 matches no
     * position.
     */
    private int curHidePosition = -1;
    private Context context;
    private List<DepartmentEntity> departmentList;
    private List<HospitalEntity> hospitalList;
    private List<DoctorEntity> doctorList;

    /**
     * Corner radius in pixels, converted once from 5 dp through DensityUtil.
     */
    int radius;
    private ImageLoader imageLoader;
    /**
     * Hospital and doctor images each get their own DisplayTypeUtils instance, which getView
     * configures with different placeholder drawables.
     */
    private DisplayTypeUtils displayManagerHos;
    private DisplayTypeUtils displayManagerDoc;

    public int getCurHidePosition() {
        return curHidePosition;
    }

    /**
     * The new value takes effect only when getView next builds rows; this setter does not call
     * notifyDataSetChanged.
     */
    public void setCurHidePosition(int curHidePosition) {
        this.curHidePosition = curHidePosition;
    }

    /**
     * 构造函数 每种条目的内容已经分开传入 所以该处不需要自己处理了
     */
    public MultiAdapter(Context context, List<DoctorEntity> doctorList, List<DepartmentEntity> departmentList, List<HospitalEntity> hospitalList) {
        super();
        // radius must be ready before any getView call, since every header and end-of-group
        // background uses it.
        radius = DensityUtil.dip2px(context, 5);
        imageLoader = ImageLoader.getInstance();
        displayManagerHos = new DisplayTypeUtils();
        displayManagerDoc = new DisplayTypeUtils();
        this.context = context;
        this.doctorList = doctorList;
        this.departmentList = departmentList;
        this.hospitalList = hospitalList;
        // initData runs last, after the three list fields are assigned, because it reads them.
        initData();
    }

    /**
     * 初始化数据，将传入的内容整合在一个Item中
     */
    private void initData() {
        // Worked example: two hospitals, no doctors and one department give [hospital header,
        // hospital 0 (isEnd false), hospital 1 (isEnd true), department header, department 0
        // (isEnd true)]. That is five entries, so getCount returns 6. A null or empty list adds
        // neither a header nor rows for its group.
        this.items = new ArrayList<MyItem>();
        //向Item添加医院
        if (hospitalList != null && hospitalList.size() > 0) {
            MyItem itemYyHeader = new MyItem();
            itemYyHeader.type = MyItem.ITEM_VIEW_TYPE_HEADER_HOS;
            itemYyHeader.headerName = "医院";
            items.add(itemYyHeader);
            for (int i = 0; i < this.hospitalList.size(); i++) {
                MyItem item = new MyItem();
                item.hos = this.hospitalList.get(i);
                item.type = MyItem.ITEM_VIEW_TYPE_BODY_YY;
                // isEnd marks the group's last row, so getView can give it the closing rounded
                // background and drop its divider. In a one-element list, the only row gets isEnd
                // true.
                if (i == this.hospitalList.size() - 1)
                    item.isEnd = true;
                else item.isEnd = false;
                this.items.add(item);
            }
        }

        //向Item添加医生
        MyItem itemYsHeader = new MyItem();
        // Doctors go after hospitals and before departments; the order of these three blocks is
        // the order of the groups on screen.
        if (doctorList != null && doctorList.size() > 0) {
            itemYsHeader.type = MyItem.ITEM_VIEW_TYPE_HEADER_DOC;
            itemYsHeader.headerName = "医生";
            this.items.add(itemYsHeader);
            for (int i = 0; i < this.doctorList.size(); i++) {
                MyItem item = new MyItem();
                item.doc = this.doctorList.get(i);
                item.type = MyItem.ITEM_VIEW_TYPE_BODY_YS;
                if (i == this.doctorList.size() - 1)
                    item.isEnd = true;
                else item.isEnd = false;
                this.items.add(item);
            }
        }

        //向Item添加科室
        MyItem itemKsHeader = new MyItem();
        if (departmentList != null && departmentList.size() > 0) {
            itemKsHeader.type = MyItem.ITEM_VIEW_TYPE_HEADER_DEP;
            itemKsHeader.headerName = "科室";
            this.items.add(itemKsHeader);
            for (int i = 0; i < this.departmentList.size(); i++) {
                MyItem item = new MyItem();
                item.dep = this.departmentList.get(i);
                item.type = MyItem.ITEM_VIEW_TYPE_BODY_KS;
                if (i == this.departmentList.size() - 1)
                    item.isEnd = true;
                else item.isEnd = false;
                this.items.add(item);
            }
        }
    }

    /**
     * 根据条目位置获得该条目的类型 最后一个条目默认为Hos类型
     */
    @Override
    public int getItemViewType(int position) {
        int type = 0;
        // The footer position has no entry in items, so it is answered before items.get is
        // reached. It reports ITEM_VIEW_TYPE_BODY_YY (2), which isItemViewTypePinned does not
        // treat as a pinned type.
        if (position == getCount() - 1) {
            return MyItem.ITEM_VIEW_TYPE_BODY_YY;
        } else {
            type = items.get(position).type;
        }
        return type;
    }

    /**
     * 条目类型总数
     */
    @Override
    public int getViewTypeCount() {
        // Must cover every value MyItem.type can take, 0 to 5. The footer reuses type 2 rather
        // than adding a seventh type.
        return 6;
    }

    @Override
    public int getCount() {
        // One extra position past the items is reserved for the footer, but only when at least one
        // row exists. With all three lists empty the count is 0 and no footer appears. Five items
        // give 6, with the footer at position 5.
        return items.size() == 0 ? 0 : items.size() + 1;
    }

    @Override
    public MyItem getItem(int position) {
        // Meaningful only for positions 0 to items.size() - 1; the footer position has no MyItem.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are simply positions.
        return position;
    }

    /**
     * One row of the flat list. type selects the layout, and headerName is set only on header
     * rows. Each body row has exactly one of hos, doc or dep set, matching its type.
     */
    public class MyItem {
        /**
         * Type codes 0, 4 and 5 are header rows and 1, 2 and 3 are body rows. The same numbers
         * serve as the adapter's view types.
         */
        public final static int ITEM_VIEW_TYPE_HEADER_HOS = 0;
        public final static int ITEM_VIEW_TYPE_BODY_YS = 1;
        public final static int ITEM_VIEW_TYPE_BODY_YY = 2;
        public final static int ITEM_VIEW_TYPE_BODY_KS = 3;
        public final static int ITEM_VIEW_TYPE_HEADER_DEP = 4;
        public final static int ITEM_VIEW_TYPE_HEADER_DOC = 5;

        public int type;

        public String headerName;
        public HospitalEntity hos;
        public DoctorEntity doc;
        public DepartmentEntity dep;

        /**
         * True only on the last body row of its group; header rows keep the default false.
         */
        public boolean isEnd;
    }

    /**
     * Every branch inflates a fresh view and ignores convertView, so no state from a recycled row
     * carries over. That is why the recommend branches below never undo setMaxWidth in their else
     * case.
     */
    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position == getCount() - 1) {
            // The footer has no MyItem and is handled before any items lookup. It is inflated with
            // its top_view forced visible.
            convertView = LayoutInflater.from(context).inflate(R.layout.public_bottom_pattern, null);
            View viewTop = convertView.findViewById(R.id.top_view);
            viewTop.setVisibility(View.VISIBLE);
        } else {
            // The three header types each have their own case; the three body types share the
            // default branch.
            int type = getItemViewType(position);
            switch (type) {
                case MyItem.ITEM_VIEW_TYPE_HEADER_HOS:
                    // 标签行属于悬浮控件 所以直接跳过 不进行复用
                    MyItem item = items.get(position);
                    convertView = View.inflate(context, R.layout.search_tag_hos, null);
                    View view = convertView.findViewById(R.id.tag_item);
                    // The header's white background puts radius on the first two corner arguments
                    // and 0 on the last two. This is the reverse of the background the group's
                    // last row gets in the body branches.
                    view.setBackgroundDrawable(DrawableFactory.makeNoStrokeGradientDrawable(context.getResources().getColor(R.color.white), radius, radius, 0, 0));
                    // Only the header at curHidePosition is hidden. INVISIBLE rather than GONE
                    // keeps its height, so the rows below do not move.
                    if (position == curHidePosition)
                        convertView.setVisibility(View.INVISIBLE);
                    else convertView.setVisibility(View.VISIBLE);
                    break;

                case MyItem.ITEM_VIEW_TYPE_HEADER_DEP:
                    // 标签行属于悬浮控件 所以直接跳过 不进行复用
                    convertView = View.inflate(context, R.layout.search_tag_dep, null);
                    View view2 = convertView.findViewById(R.id.tag_item);
                    view2.setBackgroundDrawable(DrawableFactory.makeNoStrokeGradientDrawable(context.getResources().getColor(R.color.white), radius, radius, 0, 0));
                    if (position == curHidePosition)
                        convertView.setVisibility(View.INVISIBLE);
                    else convertView.setVisibility(View.VISIBLE);
                    break;
                case MyItem.ITEM_VIEW_TYPE_HEADER_DOC:
                    // 标签行属于悬浮控件 所以直接跳过 不进行复用
                    convertView = View.inflate(context, R.layout.search_tag_doc, null);
                    View view3 = convertView.findViewById(R.id.tag_item);
                    view3.setBackgroundDrawable(DrawableFactory.makeNoStrokeGradientDrawable(context.getResources().getColor(R.color.white), radius, radius, 0, 0));
                    if (position == curHidePosition)
                        convertView.setVisibility(View.INVISIBLE);
                    else convertView.setVisibility(View.VISIBLE);
                    break;
                default:
                    // view4 starts as convertView, but each body case (1, 2 and 3) replaces it
                    // with a newly inflated layout.
                    MyItem myItem = items.get(position);
                    View view4 = convertView;
                    switch (type) {
                        case MyItem.ITEM_VIEW_TYPE_BODY_KS:
                            view4 = View.inflate(context, R.layout.multi_search_dep, null);
                            // For a group's last row, lay_item gets a state list built from a
                            // white and a gray shape, rounded on the last two corner arguments,
                            // and the divider under the row is hidden. Other rows keep the
                            // layout's own background and divider.
                            if (myItem.isEnd) {
                                View viewItem = view4.findViewById(R.id.lay_item);
                                Drawable backBig = DrawableFactory.makeStateListDrawable(DrawableFactory.makeNoStrokeGradientDrawable(context.getResources().getColor(R.color.white), 0, 0, radius, radius),
                                        DrawableFactory.makeNoStrokeGradientDrawable(context.getResources().getColor(R.color.public_gray_border), 0, 0, radius, radius));
                                viewItem.setBackgroundDrawable(backBig);
                                view4.findViewById(R.id.item_bottom_line).setVisibility(View.GONE);
                            }
                            DepartmentEntity departmentEntity = myItem.dep;
                            TextView tx_departName = (TextView) view4.findViewById(R.id.tx_searDepName);
                            TextView tx_hosptialName = (TextView) view4.findViewById(R.id.tx_searHosName);
                            tx_departName.setText(departmentEntity.getDepName());
                            tx_hosptialName.setText(departmentEntity.getHosName());
                            // A getReCom() of "1" shows the recommend tag and caps the department
                            // name at 180 dp, converted to pixels. Any other value, including
                            // null, hides the tag, because "1".equals never throws.
                            if("1".equals(departmentEntity.getReCom())){
                                view4.findViewById(R.id.tv_recommend).setVisibility(View.VISIBLE);
                                tx_departName.setMaxWidth(DensityUtil.dip2px(context, 180));
                            }else{
                                view4.findViewById(R.id.tv_recommend).setVisibility(View.GONE);
                            }
                            break;
                        case MyItem.ITEM_VIEW_TYPE_BODY_YS:
                            view4 = View.inflate(context, R.layout.multi_search_doc, null);
                            if (myItem.isEnd) {
                                View viewItem = view4.findViewById(R.id.lay_item);
                                Drawable backBig = DrawableFactory.makeStateListDrawable(DrawableFactory.makeNoStrokeGradientDrawable(context.getResources().getColor(R.color.white), 0, 0, radius, radius),
                                        DrawableFactory.makeNoStrokeGradientDrawable(context.getResources().getColor(R.color.public_gray_border), 0, 0, radius, radius));
                                viewItem.setBackgroundDrawable(backBig);
                                view4.findViewById(R.id.item_bottom_line).setVisibility(View.GONE);
                            }
                            DoctorEntity doctorEntity = myItem.doc;
                            ImageView iv_docImg = (ImageView) view4.findViewById(R.id.iv_docImg);
                            TextView tx_docName = (TextView) view4.findViewById(R.id.tx_docName);
                            TextView tx_hosName = (TextView) view4.findViewById(R.id.tx_hosName);
                            TextView tx_principalship = (TextView) view4.findViewById(R.id.tx_principalship);

                            // doc_img_default is passed for all three getCommon arguments, so one
                            // drawable fills each image slot they configure.
                            DisplayTypeUtils.displayImage(doctorEntity.getImgUrl(), iv_docImg,
                                    displayManagerDoc.getCommon(R.drawable.doc_img_default,
                                            R.drawable.doc_img_default, R.drawable.doc_img_default));
                            // Shown as hospital/department; string concatenation prints a null
                            // part as the text null.
                            tx_hosName.setText(doctorEntity.getHosName() + "/" + doctorEntity.getDepName());
                            tx_docName.setText(doctorEntity.getDocName());
                            tx_principalship.setText(doctorEntity.getPrincipalship());
                            // A recommended doctor has both the name and the title capped at 90
                            // dp.
                            if("1".equals(doctorEntity.getReCom())){
                                view4.findViewById(R.id.tv_recommend).setVisibility(View.VISIBLE);
                                tx_principalship.setMaxWidth(DensityUtil.dip2px(context, 90));
                                tx_docName.setMaxWidth(DensityUtil.dip2px(context, 90));
                            }else{
                                view4.findViewById(R.id.tv_recommend).setVisibility(View.GONE);
                            }
                            break;
                        case MyItem.ITEM_VIEW_TYPE_BODY_YY:
                            view4 = View.inflate(context, R.layout.multi_search_hos, null);
                            if (myItem.isEnd) {
                                View viewItem = view4.findViewById(R.id.lay_item);
                                Drawable backBig = DrawableFactory.makeStateListDrawable(DrawableFactory.makeNoStrokeGradientDrawable(context.getResources().getColor(R.color.white), 0, 0, radius, radius),
                                        DrawableFactory.makeNoStrokeGradientDrawable(context.getResources().getColor(R.color.public_gray_border), 0, 0, radius, radius));
                                viewItem.setBackgroundDrawable(backBig);
                                view4.findViewById(R.id.item_bottom_line).setVisibility(View.GONE);
                            }
                            HospitalEntity hospitalEntity = myItem.hos;
                            ImageView iv_hosImg = (ImageView) view4.findViewById(R.id.iv_hosImg);
                            TextView tx_hosName1 = (TextView) view4.findViewById(R.id.tx_hosName);
                            TextView tx_hosType = (TextView) view4.findViewById(R.id.tx_hosType);
                            // Hospital images use displayManagerHos, with hos_img_default in all
                            // three getCommon arguments.
                            DisplayTypeUtils.displayImage(hospitalEntity.getImgUrl(), iv_hosImg,
                                    displayManagerHos.getCommon(R.drawable.hos_img_default,
                                            R.drawable.hos_img_default, R.drawable.hos_img_default));
                            tx_hosName1.setText(hospitalEntity.getHosName());
                            // The raw getHosType() value goes through
                            // HospitalLevelUtils.getHositalLevel before it is shown.
                            tx_hosType.setText(HospitalLevelUtils.getHositalLevel(hospitalEntity.getHosType()));
                            // A recommended hospital has its name capped at 150 dp.
                            if("1".equals(hospitalEntity.getReCom())){
                                view4.findViewById(R.id.tv_recommend).setVisibility(View.VISIBLE);
                                tx_hosName1.setMaxWidth(DensityUtil.dip2px(context, 150));
                            }else{
                                view4.findViewById(R.id.tv_recommend).setVisibility(View.GONE);
                            }
                            break;
                    }
                    // The body layout built above becomes the returned view.
                    convertView = view4;
                    break;
            }
        }
        return convertView;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        // The three group header types are reported as pinned sections. The footer does not
        // match here, since it reports ITEM_VIEW_TYPE_BODY_YY.
        return viewType == MyItem.ITEM_VIEW_TYPE_HEADER_HOS
                || viewType == MyItem.ITEM_VIEW_TYPE_HEADER_DEP
                || viewType == MyItem.ITEM_VIEW_TYPE_HEADER_DOC;
    }

}
