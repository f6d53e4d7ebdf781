/*
 * Holds the response to the information list request: TotalPage as a string plus two lists of
 * small and big items. The fragment uses only the first big item, stores both lists and parses
 * TotalPage to decide whether more pages can be pulled.
 */
package com.zendatra.healthy.information.response;

import com.zendatra.healthy.entity.base.ResponseEntity;
import com.zendatra.healthy.information.entity.InfomationEntity;

import java.util.List;

public class InfomationResponse extends ResponseEntity {

	private String TotalPage;
	private List<InfomationEntity> smallInfos;
	private List<InfomationEntity> bigInfos;
	public String getTotalPage() {
		return TotalPage;
	}
	public void setTotalPage(String totalPage) {
		TotalPage = totalPage;
	}
	
	public List<InfomationEntity> getSmallInfos() {
		return smallInfos;
	}
	public void setSmallInfos(List<InfomationEntity> smallInfos) {
		this.smallInfos = smallInfos;
	}
	public List<InfomationEntity> getBigInfos() {
		return bigInfos;
	}
	public void setBigInfos(List<InfomationEntity> bigInfos) {
		this.bigInfos = bigInfos;
	}
}
