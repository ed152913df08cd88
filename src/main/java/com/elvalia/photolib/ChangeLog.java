/*
 * Builds an alert dialog whose title and message come from string resources, with an OK button
 * that only dismisses it; the dialog uses the Context given to the constructor.
 */
package com.elvalia.photolib;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

import com.elvalia.sticker_maker.R;

/** The app's change log in a dialog. */
public class ChangeLog {

    private final Context context;

    public ChangeLog(Context context) {
        this.context = context;
    }

    /**
     * full: the whole log rather than what is new; the log holds one version, so both show it.
     */
    public Dialog getDialog(boolean full) {
        return new AlertDialog.Builder(context)
                .setTitle(R.string.photolib_changelog_title)
                .setMessage(R.string.photolib_changelog)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
