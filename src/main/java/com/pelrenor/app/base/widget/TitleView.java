package com.pelrenor.app.base.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrenor.app.R;

/**
 * 标题栏：中间标题，左右各一个按钮（未设置时隐藏）
 */
public class TitleView extends RelativeLayout {

	private TextView mTitle;
	private TextView mLeftButton;
	private TextView mRightButton;

	public interface OnLeftButtonClickListener {
		void onClick(View button);
	}

	public interface OnRightButtonClickListener {
		void onClick(View button);
	}

	public TitleView(Context context) {
		this(context, null);
	}

	public TitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.title_view, this, true);
		mTitle = (TextView) findViewById(R.id.title_text);
		mLeftButton = (TextView) findViewById(R.id.left_btn);
		mRightButton = (TextView) findViewById(R.id.right_btn);
	}

	public void setTitle(String title) {
		mTitle.setText(title);
	}

	/**
	 * 左按钮：文字、图片（-1为无），监听为null时关闭当前界面
	 */
	public void setLeftButton(String text, int drawableId, final OnLeftButtonClickListener listener) {
		setButton(mLeftButton, text, drawableId);
		mLeftButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(v);
				} else if (getContext() instanceof Activity) {
					((Activity) getContext()).finish();
				}
			}
		});
	}

	/**
	 * 右按钮：文字、图片（-1为无）
	 */
	public void setRightButton(String text, int drawableId, final OnRightButtonClickListener listener) {
		setButton(mRightButton, text, drawableId);
		mRightButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(v);
				}
			}
		});
	}

	private void setButton(TextView button, String text, int drawableId) {
		button.setText(text);
		button.setCompoundDrawablesWithIntrinsicBounds(drawableId != -1 ? drawableId : 0, 0, 0, 0);
		button.setVisibility(View.VISIBLE);
	}
}
