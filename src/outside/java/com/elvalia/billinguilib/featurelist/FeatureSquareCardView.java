/*
 * Card that sizes itself as a square whose side follows the height constraint.
 */
package com.elvalia.billinguilib.featurelist;

import android.content.Context;
import android.util.AttributeSet;

import androidx.cardview.widget.CardView;

public final class FeatureSquareCardView extends CardView {
  @Override
  public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // The height spec is passed for both dimensions, so the width measures to the height.
    super.onMeasure(heightMeasureSpec, heightMeasureSpec);
  }

  public FeatureSquareCardView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
