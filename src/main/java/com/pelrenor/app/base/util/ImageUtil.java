/*
 * Decodes an image file using the largest power-of-two sample size that keeps both sides at least
 * the requested size.
 */
package com.pelrenor.app.base.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 图片压缩
 */
public class ImageUtil {

	/**
	 * 按采样率缩小读入图片文件，结果约为reqWidth x reqHeight（不小于它）
	 */
	public static Bitmap getReqBitmap(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass fills only outWidth and outHeight, without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);

		int inSampleSize = 1;
		// For example, a 4000x3000 image with a requested size of 1000x700: 2 gives 2000x1500, 4
		// gives 1000x750, and 8 would give 500 wide, so the loop ends at 4.
		while (options.outWidth / (inSampleSize * 2) >= reqWidth
				&& options.outHeight / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}
