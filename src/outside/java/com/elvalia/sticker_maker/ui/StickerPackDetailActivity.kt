package com.elvalia.sticker_maker.ui

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import com.elvalia.adlib.AdInterstitial
import com.elvalia.selectionlib.activity.SelectionActivity
import com.elvalia.sticker_maker.R
import com.elvalia.sticker_maker.adapter.StickerAdapter
import com.elvalia.sticker_maker.dialog.SelectImageSourceDialog
import com.elvalia.sticker_maker.dialog.StickerPackDialog
import com.elvalia.sticker_maker.listener.SourceSelectionListener
import com.elvalia.sticker_maker.model.Sticker
import com.elvalia.sticker_maker.model.StickerPackInfo
import com.elvalia.sticker_maker.viewmodel.StickerPackViewModel
import com.elvalia.sticker_maker.util.StickerFileSaver
import com.elvalia.sticker_maker.util.StickerPackValidator
import com.elvalia.sticker_maker.util.WhatsAppChecker
import kotlinx.android.synthetic.main.activity_pack_detail.*
import net.elvalia.analyticslib.AnalyticsEvent
import net.elvalia.analyticslib.AnalyticsTracker
import net.elvalia.analyticslib.EventParams
import net.elvalia.analyticslib.EventType
import java.io.File

/**
 * Shows one sticker pack. Result codes: 38 tray image, 39 single sticker, 99 sticker library, 100
 * camera; 101 is passed to startPicker. Permission code 609 covers storage reads and 0 covers
 * camera plus storage.
 */
class StickerPackDetailActivity : AddStickerPackActivity(), SourceSelectionListener {

    /**
     * imageSource 1 routes the selection result to 38 (tray image) and 2 to 39 (sticker). Any
     * other value, including the initial 0, starts nothing.
     */
    override fun startImageSelection() {
        when (imageSource) {
            1 -> {
                val intent = Intent(this, SelectionActivity::class.java).apply {
                    putExtra("image_path", ImagePathHolder.imagePath)
                }
                this.startActivityForResult(intent, 38)
            }
            2 -> {
                val intent = Intent(this, SelectionActivity::class.java).apply {
                    putExtra("image_path", ImagePathHolder.imagePath)
                }
                this.startActivityForResult(intent, 39)
            }
        }
    }

    /**
     * camera işlemlerini yap
     */
    fun openCamera(requestCode: Int){
        AnalyticsTracker.event(AnalyticsEvent(EventType.CUSTOM, "open_camera", EventParams(), null))
        val values = ContentValues().apply {
            put(MediaStore.Images.Media.TITLE, "New Picture")
            put(MediaStore.Images.Media.DESCRIPTION, "From your Camera")
        }
        // The camera app writes the photo to this uri instead of returning it in the result, so it
        // is kept in a field and saved in onSaveInstanceState for result 100.
        imageUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
        startActivityForResult(intent, requestCode)
    }

    /**
     * paket bilgilerini yapi
     */
    fun bindPackDetails() {
        // Runs on every packLiveData emission, so the More click listener below is replaced each
        // time rather than stacked.
        tvStickerPackName.text = stickerPack?.name
        tvStickerPackAuthor.text = stickerPack?.author
        stickerPack?.let {
            if (it.isAddedToWhatsApp) {
                already_added_to_whatsapp.visibility = View.VISIBLE
                button_add_pack_to_whatsapp.visibility = View.GONE
            } else {
                already_added_to_whatsapp.visibility = View.GONE
                button_add_pack_to_whatsapp.visibility = View.VISIBLE
            }
        }
        btnMore.setOnClickListener {
            val view = View.inflate(this, R.layout.layout_pack_detail_more_popup, null)
            val popWindow = PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
            val menuClickListener = View.OnClickListener {
                when (it.id) {
                    R.id.more_delete -> showDeletePackDialog(this)
                    R.id.more_rename -> showRenameDialog(this)
                }
                // The popup closes after either menu item, once that item's dialog has been shown.
                popWindow.dismiss()
            }
            view.findViewById<View>(R.id.more_rename).setOnClickListener(menuClickListener)
            view.findViewById<View>(R.id.more_delete).setOnClickListener(menuClickListener)
            popWindow.isOutsideTouchable = true
            popWindow.animationStyle= -1
            popWindow.showAsDropDown(it)
        }
    }

