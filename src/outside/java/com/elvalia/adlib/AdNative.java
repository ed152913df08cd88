package com.elvalia.adlib;

import androidx.lifecycle.e_2;

import java.util.concurrent.TimeUnit;

/**
 * a, b, onPause and onStop have empty bodies; only onResume and c do anything.
 */
public class AdNative implements e_2 {

    @Override
    public final void a() {

    }

    @Override
    public final void b() {

    }

    @Override
    public final void onResume() {
        // Ad is considered expired after 60 minutes
        if (System.currentTimeMillis() - 0L > TimeUnit.MINUTES.toMillis(60L)) {
            throw new NullPointerException();
        }
    }

    @Override
    public final void onPause() {

    }

    @Override
    public final void onStop() {

    }

    @Override
    public final void c() {
        throw new NullPointerException();
    }
}
