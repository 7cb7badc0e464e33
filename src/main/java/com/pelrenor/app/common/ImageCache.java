package com.pelrenor.app.common;

import android.content.Context;

/**
 * The image cache settings of the older screens. The caches themselves are Universal Image
 * Loader's memory and disc caches, set up once in EtApplication.initImageLoader, so only the
 * parameters that the screens pass to ImageFetcher.addImageCache are kept here.
 */
public class ImageCache {

	/**
	 * 缓存参数: the cache directory name and the share of memory the screen asks for.
	 */
	public static class ImageCacheParams {
		// 缓存目录名
		public String uniqueName;
		// 内存缓存占可用内存的比例
		public float memCacheSizePercent;

		public ImageCacheParams(Context context, String uniqueName) {
			this.uniqueName = uniqueName;
		}

		public void setMemCacheSizePercent(float percent) {
			this.memCacheSizePercent = percent;
		}
	}
}
