package com.elvalia.sticker_maker.application;

import android.app.Application;
import android.content.Context;

import app.ui2.PremiumSetup;
import com.elvalia.appchecklib.AppCheck;
import com.elvalia.appchecklib.AppCheckConfig;
import com.elvalia.appchecklib.datasource.remote.AppCheckServer;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.stetho.Stetho;
import com.elvalia.adlib.AdAppOpen;

import androidx.multidex.MultiDex;

import g.b.a.j_2;
import g.d.b.d.a.e.b;
import g.d.b.d.a.e.d_2;

import net.elvalia.analyticslib.eventbox.EventBox;

import net.elvalia.analyticslib.ReporterType;

public class StickerApplication extends Application {

    @Override
    public void attachBaseContext(Context base) {
        // The base context has to be attached before MultiDex.install receives this application.
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Fresco has to be initialized before any of its views or image requests are used, so it
        // comes first after super.onCreate.
        Fresco.initialize(this);
        j_2.c(this);

        Stetho.initializeWithDefaults(this);

        EventBox tracker = EventBox.INSTANCE;
        EventBox.initialize(this, ReporterType.FIREBASE);

        PremiumSetup.initialize(this);
        AppCheck.initialize(this, new AppCheckConfig(1, getPackageName()), new AppCheckServer());

        new AdAppOpen(this);

        ((d_2) b.a(this)).b();
    }
}
