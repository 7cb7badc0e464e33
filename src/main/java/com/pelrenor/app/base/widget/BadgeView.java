/*
 * Draws a red, rounded count badge over the top-right corner of a target view. The constructor
 * styles the text view and gives it top-right FrameLayout params. attachTo then swaps a
 * FrameLayout into the target's place in its parent and puts both the target and the badge inside
 * it. The badge starts hidden: show and hide toggle both its visibility and the isShown flag, and
 * increment changes the number shown.
 */
package com.pelrenor.app.base.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 目标View右上角的数字角标，创建后隐藏，show()后显示
 */
public class BadgeView extends TextView {

	private boolean isShown;

	public BadgeView(Context context, View target) {
		super(context);
		float density = getResources().getDisplayMetrics().density;
		// An 8 dp corner radius in pixels. At density 2 this is 16 px, used for all eight corner
		// radii.
		float r = 8 * density;
		ShapeDrawable background = new ShapeDrawable(new RoundRectShape(
				new float[] { r, r, r, r, r, r, r, r }, null, null));
		background.getPaint().setColor(Color.RED);
		setBackgroundDrawable(background);
		setTextColor(Color.WHITE);
		setTypeface(Typeface.DEFAULT_BOLD);
		int pad = (int) (5 * density);
		setPadding(pad, 0, pad, 0);
		setGravity(Gravity.CENTER);
		setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
		setVisibility(View.GONE);
		// Runs after setLayoutParams, so the badge joins the FrameLayout with its top-right
		// gravity already in place.
		attachTo(target);
	}

	/**
	 * 用一个FrameLayout替换目标在父布局中的位置，目标和角标都放进去
	 */
	private void attachTo(View target) {
		ViewGroup parent = (ViewGroup) target.getParent();
		FrameLayout container = new FrameLayout(getContext());
		if (parent != null) {
			int index = parent.indexOfChild(target);
			ViewGroup.LayoutParams lp = target.getLayoutParams();
			parent.removeView(target);
			// The container takes the target's index and layout params, so it occupies exactly the
			// target's old place among its siblings.
			parent.addView(container, index, lp);
		}
		container.addView(target);
		container.addView(this);
	}

	/**
	 * 角标与目标右上角的距离（像素）
	 */
	public void setBadgeMargin(int horizontal, int vertical) {
		// The cast holds because the constructor set FrameLayout.LayoutParams on the badge.
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
		lp.rightMargin = horizontal;
		lp.topMargin = vertical;
		setLayoutParams(lp);
	}

	/**
	 * 数字加offset（可为负），返回新的数字
	 */
	public int increment(int offset) {
		int count = 0;
		try {
			// Non-numeric text counts as 0. For example, text "3" with offset -1 becomes "2", and
			// text "x" with offset 1 becomes "1".
			count = Integer.parseInt(getText().toString());
		} catch (NumberFormatException e) {
			count = 0;
		}
		count += offset;
		setText(String.valueOf(count));
		return count;
	}

	@Override
	public boolean isShown() {
		return isShown;
	}

	public void show() {
		setVisibility(View.VISIBLE);
		isShown = true;
	}

	public void hide() {
		setVisibility(View.GONE);
		isShown = false;
	}
}
