package com.elrebex.fairtime;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ViewFlipper;

/**
 * ViewFlipper used by the intro pages (MainActivity). Some platform versions throw
 * IllegalArgumentException from ViewFlipper.onDetachedFromWindow when its receiver was already
 * unregistered; that is caught here and the flipping is stopped instead.
 */
public class AViewFlipper extends ViewFlipper {

	public AViewFlipper(Context context) {
		super(context);
	}

	public AViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDetachedFromWindow() {
		try {
			super.onDetachedFromWindow();
		} catch (IllegalArgumentException e) {
			Log.w("AViewFlipper", "onDetachedFromWindow: " + e.getMessage());
			stopFlipping();
		}
	}
}
