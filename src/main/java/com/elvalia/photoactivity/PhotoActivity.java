/*
 * Shared base for photo-input screens. startPicker remembers its request code and launches the
 * system content picker. onActivityResult copies the matching result into one cache file and then
 * hands over through the static path holder, while other results go to the superclass.
 */
package com.elvalia.photoactivity;

import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Base of the screens that take a photo in. A picked image ends as a file whose path waits in
 * ImagePathHolder, then startImageSelection() runs. Subclasses write the gallery, camera and
 * sticker library hooks and startImageSelection().
 */
public abstract class PhotoActivity extends AppCompatActivity {
    public static final String TAG = "PhotoActivity";

    /** Path of the last chosen image, read by startImageSelection(). */
    public static final class ImagePathHolder {
        /**
         * Static, so every screen shares it for the life of the process; it keeps the path of the
         * last successful pick.
         */
        public static String imagePath;

        private ImagePathHolder() {
        }
    }

    /**
     * -1 means no picker has started yet, and the result check also rejects -1 so nothing matches
     * by default; a newer picker replaces the code.
     */
    private int pickerRequestCode = -1;

    /** Runs once ImagePathHolder.imagePath holds the chosen image. */
    public abstract void startImageSelection();

    public abstract void openGallery();

    public abstract void requestCameraAndStorage();

    public abstract void openStickerLibrary();

    /**
     * Opens the picker for an image. Its result under requestCode is copied into a file of the
     * cache folder, whose path goes to ImagePathHolder before startImageSelection().
     */
    public void startPicker(int requestCode) {
        pickerRequestCode = requestCode;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, requestCode);
    }

    public void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == pickerRequestCode && requestCode != -1) {
            // A cancelled or empty result ends here silently and is not passed to the superclass.
            if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                // The fixed name means each pick overwrites the previous file.
                File file = new File(getCacheDir(), "picked_image");
                // Both streams close when the block ends, even on failure.
                try (InputStream in = getContentResolver().openInputStream(data.getData());
                     OutputStream out = new FileOutputStream(file)) {
                    // Copies in 16 KB chunks until read returns -1 at the end of the stream.
                    byte[] buffer = new byte[16384];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                } catch (IOException e) {
                    Log.e(TAG, "cannot read the picked image", e);
                    // On a read or write failure, the path update and the callback are skipped,
                    // and any earlier imagePath stays.
                    return;
                }
                ImagePathHolder.imagePath = file.getAbsolutePath();
                startImageSelection();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
