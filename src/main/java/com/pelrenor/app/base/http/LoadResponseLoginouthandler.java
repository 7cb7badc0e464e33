package com.pelrenor.app.base.http;

import java.nio.charset.Charset;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

/**
 * loopj的响应回调, 转交给LoadDatahandler: onStart, onSuccess(body), onFailure(code, message), onFinish.
 */
public class LoadResponseLoginouthandler extends AsyncHttpResponseHandler {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	private LoadDatahandler mHandler;

	/**
	 * The context is the caller's screen; the LoadDatahandler already holds it for its dialog.
	 */
	public LoadResponseLoginouthandler(Context context, LoadDatahandler handler) {
		super();
		mHandler = handler;
	}

	@Override
	public void onStart() {
		mHandler.onStart();
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		mHandler.onSuccess(responseBody == null ? "" : new String(responseBody, UTF8));
	}

	/**
	 * The code is the HTTP status (0 when no reply came); the message is the reply body, or the
	 * error's message when there is no body.
	 */
	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		String message;
		if (responseBody != null && responseBody.length > 0) {
			message = new String(responseBody, UTF8);
		} else {
			message = error == null ? "" : String.valueOf(error.getMessage());
		}
		mHandler.onFailure(String.valueOf(statusCode), message);
	}

	@Override
	public void onFinish() {
		mHandler.onFinish();
	}
}
