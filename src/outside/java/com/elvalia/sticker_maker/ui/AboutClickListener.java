/*
 * Click handler for AboutActivity's buttons, branching on the action code. Code 0 goes back
 * through onBackPressed. Code 1 logs an analytics event and opens a rating dialog. Code 2 logs an
 * event and starts the contact flow. In every branch the target is cast to AboutActivity.
 */
package com.elvalia.sticker_maker.ui;

import android.view.View;

import app.sticker.common.dialog.RateDialog;
import app.sticker.common.helper.RateAction;
import app.sticker.common.helper.contact.ContactUsHelper;

import analytics.tracking.events.AnalyticsEvent;
import analytics.tracking.events.AnalyticsTracker;
import analytics.tracking.events.EventParams;

import net.elvalia.analyticslib.EventType;

public final class AboutClickListener implements android.view.View.OnClickListener {
    // 0 = back, 1 = rate us, 2 = contact us
    public final int action;
    public final Object target;

    public AboutClickListener(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        // Both analytics events below use the CUSTOM type.
        EventType eventType = EventType.CUSTOM;
        int action = this.action;
        if (action != 0) {
            if (action == 1) {
                AnalyticsTracker.track(new AnalyticsEvent(eventType, "main_rate_clicked", new EventParams(null, 1), null));
                AboutActivity aboutActivity = (AboutActivity) this.target;
                // RateAction needs the package name, so the dialog is opened only when it is
                // non-null; otherwise a NullPointerException is thrown.
                String packageName = ((AboutActivity) this.target).getPackageName();
                if (packageName != null) {
                    RateDialog rateDialog = new RateDialog(aboutActivity);
                    // The dialog is set up before show(): its extra view is hidden, its rating bar
                    // starts at 5, and RateAction handles the user's rating.
                    rateDialog.extraView.setVisibility(View.GONE);
                    rateDialog.ratingBar.setProgress(5);
                    rateDialog.listener = new RateAction(aboutActivity, packageName);
                    rateDialog.show();
                    return;
                }
                throw new NullPointerException();
            } else if (action != 2) {
                throw null;
            } else {
                AnalyticsTracker.track(new AnalyticsEvent(eventType, "main_contactus_clicked", new EventParams(null, 1), null));
                // The contact flow is started from the About activity itself.
                ContactUsHelper.start((AboutActivity) this.target);
            }
        } else {
            ((AboutActivity) this.target).onBackPressed();
        }
    }
}
