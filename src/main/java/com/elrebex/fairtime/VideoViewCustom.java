/*
 * A VideoView whose size is set by the caller through setDimensions, not by the parent layout. The
 * land flag only records the orientation for callers.
 */
package com.elrebex.fairtime;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.VideoView;

public class VideoViewCustom extends VideoView {

		private int mForceHeight = 0;
		private int mForceWidth = 0;
		private boolean land = false;

		public VideoViewCustom(Context context) {
			super(context);
		}

		public VideoViewCustom(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
		}

		public VideoViewCustom(Context context, AttributeSet attrs) {
			this(context, attrs, 0);
		}

		public void setDimensions(int w, int h) {
			this.mForceHeight = h;
			this.mForceWidth = w;
		}

		
		public boolean isLand() {
			return land;
		}

		public void setLand(boolean land) {
			this.land = land;
		}

		// Fuerza el tamaño fijado con setDimensions
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			Log.i("@@@@", "onMeasure");
			// Ignores both measure specs; the forced values start at 0, so the view measures 0x0
			// until setDimensions is called.
			setMeasuredDimension(mForceWidth, mForceHeight);
		}

}
