/*
 * Shows a settings screen: the activity inflates a layout and places a preference fragment into
 * its content frame, and the fragment builds its list from an XML resource, restyles the
 * activity's toolbar and attaches a click handler to four preferences. The rate, share and
 * developer-page handlers launch view or send intents; rate and developer page first try a market:
 * URI and fall back to a web URI when no installed app can handle the first one. The version entry
 * shows the installed version name and opens a change-log dialog when tapped. Each handler returns
 * true, so the click counts as handled.
 */
package com.elvalia.photoactivity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.elvalia.photolib.ChangeLog;
import com.elvalia.sticker_maker.R;

import java.util.Locale;

public class PhotoPreferenceActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.prefs_settings);

        // Using replace keeps a single settings fragment in the frame; setContentView must run
        // first because the fragment later looks up the toolbar in this layout.
        getFragmentManager().beginTransaction().replace(R.id.content_frame, new SettingsPreference()).commit();

    }

    /**
     * Static nested, so the system can recreate the fragment without an instance of the outer
     * activity.
     */
    public static class SettingsPreference extends PreferenceFragment {

        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // The keys looked up below ("rateKey", "shareKey", "otherKey", "version") must exist
            // in this resource, or findPreference yields null and setting a listener on it throws.
            addPreferencesFromResource(R.xml.photo_preferences);

            Activity activity = getActivity();

            // Requires the host layout to contain a Toolbar with this id; the later cast also
            // requires the host to be an AppCompatActivity.
            Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
            toolbar.setBackgroundColor(Color.BLACK);
            toolbar.setTitleTextColor(Color.WHITE);

            Drawable upArrow = getResources().getDrawable( R.drawable.ic_arrow_back);
            // SRC_ATOP keeps the icon's shape and alpha but paints it white, matching the white
            // title on the black bar.
            upArrow.setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_ATOP);
            toolbar.setNavigationIcon(upArrow);

            AppCompatActivity appCompatActivity = (AppCompatActivity) activity;
            appCompatActivity.setSupportActionBar(toolbar);

            // Registered after setSupportActionBar, so this is the last navigation listener set on
            // the toolbar; tapping the arrow finishes the activity.
            toolbar.setNavigationOnClickListener(v -> closeActivity(activity, v));

            Preference preferenceRate = findPreference("rateKey");
            preferenceRate.setOnPreferenceClickListener(preference -> rateApp(activity, preference));

            Preference preferenceShare = findPreference("shareKey");
            preferenceShare.setOnPreferenceClickListener(preference -> shareApp(activity, preference));

            Preference preferenceOther = findPreference("otherKey");
            preferenceOther.setOnPreferenceClickListener(preference -> openDeveloperPage(preference));

            Preference preferenceVersion = findPreference("version");
            try {
                // Flags 0 fetch only basic package info; if the own package cannot be found, the
                // title is left empty instead.
                PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
                String versionName = packageInfo.versionName;
                // The app_version string is used as a format with the version name as its
                // argument, e.g. a versionName of 1.2 is inserted where the format's placeholder
                // sits.
                preferenceVersion.setTitle(String.format(getString(R.string.app_version ), versionName));
            } catch (PackageManager.NameNotFoundException e) {
                preferenceVersion.setTitle("");
            }

            preferenceVersion.setOnPreferenceClickListener(preference -> showChangeLog(activity, preference));
        }

        public static void closeActivity(Activity activity, View v) {
            activity.finish();
        }

        /**
         * A missing activity while building or showing the dialog is ignored, and the click is
         * reported as handled either way.
         */
        public static boolean showChangeLog(Context context, Preference preference) {

            try {
                ChangeLog changeLog = new ChangeLog(context);
                changeLog.getDialog(false).show();
            } catch (
                    ActivityNotFoundException ex) {
            }

            return true;
        }

        public boolean rateApp(Activity activity, Preference preference) {

            String packageName = activity.getPackageName();

            try {
                // Only an installed store app handles the market: scheme; when none does,
                // startActivity throws ActivityNotFoundException and the web page for the same
                // package id is opened instead.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                        + packageName)));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(("https://play.google.com/store/apps/details?id=" + packageName))));
            }

            return true;
        }

        public boolean shareApp(Activity activity, Preference pref) {

            try {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                // The subject is the app's label as shown to the user.
                String shareSubject = activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString();
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
                // Lowercasing with Locale.ENGLISH keeps the case mapping independent of the device
                // language; the text ends with a space and two newlines.
                String storeUrl = "https://play.google.com/store/apps/details?id=" + activity.getPackageName().toLowerCase(Locale.ENGLISH) + " \n\n";
                // The recommendation string is joined to the store address with no separator, so
                // any spacing must come from the string resource.
                shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.photo_actvity_app_recommand)
                        + storeUrl);

                // The chooser lists every app accepting text/plain; any failure while building or
                // launching it is swallowed.
                startActivity(Intent.createChooser(shareIntent, getString( R.string.photo_activity_share_title)));
            } catch (Exception e) {
            }

            return true;
        }

        public boolean openDeveloperPage(Preference preference) {

            try {
                // Same two-step launch as rateApp, aimed at the developer's store page rather than
                // this app's page.
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://dev?id=DEVELOPER_ID")));
            } catch (ActivityNotFoundException anfe) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID"));
                startActivity(browserIntent);
            }
            return true;
        }
    }
}
