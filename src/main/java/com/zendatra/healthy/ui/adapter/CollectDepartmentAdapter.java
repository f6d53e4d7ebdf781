/*
 * Lists departments as "department name (hospital name)" rows from a list held by reference, and
 * hands a tap on a row to an optional MyItemClickListener together with that row's
 * DepartmentEntity. Views are recycled through a ViewHolder kept in each row's tag.
 */
package com.zendatra.healthy.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zendatra.healthy.R;
import com.zendatra.healthy.entity.DepartmentEntity;

import java.util.List;

public class CollectDepartmentAdapter extends BaseAdapter {

	private List<DepartmentEntity> mDatas;
	private Context mContext;
	private MyItemClickListener<DepartmentEntity> mListener;

	public CollectDepartmentAdapter(Context context, List<DepartmentEntity> datas) {
		this.mDatas = datas;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		// getItem and getItemId return fixed placeholder values, so callers get the entity from
		// the click callback, not from the AdapterView.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_department_list, null);
			holder = new ViewHolder();
			holder.lay_item = convertView.findViewById(R.id.lay_item);
			holder.tx_departName = (TextView) convertView.findViewById(R.id.tx_departName);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final DepartmentEntity data = mDatas.get(position);
		holder.tx_departName.setText(data.getDepName() + " (" + data.getHosName() + ")");

		// A fresh listener is bound on each call so a recycled row reports the entity it now
		// shows. mListener is read at click time, so a listener set after binding still receives
		// clicks.
		holder.lay_item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null)
					mListener.onItemClick(data);
			}
		});

		return convertView;
	}

	static class ViewHolder {
		private View lay_item;
		private TextView tx_departName;
	}

	public void setOnItemClickListener(MyItemClickListener<DepartmentEntity> listener) {
		this.mListener = listener;
	}

}
