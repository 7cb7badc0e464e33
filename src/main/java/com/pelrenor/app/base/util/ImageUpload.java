/*
 * Uploads one image file as a multipart POST and returns the server's reply text. The call blocks
 * until the request ends because it uses a SyncHttpClient. The response handler writes the body
 * into a one-slot array, which the method reads after post returns.
 */
package com.pelrenor.app.base.util;

import java.io.File;
import java.io.FileNotFoundException;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.pelrenor.app.base.common.SystemConst;
import com.pelrenor.app.common.HttpClientManager;

import cz.msebera.android.httpclient.Header;

/**
 * 图片上传: multipart POST 到 SystemConst.URI_UPLOAD_IMAGE, 字段 type 和 file. 在工作线程中调用.
 */
public class ImageUpload {

	/**
	 * Returns the reply body, or "" when the upload failed (never null).
	 */
	public static String upload(int type, File file) {
		// A one-element array lets the anonymous handler assign the result. Its initial value
		// stays in place when the request fails.
		final String[] reply = { "" };
		RequestParams params = new RequestParams();
		params.put("type", String.valueOf(type));
		try {
			// put throws FileNotFoundException when the file cannot be opened, and the request is
			// then not sent at all.
			params.put("file", file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return "";
		}
		// SyncHttpClient runs the callbacks on the calling thread before post returns, so reply[0]
		// is already set when it is read below.
		new SyncHttpClient().post(HttpClientManager.toServer(SystemConst.URI_UPLOAD_IMAGE), params,
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, String body) {
						reply[0] = body;
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String body, Throwable error) {
					}
				});
		return reply[0];
	}
}
