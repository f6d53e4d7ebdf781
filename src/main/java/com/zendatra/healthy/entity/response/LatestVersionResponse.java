package com.zendatra.healthy.entity.response;

import com.zendatra.healthy.entity.base.ResponseEntity;

/**
 * 最新版本
 */
public class LatestVersionResponse extends ResponseEntity {
	private String Version = "";
	private String NeedVersion = "";
	private String UrlPath = "";

	public String getVersion() {
		return Version;
	}

	public void setVersion(String version) {
		this.Version = version;
	}

	public String getNeedVersion() {
		return NeedVersion;
	}

	public void setNeedVersion(String needVersion) {
		this.NeedVersion = needVersion;
	}

	public String getUrlPath() {
		return UrlPath;
	}

	public void setUrlPath(String urlPath) {
		this.UrlPath = urlPath;
	}
}
