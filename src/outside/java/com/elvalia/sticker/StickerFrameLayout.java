/*
 * Hit-tests the children on ACTION_DOWN by asking each for a touch score, selects the best-scoring
 * child and deselects the others. It then streams the rest of the gesture to that child until
 * ACTION_UP. On ACTION_DOWN every child is cast to DecorateView, so all children must be of that
 * type. selectedIndex and selectedView hold the gesture target between events and are reset on
 * release.
 */
package com.elvalia.sticker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.elvalia.canvastext.DecorateView;

/**
 * Routes touch events to the child DecorateView with the highest touch score, so children do not conflict
 */
public class StickerFrameLayout extends FrameLayout {

    /**
     * -1 means no child currently owns the gesture.
     */
    public int selectedIndex = -1;
    public DecorateView selectedView = null;
    public StickerFrameLayout(Context context) {
        super(context);
    }

    @Override
    public final boolean onTouchEvent( MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                float touchX = event.getX();
                float touchY = event.getY();
                int bestIndex = -1;
                float bestScore = -1.0F;
                if (this.getChildCount() > 0) {
                    for (int t = 0; t < this.getChildCount(); ++t) {
                        DecorateView child = (DecorateView) this.getChildAt(t);
                        float score = child.getTouchScore(touchX, touchY);
                        // The strict comparison keeps the earliest child on ties, and a child must
                        // score above -1 to be chosen at all.
                        if (score > bestScore) {
                            bestScore = score;
                            bestIndex = t;
                        }
                    }
                }

                this.selectedIndex = bestIndex;
                // If no child scored above -1, nothing is selected and the event goes unhandled.
                if (this.selectedIndex >= 0) {
                    if (this.getChildCount() > 0) {
                        for (int t = 0; t < this.getChildCount(); ++t) {
                            if ( t != this.selectedIndex) {
                                DecorateView child = (DecorateView) this.getChildAt(t);
                                child.setDecorateViewSelected(false);
                            }
                        }
                    }

                    this.selectedView = (DecorateView) this.getChildAt(this.selectedIndex);
                    this.selectedView.startTouch(touchX, touchY);
                    this.selectedView.dispatchTouchEvent(event);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (this.selectedView != null) {
                    this.selectedView.dispatchTouchEvent(event);
                }

                // Clearing the selection after forwarding UP makes the method return false for
                // this event.
                this.selectedView = null;
                this.selectedIndex = -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (this.selectedView != null) {
                    this.selectedView.dispatchTouchEvent(event);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (this.selectedView != null) {
                    this.selectedView.dispatchTouchEvent(event);
                }
                break;
            // Other actions, including ACTION_CANCEL and ACTION_POINTER_DOWN, are not forwarded
            // and leave the selection unchanged.
            default:
                break;
        }

        // Returning false on ACTION_DOWN tells the framework this view wants no more events of
        // that gesture. Returning true keeps the MOVE and UP events coming here.
        return this.selectedIndex >= 0;
    }

    public StickerFrameLayout( Context context,  AttributeSet attrs) {
        super(context, attrs);
    }

    public StickerFrameLayout( Context context,  AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
