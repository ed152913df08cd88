/*
 * About screen whose back, rate-us and contact-us views get AboutClickListener instances with
 * codes 0, 1 and 2. Going back plays a bottom-out exit animation. Views are looked up through
 * findCachedView, which keeps findViewById results by id.
 */
package com.elvalia.sticker_maker.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.elvalia.sticker_maker.R;

import app.sticker.common.ViewIds;

import java.util.HashMap;

public final class AboutActivity extends AppCompatActivity {
    /**
     * Created lazily on first lookup and maps Integer view ids to views.
     */
    public HashMap viewCache;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed so that it applies to the finishing transition; 0 means
        // the screen underneath gets no enter animation.
        overridePendingTransition(0, R.anim.anim_bottom_out);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_about);
        ((ImageButton) findCachedView(ViewIds.btn_back)).setOnClickListener(new AboutClickListener(0, this));
        ((TextView) findCachedView(ViewIds.tvRateUs)).setOnClickListener(new AboutClickListener(1, this));
        ((TextView) findCachedView(ViewIds.tvContactUs)).setOnClickListener(new AboutClickListener(2, this));
    }

    /**
     * A null lookup result is also stored, but get returns null for it, so the next call runs
     * findViewById again.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view != null) {
            return view;
        }
        View foundView = findViewById(id);
        this.viewCache.put(Integer.valueOf(id), foundView);
        return foundView;
    }
}
