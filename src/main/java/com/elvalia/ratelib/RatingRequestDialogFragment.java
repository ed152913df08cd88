/*
 * Shows a rating request dialog with nudge, rate and feedback panels, all wired to one click
 * listener that branches on the clicked view's id. onCreateView inflates the layout, captures the
 * host activity and attaches that listener to all six buttons. Liking the app thanks the user,
 * posts an analytics event and closes; disliking swaps the nudge for the feedback panel, and both
 * record the answer in RatingStore. The rate branch opens the app's store page and the feedback
 * branch opens an email chooser prefilled with device details. onResume sizes the window, and show
 * adds the fragment while tolerating state loss.
 */
package com.elvalia.ratelib;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ratekit.AppNameProvider;
import com.elvalia.sticker_maker.R;
import ratekit.RatingStore;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import net.elvalia.analyticslib.EventType;

import net.elvalia.analyticslib.eventbox.Event;
import net.elvalia.analyticslib.eventbox.EventBox;
import net.elvalia.analyticslib.EventData;

public class RatingRequestDialogFragment extends DialogFragment {

    /**
     * One instance serves all six buttons; it reads the view and activity fields, which
     * onCreateView fills before any button can be clicked.
     */
    public View.OnClickListener clickListener;
    public Button nudgeAcceptButton;
    public Button nudgeDeclineButton;
    public Button rateAcceptButton;
    public Button rateDeclineButton;
    public Button feedbackAcceptButton;
    public Button feedbackDeclineButton;
    public TextView nudgeText;
    public View nudgeLayout;
    public View feedbackLayout;
    public View rateLayout;
    /**
     * Null until onCreateView assigns getActivity(); every branch of the listener uses it as its
     * Context.
     */
    public Activity activity;


    public RatingRequestDialogFragment() {

        clickListener = new View.OnClickListener() {

            public void onClick(View v) {

                if (v.getId() == R.id.irr_nudge_accept_btn) {

                    // The toast and the event are skipped when activity is unset, and the event
                    // carries a fresh EventData with no parameters added. dismiss and
                    // markRequestHandled run either way.
                    if (activity != null) {
                        Toast.makeText(activity, activity.getString(R.string.twitter_thank_you), Toast.LENGTH_SHORT).show();
                        EventData params = new EventData();
                        EventBox.post(new Event(EventType.CUSTOM, "rate_liked", params, null));
                    }

                    dismiss();
                    // Records the nudge answer in RatingStore; the decline branch records the
                    // same.
                    RatingStore.markRequestHandled(activity);
                } else if (v.getId() == R.id.irr_nudge_decline_btn) {
                    // The dialog stays open here, with the feedback panel taking the nudge panel's
                    // place.
                    feedbackLayout.setVisibility(View.VISIBLE);
                    nudgeLayout.setVisibility(View.GONE);
                    RatingStore.markRequestHandled(activity);
                } else if (v.getId() == R.id.irr_rate_accept_btn) {

                    Context context;
                    context = activity;
                    PackageManager pm = context.getPackageManager();
                    PackageInfo pi = null;
                    // Stays empty if the package lookup throws, so the store links would then
                    // carry an empty id.
                    String packageName = "";
                    try {
                        pi = pm.getPackageInfo(activity.getPackageName(), 0);
                        packageName = pi.packageName;
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                    // Defaults to 0, which selects the standard store path when the meta-data
                    // cannot be read.
                    int amazonMarket = 0;

                    //the "amazon_market" meta-data value 1 marks an Amazon build, negative values count as 0
                    try {
                        ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                        Bundle bundle = ai.metaData;
                        // getInt returns 0 for a missing key, and a null metaData bundle throws,
                        // which is caught below and also leaves 0.
                        amazonMarket = bundle.getInt("amazon_market");
                        if (amazonMarket < 0) {
                            amazonMarket = 0;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    boolean isAmazon = (amazonMarket == 1);
                    if (isAmazon) {
                        Uri uri = Uri.parse("amzn://apps/android?p=" + packageName);
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(goToMarket);
                    } else {
                        String appId = packageName;
                        // Falls back to the activity's own package name when the looked-up name is
                        // null.
                        if (appId == null) {
                            appId = activity.getPackageName();
                        }
                        Activity hostActivity = activity;

                        try {
                            // Tries the market: scheme first. With no app to handle it,
                            // ActivityNotFoundException falls back to the https store page, and a
                            // failure there is swallowed so the dialog still dismisses.
                            hostActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appId)));
                        } catch (ActivityNotFoundException anfe) {
                            try {
                                hostActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appId)));
                            } catch (Exception anfex) {
                            }
                        } finally {
                            // Runs whether or not either start succeeded, replacing the transition
                            // with a fade.
                            hostActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        }
                    }

                    dismiss();
                } else if (v.getId() == R.id.irr_rate_decline_btn) {
                    dismiss();
                } else if (v.getId() == R.id.irr_feedback_accept_btn) {

                    String to = "feedback@apps.example";
                    // The app name becomes the start of the email subject.
                    String title = AppNameProvider.getAppName(activity);

                    Activity context = activity;

                    String deviceModel = android.os.Build.MODEL;
                    String androidRelease = android.os.Build.VERSION.RELEASE;

                    String appVersion = "";
                    PackageManager pm = context.getPackageManager();
                    PackageInfo pi = null;
                    try {
                        pi = pm.getPackageInfo(context.getPackageName(), 0);
                        appVersion = pi.versionName;
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                    Intent send = new Intent(Intent.ACTION_SENDTO);
                    // ACTION_SENDTO with a bare mailto: URI matches only email apps, and the
                    // recipient is supplied through EXTRA_EMAIL.
                    send.setData(Uri.parse("mailto:"));
                    send.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
                    send.putExtra(Intent.EXTRA_SUBJECT, title + " Android App Feedback");

                    // Prefills the body with diagnostics, followed by a separator and blank lines
                    // for the user's text. For example, the AndVer line reads "13 (33)" for
                    // release 13 at API level 33.
                    String devInfo = "MDevic: " + deviceModel + "\n" +
                            "AppVer: " + appVersion + "\n" +
                            "AndVer: " + String.format("%s (%s)", androidRelease, Build.VERSION.SDK_INT) + "\n" +
                            "TimStap: " + getISO8601StringForCurrentDate() + "\n" +
                            "Lang: " + Locale.getDefault().getDisplayLanguage() + "\n" +
                            "---------------------\n\n";

                    send.putExtra(Intent.EXTRA_TEXT, devInfo);

                    List activities;
                    boolean isIntentSafe = false;
                    try {
                        // MATCH_DEFAULT_ONLY counts only activities that accept the default
                        // category, as startActivity would resolve. Any exception leaves
                        // isIntentSafe false, so nothing is started.
                        activities = context.getPackageManager().queryIntentActivities(send, PackageManager.MATCH_DEFAULT_ONLY);
                        isIntentSafe = activities.size() > 0;
                    } catch (Exception e) {
                        // treated as no handler available
                    }

                    // Verify that an email app installed to handle the intent
                    if (isIntentSafe) {
                        // The chooser lets the user pick among several email apps, and the
                        // zero-animation override suppresses the transition.
                        context.startActivity(Intent.createChooser(send, "Choose an email provider:"));
                        context.overridePendingTransition(0, 0);
                    }

                    // Dismisses whether or not an email app was found.
                    dismiss();
                } else if (v.getId() == R.id.irr_feedback_decline_btn) {
                    dismiss();
                }

            }

