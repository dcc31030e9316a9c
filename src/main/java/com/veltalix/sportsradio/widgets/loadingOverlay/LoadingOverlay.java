/*
 * A FrameLayout that adds one wrap-content ProgressBar centred by its layout gravity. Only the
 * two-argument constructor exists, which is the one XML inflation calls.
 */
package com.veltalix.sportsradio.widgets.loadingOverlay;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A spinner centred over the page while it loads.
 */
public class LoadingOverlay extends FrameLayout {
  public LoadingOverlay(Context context, AttributeSet attrs) {
    super(context, attrs);
    addView(new ProgressBar(context), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
  }
}
