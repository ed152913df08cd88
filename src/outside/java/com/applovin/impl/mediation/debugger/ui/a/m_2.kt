/*
 * Holds three untyped references that serve two roles. As an insets listener they must be a view,
 * a second view and a StartLikeProActivity. As a list-item click handler they must be a d_2, a
 * list and an o_2, passed on to d_2.c. Each instance must be built with the types its role casts
 * to.
 */
package com.applovin.impl.mediation.debugger.ui.a

import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup

import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updateLayoutParams

import com.applovin.impl.sdk.o_2
import com.telriro.premiumhelper.R
import com.telriro.premiumhelper.ui.startlikepro.StartLikeProActivity

class m_2(
    val c: KeyEvent.Callback,
    val d: Any?,
    val e: Any?,
) : com.applovin.impl.mediation.debugger.ui.d.d_2.a_2, OnApplyWindowInsetsListener {

    // Keeps the close button and the bottom view clear of system bars and display cutouts.
    override fun onApplyWindowInsets(v: View, windowInsets: WindowInsetsCompat): WindowInsetsCompat {
        // These bare casts smart-cast the fields for the rest of the method, and a mismatched
        // argument throws ClassCastException here, before any margin changes.
        c as View
        d as View
        e as StartLikeProActivity

        // Combining both inset types takes the larger value per side, so a 24px status bar with a
        // 40px notch gives a top inset of 40.
        val insets = windowInsets.getInsets(
            WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout()
        )
        c.updateLayoutParams<ViewGroup.MarginLayoutParams> {
            // The dimension is added on top of the inset, so a top inset of 40 with a 16px margin
            // places the button 56px down.
            topMargin = insets.top +
                    e.resources.getDimensionPixelSize(R.dimen.ph_premium_close_btn_margin)
        }

        d.updateLayoutParams<ViewGroup.MarginLayoutParams> {
            bottomMargin = insets.bottom
        }

        // Returning CONSUMED stops these insets from reaching child views, so they do not pad for
        // the bars a second time.
        return WindowInsetsCompat.CONSUMED
    }

    override fun onClick(
        listItem: com.applovin.impl.mediation.debugger.ui.d.a_2,
        itemView: com.applovin.impl.mediation.debugger.ui.d.c_2,
    ) {
        // Passes the stored values together with the clicked item and its view to d_2.c.
        d_2.c(
            c as d_2,
            d as List<*>,
            e as o_2,
            listItem,
            itemView
        )
    }
}
