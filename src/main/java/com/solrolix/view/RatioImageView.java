/*
 * The ImageView counterpart of RatioFrameLayout, sharing its measure helper so both round the same
 * way.
 */
package com.solrolix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that keeps an aspect ratio as RatioFrameLayout does. It starts landscape, at 5:3.
 */
public class RatioImageView extends ImageView {

	private boolean _adjustWidth = true;
	private float _aspectRatio = 5f / 3f;

	public RatioImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdjustWidth(boolean adjustWidth) {
		_adjustWidth = adjustWidth;
		// Both setters request a new layout, so a change applies on the next measure.
		requestLayout();
	}

	public void setAspectRatio(float aspectRatio) {
		_aspectRatio = aspectRatio;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int[] specs = RatioFrameLayout.ratioMeasureSpecs(_adjustWidth, _aspectRatio,
				widthMeasureSpec, heightMeasureSpec);
		// EXACTLY specs make ImageView take these sizes instead of sizing itself to its drawable.
		super.onMeasure(specs[0], specs[1]);
	}
}
