/*
 * Detail screen for one sticker pack. It observes the pack and its stickers through
 * StickerPackDetailViewModel and shows them in a three-column grid. The user can set a tray image,
 * add or delete stickers, rename or delete the pack, and send it to the messenger. Adding an image
 * runs as a chain: a bottom sheet picks a source, a permission request may come first, then the
 * camera, gallery or library returns a path, SelectionActivity handles it, and the result is saved
 * through the view model. The companion's imageSource and pendingStickerIndex remember which slot
 * is being filled across these activity hops.
 */
package com.elvalia.sticker_maker.ui.stickerpack.detail

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui2.MoreMenuPopup
import app.ui2.StickerPackDialogs
import app.ui2.saveStickerImage
import app.ui2.saveTrayImage
import app.ui2.validatePack
import com.elvalia.adlib.AdInterstitial
import com.elvalia.selectionlib.activity.SelectionActivity
import com.elvalia.sticker_maker.R
import com.elvalia.sticker_maker.data.action.TakePhotoType
import com.elvalia.sticker_maker.data.db.StickerDatabase
import com.elvalia.sticker_maker.data.sticker.Sticker
import com.elvalia.sticker_maker.data.sticker.StickerItemActionType
import com.elvalia.sticker_maker.data.sticker.StickerPack
import com.elvalia.sticker_maker.repository.StickerRepository
import com.elvalia.sticker_maker.ui.AddStickerPackActivity
import com.elvalia.sticker_maker.ui.ButtonClickListener
import com.elvalia.sticker_maker.ui.HeaderSpanSizeLookup
import com.elvalia.sticker_maker.ui.NoOpClickListener
import com.elvalia.sticker_maker.ui.stickerlibrary.StickerLibraryActivity
import com.elvalia.sticker_maker.util.WhatsAppChecker
import net.elvalia.analyticslib.eventbox.Event
import net.elvalia.analyticslib.eventbox.EventBox
import net.elvalia.analyticslib.EventData
import net.elvalia.analyticslib.EventType
import java.io.File

/**
 * Shows one sticker pack. Result codes: 38 tray image, 39 single sticker, 99 sticker library, 100
 * camera; 101 is passed to startPicker. Permission code 609 covers storage reads for the gallery,
 * 99 for the sticker library, and 0 covers camera plus storage.
 */
class StickerPackDetailActivity : AddStickerPackActivity() {

    /**
     * Opens SelectionActivity on the path in ImagePathHolder; imageSource 1 (tray) asks for result
     * 38 and 2 (sticker) for 39, so onActivityResult knows what to save, and any other value
     * starts nothing.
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
     * Routes the choice made in ImageSourceBottomSheet to the camera, gallery or sticker library.
     */
    fun onImageSourceSelected(type: TakePhotoType) {
        when (type) {
            TakePhotoType.CAMERA -> requestCameraAndStorage()
            TakePhotoType.GALLERY -> openGallery()
            TakePhotoType.STICKER_LIBRARY -> openStickerLibrary()
        }
    }

    /**
     * camera işlemlerini yap
     */
    fun openCamera(requestCode: Int){
        EventBox.post(Event(EventType.CUSTOM, "open_camera", EventData(), null))
        val values = ContentValues().apply {
            put(MediaStore.Images.Media.TITLE, "New Picture")
            put(MediaStore.Images.Media.DESCRIPTION, "From your Camera")
        }
        // An empty MediaStore row is inserted first so the camera writes into it; its URI is kept
        // in imageUri, which is saved across recreation, because result 100 queries this row for
        // the file path.
        imageUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
        startActivityForResult(intent, requestCode)
    }

    /**
     * paket bilgilerini yapi
     */
    fun bindPackDetails() {
        // Runs on every stickerPackLive emission, so the More click listener below is replaced each
        // time rather than stacked.
        tvStickerPackName.text = stickerPack?.name
        tvStickerPackAuthor.text = stickerPack?.publisher
        stickerPack?.let {
            // A whitelisted pack shows the already-added label instead of the add button, and the
            // reverse otherwise; while the pack is null both keep their current visibility.
            if (it.isWhitelisted) {
                already_added_to_whatsapp.visibility = View.VISIBLE
                button_add_pack_to_whatsapp.visibility = View.GONE
            } else {
                already_added_to_whatsapp.visibility = View.GONE
                button_add_pack_to_whatsapp.visibility = View.VISIBLE
            }
        }
        btnMore.setOnClickListener {
            // The popup's two callbacks open the companion's rename and delete-pack dialogs for
            // this activity.
            MoreMenuPopup.show(layoutInflater, it, { showRenameDialog(this) }, { showDeletePackDialog(this) })
        }
    }

