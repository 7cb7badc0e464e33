/*
 * Fetches images over HTTP and turns bitmaps into round avatars. returnBitMap blocks on network
 * I/O and returns null on any failure. createCircleImage draws a size×size ARGB bitmap that holds
 * either the scaled source or a light grey disc, optionally inside a coloured ring.
 */
package com.pelrenor.app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片工具类
 */
public class ImageUtils {

	/** 高亮（集合中）头像外圈的颜色 */
	private static final int RING_COLOR = 0xFFFF9900;

	/**
	 * 下载网络图片（阻塞，须在子线程调用），失败返回null
	 */
	public static Bitmap returnBitMap(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			conn.setDoInput(true);
			conn.connect();
			// Any status other than 200 gives null without reading the body. decodeStream can also
			// return null for data it cannot decode.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream is = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(is);
			} finally {
				is.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 圆形头像，边长size像素；highlighted时加一圈彩色外环。没有图片时画灰色圆
	 */
	public static Bitmap createCircleImage(Bitmap source, int size, boolean highlighted) {
		Bitmap target = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(target);
		float radius = size / 2f;
		// The ring is a tenth of the size but at least 2 px. For example, size 50 gives 5, so the
		// image disc has radius 20 and the stroke, centred at 22.5, covers 20 to 25.
		int ring = highlighted ? Math.max(2, size / 10) : 0;

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		if (source != null) {
			// Scaling to size×size does not keep the source's aspect ratio.
			Bitmap scaled = Bitmap.createScaledBitmap(source, size, size, true);
			paint.setShader(new BitmapShader(scaled, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		} else {
			paint.setColor(Color.LTGRAY);
		}
		canvas.drawCircle(radius, radius, radius - ring, paint);

		if (highlighted) {
			Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			ringPaint.setStyle(Paint.Style.STROKE);
			ringPaint.setStrokeWidth(ring);
			ringPaint.setColor(RING_COLOR);
			canvas.drawCircle(radius, radius, radius - ring / 2f, ringPaint);
		}
		return target;
	}
}
