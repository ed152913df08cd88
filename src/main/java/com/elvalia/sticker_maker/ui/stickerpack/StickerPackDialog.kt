/*
 * Dialog that collects a sticker pack name and author, either to create a new pack or to edit one
 * passed in through arguments. onCreate reads the length limit from resources, and onCreateView
 * depends on it running first. onCreateView applies that one limit to both fields, wires live
 * length counters, fills in any existing values and then sets up the two buttons. On create it
 * rejects blank fields, hands trimmed values to the host's listener, posts an analytics event and
 * dismisses.
 */
package com.elvalia.sticker_maker.ui.stickerpack

import net.elvalia.analyticslib.eventbox.Event
import net.elvalia.analyticslib.EventData
import net.elvalia.analyticslib.eventbox.EventBox
import android.os.Bundle
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import com.elvalia.sticker_maker.data.contract.AbstractTextWatcher
import com.elvalia.sticker_maker.R
import net.elvalia.analyticslib.EventType

class StickerPackDialog : DialogFragment() {

    /**
     * The host receives the name and author trimmed and never blank.
     */
    interface StickerSubmitListener {
        fun submit(name: String, author: String)
    }

    /**
     * Must be set by the host. If it is null, submit is skipped, but the event is still posted and
     * the dialog still closes.
     */
    var listener: StickerSubmitListener? = null

    /**
     * Stays 0 until onCreate runs.
     */
    private var nameLengthLimit: Int = 0

    companion object {

        const val EXTRA_STICKER_PACK_NAME = "com.elvalia.sticker_maker.StickerPackDialog.EXTRA_STICKER_PACK_NAME"

        const val EXTRA_STICKER_PACK_AUTHOR = "com.elvalia.sticker_maker.StickerPackDialog.EXTRA_STICKER_PACK_AUTHOR"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The !! throws a NullPointerException if the fragment has no context at this point.
        nameLengthLimit = context?.resources?.getInteger(R.integer.sticker_pack_name_length)!!
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.dialog_sticker_pack, container, false)

        val editTextStickerName = view.findViewById<EditText>(R.id.editTextStickerPackName)
        val editTextStickerAuthor = view.findViewById<EditText>(R.id.editTextStickerPackAuthor)

        val textViewNameLength = view.findViewById<TextView>(R.id.tvStickerPackNameLength)
        val textViewAuthorLength = view.findViewById<TextView>(R.id.tvStickerPackAuthorLength)

        // The author field uses the same limit as the name, so both counters show the same
        // maximum.
        editTextStickerName.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(nameLengthLimit))
        editTextStickerAuthor.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(nameLengthLimit))

        // The watchers are added before the arguments prefill, so prefilled text updates the
        // counters too. For example, prefilling "Cats" passes 4 and the limit to the mask.
        editTextStickerName.addTextChangedListener(object : AbstractTextWatcher() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                textViewNameLength.text = getString(R.string.stickerpack_name_lenght_mask, (s!!.length), nameLengthLimit)
            }
        })

        editTextStickerAuthor.addTextChangedListener(object : AbstractTextWatcher() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                textViewAuthorLength.text = getString(R.string.stickerpack_name_lenght_mask, (s!!.length), nameLengthLimit)
            }
        })

        // Any arguments bundle switches the dialog to update mode. Both keys must hold Strings, or
        // the cast throws.
        arguments?.let {
            editTextStickerName.setText(it[EXTRA_STICKER_PACK_NAME] as String)
            editTextStickerAuthor.setText(it[EXTRA_STICKER_PACK_AUTHOR] as String)
            view.findViewById<TextView>(R.id.tvTitle).setText(R.string.sticker_dialog_title_update)
            view.findViewById<TextView>(R.id.btnCreate).setText(R.string.update)
        }

        val btnCancel = view.findViewById<TextView>(R.id.btnCancel)
        btnCancel.setOnClickListener {
            dismiss()
        }

        val btnCreate = view.findViewById<TextView>(R.id.btnCreate)
        btnCreate.setOnClickListener {
            // Checks run name first. The first empty (or blank) field shows a toast and keeps the
            // dialog open.
            if (editTextStickerName.text.toString().trim() == "") {
                Toast.makeText(context, R.string.sticker_pack_name_empty, Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }

            if (editTextStickerAuthor.text.toString().trim() == "") {
                Toast.makeText(context, R.string.sticker_pack_author_empty, Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }

            // Values are trimmed again, so "  Pets " arrives as "Pets".
            listener?.submit(
                editTextStickerName.text.toString().trim(),
                editTextStickerAuthor.text.toString().trim()
            )
            // The same event name is posted in both create and update mode.
            EventBox.post(Event(EventType.CUSTOM, "main_newpack_create_clicked", EventData(), null))
            dismiss()
        }

        return view

    }

}
