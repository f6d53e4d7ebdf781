/*
 * Feeds the home page's expandable list: each group title comes from strings, and the group's
 * position picks the child data, with 0 for diseases, 1 for hot hospitals and 2 for hot doctors.
 * The list widget asks getGroupCount and getChildrenCount for sizes, then calls getGroupView and
 * getChildView to bind rows. Both bind methods reuse inflated views through holder objects stored
 * in the view tag. All five lists are kept by reference, so the caller has to keep the data lists
 * in step with the titles and notify the adapter after changing them.
 */
package com.zendatra.healthy.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendatra.healthy.R;
import com.zendatra.healthy.entity.DiseaseListEntity;
import com.zendatra.healthy.entity.HotDoctorListEntity;
import com.zendatra.healthy.entity.HotHospitalListEntity;
import com.zendatra.healthy.utils.DensityUtil;
import com.zendatra.healthy.utils.DisplayTypeUtils;
import com.zendatra.healthy.utils.DrawableFactory;

import java.util.List;

/**
 * 首页数据初始化适配器
 */
public class HomePageDataAdapter extends BaseExpandableListAdapter {

    private LayoutInflater layoutInflater;
    /**
     * Group titles; only its size sets the group count, so any title past index 2 becomes a group
     * with no children.
     */
    private List<String> strings;
    private List<DiseaseListEntity> diseaseLists;
    private List<HotHospitalListEntity> hospitalLists;
    private List<HotDoctorListEntity> doctorLists;

    private Context context;

