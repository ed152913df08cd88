package com.elvalia.sticker_maker.application;

import android.app.Application;
import android.content.Context;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.stetho.Stetho;
import com.elvalia.adlib.AdAppOpen;

import e.r.a;

import g.b.a.j_2;
import g.d.b.d.a.e.b;
import g.d.b.d.a.e.d_2;

import lib.analytics.reporting.AnalyticsTracker;

import net.elvalia.analyticslib.ReporterType;

public class StickerApplication extends Application {

    @Override
    public void attachBaseContext(Context base) {
        // The base context has to be attached before a.f receives this application.
        super.attachBaseContext(base);
        a.f(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Fresco has to be initialized before any of its views or image requests are used, so it
        // comes first after super.onCreate.
        Fresco.initialize(this);
        j_2.c(this);

        Stetho.initializeWithDefaults(this);

        AnalyticsTracker tracker = AnalyticsTracker.INSTANCE;
        AnalyticsTracker.initialize(this, ReporterType.FIREBASE);

        new AdAppOpen(this);

        ((d_2) b.a(this)).b();
    }
}
