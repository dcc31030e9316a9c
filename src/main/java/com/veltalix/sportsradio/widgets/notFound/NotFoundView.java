/*
 * Builds its children in code as a vertical, centred stack of an image and two text lines, with
 * setters that update them.
 */
package com.veltalix.sportsradio.widgets.notFound;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * An image over two lines of text, shown in place of an empty list. A null line is hidden.
 */
public class NotFoundView extends LinearLayout {
  private final ImageView image;
  private final TextView lineOne;
  private final TextView lineTwo;

  public NotFoundView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setOrientation(VERTICAL);
    setGravity(Gravity.CENTER);
    image = new ImageView(context);
    lineOne = new TextView(context);
    lineTwo = new TextView(context);
    // Children are added in display order: the image, then line one, then line two.
    addView(image);
    addView(lineOne);
    addView(lineTwo);
  }

  public void setImage(Drawable drawable) {
    image.setImageDrawable(drawable);
  }

  public void setLineOneText(String text) {
    setLine(lineOne, text);
  }

  public void setLineTwoText(String text) {
    setLine(lineTwo, text);
  }

  private static void setLine(TextView line, String text) {
    line.setText(text);
    // An empty string still shows the line; only null hides it, and a later non-null text makes it
    // visible again.
    line.setVisibility(text == null ? GONE : VISIBLE);
  }
}
