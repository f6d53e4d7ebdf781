/*
 * Server answer carrying the latest version, a NeedVersion string and the package URL. All three
 * default to empty strings, and only UrlPath has a setter.
 */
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

	public String getNeedVersion() {
		return NeedVersion;
	}

	public String getUrlPath() {
		return UrlPath;
	}

	public void setUrlPath(String urlPath) {
		this.UrlPath = urlPath;
	}
}
