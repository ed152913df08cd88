/*
 * Carries a controller, tooltip and Div2View so the call can run later as a Runnable; run passes
 * the view and the tooltip's e field to the controller's c method.
 */
package div.transitions;

import com.yandex.div.core.tooltip.DivTooltipController;
import com.yandex.div.core.view2.Div2View;
import com.yandex.div2.DivTooltip;

public final class TooltipDismissTask implements Runnable {

    public final DivTooltipController controller;
    public final DivTooltip tooltip;
    public final Div2View view;

    public TooltipDismissTask(DivTooltipController controller,
                              DivTooltip tooltip,
                              Div2View view) {
        this.controller = controller;
        this.tooltip = tooltip;
        this.view = view;
    }

    @Override
    public final void run() {
        // The tooltip's e field is read when the task runs, not when it is constructed.
        this.controller.c(this.view, this.tooltip.e);
    }
}
