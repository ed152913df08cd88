/*
 * Collects a sticker pack name and author, for a new pack or, when arguments are supplied, for
 * updating an existing one. onCreate must read the length limit before onCreateView uses it for
 * input filters and counters. Text watchers keep one counter label per field current, and the
 * create button checks the trimmed input, hands it to the listener, logs an analytics event and
 * dismisses.
 */
package com.elvalia.sticker_maker.dialog

import android.os.Bundle
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.DialogFragment

import com.elvalia.sticker_maker.R

import lib.ui.text.watcher.SimpleTextWatcher

import shared.analytics.params.helper.AnalyticsParamsHelper
import analytics.tracking.event.AnalyticsEvent
import analytics.tracking.event.EventParams
import analytics.tracking.event.AnalyticsTracker

import net.elvalia.analyticslib.EventType

class StickerPackDialog : DialogFragment() {

    /**
     * Set by the host; when null, submitPack is skipped but the analytics event and dismiss still
     * run.
     */
    var listener: StickerPackListener? = null
    /**
     * Maximum characters for both fields, and 0 until onCreate runs; the !! there throws if the
     * fragment has no context.
     */
    private var nameLength: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        nameLength = context?.resources?.getInteger(R.integer.sticker_pack_name_length)!!
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {

        val view = inflater.inflate(R.layout.dialog_sticker_pack, container, false)
        val editTextPackName = view.findViewById<EditText>(R.id.editTextStickerPackName)
        val editTextPackAuthor = view.findViewById<EditText>(R.id.editTextStickerPackAuthor)
        val tvNameLength = view.findViewById<TextView>(R.id.tvStickerPackNameLength)
        val tvAuthorLength = view.findViewById<TextView>(R.id.tvStickerPackAuthorLength)
        // Both fields share one limit, and LengthFilter drops characters typed beyond it.
        editTextPackName.filters = arrayOf(InputFilter.LengthFilter(nameLength))
        editTextPackAuthor.filters = arrayOf(InputFilter.LengthFilter(nameLength))
        // The watchers are added before the arguments block calls setText, so prefilled text also
        // updates the counters; without arguments the counters stay blank until the first edit.
        editTextPackName.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // With a limit of 20, typing "Hello" formats the mask with 5 and 20.
                tvNameLength.text = getString(
                        R.string.stickerpack_name_lenght_mask, s!!.length, nameLength)
            }
        })

        editTextPackAuthor.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                tvAuthorLength.text = getString(
                        R.string.stickerpack_name_lenght_mask, s!!.length, nameLength)
            }
        })

        // Any arguments bundle switches the dialog to update mode; both keys must hold Strings, or
        // the cast throws.
        arguments?.let {
            val curName = it["com.elvalia.sticker_maker.StickerPackDialog.EXTRA_STICKER_PACK_NAME"] as String
            editTextPackName.setText(curName)
            val curAuthor = it["com.elvalia.sticker_maker.StickerPackDialog.EXTRA_STICKER_PACK_AUTHOR"] as String
            editTextPackAuthor.setText(curAuthor)
            view.findViewById<TextView>(R.id.tvTitle).setText(R.string.sticker_dialog_title_update)
            view.findViewById<TextView>(R.id.btnCreate).setText(R.string.update)
        }


        view.findViewById<TextView>(R.id.btnCancel).setOnClickListener { dismiss() }
        view.findViewById<TextView>(R.id.btnCreate).setOnClickListener {
            // The emptiness check uses the trimmed text, as the listener receives the trimmed
            // values.
            if (editTextPackName.text.toString().trim() != "" && editTextPackAuthor.text.toString().trim() != "") {

                listener?.submitPack(editTextPackName.text.toString().trim(), editTextPackAuthor.text.toString().trim())

                val params: EventParams = AnalyticsParamsHelper.createParams(
                        null, 1, "main_newpack_create_clicked", "eventName")
                AnalyticsTracker.track(
                        AnalyticsEvent(EventType.CUSTOM, "main_newpack_create_clicked", params, null))

                // Reached only with valid input; otherwise the dialog stays open and shows a
                // toast.
                dismiss()
            } else if (editTextPackName.text.toString().trim() == "")
                Toast.makeText(
                        context,
                        R.string.sticker_pack_name_empty,
                        Toast.LENGTH_LONG
                ).show()
            else if (editTextPackAuthor.text.toString().trim() == "")
                Toast.makeText(
                        context,
                        R.string.sticker_pack_author_empty,
                        Toast.LENGTH_LONG
                ).show()
        }
        return view
    }

    /**
     * Only delegates to the superclass.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Implemented by the host to receive the trimmed, non-empty name and author.
     */
    interface StickerPackListener {
        fun submitPack(name: String, author: String)
    }

}
