package com.pelrenor.app.base.http;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.pelrenor.app.common.HttpClientManager;

import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;
import cz.msebera.android.httpclient.protocol.HttpContext;

/**
 * 异步请求: 所有请求共用一个AsyncHttpClient, 回调回到发起请求的(主)线程.
 */
public class RequstClient {

	/**
	 * Each request runs with its own context over the client's shared one: in one shared context,
	 * requests that run at the same time read each other's connection, and one of them fails with
	 * "Connection has been shut down".
	 */
	private static final AsyncHttpClient client = new AsyncHttpClient() {
		@Override
		protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient httpClient, HttpContext httpContext,
				HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler, Context context) {
			return super.newAsyncHttpRequest(httpClient, new BasicHttpContext(httpContext), uriRequest, contentType,
					responseHandler, context);
		}
	};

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
