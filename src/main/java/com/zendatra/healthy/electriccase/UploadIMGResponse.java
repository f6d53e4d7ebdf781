/*
 * Holds an upload result: a numeric status and a picture name.
 */
package com.zendatra.healthy.electriccase;

public class UploadIMGResponse {
	public int status=0;
	public String pic_name = "";
}