    /**
     * Without the read permission, only the request is made; onRequestPermissionsResult with 609
     * then starts the picker.
     */
    override fun openGallery() {
        val permissionAccepted = if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) true else {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), 609)
            false
        }
        if (permissionAccepted) {
            AnalyticsTracker.event(AnalyticsEvent(EventType.CUSTOM, "open_gallery", EventParams(), null))
            startPicker(101)
        }
    }

    override fun requestCameraAndStorage() {
        val newPermissions = arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Both permissions are needed because the photo is inserted into external MediaStore
        // storage before capture.
        val permissionAccepted = if (newPermissions.all { permission -> ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED }) true else {
            ActivityCompat.requestPermissions(this, newPermissions, 0)
            false
        }
        if (permissionAccepted) {
            openCamera(100)
        }
    }

    /**
     * Uses the same code 609 as openGallery, so a grant from this prompt is handled as a gallery
     * request in onRequestPermissionsResult.
     */
    override fun openStickerLibrary() {
        val permissionAccepted = if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) true else {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), 609)
            false
        }
        if (permissionAccepted) {
            val intent = Intent(this, StickerLibActivity::class.java)
            startActivityForResult(intent, 99)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Non-OK results are dropped for every request code, including ones the parent class would
        // handle.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // Tray image: 256x256, stored as a PNG in the pack directory under the current
                // time in millis, at quality 50 * qualityScale.
                38 -> {
                    val imageUri = data?.data
                    if (imageUri != null) {
                        stickerPack?.let { pack ->
                            val selectedImageBitmap =
                                BitmapFactory.decodeStream(contentResolver.openInputStream(imageUri))
                            val outputFile = selectedImageBitmap?.let {
                                val bitmap = g.d.b.c.c0.c.f(it, 256, 256)
                                val destination = File(
                                    StickerFileSaver.packDirectory(this, pack.identifier),
                                    "${System.currentTimeMillis()}.png"
                                )
                                StickerFileSaver.save(bitmap, destination, true, 50 * StickerPackValidator.qualityScale)
                                destination
                            }
                            // If the bitmap cannot be decoded, the in-memory tray name becomes
                            // null but nothing is persisted.
                            pack.trayImageName = outputFile?.name
                            if (pack.trayImageName != null) {
                                AnalyticsTracker.event(AnalyticsEvent(EventType.CUSTOM, "newpack_addsticker_save", EventParams(), null))
                                // The version is raised on every tray change (also when cleared),
                                // before the update is saved.
                                pack.version++
                                viewModel?.updatePack(pack)
                            }
                        }
                    }
                }
                // Sticker image: 512x512 WebP at quality 100 * qualityScale, inserted at
                // pendingStickerIndex; the pack is then saved as well.
                39 -> {
                    val imageUri = data?.data
                    if (imageUri != null) {
                        stickerPack?.let { pack ->
                            val selectedImageBitmap =
                                BitmapFactory.decodeStream(contentResolver.openInputStream(imageUri))
                            val outputFile = selectedImageBitmap?.let {
                                val bitmap = g.d.b.c.c0.c.f(it, 512, 512)
                                val destination = File(
                                    StickerFileSaver.packDirectory(this, pack.identifier),
                                    "${System.currentTimeMillis()}.webp"
                                )
                                StickerFileSaver.save(bitmap, destination, false, 100 * StickerPackValidator.qualityScale)
                                destination
                            }
                            outputFile?.name?.let { imageName ->
                                AnalyticsTracker.event(AnalyticsEvent(EventType.CUSTOM, "newpack_addsticker_save", EventParams(), null))
                                val sticker = Sticker(imageName, pendingStickerIndex).apply {
                                    attachToPack(pack.identifier)
                                }
                                viewModel?.insert(sticker)
                                viewModel?.savePack(stickerPack!!)
                            }
                        }
                    }
                }
                99 -> {
                    /**
                     * image path picked from the sticker library
                     */
                    val imagePath = data?.getStringExtra("image_path")
                    try {
                        /**
                         * convert the image path to an uri object & start selection activity
                         */
                        imageUri = Uri.fromFile(File(imagePath))
                        val intent = Intent(this, SelectionActivity::class.java).apply {
                            putExtra("image_path", imagePath)
                        }
                        // Like startImageSelection, this routes by imageSource; with 0 nothing
                        // starts.
                        if(imageSource == 2) {
                            this.startActivityForResult(intent, 39)
                        } else if(imageSource == 1){
                            this.startActivityForResult(intent, 38)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                100 -> {
                    /**
                     * image taken by the camera
                     */
                    try {
                        /**
                         * resolve the file path of the camera image
                         * and start selection activity
                         */
                        val intent = Intent(this, SelectionActivity::class.java)
                        val projection = arrayOf(MediaStore.Images.Media.DATA)
                        // The DATA column gives the file path of the photo written to imageUri. A
                        // null cursor or an empty result ends in the catch, and no selection
                        // starts.
                        val cursor: Cursor? = managedQuery(imageUri, projection, null, null, null)
                        val columnIndex = cursor!!
                            .getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
                        cursor.moveToFirst()
                        val selectedImagePath = cursor.getString(columnIndex)
                        intent.putExtra(
                            "image_path",
                            selectedImagePath
                        )
                        if(imageSource == 2) {
                            this.startActivityForResult(intent, 39)
                        } else if(imageSource == 1){
                            this.startActivityForResult(intent, 38)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                else -> {
                    // Only codes not listed above, such as 101 and 87, reach the parent class.
                    super.onActivityResult(requestCode, resultCode, data)
                }
            }
        }
    }

    /**
     * savedInstanceState is null when the activity is first created, but will be non-null
     * if the activity is being restored from an earlier state.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pack_detail)

        // The intent extra takes priority, and the saved id is only used when the extra is absent.
        stickerPackId = intent.getStringExtra("com.elvalia.sticker_maker.EXTRA_STICKER_PACK_ID")
            ?: savedInstanceState?.getString("sticker_pack_id")

        // With no id, viewModel and stickerPack stay null and the ?. calls below do nothing.
        stickerPackId?.let { stickerPackId ->
            val factory = StickerPackViewModel.Factory(application, stickerPackId)
            val vm = ViewModelProvider(this, factory)[StickerPackViewModel::class.java]
            viewModel = vm
            stickerPack = vm.getPack(stickerPackId)
        }

        viewModel?.let {
            it.packLiveData?.observe(this, Observer<StickerPackInfo> { pack ->
                bindPackDetails()
            })
            it.stickersLiveData?.observe(this, Observer<ArrayList<Sticker>> { stickers ->
                stickerAdapter.stickerList = stickers.map { sticker -> sticker as Any }.toMutableList().apply {
                    add(0, StickerAdapter.StickerAdapterItem.CreateSticker )
                    if (!stickers.isNullOrEmpty()) add(1, StickerAdapter.StickerAdapterItem.Header)
                }
                stickerAdapter.notifyDataSetChanged()
            })
        }

        // Restores the camera uri after recreation so result 100 can still find the photo.
        if (imageUri == null) {
            imageUri = savedInstanceState?.getParcelable("image_uri")
        }

        val layoutManager = NoScrollGridLayoutManager(this, 3)
        // Three columns, with position 0 (CreateSticker) spanning the full row.
        layoutManager.spanSizeLookup = HeaderSpanSizeLookup()
        stickers_recycler_view.layoutManager = layoutManager
        stickers_recycler_view.setHasFixedSize(true)
        stickers_recycler_view.adapter = stickerAdapter

        /**
         * add functions to buttons
         */
        btn_back.setOnClickListener(ButtonClickListener(0, this))
        // Share and the add button use indexes 1 and 2, which ButtonClickListener handles the same
        // way.
        btnSharePack.setOnClickListener(ButtonClickListener(1, this))
        button_add_pack_to_whatsapp.setOnClickListener(ButtonClickListener(2, this))

        /**
         * handle sticker click and set some states
         */
        stickerAdapter.listener = object :
            StickerAdapter.StickerAdapterListener {
            override fun onAddClicked() {
                // Routes the next selection to result 38, the tray image.
                imageSource = 1
                SelectImageSourceDialog(this@StickerPackDetailActivity)
                    .show(supportFragmentManager, "imageBottomSheet")
            }

            override fun onStickerClicked(index: Int) {
                imageSource = 2
                // Stored in the companion, so it is shared by all instances and is not written to
                // the saved Bundle.
                pendingStickerIndex = index
                SelectImageSourceDialog(this@StickerPackDetailActivity)
                    .show(supportFragmentManager, "imageBottomSheet")
            }

            override fun onStickerDelete(sticker: Sticker) {
                val builder = AlertDialog.Builder(this@StickerPackDetailActivity)
                builder.setTitle(R.string.delete_sure)
                builder.setMessage(R.string.delete_message)
                builder.setPositiveButton(R.string.delete_ok) { _, _ ->
                    stickerAdapter.refresh()
                    viewModel?.delete(sticker)
                    stickerPack?.let {
                        viewModel?.savePack(it)
                    }
                }
                builder.setNegativeButton(R.string.delete_cancel) { _, _ -> }
                builder.create().show()
            }

            override fun onStickerClear() {
                val builder = AlertDialog.Builder(this@StickerPackDetailActivity)
                builder.setTitle(R.string.delete_sure)
                builder.setMessage(R.string.delete_message)
                builder.setPositiveButton(R.string.delete_ok) { _, _ ->
                    stickerPack?.let { pack ->
                        pack.trayImageName = ""
                        pack.version++
                        viewModel?.updatePack(pack)
                    }
                }
                builder.setNegativeButton(R.string.delete_cancel) { _, _ -> }
                builder.create().show()
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when {
            requestCode == 609 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED -> {
                AnalyticsTracker.event(AnalyticsEvent(EventType.CUSTOM, "open_gallery", EventParams(), null))
                startPicker(101)
            }
            // Index 1 is the storage permission, requested together with camera under code 0.
            requestCode == 0 && grantResults.isNotEmpty() &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                    grantResults[1] == PackageManager.PERMISSION_GRANTED -> {
                openCamera(100)
            }
            else -> {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        if(!g.d.b.c.c0.c.Y(this)) {
            AdInterstitial.c(this)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Keeps the camera output uri across recreation while the camera app is open.
        outState.putParcelable("image_uri", imageUri)
        // Null when no pack was loaded, and onCreate then falls back to the intent extra only.
        outState.putString("sticker_pack_id", stickerPack?.identifier)
    }


    /**
     * private variables
     */
    var viewModel: StickerPackViewModel? = null
    var stickerPack: StickerPackInfo? = null
    var stickerPackId: String? = null
    var imageUri: Uri? = null
    val stickerAdapter = StickerAdapter()

    companion object {

        val TAG2: String = StickerPackDetailActivity::class.java.simpleName

        // 1 means tray image, 2 means sticker, and 0 means no selection is pending.
        var imageSource = 0

        var pendingStickerIndex = 0

        /**
         * sticker islemleri icin warning mesaj dialog'u olustur
         */
        fun showDeletePackDialog(activity: StickerPackDetailActivity) {
            val builder = AlertDialog.Builder(activity)
            builder.setTitle(R.string.delete_sure)
            builder.setMessage(R.string.delete_message)
            builder.setPositiveButton(R.string.delete_ok, DeletePackClickListener(activity))
            builder.setNegativeButton(R.string.delete_cancel, NoOpClickListener)
            builder.create().show()
        }

        /**
         * pack adi degistirmek icin dialog uygu olustur
         */
        fun showRenameDialog(activity: StickerPackDetailActivity) {
            val dialog = StickerPackDialog()
            val fragmentArgs = Bundle().apply {
                putString("com.elvalia.sticker_maker.StickerPackDialog.EXTRA_STICKER_PACK_NAME", activity.stickerPack?.name)
                putString("com.elvalia.sticker_maker.StickerPackDialog.EXTRA_STICKER_PACK_AUTHOR", activity.stickerPack?.author)
            }
            dialog.arguments = fragmentArgs
            dialog.listener = RenameDialogListener(activity)
            dialog.show(activity.supportFragmentManager, "sticker_dialog")
        }

        /**
         * pack'i whatsapp da kullanmya ekler
         */
        fun addToWhatsApp(activity: StickerPackDetailActivity) {

            // Clears cached state before validating so the checks see the current files.
            activity.stickerAdapter.refresh()
            StickerPackValidator.clearCache()

            val pack = activity.stickerPack ?: return
            // Stops early with a message if there is no tray image, before any validation.
            if (TextUtils.isEmpty(pack.trayImageName)) {
                activity.tos(R.string.tray_image_missing_error_message)
                return
            }

            // Reads the pack and its stickers again from the view model rather than trusting
            // stickerPack. A null sticker list becomes an empty one.
            val freshPack = activity.viewModel?.getPack(pack.identifier) ?: return
            freshPack.stickers = activity.viewModel?.getStickers(freshPack.identifier) ?: arrayListOf()
            try {
                StickerPackValidator.validate(activity, freshPack)
            } catch (error: Exception) {
                // If the exception has no message, the toast shows the text "null".
                val msg = error.message.toString()
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()
                g.b.a.j_2.b(error)
                return
            }

            try {
                val identifier = freshPack.identifier
                // A null name throws here and ends in the outer catch, which shows the update
                // prompt.
                val stickerPackName = freshPack.name!!

                val isInstalled1 = WhatsAppChecker.isInstalled(WhatsAppChecker.CONSUMER_WHATSAPP_PACKAGE_NAME, activity.packageManager)
                val isInstalled2 = WhatsAppChecker.isInstalled(WhatsAppChecker.SMB_WHATSAPP_PACKAGE_NAME, activity.packageManager)

                if (isInstalled1 || isInstalled2) {
                    // WhatsApp is installed - check if the sticker pack is already present
                    val hasBasic = WhatsAppChecker.isWhitelisted(activity, identifier, WhatsAppChecker.CONSUMER_WHATSAPP_PACKAGE_NAME)
                    val hasSmb = WhatsAppChecker.isWhitelisted(activity, identifier, WhatsAppChecker.SMB_WHATSAPP_PACKAGE_NAME)

                    if (!hasBasic && !hasSmb) { // Neither one has - create an installer intent for both
                        val intent = activity.createEnableIntent(identifier, stickerPackName)
                        try {
                            // The chooser lets the user pick which WhatsApp app receives the pack.
                            activity.startActivityForResult(Intent.createChooser(intent, activity.getString(R.string.add_to_whatsapp)), 87)
                        } catch (e: ActivityNotFoundException) {
                            activity.tos(R.string.add_pack_fail_prompt_update_whatsapp)
                        }

                    } else if (!hasBasic) { // Only SMB has it
                        activity.startEnableForPackage(identifier, stickerPackName, WhatsAppChecker.CONSUMER_WHATSAPP_PACKAGE_NAME)

                    } else if (!hasSmb) { // Only Basic has it
                        activity.startEnableForPackage(identifier, stickerPackName, WhatsAppChecker.SMB_WHATSAPP_PACKAGE_NAME)

                    } else { // Both apps have them
                        activity.tos(R.string.add_pack_fail_prompt_update_whatsapp)
                    }

                } else {
                    // WhatsApp is not installed
                    activity.tos(R.string.add_pack_fail_prompt_update_whatsapp)
                }

            } catch (e: Exception) {
                Log.e(TAG2, "error adding sticker pack to WhatsApp", e)
                activity.tos(R.string.add_pack_fail_prompt_update_whatsapp)
            }
        }

    }

    /**
     * grid layout manager returning false from Y0
     */
    class NoScrollGridLayoutManager(context: Context?, spanCount: Int) :
        GridLayoutManager(context, spanCount) {
        override fun Y0() = false
    }

}
