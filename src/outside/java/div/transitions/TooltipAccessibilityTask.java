package div.transitions;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.FrameLayout;

import androidx.core.view.j1_2;

import com.yandex.div.core.tooltip.DivTooltipController;

import kotlin.sequences.o_2;

/**
 * Moves accessibility focus to the view, or to a view taken from its children when it is a
 * {@link FrameLayout}.
 */
public final class TooltipAccessibilityTask implements Runnable {

    public final View view;
    public final DivTooltipController controller;

    public TooltipAccessibilityTask(View view, DivTooltipController controller) {
        this.view = view;
        this.controller = controller;
    }

    /**
     * Focus events are sent before and after the focus action, in this order.
     */
    @Override
    public final void run() {
        // Throws NullPointerException when the controller is null.
        this.controller.getClass();

        View view = this.view;

        // A FrameLayout is swapped for the child picked from its children. The FrameLayout itself
        // is kept when no child comes back.
        if (view instanceof FrameLayout) {
            View child = o_2.x(new j1_2((FrameLayout) view));
            if (child != null) {
                view = child;
            }
        }

        //reports that the view got focus
        view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);

        //moves accessibility focus to the view
        view.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);

        //reports that the view got accessibility focus
        view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
    }
}
