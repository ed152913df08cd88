/*
 * Turns a layout resource id and its inflated root view into the matching generated binding
 * object. A static table maps each supported resource id to a small private id. getDataBinder
 * switches on that private id, checks the root view's tag against the expected layout tag, and
 * constructs the binding. An unknown layout yields null, while a known layout whose view has no
 * tag, or a different tag, throws. The table is filled once in the static initializer, before any
 * lookup can run.
 */
package com.elvalia.sticker_maker;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import databinding.FragmentSelectImageSourceBinding;

import sticker.databinding.ActivityStickerlibBindingImpl;
import com.elvalia.dialogslib.databinding.DialogslibActionBottomSheetBinding;
import com.elvalia.dialogslib.databinding.DialogslibRateNoRewardBinding;

import sticker.databinding.MainActivityBindingImpl;
import sticker.databinding.PopupAboutMenuBindingImpl;
import sticker.databinding.StickerLibraryItemBinding;
import sticker.databinding.StickerPackCardBinding;
import sticker.databinding.StickerPackDialogBinding;
import sticker.databinding.StickerPackItemBinding;
import sticker.databinding.StickerItemBindingImpl;
import sticker.databinding.PopupDetailMoreMenuBinding;

/**
 * Data-binding mapper of the app: makes the binding of each of its bound layouts.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Ids start at 1 because SparseIntArray.get returns 0 for a missing key.
   */
  private static final int LAYOUT_MAINACTIVITY = 1;
  /**
   * These values only need to be distinct and above 0 for the lookup and switch below to work, so
   * they need not be contiguous.
   */
  private static final int LAYOUT_POPUPABOUTMENU = 2;
  private static final int LAYOUT_STICKERPACKCARD = 3;
  private static final int LAYOUT_DIALOGADDSTICKERPACK = 4;
  private static final int LAYOUT_ADAPTERSTICKERFIRSTITEM = 31;
  private static final int LAYOUT_ADAPTERSTICKERITEM = 32;
  private static final int LAYOUT_POPUPDETAILMOREMENU = 33;
  private static final int LAYOUT_DIALOGSLIBACTIONBOTTOMSHEET = 21;
  private static final int LAYOUT_DIALOGSLIBRATENOREWARD = 22;
  private static final int LAYOUT_ACTIVITYSTICKERLIB = 5;
  private static final int LAYOUT_STICKERLIBRARYITEM = 6;

  private static final int LAYOUT_FRAGMENTSELECTIMAGESOURCE = 41;

  /**
   * Twelve entries are put into this table although its initial capacity is 3; SparseIntArray
   * grows as needed, so the capacity only sizes the first allocation.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(3);

  static {
    // Each resource id should appear once, since a second put with the same key replaces the
    // earlier private id.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_select_image_source, LAYOUT_FRAGMENTSELECTIMAGESOURCE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.main_activity, LAYOUT_MAINACTIVITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.popup_about_menu, LAYOUT_POPUPABOUTMENU);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.sticker_pack_card, LAYOUT_STICKERPACKCARD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_add_sticker_pack, LAYOUT_DIALOGADDSTICKERPACK);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.adapter_sticker_first_item, LAYOUT_ADAPTERSTICKERFIRSTITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.adapter_sticker_item, LAYOUT_ADAPTERSTICKERITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.popup_detail_more_menu, LAYOUT_POPUPDETAILMOREMENU);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialogslib_action_bottom_sheet, LAYOUT_DIALOGSLIBACTIONBOTTOMSHEET);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialogslib_rate_no_reward, LAYOUT_DIALOGSLIBRATENOREWARD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_stickerlib, LAYOUT_ACTIVITYSTICKERLIB);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.sticker_library_item, LAYOUT_STICKERLIBRARYITEM);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
    // A layout id absent from the table gives 0, which fails the check below and falls through to
    // the final return of null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if (localizedLayoutId > 0) {
      // The tag is read only for known layouts, so views of any other layout need no tag to get a
      // null result.
      final Object tag = view.getTag();
      if (tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each layout's root carries the tag "layout/<name>_0".
      switch (localizedLayoutId) {
        // Example: inflating fragment_select_image_source looks up 41 here. A root tagged
        // "layout/fragment_select_image_source_0" gets a FragmentSelectImageSourceBinding, and any
        // other non-null tag throws an IllegalArgumentException naming the received tag.
        case LAYOUT_FRAGMENTSELECTIMAGESOURCE: {
          if ("layout/fragment_select_image_source_0".equals(tag)) {
            return new FragmentSelectImageSourceBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_select_image_source is invalid. Received: " + tag);
        }
        case LAYOUT_MAINACTIVITY: {
          if ("layout/main_activity_0".equals(tag)) {
            return new MainActivityBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for main_activity is invalid. Received: " + tag);
        }
        case LAYOUT_POPUPABOUTMENU: {
          if ("layout/popup_about_menu_0".equals(tag)) {
            return new PopupAboutMenuBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for popup_about_menu is invalid. Received: " + tag);
        }
        case LAYOUT_STICKERPACKCARD: {
          if ("layout/sticker_pack_card_0".equals(tag)) {
            return new StickerPackCardBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for sticker_pack_card is invalid. Received: " + tag);
        }
        // The binding class is picked by the case, not derived from the layout name.
        // dialog_add_sticker_pack is bound by StickerPackDialogBinding, and
        // adapter_sticker_first_item below is bound by StickerPackItemBinding.
        case LAYOUT_DIALOGADDSTICKERPACK: {
          if ("layout/dialog_add_sticker_pack_0".equals(tag)) {
            return new StickerPackDialogBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for dialog_add_sticker_pack is invalid. Received: " + tag);
        }
        case LAYOUT_ADAPTERSTICKERFIRSTITEM: {
          if ("layout/adapter_sticker_first_item_0".equals(tag)) {
            return new StickerPackItemBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for adapter_sticker_first_item is invalid. Received: " + tag);
        }
        case LAYOUT_ADAPTERSTICKERITEM: {
          if ("layout/adapter_sticker_item_0".equals(tag)) {
            return new StickerItemBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for adapter_sticker_item is invalid. Received: " + tag);
        }
        case LAYOUT_POPUPDETAILMOREMENU: {
          if ("layout/popup_detail_more_menu_0".equals(tag)) {
            return new PopupDetailMoreMenuBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for popup_detail_more_menu is invalid. Received: " + tag);
        }
        case LAYOUT_DIALOGSLIBACTIONBOTTOMSHEET: {
          if ("layout/dialogslib_action_bottom_sheet_0".equals(tag)) {
            return new DialogslibActionBottomSheetBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for dialogslib_action_bottom_sheet is invalid. Received: " + tag);
        }
        case LAYOUT_DIALOGSLIBRATENOREWARD: {
          if ("layout/dialogslib_rate_no_reward_0".equals(tag)) {
            return new DialogslibRateNoRewardBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for dialogslib_rate_no_reward is invalid. Received: " + tag);
        }
        case LAYOUT_ACTIVITYSTICKERLIB: {
          if ("layout/activity_stickerlib_0".equals(tag)) {
            return new ActivityStickerlibBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_stickerlib is invalid. Received: " + tag);
        }
        // Adding a bound layout needs a new positive constant, a put in the static block and a
        // case here. If any of the three is left out, the lookup returns null or the switch falls
        // through.
        case LAYOUT_STICKERLIBRARYITEM: {
          if ("layout/sticker_library_item_0".equals(tag)) {
            return new StickerLibraryItemBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for sticker_library_item is invalid. Received: " + tag);
        }
      }
    }
    // Only ids not in the table reach this line. The switch has no default, and each case either
    // returns or throws, so a known id never gets here.
    return null;
  }
}
