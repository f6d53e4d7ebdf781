/*
 * Feeds an expandable list whose group headers come from the strings list and whose children come
 * from three lists chosen by group index: 0 for doctors, 1 for hospitals and 2 for medicines.
 * Group and child rows are recycled through holder objects stored as view tags, and all child rows
 * share one layout with an image, a title and a content line. Groups past index 2 report no
 * children. The strings list order must match this fixed index mapping.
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
import com.zendatra.healthy.entity.HotDoctorListEntity;
import com.zendatra.healthy.entity.HotHospitalListEntity;
import com.zendatra.healthy.entity.MedicineListEntity;
import com.zendatra.healthy.utils.DensityUtil;
import com.zendatra.healthy.utils.DisplayTypeUtils;

import java.util.List;

/**
 * 疾病详情中医生、医院、药品分组列表的适配器
 */
public class DiseaseDetailDataAdapter extends BaseExpandableListAdapter {
	/**
	 * Group header titles; its size sets the group count, and entries 0, 1 and 2 should label the
	 * doctor, hospital and medicine groups in that order.
	 */
	private List<String> strings;
	private Context context;
	private LayoutInflater layoutInflater;
	private List<HotHospitalListEntity> hospitalLists;
	private List<MedicineListEntity> medicineListEntities;
	private List<HotDoctorListEntity> doctorLists;
	/**
	 * Supplies the display options passed to the static displayImage call for each child image.
	 */
	private DisplayTypeUtils displayManager;
	public DiseaseDetailDataAdapter(Context context, List<String> strings, List<HotHospitalListEntity> datahospitalLists, 
			List<MedicineListEntity> datamedicineListEntities, List<HotDoctorListEntity> datadoctorLists) {
		this.context = context;
		this.strings = strings;
		this.hospitalLists = datahospitalLists;
		this.medicineListEntities = datamedicineListEntities;
		this.doctorLists = datadoctorLists;
		layoutInflater = LayoutInflater.from(context);
		displayManager = new DisplayTypeUtils();
	}
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// The group index picks the source list; a child position past that list's end throws from
		// List.get.
		if(groupPosition == 0){
			return doctorLists.get(childPosition);
		}
		else if(groupPosition == 1){
			return hospitalLists.get(childPosition);
		}
		else if(groupPosition == 2){
			return medicineListEntities.get(childPosition);
		}
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are positions within a group, so they repeat across groups: the first doctor and the
		// first hospital both get 0.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildrenHolder childrenHolder;
		// A new row inflates the child layout once and caches its views in the tag. Any recycled
		// child view fits any group because all groups share this layout.
		if(convertView == null){
			childrenHolder = new ChildrenHolder();
			convertView = layoutInflater.inflate(R.layout.item_homepage_child, null);
			childrenHolder.imageView = (ImageView) convertView.findViewById(R.id.child_img_iv);
			childrenHolder.title = (TextView) convertView.findViewById(R.id.child_title_tv);
			childrenHolder.content = (TextView) convertView.findViewById(R.id.child_content_1_tv);
			convertView.setTag(childrenHolder);
		} else{
			childrenHolder = (ChildrenHolder) convertView.getTag();
		}
		// Each case sets the image, title and content, so a recycled row keeps no text or picture
		// from another group.
		switch(groupPosition){
			case 0:
				HotDoctorListEntity doctorListEntity = doctorLists.get(childPosition);
				DisplayTypeUtils.displayImage(doctorListEntity.getImgUrl(), childrenHolder.imageView, 
						displayManager.getCommon(R.drawable.default_info_banner, R.drawable.default_info_banner, 
								R.drawable.default_info_banner, DensityUtil.radius));
				childrenHolder.title.setText(doctorListEntity.getDocName());
				// Content is two lines: the principalship, then "hospital/department", for example
				// "X" on the first line and "H/D" on the second.
				childrenHolder.content.setText(doctorListEntity.getPrincipalship() + "\n" + doctorListEntity.getHosName()
				+ "/" + doctorListEntity.getDepName());
				break;
			case 1:
				HotHospitalListEntity entity = hospitalLists.get(childPosition);
				DisplayTypeUtils.displayImage(entity.getImgUrl(), childrenHolder.imageView, 
						displayManager.getCommon(R.drawable.default_info_banner, R.drawable.default_info_banner, 
								R.drawable.default_info_banner, DensityUtil.radius));
				childrenHolder.title.setText(entity.getHosName());
				childrenHolder.content.setText(entity.getDepartment());
				break;
			case 2:
				MedicineListEntity medicineListEntity = medicineListEntities.get(childPosition);
				DisplayTypeUtils.displayImage(medicineListEntity.getImgurl(), childrenHolder.imageView, 
						displayManager.getCommon(R.drawable.default_info_banner, R.drawable.default_info_banner, 
								R.drawable.default_info_banner, DensityUtil.radius));
				childrenHolder.title.setText(medicineListEntity.getMedname());
				childrenHolder.content.setText(medicineListEntity.getCureinfo());
				break;
		}
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Uses the same index mapping as getChild; any other group index reports 0 children, so
		// such a group never shows child rows.
		if(groupPosition == 0){
			return doctorLists.size();
		} else if(groupPosition == 1){
			return hospitalLists.size();
		} else if(groupPosition == 2){
			return medicineListEntities.size();
		}
		return 0;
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
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupHolder groupHolder;
		if(convertView == null){
			groupHolder = new GroupHolder();
			convertView = layoutInflater.inflate(R.layout.item_homepage_group, null);
			groupHolder.imageView = (ImageView) convertView.findViewById(R.id.img_iv);
			groupHolder.content = (TextView) convertView.findViewById(R.id.group_conent_tv);
			convertView.setTag(groupHolder);
		}
		else{
			groupHolder = (GroupHolder) convertView.getTag();
		}
		// The header image is hidden on every bind, so recycled headers stay hidden as well.
		groupHolder.imageView.setVisibility(View.GONE);
		groupHolder.content.setText(strings.get(groupPosition));
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions, not entity keys, so the list is told they are not stable across
		// data changes.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	class GroupHolder{
		ImageView imageView;
		TextView content;
	}
	
	/**
	 * Holds the child row views found once at inflation and reused through the view tag.
	 */
	class ChildrenHolder{
		ImageView imageView;
		TextView title;
		TextView content;
		TextView label_1;
		TextView label_2;
		TextView label_3;
	}
}
