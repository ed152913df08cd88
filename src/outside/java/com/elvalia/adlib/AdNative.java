package com.elvalia.adlib;

import androidx.lifecycle.e_2;

/**
 * This observer holds no ad and no load time, so every callback has an empty body.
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

    }

    @Override
    public final void onPause() {

    }

    @Override
    public final void onStop() {

    }

    @Override
    public final void c() {

    }
}
