/*
 * Shows a full-screen, title-less splash layout that closes itself after a fixed delay and ignores
 * the back key.
 */
package com.elvalia.ads;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import com.elvalia.sticker_maker.R;

public class AdSplashActivity extends Activity {

    /**
     * Read once in onCreate, so a change made after onCreate does not affect the current timer.
     */
    public int delayMillis = 800;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, or the window rejects the feature request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //Remove notification bar
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.interstitial_splash_screen);
        // Posts to the main-thread looper; finish runs once, 800 ms later by default.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, delayMillis);
    }

    /**
     * Leaving the body empty means the timer is the only way to close the splash.
     */
    @Override
    public void onBackPressed() {
        //Do Nothing
    }
}
