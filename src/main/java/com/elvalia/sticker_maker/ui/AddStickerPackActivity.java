/*
 * Builds the intent that asks another app to enable a sticker pack, starts it for one chosen
 * package with request code 87, and handles the result when it returns. A cancelled result with a
 * validation_error extra is shown as a toast and logged. An OK result marks the current pack as
 * whitelisted, refreshes the detail screen and posts an analytics event. Results for any other
 * request code go to the parent PhotoActivity. The OK branch reads the pack by treating this
 * activity as a StickerPackDetailActivity.
 */
package com.elvalia.sticker_maker.ui;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.elvalia.photoactivity.PhotoActivity;
import com.elvalia.sticker_maker.R;

import com.elvalia.sticker_maker.data.sticker.StickerPack;
import com.elvalia.sticker_maker.ui.stickerpack.detail.StickerPackDetailActivity;

import net.elvalia.analyticslib.eventbox.Event;
import net.elvalia.analyticslib.eventbox.EventBox;
import net.elvalia.analyticslib.EventData;

import net.elvalia.analyticslib.EventType;

@SuppressLint({ "Registered" })
public abstract class AddStickerPackActivity extends PhotoActivity {
    // Log tag for the validation failure messages written in onActivityResult.
    public static final String TAG = AddStickerPackActivity.class.getSimpleName();

    // The authority always names this app's sticker content provider.
    public final Intent createEnableIntent(String identifier, String stickerPackName) {
        // No target package or component is set here, so callers such as startEnableForPackage
        // narrow the intent before starting it.
        Intent intent = new Intent();
        intent.setAction("com.whatsapp.intent.action.ENABLE_STICKER_PACK");
        intent.putExtra("sticker_pack_id", identifier);
        intent.putExtra("sticker_pack_authority", "com.elvalia.sticker_maker.stickercontentprovider");
        intent.putExtra("sticker_pack_name", stickerPackName);
        return intent;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 87 is the request code used when asking WhatsApp to add a sticker pack
        if (requestCode == 87) {
            // A cancel may carry a validation_error extra saying why the pack was rejected. If
            // data is present but that extra is missing, nothing is shown or logged; if data is
            // null, only a bare log line is written.
            if (resultCode == RESULT_CANCELED) {
                if (data != null) {
                    String validationError = data.getStringExtra("validation_error");
                    if (validationError != null) {
                        // The error text is passed as the format argument of the
                        // title_validation_error string.
                        String message = getString(R.string.title_validation_error, new Object[]{validationError});
                        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                        Log.e(TAG, "Validation failed:" + validationError);
                    }
                } else {
                    Log.e(TAG, "Validation failed: ");
                }
            } else if (resultCode == RESULT_OK) {
                // The pack is flagged whitelisted before updateStickerPackState so that the
                // refreshed screen shows it as added; if the pack is null, the refresh still runs.
                StickerPackDetailActivity activity = (StickerPackDetailActivity) this;
                StickerPack stickerPack = activity.getStickerPack();
                if (stickerPack != null) {
                    stickerPack.setWhitelisted(true);
                }
                activity.updateStickerPackState();
                EventBox.post(new Event(EventType.CUSTOM, "newpack_addtowp_save", new EventData(), null));
            }
        } else {
            // Any request code other than 87 belongs to the parent's flows, such as photo picking,
            // so it is passed on.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    // packageName limits the intent to one package. If that package has no matching activity, the
    // start throws and a toast prompts an update instead.
    public final void startEnableForPackage(String identifier, String stickerPackName, String packageName) {
        // The request code passed below must match the 87 checked in onActivityResult; otherwise
        // the result would fall through to the parent.
        Intent intent = createEnableIntent(identifier, stickerPackName);
        intent.setPackage(packageName);
        try {
            startActivityForResult(intent, 87);
        } catch (ActivityNotFoundException unused) {
            showToast(R.string.add_pack_fail_prompt_update_whatsapp);
        }
    }
}
