// Stand-in for the UpYun upload SDK (com.upyun.block.api): the policy (Base64 of the upload's
// parameters as JSON) and its signature (MD5 hex of policy + "&" + the bucket's form API secret).
package com.upyun.block.api.utils;

import android.util.Base64;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

public class UpYunUtils {

	public static String getPolicy(Map<String, Object> params) {
		String json = new JSONObject(params).toString();
		return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}

	public static String getSignature(Map<String, Object> params, String formApiSecret) {
		return md5(getPolicy(params) + "&" + formApiSecret);
	}

	private static String md5(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
