package com.elvalia.sticker_maker.application;

import android.app.Application;
import android.content.Context;

import app.ui2.PremiumSetup;
import com.elvalia.appchecklib.AppCheck;
import com.elvalia.appchecklib.AppCheckConfig;
import com.elvalia.appchecklib.datasource.remote.AppCheckServer;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;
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
        // comes first after super.onCreate. Its pipeline runs on Java memory, transcoder and decoders,
        // which need no native library.
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
                .experiment().setNativeCodeDisabled(true)
                .build());
        j_2.c(this);

        Stetho.initializeWithDefaults(this);

        EventBox.initialize(this, ReporterType.FIREBASE);

        PremiumSetup.initialize(this);
        AppCheck.initialize(this, new AppCheckConfig(1, getPackageName()), new AppCheckServer());

        new AdAppOpen(this);

        ((d_2) b.a(this)).b();
    }
}
