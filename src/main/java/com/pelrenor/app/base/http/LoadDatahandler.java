/*
 * Base callback for a data load that ties a shared waiting dialog to the request's life: onStart
 * opens it and onFailure and onFinish close it, each only while showProgress is true. The cache
 * and success hooks are empty here, so subclasses supply that handling.
 */
package com.pelrenor.app.base.http;

import android.content.Context;

import com.pelrenor.app.base.util.WaitingView;

public class LoadDatahandler {
	private boolean showProgress = true;
	private android.content.Context mContext;

	public LoadDatahandler(Context context) {
		super();
		mContext = context;
	}

	/* Start callback method */
	public void onStart() {
		if (showProgress)
			WaitingView.startProgressDialog(mContext);
	}

	/* Load local caches callback method */
	public void onLoadCaches(String caches) {

	}

	/* Load succeed callback method */
	public void onSuccess(String json) {

	}

	/* failed callback method */
	public void onFailure(String code, String why) {
		if (showProgress)
			WaitingView.stopProgressDialog();
	}

	/* End callback method */
	public void onFinish() {
		if (showProgress)
			WaitingView.stopProgressDialog();
	}

	public boolean isShowProgress() {
		return showProgress;
	}

	/**
	 * Read at each callback, so turning this off between onStart and onFinish leaves an opened
	 * dialog for another caller to close.
	 */
	public void setShowProgress(boolean showProgress) {
		this.showProgress = showProgress;
	}

}