            // Builds a new formatter on each call and forces UTC. The pattern gives date and time
            // joined by T, then a space and the UTC zone designator, with digits in the default
            // locale.
            private String getISO8601StringForCurrentDate() {
                Date now = new Date();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss z", Locale.getDefault());
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                return sdf.format(now);
            }

        };
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // requestFeature must precede any content on the dialog's window, and the fragment's view
        // is attached to it only later.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.integrated_rating_request, container);
        // Captured here, before any button can fire, so the listener has a Context.
        activity = getActivity();

        rateLayout = view.findViewById(R.id.irr_rate_layout);
        feedbackLayout = view.findViewById(R.id.irr_feedback_layout);
        nudgeLayout = view.findViewById(R.id.irr_nudge_layout);

        nudgeAcceptButton = (Button) view.findViewById(R.id.irr_nudge_accept_btn);
        nudgeDeclineButton = (Button) view.findViewById(R.id.irr_nudge_decline_btn);
        nudgeAcceptButton.setOnClickListener(clickListener);
        nudgeDeclineButton.setOnClickListener(clickListener);

        rateAcceptButton = (Button) view.findViewById(R.id.irr_rate_accept_btn);
        rateDeclineButton = (Button) view.findViewById(R.id.irr_rate_decline_btn);
        rateAcceptButton.setOnClickListener(clickListener);
        rateDeclineButton.setOnClickListener(clickListener);

        feedbackAcceptButton = (Button) view.findViewById(R.id.irr_feedback_accept_btn);
        feedbackDeclineButton = (Button) view.findViewById(R.id.irr_feedback_decline_btn);
        feedbackAcceptButton.setOnClickListener(clickListener);
        feedbackDeclineButton.setOnClickListener(clickListener);

        nudgeText = (TextView) view.findViewById(R.id.irr_nudge_text);

        String appName = AppNameProvider.getAppName(activity);
        // The enjoy string is a format pattern, and the app name fills its placeholder.
        nudgeText.setText(String.format(getString(R.string.rate_request_enjoy), appName));

        return view;
    }

    @Override
    public void onResume() {
        // getDialog returns null when the fragment is not shown as a dialog, so the sizing is
        // skipped then.
        Dialog d = getDialog();
        if (d != null) {
            Window window = d.getWindow();
            Point size = new Point();
            Display display = window.getWindowManager().getDefaultDisplay();
            display.getSize(size);
            // Sets the window to 96% of the display width and 33% of its height. For example, a
            // 1080×2400 display gives 1036×792 after truncation.
            int width = (int) (size.x * 0.96);
            int height = (int) (size.y * 0.33f);
            window.setLayout(width, height);
            window.setGravity(Gravity.CENTER);
        }
        super.onResume();
    }

    /**
     * Handles fragment transactions without crashing.
     */
    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        // Builds the add transaction directly so it can use commitAllowingStateLoss, which does
        // not throw after the host has saved its state, though the dialog may then be lost on
        // restore. Any IllegalStateException is swallowed, so the dialog simply does not appear.
        try {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
        }
    }
}
