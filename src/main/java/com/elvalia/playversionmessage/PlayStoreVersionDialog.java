package com.elvalia.playversionmessage;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.elvalia.sticker_maker.R;

import java.util.Locale;

/**
 * The dialog fragment to display the update message.
 */
public class PlayStoreVersionDialog extends DialogFragment {

    public String title;
    public String message;
    /**
     * A missing "err" argument reads back as 0 from getInt, which equals UPDATE_FATAL, so such a
     * dialog finishes the activity on click.
     */
    public int errorType;

    /**
     * Stays null until onCreateView; while null, the click handler skips both the store intent and
     * finish.
     */
    public FragmentActivity hostActivity;

    public View.OnClickListener positiveClickListener = new View.OnClickListener() {

        @Override
        public final void onClick(View v) {
            if (v.getId() == R.id.md_positive_button) {
                getDialog().dismiss();

                try {

                    if(hostActivity != null){

                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://details?id=" + hostActivity.getPackageName().toLowerCase(Locale.ENGLISH)));
                        startActivity(intent);

                    }

              } catch (Exception ignored) {}

                if(errorType == VersionModel.UPDATE_FATAL) {
                    if (hostActivity != null) {
                        hostActivity.finish();
                    }
                }
            }
        }
    };

    @Override
    public final void show(FragmentManager manager, String tag) {

        try {
            FragmentTransaction fragmentTransaction = manager.beginTransaction();
            fragmentTransaction.add(this, tag);
            // Lets the add go through after the host's state is saved; an IllegalStateException is
            // ignored, leaving the dialog unshown.
            fragmentTransaction.commitAllowingStateLoss();
        } catch (IllegalStateException ignored) {}
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog d = super.onCreateDialog(savedInstanceState);
        // Runs before any content view is set, which requestFeature requires.
        d.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        d.getWindow().getAttributes().windowAnimations = R.style.MaterialStyledDialogs_DialogAnimationNormal;
        return d;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.dialog_play_store_version, container);

        TextView titleTextView = (TextView) root.findViewById(R.id.md_styled_dialog_title);
        TextView descriptionTextView = (TextView) root.findViewById(R.id.md_styled_dialog_description);

        // Arguments must be set before showing; null arguments throw here.
        title = getArguments().getString("title");
        message = getArguments().getString("msg");
        errorType = getArguments().getInt("err");
        hostActivity = getActivity();

        titleTextView.setText(title);
        descriptionTextView.setText(message);

        root.findViewById(R.id.md_positive_button).setOnClickListener(positiveClickListener);

        return root;
    }
}