    override fun openGallery() {
        // With storage read already granted the picker opens at once; otherwise only the request
        // is made, and onRequestPermissionsResult opens the picker after a grant.
        val permissionAccepted = if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) true else {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), 609)
            false
        }
        if (permissionAccepted) {
            EventBox.post(Event(EventType.CUSTOM, "open_gallery", EventData(), null))
            startPicker(101)
        }
    }

    override fun requestCameraAndStorage() {
        val newPermissions = arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Camera and storage write must both be granted; if either is missing, both are requested
        // together under code 0 and the camera opens later from onRequestPermissionsResult.
        val permissionAccepted = if (newPermissions.all { permission -> ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED }) true else {
            ActivityCompat.requestPermissions(this, newPermissions, 0)
            false
        }
        if (permissionAccepted) {
            openCamera(100)
        }
    }

    /**
     * Without the read permission, only the request is made; onRequestPermissionsResult with 99
     * then opens the library.
     */
    override fun openStickerLibrary() {
        val permissionAccepted = if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) true else {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), 99)
            false
        }
        if (permissionAccepted) {
            val intent = Intent(this, StickerLibraryActivity::class.java)
            // The library hands back a file path in the image_path extra, which result 99 reads.
            startActivityForResult(intent, 99)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Non-OK results go to the parent class, which shows the messenger's validation error.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // Tray image: saveTrayImage stores it as a 256x256 PNG in the pack directory under
                // the current time in millis.
                38 -> {
                    val imageUri = data?.data
                    // A missing data URI or a null pack ends here without any message.
                    if (imageUri != null) {
                        stickerPack?.let { pack ->
                            val outputFile = saveTrayImage(pack, imageUri)
                            // When saveTrayImage returns null the tray name becomes null, and the
                            // version bump and update below are skipped.
                            pack.trayImageFile = outputFile?.name
                            if (pack.trayImageFile != null) {
                                EventBox.post(Event(EventType.CUSTOM, "newpack_addsticker_save", EventData(), null))
                                // The data version goes up by one, for example from 3 to 4, in the
                                // same update that stores the new tray file name.
                                pack.image_data_version++
                                viewModel?.update(pack)
                            }
                        }
                    }
                }
                // Sticker image: saveStickerImage stores a 512x512 WebP, inserted at
                // pendingStickerIndex; the pack's data version is then raised as well.
                39 -> {
                    val imageUri = data?.data
                    if (imageUri != null) {
                        stickerPack?.let { pack ->
                            val outputFile = saveStickerImage(pack.identifier, imageUri)
                            // Only a saved file leads to a new sticker row; a null result ends
                            // here.
                            outputFile?.name?.let { imageName ->
                                EventBox.post(Event(EventType.CUSTOM, "newpack_addsticker_save", EventData(), null))
                                // The sticker takes the grid position tapped earlier, which
                                // pendingStickerIndex holds from the ADD_ICON action.
                                val sticker = Sticker(imageName, pendingStickerIndex).apply {
                                    packId = pack.identifier
                                }
                                viewModel?.insert(sticker, null)
                                viewModel?.incrementDataVersion(stickerPack!!)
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
                        // imageSource picks result 39 for a sticker slot or 38 for the tray; with
                        // neither set, nothing opens.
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
                        // Reads the DATA column, the file path, of the row that openCamera
                        // inserted; managedQuery ties the cursor to this activity's lifecycle, and
                        // a null cursor throws into the catch below.
                        val cursor: Cursor? = managedQuery(imageUri, projection, null, null, null)
                        val columnIndex = cursor!!
                            .getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
                        cursor.moveToFirst()
                        val selectedImagePath = cursor.getString(columnIndex)
                        // The path is passed as image_path, the same extra that the library route
                        // uses.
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
                    // Other request codes, such as 87 sent from addToWhatsApp, fall through to the
                    // parent class.
                    super.onActivityResult(requestCode, resultCode, data)
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * savedInstanceState is null when the activity is first created, but will be non-null
     * if the activity is being restored from an earlier state.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pack_detail)

        // The id from the launching intent wins, and the saved state is the fallback;
        // onSaveInstanceState stores it under sticker_pack_id.
        stickerPackId = intent.getStringExtra("com.elvalia.sticker_maker.EXTRA_STICKER_PACK_ID")
            ?: savedInstanceState?.getString("sticker_pack_id")

        stickerPackId?.let { stickerPackId ->
            val factory = object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T =
                    StickerPackDetailViewModel(StickerRepository(StickerDatabase.invoke(application)), stickerPackId) as T
            }
            // A custom factory is needed because the view model takes a repository and the pack
            // id; without an id viewModel stays null, and the observers below never attach.
            viewModel = ViewModelProvider(this, factory)[StickerPackDetailViewModel::class.java]
        }

        // The pack arrives (and changes) through stickerPackLive; it is null once deleted.
        viewModel?.let {
            it.stickerPackLive.observe(this, Observer<StickerPack> { pack ->
                stickerPack = pack
                stickerAdapter.stickerPack = pack
                // Only item 0, the tray slot, is redrawn for a pack change, and bindPackDetails
                // refreshes the header texts and buttons.
                stickerAdapter.notifyItemChanged(0)
                bindPackDetails()
            })
            it.stickersLive.observe(this, Observer<List<Sticker>> { stickers ->
                stickerAdapter.stickers = stickers
                // Every change to the sticker list redraws the whole grid.
                stickerAdapter.notifyDataSetChanged()
            })
        }

        // Restores the camera output URI, so that a result 100 arriving after recreation can still
        // query it.
        if (imageUri == null) {
            imageUri = savedInstanceState?.getParcelable("image_uri")
        }
        // and the pending selection, which a new process would start at 0.
        if (savedInstanceState != null) {
            imageSource = savedInstanceState.getInt("image_source")
            pendingStickerIndex = savedInstanceState.getInt("pending_sticker_index")
        }

        // The layout manager turns off its own vertical scrolling.
        val layoutManager = NoScrollGridLayoutManager(this, 3)
        // Three columns, with position 0 (the tray slot) spanning the full row.
        layoutManager.spanSizeLookup = HeaderSpanSizeLookup()
        stickers_recycler_view.layoutManager = layoutManager
        stickers_recycler_view.setHasFixedSize(true)
        stickers_recycler_view.adapter = stickerAdapter

        /**
         * add functions to buttons
         */
        btn_back.setOnClickListener(ButtonClickListener(0, this))
        // The share and add buttons map to the same add-to-messenger action in
        // ButtonClickListener; index 0 above means back.
        btnSharePack.setOnClickListener(ButtonClickListener(1, this))
        button_add_pack_to_whatsapp.setOnClickListener(ButtonClickListener(2, this))

        /**
         * handle sticker click and set some states
         */
        stickerAdapter.actionListener = { type, position -> when (type) {
            StickerItemActionType.ADD_TRAY_ICON -> {
                // Value 1 marks the tray as the target; the bottom sheet's choice then goes
                // through onImageSourceSelected.
                imageSource = 1
                ImageSourceBottomSheet().apply { onTypeSelected = { onImageSourceSelected(it) } }
                    .show(supportFragmentManager, "imageBottomSheet")
            }

            StickerItemActionType.ADD_ICON -> {
                // Value 2 marks a sticker slot; position is the adapter position of the tapped
                // slot.
                imageSource = 2
                // Stored in the companion, so it is shared by all instances; onSaveInstanceState
                // keeps it for a new process.
                pendingStickerIndex = position
                ImageSourceBottomSheet().apply { onTypeSelected = { onImageSourceSelected(it) } }
                    .show(supportFragmentManager, "imageBottomSheet")
            }

            StickerItemActionType.DELETE_ICON -> {
                val builder = AlertDialog.Builder(this@StickerPackDetailActivity)
                builder.setTitle(R.string.delete_sure)
                builder.setMessage(R.string.delete_message)
                // The sticker is looked up when the dialog is built, not when it is confirmed.
                builder.setPositiveButton(R.string.delete_ok, DeleteStickerDialogListener(this, stickerAdapter.findStickerAt(position)))
                // Cancel has an empty handler, and the dialog closes on its own.
                builder.setNegativeButton(R.string.delete_cancel) { _, _ -> }
                builder.create().show()
            }

            StickerItemActionType.DELETE_TRAY_ICON -> {
                val builder = AlertDialog.Builder(this@StickerPackDetailActivity)
                builder.setTitle(R.string.delete_sure)
                builder.setMessage(R.string.delete_message)
                // Confirming clears the tray image through ClearTrayImageDialogListener; no
                // sticker is involved.
                builder.setPositiveButton(R.string.delete_ok, ClearTrayImageDialogListener(this))
                builder.setNegativeButton(R.string.delete_cancel) { _, _ -> }
                builder.create().show()
            }
        } }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when {
            // Each branch needs a non-empty result with a grant; a denial or a cancelled request
            // goes to the parent class.
            requestCode == 609 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED -> {
                EventBox.post(Event(EventType.CUSTOM, "open_gallery", EventData(), null))
                startPicker(101)
            }
            requestCode == 99 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED -> {
                // openStickerLibrary checks the permission again, now granted, and starts the
                // library for result 99.
                openStickerLibrary()
            }
            // Code 0 needs both grants, in the order requestCameraAndStorage asked for them:
            // camera first, then storage write.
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
            // Runs on every resume on which the call above returns false.
            AdInterstitial.loadAd(this)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // These keys match the reads in onCreate, so recreation restores the camera URI, the
        // target slot and the pack id.
        outState.putParcelable("image_uri", imageUri)
        outState.putInt("image_source", imageSource)
        outState.putInt("pending_sticker_index", pendingStickerIndex)
        // Uses the loaded pack's id rather than stickerPackId, so it is null if no pack has
        // arrived yet.
        outState.putString("sticker_pack_id", stickerPack?.identifier)
    }


    /**
     * Stays null when onCreate finds no pack id.
     */
    var viewModel: StickerPackDetailViewModel? = null
    // The name the dialog listeners use; they run only once a pack is shown.
    val stickerPackDetailViewModel: StickerPackDetailViewModel get() = viewModel!!
    /**
     * Last value from stickerPackLive; the actions here mostly skip their work while it is null.
     */
    var stickerPack: StickerPack? = null
    var stickerPackId: String? = null
    /**
     * Camera output URI from openCamera, also set by result 99; it is saved and restored across
     * recreation.
     */
    var imageUri: Uri? = null
    /**
     * Made once per activity; the observers replace its pack and sticker list.
     */
    val stickerAdapter = StickerAdapter()

    // The layout's views, found by id.
    private val tvStickerPackName get() = findViewById<TextView>(R.id.tvStickerPackName)
    /**
     * Getters, not stored fields: each read searches the view tree again, so they work only after
     * setContentView.
     */
    private val tvStickerPackAuthor get() = findViewById<TextView>(R.id.tvStickerPackAuthor)
    private val already_added_to_whatsapp get() = findViewById<View>(R.id.already_added_to_whatsapp)
    private val button_add_pack_to_whatsapp get() = findViewById<View>(R.id.button_add_pack_to_whatsapp)
    private val btnMore get() = findViewById<View>(R.id.btnMore)
    private val stickers_recycler_view get() = findViewById<RecyclerView>(R.id.stickers_recycler_view)
    private val btn_back get() = findViewById<View>(R.id.btn_back)
    private val btnSharePack get() = findViewById<View>(R.id.btnSharePack)

    /**
     * Called by AddStickerPackActivity once the messenger took the pack: the added flag is saved,
     * and the pack observer then shows it.
     */
    fun updateStickerPackState() {
        stickerPack?.let { viewModel?.update(it) }
    }

    companion object {

        val LOG_TAG: String = StickerPackDetailActivity::class.java.simpleName

        /**
         * Target slot: 1 for the tray, 2 for a sticker, 0 before any choice; startImageSelection
         * and results 99 and 100 read it.
         */
        var imageSource = 0

        /**
         * Grid position of the sticker slot tapped last; result 39 uses it when it inserts the
         * sticker.
         */
        var pendingStickerIndex = 0

        /**
         * sticker islemleri icin warning mesaj dialog'u olustur
         */
        fun showDeletePackDialog(activity: StickerPackDetailActivity) {
            val builder = AlertDialog.Builder(activity)
            builder.setTitle(R.string.delete_sure)
            builder.setMessage(R.string.delete_message)
            // Confirming hands the activity to DeletePackDialogListener; cancel uses the shared
            // no-op listener.
            builder.setPositiveButton(R.string.delete_ok, DeletePackDialogListener(activity))
            builder.setNegativeButton(R.string.delete_cancel, NoOpClickListener)
            builder.create().show()
        }

        /**
         * pack adi degistirmek icin dialog uygu olustur
         */
        fun showRenameDialog(activity: StickerPackDetailActivity) {
            // Nothing opens without a loaded pack; a null name or publisher is shown as an empty
            // field.
            val pack = activity.stickerPack ?: return
            StickerPackDialogs.showUpdateDialog(activity, pack.name ?: "", pack.publisher ?: "", {}) { name, author ->
                pack.name = name
                pack.publisher = author
                activity.stickerPackDetailViewModel.update(pack)
            }
        }

        /**
         * pack'i whatsapp da kullanmya ekler
         */
        fun addToWhatsApp(activity: StickerPackDetailActivity) {

            // Redraws the grid before validating; the checks read the current files.
            activity.stickerAdapter.notifyDataSetChanged()

            val pack = activity.stickerPack ?: return
            // A pack without a tray image stops here with a toast, before any repository read.
            if (TextUtils.isEmpty(pack.trayImageFile)) {
                activity.showToast(R.string.tray_image_missing_error_message)
                return
            }

            // Reads the pack and its stickers again from the repository rather than trusting
            // stickerPack. A null sticker list becomes an empty one.
            val freshPack = activity.viewModel?.repository?.getStickerPack(pack.identifier) ?: return
            freshPack.stickers = activity.viewModel?.repository?.getStickers(freshPack.identifier) ?: arrayListOf()
            try {
                // Any exception from validatePack is shown as a short toast of its message, and
                // the add stops.
                activity.validatePack(freshPack)
            } catch (error: Exception) {
                // A null message is shown as the text null.
                val msg = error.message.toString()
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()
                g.b.a.j_2.b(error)
                return
            }

            try {
                val identifier = freshPack.identifier
                // A null name throws here and is caught below, which shows the failure toast.
                val stickerPackName = freshPack.name!!

                // Each package is checked on its own, so a device with only one of the two apps
                // still takes the installed branch.
                val isConsumerInstalled = WhatsAppChecker.isInstalled(WhatsAppChecker.CONSUMER_WHATSAPP_PACKAGE_NAME, activity.packageManager)
                val isSmbInstalled = WhatsAppChecker.isInstalled(WhatsAppChecker.SMB_WHATSAPP_PACKAGE_NAME, activity.packageManager)

                if (isConsumerInstalled || isSmbInstalled) {
                    // WhatsApp is installed - check if the sticker pack is already present
                    val hasBasic = WhatsAppChecker.isWhitelisted(activity, identifier, WhatsAppChecker.CONSUMER_WHATSAPP_PACKAGE_NAME)
                    val hasSmb = WhatsAppChecker.isWhitelisted(activity, identifier, WhatsAppChecker.SMB_WHATSAPP_PACKAGE_NAME)

                    if (!hasBasic && !hasSmb) { // Neither one has - create an installer intent for both
                        val intent = activity.createEnableIntent(identifier, stickerPackName)
                        try {
                            // Request 87 has no case in onActivityResult here, so its result
                            // reaches the parent class.
                            activity.startActivityForResult(Intent.createChooser(intent, activity.getString(R.string.add_to_whatsapp)), 87)
                        } catch (e: ActivityNotFoundException) {
                            activity.showToast(R.string.add_pack_fail_prompt_update_whatsapp)
                        }

                    } else if (!hasBasic) { // Only SMB has it
                        // Only the package that lacks the pack is asked to enable it.
                        activity.startEnableForPackage(identifier, stickerPackName, WhatsAppChecker.CONSUMER_WHATSAPP_PACKAGE_NAME)

                    } else if (!hasSmb) { // Only Basic has it
                        activity.startEnableForPackage(identifier, stickerPackName, WhatsAppChecker.SMB_WHATSAPP_PACKAGE_NAME)

                    } else { // Both apps have them
                        activity.showToast(R.string.add_pack_fail_prompt_update_whatsapp)
                    }

                } else {
                    // WhatsApp is not installed
                    activity.showToast(R.string.add_pack_fail_prompt_update_whatsapp)
                }

            } catch (e: Exception) {
                // Any other failure in this block is logged under LOG_TAG and shows the same
                // update prompt.
                Log.e(LOG_TAG, "error adding sticker pack to WhatsApp", e)
                activity.showToast(R.string.add_pack_fail_prompt_update_whatsapp)
            }
        }

    }

    /**
     * grid layout manager that does not scroll vertically
     */
    class NoScrollGridLayoutManager(context: Context?, spanCount: Int) :
        GridLayoutManager(context, spanCount) {
        override fun canScrollVertically() = false
    }

}
