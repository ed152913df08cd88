package com.elvalia.ratelib;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import ratekit.RatingStore;

public class AppiraterBase extends FragmentActivity {


    /**
     * The request may appear on first creation and again after each return from the stopped state.
     * Each time, RatingStore decides, unless the request is still open.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (RatingStore.shouldShowRequest(this) && getSupportFragmentManager().findFragmentByTag("fragment_edit_name") == null) {
            FragmentManager fm = getSupportFragmentManager();
            RatingRequestDialogFragment ratingRequestDialog = new RatingRequestDialogFragment();
            // The overridden show commits with state loss allowed, so this is tolerated after
            // state is saved.
            ratingRequestDialog.show(fm, "fragment_edit_name");
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        if (RatingStore.shouldShowRequest(this) && getSupportFragmentManager().findFragmentByTag("fragment_edit_name") == null) {
            FragmentManager fm = getSupportFragmentManager();
            RatingRequestDialogFragment ratingRequestDialog = new RatingRequestDialogFragment();
            ratingRequestDialog.show(fm, "fragment_edit_name");
        }
    }
}
