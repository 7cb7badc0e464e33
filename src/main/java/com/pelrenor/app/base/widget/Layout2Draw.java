/*
 * Renders the tab_4_btn icon into a bitmap, paints a red circle with a white count in its
 * top-right corner, and returns the result as a drawable.
 */
package com.pelrenor.app.base.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.pelrenor.app.R;

/**
 * 把数字画到图标上
 */
public class Layout2Draw {

	/**
	 * “个人”标签的图标，右上角画一个带数字的红点
	 */
	public static Drawable getMarker(Context context, int count) {
		Drawable icon = context.getResources().getDrawable(R.drawable.tab_4_btn);
		int width = icon.getIntrinsicWidth();
		int height = icon.getIntrinsicHeight();
		// createBitmap needs a positive width and height, so the icon must have an intrinsic size.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		icon.setBounds(0, 0, width, height);
		icon.draw(canvas);

		// The radius is a quarter of the shorter side, and the circle touches the top and right
		// edges. For example, a 96x80 icon gives radius 20, centred at (76, 20).
		float radius = Math.min(width, height) / 4f;
		float cx = width - radius;
		float cy = radius;
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.RED);
		canvas.drawCircle(cx, cy, radius, paint);

		paint.setColor(Color.WHITE);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		// The text size scales with the circle, at 1.2 times the radius, which is 24 px for radius
		// 20.
		paint.setTextSize(radius * 1.2f);
		paint.setTextAlign(Paint.Align.CENTER);
		String text = String.valueOf(count);
		Paint.FontMetrics fm = paint.getFontMetrics();
		// Ascent is negative, so subtracting half of ascent plus descent moves the baseline down
		// until the glyphs are centred vertically on cy.
		canvas.drawText(text, cx, cy - (fm.ascent + fm.descent) / 2, paint);

		return new BitmapDrawable(context.getResources(), bitmap);
	}
}
