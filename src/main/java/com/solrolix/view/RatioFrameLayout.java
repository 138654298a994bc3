/*
 * A FrameLayout whose measure step forces both sides to exact sizes that keep the chosen ratio.
 * The static helper does the arithmetic for RatioImageView too.
 */
package com.solrolix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View.MeasureSpec;
import android.widget.FrameLayout;

/**
 * Keeps an aspect ratio (width / height) while measuring: with adjustWidth the width follows the
 * height, else the height follows the width. It starts landscape, at 5:3.
 */
public class RatioFrameLayout extends FrameLayout {

	private boolean _adjustWidth = true;
	private float _aspectRatio = 5f / 3f;

	public RatioFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdjustWidth(boolean adjustWidth) {
		_adjustWidth = adjustWidth;
		// requestLayout makes the new setting apply on the next measure pass; setAspectRatio does
		// the same.
		requestLayout();
	}

	public void setAspectRatio(float aspectRatio) {
		_aspectRatio = aspectRatio;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int[] specs = ratioMeasureSpecs(_adjustWidth, _aspectRatio, widthMeasureSpec, heightMeasureSpec);
		super.onMeasure(specs[0], specs[1]);
	}

	static int[] ratioMeasureSpecs(boolean adjustWidth, float aspectRatio,
			int widthMeasureSpec, int heightMeasureSpec) {
		// Only the sizes of the incoming specs are used, not their modes. Example: height 600 at
		// 5/3 gives width 1000, and with adjustWidth false, width 600 gives height 360.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		if (adjustWidth) {
			width = Math.round(height * aspectRatio);
		} else {
			height = Math.round(width / aspectRatio);
		}
		return new int[] { MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY) };
	}
}
