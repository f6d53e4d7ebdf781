/*
 * Static lookups that turn short code strings from hospital data into display text and drawable
 * ids. getHositalLevel maps two-character level codes to a tier-and-rating label. The four action
 * methods share one set of codes, "1" to "6" and "def_c1" to "def_c4", so the name, hint, icon and
 * isAdd answers for one code line up. An unmatched code falls through to each method's default
 * value.
 */
package com.zendatra.healthy.ui.logical;

import com.zendatra.healthy.R;

public class HospitalLevelUtils {
	
	/**
	 * The first digit picks the tier (一级, 二级, 三级) and the second the rating, with 0 meaning
	 * unrated, so "22" gives 二级甲等. Any other value returns "未知", including null, because the
	 * literal-first equals calls never throw on null.
	 */
	public static String getHositalLevel(String levelCode) {
		String strLevel = "未知";
		if ("00".equals(levelCode)) 
			strLevel ="未评级";
		else if ("10".equals(levelCode)) 
			strLevel ="一级未评";
		else if ("11".equals(levelCode)) 
			strLevel ="一级乙等";
		else if ("12".equals(levelCode)) 
			strLevel = "一级甲等";
		else if ("20".equals(levelCode)) 
			strLevel = "二级未评";
		else if ("21".equals(levelCode)) 
			strLevel = "二级乙等";
		else if ("22".equals(levelCode)) 
			strLevel = "二级甲等";

		else if ("30".equals(levelCode)) 
			strLevel = "三级未评";
		else if ("31".equals(levelCode)) 
			strLevel = "三级乙等";
		else if ("32".equals(levelCode)) 
			strLevel = "三级甲等";
			
		return strLevel;
	}
	
	public static String getHosActionName(String nameCode) {
		// An unknown or null code gives an empty string, not null, so the result can be set as
		// text directly.
		String strName = "";
		if ("1".equals(nameCode)) 
			strName = "门诊排班";
		else if ("2".equals(nameCode)) 
			strName = "服务指南";
		else if ("3".equals(nameCode)) 
			strName = "医院网站 ";
		else if ("4".equals(nameCode)) 
			strName = "医院资讯";
		else if ("5".equals(nameCode)) 
			strName = "重点项目";
		else if ("6".equals(nameCode)) 
			strName = "排队叫号";
		else if ("def_c1".equals(nameCode)) 
			strName = "预约挂号";
		else if ("def_c2".equals(nameCode)) 
			strName = "医院简介";
		else if ("def_c3".equals(nameCode)) 
			strName = "医院布局";
		else if ("def_c4".equals(nameCode)) 
			strName = "医检报告";

			
		return strName;
	}
	public static String getHosActionHint(String nameCode) {
		// Uses the same codes as getHosActionName, so a code added to one chain needs adding to
		// the other as well.
		String strName = "";
		if ("1".equals(nameCode)) 
			strName = "实时更新排班动态";
		else if ("2".equals(nameCode)) 
			strName = "用户就诊温馨提示";
		else if ("3".equals(nameCode)) 
			strName = "立即前往医院官网";
		else if ("4".equals(nameCode)) 
			strName = "最新最全的资讯";
		else if ("5".equals(nameCode)) 
			strName = "医院重点示范项目";
		else if ("6".equals(nameCode)) 
			strName = "实时查看门诊叫号";
		else if ("def_c1".equals(nameCode)) 
			strName = "提前预约先人一步";
		else if ("def_c2".equals(nameCode)) 
			strName = "最详细的医院资料";
		else if ("def_c3".equals(nameCode)) 
			strName = "医院科室楼层指示";
		else if ("def_c4".equals(nameCode)) 
			strName = "及时查看医检报告";

			
		return strName;
	}
	public static int getHosActionIcon(String nameCode) {
		// Any unmatched code returns -1, which is not a usable resource id, so check for it before
		// using the result as a drawable.
		int icon = -1;
		if ("1".equals(nameCode)) 
			icon = R.drawable.site_menzhen;
		else if ("2".equals(nameCode)) 
			icon = R.drawable.site_fuwuzhinan;
		else if ("3".equals(nameCode)) 
			icon = R.drawable.site_yiyuanwangz;
		else if ("4".equals(nameCode)) 
			icon = R.drawable.site_yiyuanzixun;
		else if ("5".equals(nameCode)) 
			icon = R.drawable.site_zhongdianxiangmu;
		else if ("6".equals(nameCode)) 
			icon = R.drawable.site_paiduijiaohao;
		else if ("def_c1".equals(nameCode)) 
			icon = R.drawable.site_reserve;
		else if ("def_c2".equals(nameCode)) 
			icon = R.drawable.site_yiyuanjianjie;
		else if ("def_c3".equals(nameCode)) 
			icon = R.drawable.site_yiyuanbuju;
		else if ("def_c4".equals(nameCode)) 
			icon = R.drawable.site_yijianbaogao;

			
		return icon;
	}

	public static boolean isAdd(String nameCode) {
		boolean isAdd = false;
		// True only for the numeric codes "1" through "6"; the def_c codes and anything else, null
		// included, give false.
		if ("1".equals(nameCode) || "2".equals(nameCode) || "3".equals(nameCode) || "4".equals(nameCode)
				|| "5".equals(nameCode) || "6".equals(nameCode)) 
			isAdd = true;
		
			
		return isAdd;
	}
	
}
