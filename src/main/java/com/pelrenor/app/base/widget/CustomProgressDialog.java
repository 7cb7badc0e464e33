/*
 * A modal loading dialog built from the customprogressdialog layout. It is centred and not closed
 * by outside touches, and its image spins while the dialog is started.
 */
package com.pelrenor.app.base.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.pelrenor.app.R;

/**
 * 加载中对话框：转动的图片加一行文字
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context) {
		super(context, R.style.CustomProgressDialog);
		setContentView(R.layout.customprogressdialog);
		getWindow().getAttributes().gravity = Gravity.CENTER;
		setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onStart() {
		super.onStart();
		ImageView imageView = (ImageView) findViewById(R.id.loadingImageView);
		// The animation is started in onStart, so it restarts every time the dialog is shown.
		imageView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.progress_round));
	}

	@Override
	protected void onStop() {
		// The animation is cleared when the dialog stops, so it does not keep running while the
		// dialog is hidden.
		findViewById(R.id.loadingImageView).clearAnimation();
		super.onStop();
	}
}
