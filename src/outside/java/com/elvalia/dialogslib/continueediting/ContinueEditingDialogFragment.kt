/*
 * Shows a themed bottom sheet that lists the edit actions passed in its arguments and lets the
 * user continue or discard. onCreate sets the theme, and onCreateView wires the buttons and
 * attaches the adapter. onViewCreated turns each action name in the arguments into an item with an
 * icon and a label, then refills the adapter. It then links the scroller to the recycler view
 * through scroll and touch listeners and posts the scroller's runnable. That handler is cleared in
 * onDestroy, so no pending work outlives the fragment.
 */
package com.elvalia.dialogslib.continueediting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.elvalia.dialogslib.R
import com.elvalia.dialogslib.databinding.DialogContinueEditingBinding
import viewbinding.FragmentViewBindingDelegate

class ContinueEditingDialogFragment : BottomSheetDialogFragment() {

    private val bindingDelegate = FragmentViewBindingDelegate<DialogContinueEditingBinding>(R.layout.dialog_continue_editing)
    private val binding by bindingDelegate

    /**
     * Created once per fragment instance, so the same adapter is reattached if the view is
     * recreated; onViewCreated refills its items each time.
     */
    private val editActionAdapter = EditActionAdapter()

    /**
     * Shared by the scroll listener, the touch listener and the delayed post in onViewCreated, and
     * its handler is cleared in onDestroy.
     */
    private val editActionScroller = EditActionScroller()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set in onCreate so the theme is already in place when the dialog is built.
        setStyle(STYLE_NORMAL, R.style.LyrebirdBottomDialogTheme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Tapping any action only closes the sheet; the tapped item is not used here.
        editActionAdapter.onEditActionClick = { editActionItem: EditActionItem ->
            dismissAllowingStateLoss()
        }

        binding.continueButton.setOnClickListener {
            // The state-loss variant lets the dismiss go through even after the host state has
            // been saved.
            dismissAllowingStateLoss()
        }

        binding.discardButton.setOnClickListener {
            // Discarding ends the whole host activity, not just this sheet; when the fragment is
            // detached, activity is null and nothing happens.
            activity?.finish()
        }

        binding.recyclerViewActions.adapter = editActionAdapter
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        // A null token removes every pending callback and message on this handler, so the runnable
        // posted in onViewCreated cannot fire after destruction.
        editActionScroller.handler.removeCallbacksAndMessages(null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val actionList = mutableListOf<EditAction>()

        // Missing arguments or a missing key leave the list empty, so the adapter ends up cleared
        // and shows no items.
        arguments?.getStringArrayList(
            "KEY_BUNDLE_ACTION_ARRAY"
        )?.forEach {
            // valueOf throws IllegalArgumentException for any string that is not an exact constant
            // name, for example "blur" instead of "BLUR"; the bundle's order and duplicates are
            // kept.
            val action = EditAction.valueOf(it)
            actionList.add(action)
        }

        // The when is used as an expression over the enum, so it must stay exhaustive, and adding
        // an EditAction constant needs a new branch here to compile.
        val editActionItems = actionList.map { editAction ->
            val editActionItem = when (editAction) {
                EditAction.ASPECT -> {
                    EditActionItem(editAction, R.drawable.ic_crop_24px, R.string.square_lib_footer_crop)
                }
                EditAction.BACKGROUND -> {
                    EditActionItem(editAction, R.drawable.ic_texture_24px, R.string.square_lib_footer_background)
                }
                EditAction.BRIGHTNESS -> {
                    EditActionItem(editAction, R.drawable.ic_tonality_24px, R.string.effect_lib_contrast)
                }

                EditAction.MIRROR -> {
                    EditActionItem(editAction, R.drawable.ic_compare_24px, R.string.save_image_lib_footer_mirror)
                }
                EditAction.SPLASH_EFFECT -> {
                    EditActionItem(editAction, R.drawable.ic_portrait_24px, R.string.spiral_title)
                }
                EditAction.SPL_SKETCH -> {
                    EditActionItem(editAction, R.drawable.ic_sketch, R.string.sketch)
                }
                EditAction.BLUR -> {
                    EditActionItem(editAction, R.drawable.ic_blur_circular_24px, R.string.square_lib_footer_blur)
                }
                EditAction.CONTRAST -> {
                    EditActionItem(editAction, R.drawable.ic_brightness_7_24px, R.string.effect_lib_brightness)
                }
                EditAction.PS_ROUND_THUMB -> {
                    EditActionItem(editAction, R.drawable.ic_dashboard_24px, R.string.save_image_lib_footer_shape)
                }
                EditAction.STICKER -> {
                    EditActionItem(editAction, R.drawable.ic_tag_faces_24px, R.string.save_image_lib_footer_sticker)
                }
                EditAction.TEXTURE -> {
                    EditActionItem(editAction, R.drawable.ic_flare_24px, R.string.square_lib_footer_fx)
                }
                EditAction.EDIT_TEXTS -> {
                    EditActionItem(editAction, R.drawable.ic_text_fields_24px, R.string.save_image_lib_footer_text)
                }
                EditAction.PS_SPLIT_SQUARE -> {
                    EditActionItem(editAction, R.drawable.ic_crop_square_24px, R.string.save_image_lib_square)
                }
                EditAction.COLLAGE -> {
                    EditActionItem(editAction, R.drawable.ic_scrapbook, R.string.save_image_lib_scrapbook)
                }
                EditAction.EXPOSURE_SPLASH_EFFECT -> {
                    EditActionItem(editAction, R.drawable.ic_exposure_24px, R.string.double_exposure)
                }
                EditAction.MAGIC -> {
                    EditActionItem(editAction, R.drawable.ic_magic_black_24dp, R.string.magic)
                }
                EditAction.PERSPECTIVE -> {
                    EditActionItem(editAction, R.drawable.ic_pip_black_24dp, R.string.pip_lib_pip)
                }
            }

            editActionItem
        }


        editActionAdapter.apply {
            items.let {
                // Clearing first replaces the items instead of appending them, so a recreated view
                // does not show the list twice.
                it.clear()
                it.addAll(editActionItems)
            }
            // A full refresh is used because the whole list was swapped at once.
            notifyDataSetChanged()
        }

        val recyclerView = binding.recyclerViewActions
        // The recycler view is assigned before the listeners and the delayed runnable are set up,
        // since they all go through this scroller.
        editActionScroller.recyclerView = recyclerView

        recyclerView.addOnScrollListener(EditActionScrollListener(editActionScroller))

        recyclerView.setOnTouchListener(EditActionTouchListener(editActionScroller))
        // Posts the scroller's runnable 10 ms later, after the adapter is filled and both
        // listeners are attached.
        editActionScroller.handler.postDelayed(editActionScroller.runnable, 10L)
    }
}
