/*
 * Lets the user pick two to nine gallery photos, tile random square crops of them into a mosaic
 * behind the current edited image, and hand the combined result back to MainActivity. The picker
 * result goes through galleryLauncher to onGalleryResult, which fills imagePaths and calls
 * renderMosaic; renderMosaic runs loadThumbnails, which fills thumbnails, and then buildMosaic,
 * which paints from them. The seek bar serves two modes chosen by isOpacityMode: in size mode it
 * changes gridSize and cellSize and rebuilds the mosaic when the drag ends, and in opacity mode it
 * changes the main image's alpha at once. Next captures relativeMain and sets isBitmapReturned,
 * which onStop reads to decide whether to restore FinalFragment.savedBitmap.
 */
package com.callavex.man.suit.photo.editor.ui.editing.mosaic

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.media.ThumbnailUtils
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.viewbinding.ViewBindings
import com.google.android.material.card.MaterialCardView
import com.callavex.fishbun.FishBun
import com.callavex.fishbun.adapter.image.impl.GlideAdapter
import com.callavex.man.suit.photo.editor.R
import com.callavex.man.suit.photo.editor.ui.MainActivity
import com.callavex.man.suit.photo.editor.ui.editing.mains.FinalFragment
import app.base.BaseFragment
import app.imageutil.AppUtils
import ads.AdBanner
import adconfig.AdIds
import databinding.MosaicBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Random

class MosaicFragment : BaseFragment(), SeekBar.OnSeekBarChangeListener, View.OnClickListener {
    private var binding: MosaicBinding? = null
    /**
     * True while the seek bar controls the main image's alpha, false while it controls the grid
     * size; it is set by the Opacity and Size buttons.
     */
    private var isOpacityMode = false
    /**
     * Set only after Next has handed a valid capture to MainActivity; onStop then calls
     * FinalFragment.resetState instead of restoring the saved bitmap.
     */
    private var isBitmapReturned = false
    /**
     * One cropped cellSize square per path that decodes.
     */
    private val thumbnails: ArrayList<Bitmap> = ArrayList()
    /**
     * File paths of the picked images that resolved; loadThumbnails decodes every one of them
     * again on each rebuild.
     */
    private var imagePaths: ArrayList<String> = ArrayList()
    /**
     * Every Uri the picker returned, passed back to the picker as its preselection the next time
     * the gallery opens.
     */
    private var imageUris: ArrayList<Uri> = ArrayList()
    /**
     * The defaults fill the 1000 px canvas exactly: 20 cells of 50 px. onProgressChanged keeps
     * cellSize at 1000 / gridSize.
     */
    private var gridSize = 20
    private var cellSize = 50

    /**
     * Registered as a property initializer, so registration happens while the fragment is being
     * constructed, before it is created, as the Activity Result API requires.
     */
    val galleryLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        onGalleryResult(this, result)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The root of fragment_mosaic must be a ConstraintLayout, because it is cast to one when
        // the binding is built below.
        val view: View = inflater.inflate(R.layout.fragment_mosaic, container, false)

        // Looks up a view the layout must contain and fails with its resource name if it is missing
        fun <T : View> requireChild(id: Int): T =
            ViewBindings.findChildViewById<T>(view, id)
                ?: throw NullPointerException(
                    "Missing required view with ID: " + view.resources.getResourceName(id)
                )

        val cardViewNext: MaterialCardView = requireChild(R.id.cardViewNext)
        val cardViewSeekBar: MaterialCardView = requireChild(R.id.cardViewSeekBar)
        // The back image, relativeBottom and the back label are only checked for presence; the
        // binding does not keep them.
        requireChild<ImageView>(R.id.imageViewBack)
        val imageViewGallery: ImageView = requireChild(R.id.imageViewGallery)
        val imageViewMain: ImageView = requireChild(R.id.imageViewMain)
        val imageViewOpacity: ImageView = requireChild(R.id.imageViewOpacity)
        val imageViewSize: ImageView = requireChild(R.id.imageViewSize)
        val linearBack: LinearLayout = requireChild(R.id.linearBack)
        val linearBanner: LinearLayout = requireChild(R.id.linearBanner)
        val linearGallery: LinearLayout = requireChild(R.id.linearGallery)
        val linearOpacity: LinearLayout = requireChild(R.id.linearOpacity)
        val linearSize: LinearLayout = requireChild(R.id.linearSize)
        requireChild<RelativeLayout>(R.id.relativeBottom)
        val relativeMain: RelativeLayout = requireChild(R.id.relativeMain)
        val seekBar: AppCompatSeekBar = requireChild(R.id.seekBar)
        requireChild<TextView>(R.id.textViewBack)
        val textViewGallery: TextView = requireChild(R.id.textViewGallery)
        val textViewOpacity: TextView = requireChild(R.id.textViewOpacity)
        val textViewSize: TextView = requireChild(R.id.textViewSize)

