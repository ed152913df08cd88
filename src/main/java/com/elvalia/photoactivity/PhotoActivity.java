package com.elvalia.photoactivity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Base of the screens that take a photo in: the gallery picker, the camera and the permission
 * request. The chosen image ends as a file whose path waits in ImagePathHolder, then
 * startImageSelection() runs. Subclasses override the open* hooks and startImageSelection().
 */
public abstract class PhotoActivity extends AppCompatActivity {
    public static final String TAG = "PhotoActivity";

    // Request codes of this base's own gallery and camera flows.
    public static final int REQUEST_GALLERY = 4101;
    public static final int REQUEST_CAMERA = 4102;
    public static final int REQUEST_CAMERA_PERMISSION = 4103;

    /** Path of the last picked or captured image, read by startImageSelection(). */
    public static final class ImagePathHolder {
        public static String imagePath;

        private ImagePathHolder() {
        }
    }

    private int pickerRequestCode = -1;
    private Uri cameraUri;

    /** Runs once ImagePathHolder.imagePath holds the chosen image. */
    public void startImageSelection() {
    }

    public void openGallery() {
        startPicker(REQUEST_GALLERY);
    }

    /** Asks for the camera permission when missing, else captures into a new file. */
    public void requestCameraAndStorage() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            cameraUri = cameraOutputUri();
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
            startActivityForResult(intent, REQUEST_CAMERA);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
        }
    }

    /** This base has no sticker library. */
    public void openStickerLibrary() {
    }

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

    /** A file uri for the camera app to write a new photo into (a file of the pictures folder). */
    public Uri cameraOutputUri() {
        File folder = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (folder == null) {
            folder = getCacheDir();
        }
        folder.mkdirs();
        return Uri.fromFile(new File(folder, "camera_" + System.currentTimeMillis() + ".jpg"));
    }

    public void tos(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == pickerRequestCode && requestCode != -1) {
            if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                File file = new File(getCacheDir(), "picked_image");
                try (InputStream in = getContentResolver().openInputStream(data.getData());
                     OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[16384];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                } catch (IOException e) {
                    Log.e(TAG, "cannot read the picked image", e);
                    return;
                }
                ImagePathHolder.imagePath = file.getAbsolutePath();
                startImageSelection();
            }
        } else if (requestCode == REQUEST_CAMERA) {
            if (resultCode == RESULT_OK && cameraUri != null) {
                ImagePathHolder.imagePath = cameraUri.getPath();
                startImageSelection();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                requestCameraAndStorage();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
