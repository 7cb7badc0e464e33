package com.pelrenor.app.base.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import com.pelrenor.app.base.common.SystemConst;
import com.pelrenor.app.common.HttpClientManager;

/**
 * 图片上传: multipart POST 到 SystemConst.URI_UPLOAD_IMAGE, 字段 type 和 file.
 */
public class ImageUpload {

	/**
	 * Returns the reply body, or "" when the upload failed (never null).
	 */
	public static String upload(int type, File file) {
		String boundary = "----pelrenor" + System.currentTimeMillis();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(HttpClientManager.toServer(SystemConst.URI_UPLOAD_IMAGE))
					.openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

			OutputStream out = conn.getOutputStream();
			out.write(("--" + boundary + "\r\n"
					+ "Content-Disposition: form-data; name=\"type\"\r\n\r\n"
					+ type + "\r\n"
					+ "--" + boundary + "\r\n"
					+ "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n"
					+ "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			InputStream in = new FileInputStream(file);
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
			out.close();

			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "";
			}
			InputStream reply = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			while ((n = reply.read(buf)) != -1) {
				body.write(buf, 0, n);
			}
			reply.close();
			return body.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