        // The order of the arguments must match MosaicBinding's constructor parameters, because
        // several of them have the same view type.
        binding = MosaicBinding(
            view as ConstraintLayout,
            cardViewNext,
            cardViewSeekBar,
            imageViewGallery,
            imageViewMain,
            imageViewOpacity,
            imageViewSize,
            linearBack,
            linearBanner,
            linearGallery,
            linearOpacity,
            linearSize,
            relativeMain,
            seekBar,
            textViewGallery,
            textViewOpacity,
            textViewSize
        )
        return binding!!.getRoot()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AppUtils.logAnalyticsEvent("MosaicPage")
        showLoading()
        // Asks MainActivity for the current edited bitmap. If there is none, or it fails the
        // validity check, the screen pops back at once and wires no listeners.
        val bitmap: Bitmap? = (requireActivity() as? MainActivity)?.getEditedBitmap(true)
        if (!AppUtils.isBitmapValid(bitmap)) {
            findNavController().popBackStack()
        } else {
            binding!!.imageViewMain.setImageBitmap(bitmap)

            binding!!.seekBar.setOnSeekBarChangeListener(this)
            binding!!.cardViewNext.setOnClickListener(this)
            binding!!.linearGallery.setOnClickListener(this)
            binding!!.linearOpacity.setOnClickListener(this)
            binding!!.linearSize.setOnClickListener(this)
            binding!!.linearBack.setOnClickListener(this)

            // The call is launched from lifecycleScope, so it is cancelled if the view's owner is
            // destroyed before it finishes.
            lifecycleScope.launch {
                applyBitmap(this@MosaicFragment, bitmap)
            }
        }
        // The banner is requested on both paths, even when the screen is already popping back.
        AdBanner.loadBanner(requireActivity(), binding!!.linearBanner)
    }

    override fun onClick(view: View?) {
        when (view?.getId()) {
            R.id.linearBack -> findNavController().popBackStack()
            R.id.cardViewNext ->
            {
                // Hiding the seek bar and greying the buttons first keeps the capture to
                // relativeMain's own content.
                resetButtonColors()
                lifecycleScope.launch {
                    var bitmap: Bitmap? = null
                    withContext(Dispatchers.Main) {
                        // Drawn on the main thread, which owns the views. The capture includes both
                        // the mosaic background and the semi-transparent main image.
                        bitmap = AppUtils.captureViewBitmap(binding!!.relativeMain)
                    }
                    // Only a capture that passes the validity check is handed to MainActivity. If
                    // it fails, isBitmapReturned stays false, the screen stays open and a toast
                    // asks the user to pick again.
                    withContext(Dispatchers.Main) {
                        if (AppUtils.isBitmapValid(bitmap)) {
                            isBitmapReturned = true
                            (requireActivity() as? MainActivity)?.setEditedBitmap(bitmap)
                            findNavController().popBackStack()
                        } else {
                            AppUtils.showToast(
                                requireActivity(),
                                getString(R.string.invalid_image_select_again)
                            )
                        }
                    }
                }
            }

            // The picker allows 2 to 9 images, preselects the previous imageUris, and returns
            // through galleryLauncher. The Gallery button is highlighted right after launching it.
            R.id.linearGallery -> {
                // Start album with result callback, collect new images in result handler
                FishBun.with(this)
                    .setImageAdapter(GlideAdapter())
                    .setMaxCount(9)
                    .setAdProvider(AdIds.pickerAdPrimary, AdIds.pickerAdSecondary)
                    .setMinCount(2)
                    .setPickerSpanCount(4)
                    .setActionBarColor(
                        ContextCompat.getColor(requireActivity(), R.color.white),
                        ContextCompat.getColor(
                            requireActivity(),
                            R.color.white_trans
                        ),
                        false)
                    .setActionBarTitleColor(ContextCompat.getColor(requireActivity(), R.color.button_fill_grey))
                    .setHomeAsUpIndicatorDrawable(
                        ContextCompat.getDrawable(requireActivity(), R.drawable.ic_back_main)
                    )
                    .setButtonInAlbumActivity(true)
                    .hasCameraInPickerPage(true)
                    .setSelectedImages(imageUris)

                    .setReachLimitAutomaticClose(false)
                    .setAllViewTitle(getString(R.string.gallery))
                    .setActionBarTitle(getString(R.string.gallery))
                    .textOnImagesSelectionLimitReached(getString(R.string.cannot_select_anymore))
                    .textOnNothingSelected(getString(R.string.please_select_two_or_more))
                    .startAlbumWithActivityResultCallback(galleryLauncher)
                resetButtonColors()
                binding!!.imageViewGallery.setColorFilter(
                    ContextCompat.getColor(
                        requireActivity(),
                        R.color.pink
                    )
                )
                binding!!.textViewGallery.setTextColor(
                    ContextCompat.getColor(
                        requireActivity(),
                        R.color.pink
                    )
                )
            }

            // Opacity and Size share one seek bar. The mode flag decides how onProgressChanged
            // reads its value. The thumb is not moved to match the current value.
            R.id.linearOpacity -> {
                isOpacityMode = true
                resetButtonColors()
                binding!!.imageViewOpacity.setColorFilter(
                    ContextCompat.getColor(
                        requireActivity(),
                        R.color.pink
                    )
                )
                binding!!.textViewOpacity.setTextColor(
                    ContextCompat.getColor(
                        requireActivity(),
                        R.color.pink
                    )
                )
                binding!!.cardViewSeekBar.setVisibility(View.VISIBLE)
            }

            R.id.linearSize -> {
                isOpacityMode = false
                resetButtonColors()
                binding!!.imageViewSize.setColorFilter(
                    ContextCompat.getColor(
                        requireActivity(),
                        R.color.pink
                    )
                )
                binding!!.textViewSize.setTextColor(
                    ContextCompat.getColor(
                        requireActivity(),
                        R.color.pink
                    )
                )
                binding!!.cardViewSeekBar.setVisibility(View.VISIBLE)
            }
        }
    }

    /**
     * Returns all three tool buttons to grey and hides the seek bar card; each button handler
     * calls this before highlighting itself.
     */
    private fun resetButtonColors() {
        binding!!.cardViewSeekBar.setVisibility(View.GONE)
        binding!!.imageViewGallery.setColorFilter(
            ContextCompat.getColor(
                requireActivity(),
                R.color.button_fill_grey
            )
        )
        binding!!.textViewGallery.setTextColor(
            ContextCompat.getColor(
                requireActivity(),
                R.color.button_fill_grey
            )
        )
        binding!!.imageViewOpacity.setColorFilter(
            ContextCompat.getColor(
                requireActivity(),
                R.color.button_fill_grey
            )
        )
        binding!!.textViewOpacity.setTextColor(
            ContextCompat.getColor(
                requireActivity(),
                R.color.button_fill_grey
            )
        )
        binding!!.imageViewSize.setColorFilter(
            ContextCompat.getColor(
                requireActivity(),
                R.color.button_fill_grey
            )
        )
        binding!!.textViewSize.setTextColor(
            ContextCompat.getColor(
                requireActivity(),
                R.color.button_fill_grey
            )
        )
    }

    /**
     * Failures in loading or building are logged and swallowed. The main image is then set to 0.8
     * alpha so the mosaic shows through, even if building failed.
     */
    private fun renderMosaic() {
        try {
            loadThumbnails()
            buildMosaic()
        } catch (th: Exception) {
            th.printStackTrace()
        } catch (th: OutOfMemoryError) {
            th.printStackTrace()
        }
        try {
            binding!!.imageViewMain.setAlpha(0.8f)
        } catch (th2: Exception) {
            th2.printStackTrace()
        } catch (th2: OutOfMemoryError) {
            th2.printStackTrace()
        }
    }

    /**
     * Appends to thumbnails without clearing it, so each caller clears the list first to avoid
     * mixing crops of different sizes.
     */
    private fun loadThumbnails() {
        try {
            for (imagePath in imagePaths) {
                val options = BitmapFactory.Options()
                options.inJustDecodeBounds = true
                // With inJustDecodeBounds set, only the image size is read into options; no pixels
                // are loaded.
                BitmapFactory.decodeFile(imagePath, options)
                var sampleSize = 1
                var width: Int = options.outWidth
                var height: Int = options.outHeight
                // The sample size doubles until both sides are 200 px or less. For example,
                // 1600x1200 goes to 800x600, then 400x300, then 200x150, giving a sampleSize of 8.
                // If the bounds are unreadable, both sides are not positive, so the size stays 1.
                while (width > 200 || height > 200) {
                    width /= 2
                    height /= 2
                    sampleSize *= 2
                }
                val options2 = BitmapFactory.Options()
                options2.inSampleSize = sampleSize
                // A file that does not decode is skipped, and the others still make the mosaic.
                val decoded = BitmapFactory.decodeFile(imagePath, options2) ?: continue
                // extractThumbnail scales the image and crops it around its centre to exactly
                // cellSize x cellSize.
                thumbnails.add(
                    ThumbnailUtils.extractThumbnail(
                        decoded,
                        cellSize,
                        cellSize
                    )
                )
            }
        } catch (th: Exception) {
            th.printStackTrace()
        } catch (th: OutOfMemoryError) {
            th.printStackTrace()
        }
    }

    /**
     * Draws a gridSize x gridSize grid of randomly chosen thumbnails onto a fixed 1000x1000 canvas
     * and sets it as the background of relativeMain, behind imageViewMain.
     */
    private fun buildMosaic() {
        // The canvas is always 1000 px. When cellSize does not divide 1000, for example 15 cells
        // of 66 px covering 990 px, a strip along the right and bottom edges stays transparent.
        try {
            val mosaicBitmap: Bitmap =
                Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888)
            val random: Random = Random()
            val canvas = Canvas(mosaicBitmap)
            for (y in 0 until gridSize) {
                for (x in 0 until gridSize) {
                    // With an empty thumbnails list, nextInt(0) throws IllegalArgumentException.
                    // It is caught below, so the background is left unchanged.
                    canvas.drawBitmap(
                        thumbnails.get(random.nextInt(thumbnails.size)),
                        (x * cellSize).toFloat(),
                        (y * cellSize).toFloat(), null
                    )
                }
            }
            binding!!.relativeMain.setBackground(
                BitmapDrawable(
                    this.resources,
                    mosaicBitmap
                )
            )
        } catch (th: Exception) {
            th.printStackTrace()
        } catch (th: OutOfMemoryError) {
            th.printStackTrace()
        }
        // This runs whether or not drawing succeeded, so the loading indicator shown in
        // onViewCreated is cleared here.
        hideLoading()
    }


    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        if (!isOpacityMode) {
            // Size mode only updates the numbers; the mosaic is rebuilt in onStopTrackingTouch.
            // For example, progress 0 gives 5 cells of 200 px, and progress 100 gives 25 cells of
            // 40 px.
            gridSize = (progress / 5) + 5
            cellSize = 1000 / gridSize
        } else {
            // Progress maps straight to alpha, for example 50 gives 0.5. Progress above 100 would
            // pass an alpha over 1.
            val opacity = progress / 100f
            try {
                binding!!.imageViewMain.setAlpha(opacity)
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    /**
     * Thumbnails are cut again at the new cellSize, because crops made at the old size would not
     * fit the new grid step.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        if (!isOpacityMode) {
            thumbnails.clear()
            loadThumbnails()
            buildMosaic()
        }
    }

    /**
     * If the user leaves without pressing Next, a mutable copy of FinalFragment.savedBitmap, when
     * valid, replaces MainActivity's edited bitmap. super.onStop runs exactly once on every path.
     */
    override fun onStop() {
        if (!isBitmapReturned) {
            val restoredBitmap: Bitmap? = FinalFragment.savedBitmap
            if (AppUtils.isBitmapValid(restoredBitmap)) {
                val resultBitmap =
                    restoredBitmap?.copy(restoredBitmap.config, true)

                (requireActivity() as? MainActivity)?.setEditedBitmap(resultBitmap)
                super.onStop()
                return
            }
        } else {
            FinalFragment.resetState()
        }
        super.onStop()
    }



    companion object {
        const val defaultCode: Int = 0


        /**
         * Runs on the main thread from galleryLauncher. The fragment's state is replaced only when
         * at least one path resolved, so a cancelled or empty pick keeps the current mosaic.
         */
        fun onGalleryResult(fragment: MosaicFragment, result: ActivityResult) {
            if (result.resultCode == android.app.Activity.RESULT_OK) {
                val data = result.data
                // From API 33 the typed overload is used; older versions need the deprecated
                // untyped call. A missing extra gives an empty list.
                val images: ArrayList<Uri> = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    data?.getParcelableArrayListExtra("intent_path", Uri::class.java) ?: arrayListOf()
                } else {
                    @Suppress("DEPRECATION")
                    data?.getParcelableArrayListExtra<Uri>("intent_path") ?: arrayListOf()
                }
                val paths = ArrayList<String>()
                if (!images.isEmpty()) {
                    val it = images.iterator()
                    while (it.hasNext()) {
                        try {
                            val filePath: String? = AppUtils.getRealPathFromUri(
                                fragment.requireActivity(),
                                it.next()
                            )
                            // A null or empty path ends the whole handler, not just this image, so
                            // nothing is changed. A Uri that throws instead is logged and skipped,
                            // and the others are still used.
                            if (filePath == null || filePath.isEmpty()) {
                                return
                            }
                            paths.add(filePath)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
                if (!paths.isEmpty()) {
                    fragment.thumbnails.clear()
                    fragment.imagePaths.clear()
                    // imageUris keeps every returned Uri, including any that were skipped above,
                    // so the picker preselects them all next time.
                    fragment.imageUris = images
                    fragment.imagePaths = paths
                    fragment.renderMosaic()
                }
            }
        }
    }
}
