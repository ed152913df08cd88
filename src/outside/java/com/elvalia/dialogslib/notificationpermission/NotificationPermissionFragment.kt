/*
 * Shows a wide dialog that logs "notif_perm_viewed" when its view is created and uses Picasso to
 * load a drawable into binding.u. The click handlers on binding.s and binding.t both only dismiss
 * the dialog, with dismissAllowingStateLoss. show catches the IllegalStateException thrown when
 * the dialog is shown after state has been saved.
 */
package com.elvalia.dialogslib.notificationpermission

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.squareup.picasso.Picasso
import databinding.DialogslibNotificationPermissionBinding
import net.elvalia.analyticslib.eventbox.EventBox
import res.RDrawableDialogs
import res.RIdDialogs
import res.RStyleDialogs
import viewbinding.ViewBindingDelegate

class NotificationPermissionFragment : DialogFragment() {
    val binding by ViewBindingDelegate<DialogslibNotificationPermissionBinding>(RIdDialogs.dialogslib_notification_permission)


    override fun onCreate(savedInstanceState: Bundle?) {
        // The dialog can be cancelled, for example with the back button, as well as through its
        // two handlers.
        isCancelable = true
        setStyle(STYLE_NORMAL, RStyleDialogs.WideDialog)
        super.onCreate(savedInstanceState)
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return binding.root
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Because this runs in onViewCreated, the event is logged again each time the view is
        // recreated, for example on rotation.
        EventBox.trackEvent("notif_perm_viewed")
        // Picasso loads the drawable asynchronously, so the image may appear just after the dialog
        // does.
        Picasso.get().load(RDrawableDialogs.dialogslib_notification_permission_icon).into(binding.u)

        binding.s.setOnClickListener {
            dismissAllowingStateLoss()
        }
        binding.t.setOnClickListener {
            dismissAllowingStateLoss()
        }
    }


    override fun show(manager: FragmentManager, tag: String?) {
        // When FragmentManager rejects the show after state has been saved, nothing is shown and
        // no event is logged.
        try {
            super.show(manager, tag)
        } catch (e: IllegalStateException) {
            // ignored: the dialog is simply not shown
        }
    }
}
