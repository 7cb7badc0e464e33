package com.pelrenor.app.common;

import android.app.FragmentManager;
import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Loads images from their URLs into ImageViews for the older screens. The work is handed on to
 * Universal Image Loader, which EtApplication configures (thread pool, memory and disc caches,
 * loading and failure images).
 */
public class ImageFetcher {

	/**
	 * The image size is the thumbnail size the screen asks for (100 or 300 px); Universal Image
	 * Loader scales each bitmap to its ImageView, so it is not needed here.
	 */
	public ImageFetcher(Context context, int imageSize) {
	}

	/**
	 * The caches are Universal Image Loader's own, so the parameters change nothing.
	 */
	public void addImageCache(FragmentManager fragmentManager, ImageCache.ImageCacheParams cacheParams) {
	}

	/**
	 * Shows the image at data.toString() (a URL) in imageView, asynchronously.
	 */
	public void loadImage(Object data, ImageView imageView) {
		ImageLoader.getInstance().displayImage(data.toString(), imageView);
	}
}
