/*
 * Uploads a bitmap as a PNG in a single-part multipart POST and parses the JSON reply into
 * UploadIMGResponse with Gson. The image is compressed entirely into memory before the connection
 * opens, the body is written by hand around that buffer, and the whole reply is read before it is
 * parsed. The call blocks on the network, and IO errors pass to the caller.
 */
package com.zendatra.healthy.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.gson.Gson;
import com.zendatra.healthy.electriccase.UploadIMGResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * 图片上传: multipart/form-data 的 file 字段提交 PNG, 服务器返回 {"status":1,"pic_name":"..."}。同步执行, 在子线程调用。
 */
public class UploadUtil {
	private static final String BOUNDARY = "----HJKUploadBoundary";

	public static UploadIMGResponse uploadBitmap(Context context, Bitmap bitmap, String url) throws IOException {
		// The default file name is the current time in milliseconds followed by .png.
		return uploadBitmap(context, bitmap, System.currentTimeMillis() + ".png", url);
	}

	public static UploadIMGResponse uploadBitmap(Context context, Bitmap bitmap, String fileName, String url)
			throws IOException {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// PNG is lossless, so the encoder ignores the quality of 100.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setDoOutput(true);
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(30000);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try {
			OutputStream out = conn.getOutputStream();
			try {
				// The part header is the boundary line with a leading --, a disposition naming the
				// field file and the file name, and the content type, followed by a blank line
				// before the bytes.
				out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName
						+ "\"\r\nContent-Type: image/png\r\n\r\n").getBytes(StandardCharsets.UTF_8));
				png.writeTo(out);
				// The CRLF ends the file data, and the closing delimiter is the boundary with --
				// on both sides.
				out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes(StandardCharsets.UTF_8));
			} finally {
				out.close();
			}
			InputStream in = conn.getInputStream();
			try {
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) != -1;) {
					body.write(buffer, 0, n);
				}
			} finally {
				in.close();
			}
		} finally {
			// disconnect runs even when writing or reading throws.
			conn.disconnect();
		}
		// A non-2xx status makes getInputStream throw IOException, so this line is reached only
		// after a successful response.
		return new Gson().fromJson(body.toString("UTF-8"), UploadIMGResponse.class);
	}
}
