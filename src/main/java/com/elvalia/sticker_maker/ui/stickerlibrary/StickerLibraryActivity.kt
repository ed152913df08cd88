/*
 * Shows the sticker library in a list and hands the picked image path back to the activity that
 * opened it. In onCreate it posts an analytics event, binds the layout to the adapter, then
 * observes three view-model streams that fill the list, toggle the progress bar and show an error
 * toast. A tap on an item goes through the adapter callback to returnPickedImage, which sets
 * RESULT_OK and closes the screen.
 */
package com.elvalia.sticker_maker.ui.stickerlibrary

import net.elvalia.analyticslib.eventbox.Event
import net.elvalia.analyticslib.EventData
import net.elvalia.analyticslib.eventbox.EventBox
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import sticker.databinding.ActivityStickerlibBinding
import com.elvalia.sticker_maker.R
import net.elvalia.analyticslib.EventType

class StickerLibraryActivity : AppCompatActivity() {

    /**
     * Created lazily, so ViewModelProvider is first asked only after onCreate runs and the
     * activity can own the view model.
     */
    private val viewModel: StickerLibraryViewModel by lazy {
        ViewModelProvider(this).get(StickerLibraryViewModel::class.java)
    }

    private lateinit var binding: ActivityStickerlibBinding
    /**
     * Built when the activity is constructed, so the callback is ready before the layout binds the
     * adapter.
     */
    private val stickerAdapter = StickerLibraryAdapter().apply {
        onImageSelected = { imagePath: String ->
            returnPickedImage(imagePath)
        }
    }

    /**
     * The caller reads the path under "image_path". setResult must come before finish so the
     * result is delivered.
     */
    private fun returnPickedImage(imagePath: String) {
        val resultIntent = Intent().apply {
            putExtra("image_path", imagePath)
        }
        setResult(Activity.RESULT_OK, resultIntent)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        EventBox.post(Event(EventType.CUSTOM, "open_sticker_library", EventData(), null))

        // binding must be set here, before the observers below, because LoadingObserver reads
        // binding.progressBar.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_stickerlib)
        binding.setStickerLibraryAdapter(stickerAdapter)

        viewModel.items.observe(this, ItemsObserver())
        viewModel.loading.observe(this, LoadingObserver())
        viewModel.error.observe(this, ErrorObserver())

        binding.buttonBack.setOnClickListener(BackClickListener())
    }

    /**
     * Closes the screen without setResult, so the caller gets the default RESULT_CANCELED and no
     * path.
     */
    inner class BackClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            finish()
        }
    }


    /**
     * Null values are skipped. false uses GONE, so the bar also gives up its layout space.
     */
    private inner class LoadingObserver : Observer<Boolean> {
        override fun onChanged(isLoading: Boolean?) {
            isLoading?.let {
                binding.progressBar.visibility = if (it) View.VISIBLE else View.GONE
            }
        }
    }

    /**
     * Hands the emitted list reference to the adapter as is. A null emission keeps the old list.
     */
    private inner class ItemsObserver : Observer<MutableList<StickerLibraryItem>> {
        override fun onChanged(items: MutableList<StickerLibraryItem>?) {
            items?.let {
                stickerAdapter.itemData = it
            }
        }

    }

    /**
     * Only true shows the toast. false does nothing, and nothing is hidden.
     */
    private inner class ErrorObserver : Observer<Boolean> {
        override fun onChanged(isError: Boolean?) {
            isError?.let {
                if (it) {
                    Toast.makeText(applicationContext, R.string.sticker_library_error_text, Toast.LENGTH_LONG).show()

                }
            }
        }

    }
}
