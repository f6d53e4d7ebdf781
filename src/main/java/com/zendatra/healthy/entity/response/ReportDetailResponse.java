/*
 * Server answer holding the report image paths. The list starts empty rather than null, and setUrl
 * replaces it outright.
 */
package com.zendatra.healthy.entity.response;

import com.zendatra.healthy.entity.base.ResponseEntity;
import java.util.ArrayList;

/**
 * 医检报告详情: 报告图片的相对路径
 */
public class ReportDetailResponse extends ResponseEntity {
	private ArrayList<String> Url = new ArrayList<String>();

	public ArrayList<String> getUrl() {
		return Url;
	}

	public void setUrl(ArrayList<String> url) {
		this.Url = url;
	}
}
