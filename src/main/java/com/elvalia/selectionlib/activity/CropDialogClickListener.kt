/*
 * Writes the crop result or abandons it, for the two buttons of the crop dialog. which 0 restores
 * the mask through cancelCrop. which 1 crops the SelectionView with the preview's border paint,
 * writes the crop as PNG to the app cache, and returns its file URI to the caller as RESULT_OK.
 */
package com.elvalia.selectionlib.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import com.elvalia.selectionlib.customView.SelectionView
import com.elvalia.sticker_maker.R
import java.io.File
import java.io.FileOutputStream

internal class CropDialogClickListener(private val which: Int, private val activity: SelectionActivity) :
        View.OnClickListener {

    override fun onClick(v: View) {
        when (which) {
            0 -> SelectionActivity.cancelCrop(activity)
            1 -> {
                val selectionView = activity.findViewById<SelectionView>(R.id.selectionView)
                // Passing borderPaint from squareView lets the crop match the border chosen in the
                // dialog. A null crop also ends up in the catch below, because the !! throws
                // there.
                val croppedBitmap = selectionView?.cropBitmap(activity.squareView?.borderPaint)

                // The name is fixed, so each save replaces the previous result file.
                val file = File(activity.cacheDir, "selection_result.png")
                val parent = file.parentFile

                if (!parent.exists()) {
                    parent.mkdirs()
                }

                if (file.exists()) {
                    file.delete()
                }

                try {
                    val fos = FileOutputStream(file)
                    // PNG ignores the quality argument. If writing fails, the error is printed
                    // and the dialog stays open with no result.
                    croppedBitmap!!.compress(Bitmap.CompressFormat.PNG, 100, fos)
                    fos.flush()
                    fos.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                    return
                }

                val intent = Intent()
                // The caller receives a file URI into this app's cache directory, not the bitmap
                // itself.
                intent.data = Uri.fromFile(file)
                // The dialog is dismissed before finishing, so it is not left attached to a
                // finished activity.
                activity.cropDialog!!.dismiss()
                activity.setResult(Activity.RESULT_OK, intent)
                activity.finish()
            }
            else -> throw NullPointerException()
        }
    }

}
