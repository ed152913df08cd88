/*
 * Maps a button to one of two actions by which; target must be an Activity for 0 and a View for 1,
 * or the cast throws, and any other value does nothing.
 */
package com.elvalia.selectionlib.activity

import android.app.Activity
import android.view.View

/**
 * Buttons of the exit screen: which 0 finishes the activity (target), which 1 hides the exit
 * screen (target) again.
 */
internal class ExitScreenClickListener(private val which: Int, private val target: Any) :
        View.OnClickListener {

    override fun onClick(v: View) {
        when (which) {
            0 -> (target as Activity).finish()
            1 -> (target as View).visibility = View.INVISIBLE
        }
    }

}
