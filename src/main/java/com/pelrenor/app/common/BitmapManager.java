package com.pelrenor.app.common;

import android.graphics.Bitmap;

/**
 * Holds the default bitmap shown in place of an image that is not loaded.
 */
public class BitmapManager {

	// 默认图片
	private Bitmap defaultBmp;

	public BitmapManager(Bitmap defaultBmp) {
		this.defaultBmp = defaultBmp;
	}
}
