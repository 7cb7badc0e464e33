package com.pelrenor.app.base.http;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.pelrenor.app.common.HttpClientManager;

import cz.msebera.android.httpclient.entity.StringEntity;

/**
 * 异步请求: 所有请求共用一个AsyncHttpClient, 回调回到发起请求的(主)线程.
 */
public class RequstClient {

	private static final AsyncHttpClient client = new AsyncHttpClient();

	public static void get(String url, RequestParams params, LoadResponseLoginouthandler handler) {
		client.get(HttpClientManager.toServer(url), params, handler);
	}

	public static void post(String url, RequestParams params, LoadResponseLoginouthandler handler) {
		client.post(HttpClientManager.toServer(url), params, handler);
	}

	/**
	 * Sends the JSON as a UTF-8 application/json body.
	 */
	public static void postJSON(String url, JSONObject json, LoadResponseLoginouthandler handler)
			throws UnsupportedEncodingException {
		StringEntity entity = new StringEntity(json.toString(), "application/json", "UTF-8");
		client.post(null, HttpClientManager.toServer(url), entity, "application/json", handler);
	}
}
