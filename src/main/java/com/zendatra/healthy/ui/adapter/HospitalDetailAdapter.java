/*
 * Lists a hospital's configured actions. The C value of each HosConfEntity picks the row's icon,
 * name and hint through HospitalLevelUtils, and its A value decides whether the action_isCan image
 * shows. Rows reuse inflated views through a ViewHolder kept in the view tag.
 */
package com.zendatra.healthy.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendatra.healthy.R;
import com.zendatra.healthy.entity.HosConfEntity;
import com.zendatra.healthy.ui.logical.HospitalLevelUtils;
import com.zendatra.healthy.utils.StringUtils;

import java.util.List;

public class HospitalDetailAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<HosConfEntity> conf;

    public HospitalDetailAdapter( Context context ,List<HosConfEntity> conf) {
        super();
        this.conf = conf ;
        this.inflater = LayoutInflater.from(context);
    }



    @Override
    public int getCount() {
        return conf.size();
    }

    @Override
    public HosConfEntity getItem(int position) {
        return conf.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just list positions.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder ;
         // Inflate and look up the four views only for a new row; a recycled row reads its holder
         // back from the tag.
         if (convertView == null) {
              holder = new ViewHolder() ;
              convertView = inflater.inflate(R.layout.item_hos_detail, null) ;
              holder.action_icon =(ImageView) convertView.findViewById(R.id.action_icon) ;
              holder.action_name =(TextView) convertView.findViewById(R.id.action_name) ;
              holder.action_hint =(TextView) convertView.findViewById(R.id.action_hint) ;
              holder.action_isCan =(ImageView) convertView.findViewById(R.id.action_isCan) ;
              convertView.setTag(holder);
         }else{
             holder = (ViewHolder) convertView.getTag() ;
         }

        HosConfEntity confEntity = getItem(position) ;

        // Icon, name and hint all come from the same C value, so two entries with equal C look
        // identical apart from the isCan image.
        holder.action_icon.setImageResource(HospitalLevelUtils.getHosActionIcon(confEntity.getC())) ;
        holder.action_name.setText(HospitalLevelUtils.getHosActionName(confEntity.getC())) ;
        holder.action_hint.setText(HospitalLevelUtils.getHosActionHint(confEntity.getC()));
        // The image shows only when A is exactly "1"; any other value, including null, hides it.
        if("1".equals(confEntity.getA())){
            holder.action_isCan.setVisibility(View.VISIBLE) ;
        }else{
            holder.action_isCan.setVisibility(View.GONE) ;
        }
        if(StringUtils.isEmpty(confEntity.getA())){
            holder.action_isCan.setVisibility(View.GONE) ;
        }
        return convertView;
    }
    /**
     * Caches the icon, name, hint and isCan views of one row.
     */
    class ViewHolder{
        ImageView action_icon;
        TextView action_name;
        TextView action_hint;
        ImageView action_isCan;
    }
}