    /**
     * One shared instance whose getCommon result is passed with every child image, each time with
     * the same default drawable and corner radius.
     */
    private DisplayTypeUtils displayManager;
    public HomePageDataAdapter(Context context, List<String> strings, List<HotHospitalListEntity> hospitalLists, List<DiseaseListEntity> diseaseLists, List<HotDoctorListEntity> doctorLists) {
        this.context = context;
        this.strings = strings;
        this.diseaseLists = diseaseLists;
        this.hospitalLists = hospitalLists;
        this.doctorLists = doctorLists;

        layoutInflater = LayoutInflater.from(context);
        displayManager = new DisplayTypeUtils();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Position 0 maps to diseases, 1 to hospitals and 2 to doctors; any other group has no
        // data and returns null, matching the zero count from getChildrenCount.
        if (groupPosition == 0) {
            return diseaseLists.get(childPosition);
        }else if (groupPosition == 1) {
            return hospitalLists.get(childPosition);
        }else if (groupPosition == 2) {
            return doctorLists.get(childPosition);
        } else{
            return null;
        }
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids restart at 0 in each group, so children of different groups can share an id, which
        // is why hasStableIds reports false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildrenHolder holder;
        // Inflate and look up the seven views only for a new row; a recycled row brings its
        // ChildrenHolder back through the tag.
        if (convertView == null) {
            holder = new ChildrenHolder();
            convertView = layoutInflater.inflate(R.layout.item_homepage_child, null);
            holder.imageView = (ImageView) convertView.findViewById(R.id.child_img_iv);
            holder.title = (TextView) convertView.findViewById(R.id.child_title_tv);
            holder.label_1 = (TextView) convertView.findViewById(R.id.label_tv_1);
            holder.label_2 = (TextView) convertView.findViewById(R.id.label_tv_2);
            holder.label_3 = (TextView) convertView.findViewById(R.id.label_tv_3);
            holder.content_1 = (TextView) convertView.findViewById(R.id.child_content_1_tv);
            holder.content_2 = (TextView) convertView.findViewById(R.id.child_content_2_tv);
            convertView.setTag(holder);
        }else{
            holder = (ChildrenHolder) convertView.getTag();
        }

        // Label backgrounds are rebuilt on every bind as blue, orange and red shapes with the same
        // radius on all four corners.
        holder.label_1.setBackgroundDrawable(DrawableFactory.makeNoStrokeGradientDrawable(
                context.getResources().getColor(R.color.blue), DensityUtil.radius, DensityUtil.radius,DensityUtil.radius,DensityUtil.radius));
        holder.label_2.setBackgroundDrawable(DrawableFactory.makeNoStrokeGradientDrawable(
                context.getResources().getColor(R.color.orange), DensityUtil.radius, DensityUtil.radius,DensityUtil.radius,DensityUtil.radius));
        holder.label_3.setBackgroundDrawable(DrawableFactory.makeNoStrokeGradientDrawable(
                context.getResources().getColor(R.color.red), DensityUtil.radius, DensityUtil.radius,DensityUtil.radius,DensityUtil.radius));

        // Cleared first because only doctor rows fill content_2; a recycled row would otherwise
        // keep a previous doctor's text.
        holder.content_2.setText("");
        switch (groupPosition) {
            case 0:
                // Every case sets the visibility of all three labels, because a recycled row may
                // come from another group that showed a different set.
                DiseaseListEntity diseaseListEntity = diseaseLists.get(childPosition);
                DisplayTypeUtils.displayImage(diseaseListEntity.getImgurl(), holder.imageView, displayManager.getCommon(R.drawable.default_info_banner, R.drawable.default_info_banner, R.drawable.default_info_banner, DensityUtil.radius));
                holder.title.setText(diseaseListEntity.getDisname());
                // 设置标签内容
                holder.label_1.setVisibility(View.VISIBLE);
                holder.label_2.setVisibility(View.VISIBLE);
                holder.label_3.setVisibility(View.VISIBLE);

                holder.label_1.setText("医生");
                holder.label_2.setText("医院");
                holder.label_3.setText("药品");
                // Symptom and support text are joined with no separator between them.
                holder.content_1.setText(new StringBuilder().append(diseaseListEntity.getSymptom()).append(diseaseListEntity.getSupport()).toString());
                break;
            case 1:
                HotHospitalListEntity hotHospitalListEntity = hospitalLists.get(childPosition);
                DisplayTypeUtils.displayImage(hotHospitalListEntity.getImgUrl(), holder.imageView, displayManager.getCommon(R.drawable.default_info_banner, R.drawable.default_info_banner, R.drawable.default_info_banner, DensityUtil.radius));
                holder.title.setText(hotHospitalListEntity.getHosName());
                // Hospital rows show only the third label, with the text "热门".
                holder.label_1.setVisibility(View.GONE);
                holder.label_2.setVisibility(View.GONE);
                holder.label_3.setVisibility(View.VISIBLE);
                holder.label_3.setText("热门");
                holder.content_1.setText(hotHospitalListEntity.getDepartment());

                break;
            case 2:
                HotDoctorListEntity hotDoctorListEntity = doctorLists.get(childPosition);
                DisplayTypeUtils.displayImage(hotDoctorListEntity.getImgUrl(), holder.imageView, displayManager.getCommon(R.drawable.default_info_banner, R.drawable.default_info_banner, R.drawable.default_info_banner, DensityUtil.radius));
                holder.title.setText(hotDoctorListEntity.getDocName());
                holder.label_1.setVisibility(View.GONE);
                // Doctor rows show only the second label, with the text "推荐".
                holder.label_2.setVisibility(View.VISIBLE);
                holder.label_2.setText("推荐");
                holder.label_3.setVisibility(View.GONE);
                // Hospital and department are joined with a slash, so hospital "A" and department
                // "B" give "A/B".
                holder.content_1.setText(new StringBuilder()
                        .append(hotDoctorListEntity.getHosName())
                        .append("/")
                        .append(hotDoctorListEntity.getDepName())
                        .toString());
                holder.content_2.setText(hotDoctorListEntity.getSc());
                break;
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Same group mapping as getChild; an unknown group reports 0 children and so never reaches
        // getChildView's switch.
        return groupPosition == 0 ? diseaseLists.size() : groupPosition == 1 ?  hospitalLists.size() : groupPosition == 2 ? doctorLists.size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return strings.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return strings.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder holder;
        if (convertView == null) {
            holder = new GroupHolder();
            // A new group row gets a GroupHolder with its text view, and recycled rows read that
            // holder back from the tag.
            convertView = layoutInflater.inflate(R.layout.item_homepage_group, null);
            holder.content = (TextView) convertView.findViewById(R.id.group_conent_tv);
            convertView.setTag(holder);
        }else{
            holder = (GroupHolder)convertView.getTag();
        }

        // The header text is the title at the same index that getGroup returns.
        holder.content.setText(strings.get(groupPosition));

        return convertView;
    }



    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child row is selectable in every group.
        return true ;
    }

    class GroupHolder {
        private ImageView imageView;
        private TextView content;
    }

    /**
     * Caches the seven child views found on first inflation, so binding a recycled row needs no
     * further findViewById calls.
     */
    class ChildrenHolder {
        private ImageView imageView;
        private TextView title;
        private TextView label_1;
        private TextView label_2;
        private TextView label_3;
        private TextView content_1;
        private TextView content_2;
    }
}
