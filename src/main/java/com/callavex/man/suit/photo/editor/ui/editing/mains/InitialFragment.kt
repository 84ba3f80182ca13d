/*
 * Runs the first editing screen: the image at the "filePath" argument is decoded off the main
 * thread into originalBitmap and shown in a ZoomImageView stacked with the suit and background
 * image views. Toolbar taps go through onClick to selectTool, which always calls resetControls
 * first and then highlights and applies one tool, so only one tool is active at a time. Suit and
 * background choices come from a SuitAdapter whose position indexes the full-size path lists,
 * while locked suits and auto-erase uses beyond a remote-config count are gated behind rewarded
 * ads that report back through onRewardResult and onAdClosed. Opacity, contrast, flip angle and
 * cached bitmaps live in the companion object, so they carry over between instances until
 * onDestroy resets them. Next captures the composed editor layout as a bitmap, hands it to
 * MainActivity and navigates to the final screen.
 */
package com.callavex.man.suit.photo.editor.ui.editing.mains

import actions.ApplyBitmapTask
import actions.BackgroundLoadCallback
import actions.ContrastSeekBarListener
import actions.CropResultCallback
import actions.EraserDialogCoroutine
import actions.LoadBitmapTask
import actions.NoneOptionClickListener
import actions.OpacitySeekBarListener
import actions.OptionClickListener
import actions.ResetConfirmListener
import actions.SuitSwitchCoroutine

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.InsetDrawable
import android.os.Bundle
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView

import androidx.activity.result.ActivityResultLauncher
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.DialogFragmentNavigator
import androidx.navigation.fragment.FragmentNavigator
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager

import com.canhub.cropper.CropImageContract
import com.canhub.cropper.CropImageContractOptions
import com.callavex.man.suit.photo.editor.ApplicationClass
import com.callavex.man.suit.photo.editor.R
import com.callavex.man.suit.photo.editor.ui.MainActivity

import app.adapters.SuitAdapter
import ads.FullScreenAdCallback
import ads.InterstitialHelper
import app.base.BaseFragment
import app.base.BaseFragment.RewardedAdListener
import callbacks.AdRewardCallback
import databinding.DialogLoadingEraserBinding
import databinding.FragmentEditingBinding
import prefs.PreferenceStore
import app.imageutil.AppUtils
import views.TouchListener
import views.ZoomImageView

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Acts as the click listener for every toolbar button and as the RewardedAdListener that the base
 * class calls back once a rewarded ad finishes.
 */
class InitialFragment : BaseFragment(), View.OnClickListener, RewardedAdListener {

    var filePath: String? = null
    var binding: FragmentEditingBinding? = null
    /**
     * Working image for the editor; after a successful decode it is replaced by a mutable copy,
     * and decodeImageAsync swaps in each auto-erase result.
     */
    var originalBitmap: Bitmap? = null
    /**
     * Holds the bitmap as first decoded, before the mutable copy is taken.
     */
    var previousBitmap: Bitmap? = null
    var suitAdapter: SuitAdapter? = null
    /**
     * Written by loadSuitAt and set to -1 by onDestroy.
     */
    var selectedSuitIndex = 0

    /**
     * Created only once a bitmap is ready (setupViews or resetZoomView), so every use goes through
     * safe calls and does nothing while it is still null.
     */
    var zoomView: ZoomImageView? = null
    var loadingDialog: Dialog? = null
    var isProcessing = false

    /**
     * The adapter shows the thumb list for its mode, but a tap looks up suitMainPaths or
     * backgroundPaths at the same position, so each thumb list must stay aligned with its
     * full-size list.
     */
    var suitThumbPaths = ArrayList<String>()
    var backgroundThumbPaths = ArrayList<String>()
    var suitMainPaths = ArrayList<String>()
    var backgroundPaths: ArrayList<String> = ArrayList()
    /**
     * -1 means no background has been picked yet.
     */
    var selectedBackgroundIndex = -1

    // Tool ids
    val optTouchTool = 1
    /**
     * These ids are matched in the same when as SUIT_MODE (7) and BACKGROUND_MODE (8), so they
     * must not collide with those values; 0 matches no tool, which is why setTouchMode(0) removes
     * the touch listener.
     */
    val optZoomTool = 1
    val optOpacityTool = 2
    val optFlipTool = 3
    val optResetTool = 4
    val optAutoEraserTool = 5
    val optEraserTool = 6

    /**
     * Registered as a property initializer so registration happens while the fragment is being
     * constructed, before it reaches the started state, as the Activity Result API requires; crop
     * results are delivered to CropResultCallback.
     */
    val cropLauncher: ActivityResultLauncher<CropImageContractOptions> =
        registerForActivityResult(CropImageContract(), CropResultCallback(this))

    /**
     * Set by onRewardResult and read by onAdClosed; -1 means no reward flow is waiting for the ad
     * to close.
     */
    var lastRequestCode = -1

    // ------------------ Lifecycle ------------------
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Kept nullable, but every later access uses !!, so any method touching views must only
        // run while the view hierarchy exists.
        binding = FragmentEditingBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AppUtils.logAnalyticsEvent("FirstEditPage")
        filePath = arguments?.getString("filePath")
        // A missing path ends the screen at once; the return keeps the loader, ads and coroutines
        // below from starting.
        if (filePath.isNullOrEmpty()) {
            AppUtils.showToast(requireContext(), getString(R.string.invalid_image_select_again))
            findNavController().popBackStack()
            return
        }

        // Hidden again by setupViews once the bitmap has been handled, or by the suit and
        // background loaders.
        showLoading()

        lifecycleScope.launch {
            // Decoding happens on the IO dispatcher; the code after withContext resumes on the
            // main thread, where the views are set up.
            val bitmap = withContext(Dispatchers.IO) {
                originalBitmap = BitmapFactory.decodeFile(filePath)
                originalBitmap
            }
            if (!AppUtils.isBitmapValid(bitmap)) {
                // When direct decoding gives no usable bitmap, AppUtils loads it from the same
                // path and setupViews runs from its callback.
                AppUtils.loadBitmap(requireContext(), filePath!!) { loadedBitmap: Bitmap? ->
                    originalBitmap = loadedBitmap
                    setupViews()
                }
            } else {
                // Takes a mutable copy (second argument true) so later edits can draw into it; if
                // copying throws or runs out of memory, originalBitmap stays the decoded bitmap
                // and previousBitmap points to that same object.
                try {
                    val current = originalBitmap
                    previousBitmap = current
                    originalBitmap = current?.copy(current.config, true)
                } catch (e: Exception) {
                    // keep the decoded bitmap when the copy fails
                } catch (e: OutOfMemoryError) {
                    // keep the decoded bitmap when the copy fails
                }
                setupViews()
            }
        }

        loadRewardedAd()

        // Registers this fragment with the base class, so reward results arrive in onRewardResult
        // and closes in onAdClosed.
        rewardedListener = this
        lifecycleScope.launch(block = SuitSwitchCoroutine(this))

        // Preloads the interstitial that showInterstitialAndSelect checks before opening the
        // eraser.
        InterstitialHelper.load(requireActivity())
    }

    /**
     * Returns the shared companion state to defaults so the next editing session starts fresh: 100
     * means full opacity (alpha 100 / 100f = 1.0) and default contrast, and 0 means no flip.
     * requireActivity throws if the fragment is already detached, which the catch absorbs.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            (requireActivity() as? MainActivity)?.setEraserBitmap(null)
            cachedBitmap = null
            lastRequestCode = -1
            selectedBackgroundIndex = -1
            selectedSuitIndex = -1
            opacityValue = 100
            contrastValue = 100
            rotationAngle = 0
            (requireActivity() as? MainActivity)?.onEditingClosed()
        } catch (e: Exception) {
            e.printStackTrace()
        } catch (e: OutOfMemoryError) {
            e.printStackTrace()
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    fun setTouchMode(mode: Int) {
        // Only a mode equal to optTouchTool installs a TouchListener on the suit image; any other
        // value clears it, so touches on the suit are ignored.
        binding!!.imageViewSuitMain.setOnTouchListener(
            if (mode != optTouchTool) null else TouchListener()
        )
    }

    fun disableZoom() {
        zoomView?.setZoomEnabled(false)
        zoomView?.invalidate()
    }

    /**
     * Clears the zoom transform, then writes the inverse of matrixLocal into matrixInvert, but
     * only once the view is ready and has its bitmap; if the matrix cannot be inverted,
     * Matrix.invert returns false and leaves matrixInvert unchanged.
     */
    fun invertZoomMatrix() {
        zoomView?.resetTransform()
        try {
            if (zoomView != null && zoomView?.isReady == true && zoomView?.bitmapCreate != null) zoomView?.matrixLocal?.invert(
                zoomView?.matrixInvert
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // ------------------ Suit List Setup ------------------
    fun setupSuitList(mode: Int) {
        // The "none" option is bound to the current mode, while the pick option is shown only for
        // backgrounds and hidden for suits.
        binding!!.relativeNone.setOnClickListener(NoneOptionClickListener(mode, this))
        binding!!.relativePick.setOnClickListener(OptionClickListener(3, this))
        binding!!.relativePick.visibility = if (mode == SUIT_MODE) View.GONE else View.VISIBLE
        binding!!.linearRecycler.visibility = View.VISIBLE

        val activity = requireActivity()
        // A new adapter is built on each call, so switching between suit and background lists
        // replaces the previous adapter and its selection.
        val list = if (mode == SUIT_MODE) suitThumbPaths else backgroundThumbPaths
        suitAdapter = SuitAdapter(
            activity,
            list,
            mode,
            object : SuitAdapter.Callback {
                override fun onImageSelect(position: Int) {
                    if (mode == SUIT_MODE) loadSuitAt(position) else loadBackgroundAt(position)
                }
            }
        )

        binding!!.recyclerViewSuitBack.adapter = suitAdapter
        binding!!.recyclerViewSuitBack.layoutManager =
            LinearLayoutManager(requireActivity(), LinearLayoutManager.HORIZONTAL, false)
    }

    // Shows the interstitial if one is loaded, then continues with the tool
    fun showInterstitialAndSelect(tool: Int) {
        // The callback ignores its success flag, so the tool opens whether the ad was shown or
        // not; with no loaded ad it opens immediately, and if show throws, the exception is only
        // logged and the tool does not open.
        val activity = requireActivity()
        val callback = object : AdRewardCallback {
            override fun onResult(success: Boolean) {
                // Always highlights the eraser button, whatever tool id was passed in.
                selectTool(tool, binding!!.imageViewEraser, binding!!.textViewEraser)
            }
        }
        try {
            val interstitialAd = InterstitialHelper.interstitialAd
            if (interstitialAd != null) {
                interstitialAd.fullScreenContentCallback = FullScreenAdCallback(callback)
                InterstitialHelper.interstitialAd?.show(activity)
            } else {
                callback.onResult(true)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @SuppressLint("SetTextI18n")
    fun selectTool(tool: Int, imageView: ImageView, textView: TextView) {

        // Clearing every highlight, panel and listener first ensures that only the tool chosen
        // below ends up active.
        resetControls()

        imageView.setColorFilter(ContextCompat.getColor(requireActivity(), R.color.pink))
        textView.setTextColor(ContextCompat.getColor(requireActivity(), R.color.pink))

        when (tool) {
            optZoomTool -> {
                // Zoom mode shows the user and suit cards, starting with the user card pink and
                // the suit card grey; the cards' OptionClickListener ids 0 and 1 switch between
                // them.
                binding!!.imageViewUser.setColorFilter(ContextCompat.getColor(requireActivity(), R.color.pink))
                binding!!.cardViewUser.visibility = View.VISIBLE
                binding!!.cardViewSuit.visibility = View.VISIBLE

                binding!!.imageViewUser.setColorFilter(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.pink
                    )
                )
                binding!!.imageViewSuit.setColorFilter(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.button_fill_grey
                    )
                )

                // Resets any zoom and recomputes the inverse matrix before touch is turned off, so
                // the view starts from an untransformed state.
                invertZoomMatrix()
                setTouchMode(0)
                binding!!.cardViewUser.setOnClickListener(OptionClickListener(0, this))
                binding!!.cardViewSuit.setOnClickListener(OptionClickListener(1, this))
            }

            optOpacityTool -> {
                zoomView?.setZoomEnabled(false)
                binding!!.layoutOpacityContrast.root.visibility = View.VISIBLE
                disableZoom()
                setTouchMode(0)
            }

            // Toggles the mirror: rotationY 0 becomes 180 and 180 becomes 0. rotationAngle mirrors
            // the value so setupViews and resetZoomView can restore the flip on a rebuilt view.
            optFlipTool -> {
                try {
                    if (zoomView?.rotationY == 180f) {
                        zoomView?.rotationY = 0f
                        rotationAngle = 0
                    } else {
                        zoomView?.rotationY = 180f
                        rotationAngle = 180
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                } catch (e: OutOfMemoryError) {
                    e.printStackTrace()
                }
            }

            optResetTool -> {
                // Touch is disabled while the confirm dialog is open; the reset itself happens in
                // ResetConfirmListener.
                setTouchMode(0)
                AppUtils.showConfirmDialog(
                    requireActivity(),
                    getString(R.string.reset),
                    getString(R.string.alert_dialog_reset),
                    confirmListener = ResetConfirmListener(this)
                )
            }

            optAutoEraserTool -> {
                val autoEraseWorking = AppUtils.getRemoteConfigString("auto_erase_working")
                // Unless the remote flag is exactly "true", auto erase is unavailable and the
                // manual eraser tool is clicked instead.
                if (autoEraseWorking.isEmpty() || autoEraseWorking != "true") {
                    binding!!.linearEraser.performClick()
                    return
                }

                val workingValue = AppUtils.getRemoteConfigString("auto_erase_working")
                // Free uses remain while the stored eraser count is below the remote
                // "auto_erase_ad_count". For example, with "3", counts 0, 1 and 2 pass and count 3
                // asks for a reward; an empty value becomes 0, so a reward is asked every time,
                // and a non-numeric value makes toInt throw.
                val hasFreeUses = if (workingValue.isNotEmpty() && workingValue == "true") {
                    val adCountValue = AppUtils.getRemoteConfigString("auto_erase_ad_count")
                    val adAfter = if (adCountValue.isEmpty()) 0 else adCountValue.toInt()
                    AppUtils.getEraserCount() < adAfter
                } else false

                // After the reward, onRewardResult resets the count to 0 and onAdClosed clicks the
                // auto-eraser tool again, which re-enters this branch with free uses.
                if (!hasFreeUses) {
                    AppUtils.showRewardDialog(
                        requireContext(),
                        REQUEST_REWARD_DIALOG,
                        null,
                        object : AdRewardCallback {
                            override fun onResult(success: Boolean) {
                                // Accepting starts the rewarded ad tagged REQUEST_AUTO_ERASER;
                                // declining clears the highlight so no tool appears selected.
                                if (success) showRewardedAd(REQUEST_AUTO_ERASER) else resetControls()
                            }
                        }
                    )
                    return
                }

                if (AppUtils.isBitmapValid(originalBitmap)) {
                    val dialogBinding = DialogLoadingEraserBinding.inflate((context as Activity).layoutInflater)

                    loadingDialog = Dialog(requireActivity()).apply { requestWindowFeature(Window.FEATURE_NO_TITLE) }
                    loadingDialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
                    loadingDialog?.setContentView(dialogBinding.root)
                    // Not cancelable, so the close button wired to OptionClickListener(2) is the
                    // way out while erasing runs.
                    loadingDialog?.setCancelable(false)

                    dialogBinding.imageViewClose.setOnClickListener(OptionClickListener(2, this))

                    AppUtils.playAnimatedDrawable(requireActivity(), dialogBinding.imageView, R.drawable.anim_eraser)
                    // Insets the transparent background by 200 px on tablets and 50 px otherwise,
                    // which keeps the full-width dialog away from the screen edges.
                    val insetDrawable = InsetDrawable(
                        ColorDrawable(Color.TRANSPARENT),
                        if (AppUtils.isTablet(requireActivity())) 200 else 50
                    )
                    loadingDialog?.window?.setBackgroundDrawable(insetDrawable)
                    loadingDialog?.show()
                    loadingDialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

                    // The erasing work runs in EraserDialogCoroutine under the fragment's
                    // lifecycle; return skips the invalid-image message.
                    lifecycleScope.launch(block = EraserDialogCoroutine(this))
                    return
                }

                showMessage(getString(R.string.invalid_image))
            }

            optEraserTool -> {
                // Prefers cachedBitmap, the image carried over from earlier edits, and falls back
                // to originalBitmap; the bitmap is handed to MainActivity before navigating, so
                // the eraser screen can read it from there.
                val currentBitmap = if (AppUtils.isBitmapValid(cachedBitmap)) cachedBitmap else originalBitmap
                if (!AppUtils.isBitmapValid(currentBitmap)) {
                    showMessage(getString(R.string.invalid_image_select_again))
                    return
                }

                (requireActivity() as? MainActivity)?.setEraserBitmap(currentBitmap)
                navigateToDestination(R.id.action_initialFragment_to_eraserFragment)
            }

            SUIT_MODE -> setupSuitList(SUIT_MODE)
            BACKGROUND_MODE -> setupSuitList(BACKGROUND_MODE)
        }
    }

    /**
     * Showing only sets previewBitmap when it is valid. Hiding recycles it, drops the shared
     * reference and then clears the image view, so the view does not keep a recycled bitmap to
     * draw.
     */
    fun showPreview(show: Boolean) {
        if (show) {
            if (AppUtils.isBitmapValid(previewBitmap)) {
                try {
                    binding!!.imageViewBackgroundMain.setImageBitmap(previewBitmap)
                } catch (e: Exception) {
                    e.printStackTrace()
                } catch (e: OutOfMemoryError) {
                    e.printStackTrace()
                }
            }
        } else {
            if (AppUtils.isBitmapValid(previewBitmap)) {
                previewBitmap?.let {
                    it.recycle()
                    previewBitmap = null
                }
                binding!!.imageViewBackgroundMain.setImageBitmap(null)
            }
        }
    }

    fun setupViews() {
        // Hides the loader even when the bitmap is unusable, so the screen never stays blocked;
        // the toolbar listeners below are attached in either case.
        hideLoading()
        if (AppUtils.isBitmapValid(originalBitmap)) {
            try {
                val context = requireContext()
                // A valid cachedBitmap from an earlier session wins over the freshly decoded
                // image.
                val bmpToUse = if (!AppUtils.isBitmapValid(cachedBitmap)) originalBitmap else cachedBitmap!!

                zoomView = ZoomImageView(context, bmpToUse)
                binding!!.relativeMain.addView(zoomView)
                zoomView?.setZoomEnabled(false)
                zoomView?.setDistance(120)
                // Opacity is stored as 0–100 and mapped to alpha; for example, 60 gives 60 / 100f
                // = 0.6.
                zoomView?.alpha = opacityValue / 100f
                zoomView?.setContrast(contrastValue)
                zoomView?.invalidate()
            } catch (e: Exception) {
                e.printStackTrace()
            } catch (e: OutOfMemoryError) {
                e.printStackTrace()
            }

            // Zoom is the tool selected when the screen opens.
            selectTool(optZoomTool, binding!!.imageViewZoom, binding!!.textViewZoom)
        }
        binding!!.linearBack.setOnClickListener(this)
        binding!!.linearZoom.setOnClickListener(this)
        binding!!.linearOpacity.setOnClickListener(this)
        binding!!.linearFlip.setOnClickListener(this)
        binding!!.linearReset.setOnClickListener(this)
        binding!!.linearAutoEraser.setOnClickListener(this)
        binding!!.linearEraser.setOnClickListener(this)
        binding!!.linearSuitBottom.setOnClickListener(this)
        binding!!.linearBackground.setOnClickListener(this)
        binding!!.cardViewNext.setOnClickListener(this)

        binding!!.layoutOpacityContrast.seekBarContrast.setOnSeekBarChangeListener(ContrastSeekBarListener(this))
        binding!!.layoutOpacityContrast.seekBarOpacity.setOnSeekBarChangeListener(OpacitySeekBarListener(this))
        // The seek bars get their listeners before their starting values are set, so a change of
        // value here also reaches those listeners (with fromUser false).
        binding!!.layoutOpacityContrast.seekBarOpacity.progress = opacityValue
        binding!!.layoutOpacityContrast.seekBarContrast.progress = contrastValue

        try {
            // Reapplies the stored opacity, contrast and flip to the view, so a new instance shows
            // the values kept in the companion object.
            zoomView?.alpha = opacityValue / 100f
            zoomView?.setContrast(contrastValue)
            zoomView?.rotationY = rotationAngle.toFloat()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Builds a fresh view from originalBitmap, not cachedBitmap, after removing every child of
     * relativeMain. The stored opacity, contrast and flip are reapplied, and zoom mode is
     * reselected even if the rebuild failed.
     */
    fun resetZoomView() {
        try {
            if (!AppUtils.isBitmapValid(originalBitmap)) return
            binding!!.relativeMain.removeAllViews()
            zoomView = ZoomImageView(requireActivity(), originalBitmap)
            binding!!.relativeMain.addView(zoomView)
            zoomView?.resetTransform()
            zoomView?.setDistance(120)
            zoomView?.alpha = opacityValue / 100f
            zoomView?.setContrast(contrastValue)
            zoomView?.rotationY = rotationAngle.toFloat()
            zoomView?.invalidate()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        selectTool(optZoomTool, binding!!.imageViewZoom, binding!!.textViewZoom)
    }

    fun resetControls() {
        // Hides every tool panel, turns off zoom and suit touch, and greys all toolbar icons and
        // labels; selectTool relies on this as its first step.
        binding!!.cardViewUser.visibility = View.GONE
        binding!!.cardViewSuit.visibility = View.GONE
        disableZoom()
        setTouchMode(0)
        binding!!.layoutOpacityContrast.root.visibility = View.GONE
        binding!!.linearRecycler.visibility = View.GONE
        binding!!.imageViewBack.setColorFilter(
            ContextCompat.getColor(
                requireActivity(),
                R.color.button_fill_grey
            )
        )
        binding!!.textViewBack.setTextColor(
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
        binding!!.imageViewFlip.setColorFilter(
            ContextCompat.getColor(
                requireActivity(),
                R.color.button_fill_grey
            )
        )
        binding!!.textViewFlip.setTextColor(
            ContextCompat.getColor(
                requireActivity(),
                R.color.button_fill_grey
            )
        )
        binding!!.imageViewReset.setColorFilter(
            ContextCompat.getColor(
                requireActivity(),
                R.color.button_fill_grey
            )
        )
        binding!!.textViewReset.setTextColor(
            ContextCompat.getColor(
                requireActivity(),
                R.color.button_fill_grey
            )
        )
        binding!!.imageViewZoom.setColorFilter(
            ContextCompat.getColor(
                requireActivity(),
                R.color.button_fill_grey
            )
        )
        binding!!.textViewZoom.setTextColor(
            ContextCompat.getColor(
                requireActivity(),
                R.color.button_fill_grey
            )
        )
        binding!!.imageViewEraser.setColorFilter(
            ContextCompat.getColor(
                requireActivity(),
                R.color.button_fill_grey
            )
        )
        binding!!.textViewEraser.setTextColor(
            ContextCompat.getColor(
                requireActivity(),
                R.color.button_fill_grey
            )
        )
        binding!!.imageViewAutoEraser.setColorFilter(
            ContextCompat.getColor(
                requireActivity(),
                R.color.button_fill_grey
            )
        )
        binding!!.textViewAutoEraser.setTextColor(
            ContextCompat.getColor(
                requireActivity(),
                R.color.button_fill_grey
            )
        )
        binding!!.imageViewSuitBottom.setColorFilter(
            ContextCompat.getColor(
                requireActivity(),
                R.color.button_fill_grey
            )
        )
        binding!!.textViewSuitBottom.setTextColor(
            ContextCompat.getColor(
                requireActivity(),
                R.color.button_fill_grey
            )
        )
        binding!!.imageViewBackground.setColorFilter(
            ContextCompat.getColor(
                requireActivity(),
                R.color.button_fill_grey
            )
        )
        binding!!.textViewBackground.setTextColor(
            ContextCompat.getColor(
                requireActivity(),
                R.color.button_fill_grey
            )
        )
    }

    // ------------------ Background & Suit Loading ------------------

    fun loadBackgroundAt(index: Int) {
        // Out-of-range or empty input is ignored. The loader is hidden right after the load is
        // requested, and BackgroundLoadCallback receives the load result.
        if (backgroundPaths.isEmpty() || index >= backgroundPaths.size || index < 0) return
        try {
            selectedBackgroundIndex = index
            AppUtils.loadImage(
                requireContext(),
                backgroundPaths[index],
                binding!!.imageViewBackgroundMain,
                R.drawable.no_image_available,
                callback = BackgroundLoadCallback(this)
            )
            binding!!.imageViewBackgroundMain.visibility = View.VISIBLE
            hideLoading()
        } catch (e: Exception) {
            e.printStackTrace()
            hideLoading()
        } catch (e: OutOfMemoryError) {
            e.printStackTrace()
            hideLoading()
        }
    }

    fun loadSuitAt(index: Int) {
        // Indexes that fall outside suitMainPaths are ignored without any message.
        if (suitMainPaths.isNotEmpty() && index >= 0 && index < suitMainPaths.size) {
            // A locked suit is offered for a rewarded ad instead; onRewardResult unlocks and loads it.
            if (!AppUtils.isSuitAvailable(index)) {
                AppUtils.showRewardDialog(requireContext(), REQUEST_UNLOCK_SUIT, null, object : AdRewardCallback {
                    override fun onResult(success: Boolean) {
                        if (success) showRewardedAd(REQUEST_UNLOCK_SUIT)
                    }
                })
                return
            }
            try {
                selectedSuitIndex = index
                AppUtils.loadImage(
                    requireContext(),
                    suitMainPaths[index],
                    binding!!.imageViewSuitMain,
                    R.drawable.no_image_available,
                    callback = object : AdRewardCallback {
                        // The loader is hidden only when the image loader reports back, whatever
                        // the outcome.
                        override fun onResult(success: Boolean) {
                            hideLoading()
                        }
                    }
                )
                binding!!.imageViewSuitMain.visibility = View.VISIBLE
            } catch (e: Exception) {
                e.printStackTrace(); hideLoading()
            } catch (e: OutOfMemoryError) {
                e.printStackTrace(); hideLoading()
            }
        }
    }

    /**
     * Acts only after an auto-eraser reward: it consumes the code and clicks the auto-eraser
     * button again, which now finds free uses. The isAdded check skips the click if the fragment
     * has left.
     */
    override fun onAdClosed() {
        if (lastRequestCode == REQUEST_AUTO_ERASER) { lastRequestCode = -1; if (isAdded) binding!!.linearAutoEraser.performClick() }
    }

    // ------------------ onRewardResult ------------------
    override fun onRewardResult(requestCode: Int) {
        // The code is stored first so onAdClosed can tell which flow the closing ad belonged to.
        lastRequestCode = requestCode

        if (requestCode == REQUEST_AUTO_ERASER) {
            // Resetting the count to 0 gives the auto eraser free uses again whenever
            // "auto_erase_ad_count" is above 0.
            if (ApplicationClass.preferences != null) PreferenceStore.putValue("type_int", "eraserCountPref", 0)
        } else if (requestCode == REQUEST_UNLOCK_SUIT) {
            try {
                val adapter = suitAdapter
                if (adapter != null) {
                    // The unlock applies to the adapter's selected position, not to an index
                    // passed in; a null position throws inside the try and is only logged.
                    val idx = adapter.selectedPosition!!
                    if (idx < 0) return

                    AppUtils.unlockSuit(idx)

                    if (isAdded) {
                        // Redraws that row so its locked state updates; position 0 is never
                        // refreshed here.
                        if (suitAdapter != null && idx > 0) suitAdapter?.notifyItemChanged(idx)
                    }

                    // Loads the suit only if the unlock took effect; otherwise loadSuitAt would
                    // show the reward dialog again.
                    if (AppUtils.isSuitAvailable(idx)) {
                        loadSuitAt(idx)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onClick(view: View?) {
        // Ids are matched against the bound views; an id outside this list, or a null view, does
        // nothing.
        when (view?.id) {
            binding!!.linearBack.id -> findNavController().popBackStack()
            binding!!.linearZoom.id -> selectTool(optZoomTool, binding!!.imageViewZoom, binding!!.textViewZoom)
            binding!!.linearOpacity.id -> selectTool(optOpacityTool, binding!!.imageViewOpacity, binding!!.textViewOpacity)
            binding!!.linearFlip.id -> selectTool(optFlipTool, binding!!.imageViewFlip, binding!!.textViewFlip)
            binding!!.linearReset.id -> selectTool(optResetTool, binding!!.imageViewReset, binding!!.textViewReset)
            binding!!.linearAutoEraser.id -> selectTool(
                optAutoEraserTool,
                binding!!.imageViewAutoEraser,
                binding!!.textViewAutoEraser
            )
            // The eraser is the one tool reached through an interstitial before selectTool runs.
            binding!!.linearEraser.id -> showInterstitialAndSelect(optEraserTool)
            binding!!.linearSuitBottom.id -> selectTool(SUIT_MODE, binding!!.imageViewSuitBottom, binding!!.textViewSuitBottom)
            binding!!.linearBackground.id -> selectTool(
                BACKGROUND_MODE,
                binding!!.imageViewBackground,
                binding!!.textViewBackground
            )
            binding!!.cardViewNext.id -> {
                showLoading()
                // Clears every tool state before the interstitial; the loader stays up until the
                // ad callback runs.
                resetControls()
                AppUtils.showInterstitialAd(requireActivity(), object : AdRewardCallback {
                    override fun onResult(success: Boolean) {
                        // The capture and the navigation run in the fragment's lifecycle scope,
                        // which dispatches on the main thread.
                        lifecycleScope.launch {
                            hideLoading()
                            // Background + photo + suit, as shown, go on to the final screen.
                            (requireActivity() as? MainActivity)?.setEditedBitmap(AppUtils.captureViewBitmap(binding!!.relativeEditor))
                            navigateToDestination(R.id.action_initialFragment_to_finalFragment)
                        }
                    }
                })
            }
        }
    }

    // ------------------ Image / Bitmap Loading (async) ------------------

    suspend fun decodeImageAsync(encodedImage: String?) {
        // Empty input hands control to LoadBitmapTask on the main thread and returns early, so the
        // eraser count is not increased.
        if (encodedImage.isNullOrEmpty()) {
            withContext(Dispatchers.Main, LoadBitmapTask(this))
            return
        }

        // Base64.decode throws IllegalArgumentException on malformed input. When decodeByteArray
        // gives null, the old bitmaps are kept, but ApplyBitmapTask still runs and the count still
        // goes up.
        val bytes = Base64.decode(encodedImage, Base64.DEFAULT)
        val bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        if (bmp != null) {
            // The old bitmaps are recycled before being replaced; clearing cachedBitmap means
            // setupViews will show the new originalBitmap.
            if (AppUtils.isBitmapValid(cachedBitmap)) {
                cachedBitmap?.recycle()
                cachedBitmap = null
            }
            if (AppUtils.isBitmapValid(originalBitmap)) {
                originalBitmap?.recycle()
                originalBitmap = null
            }
            // The decoded result is stored as a mutable copy, in the same way as the first load in
            // onViewCreated.
            originalBitmap = bmp.copy(bmp.config, true)
        }
        withContext(Dispatchers.Main, ApplyBitmapTask(this))

        // Each completed pass adds one to the stored count that hasFreeUses compares with the
        // remote ad count.
        val eraserCount = AppUtils.getEraserCount() + 1
        if (ApplicationClass.preferences != null) {
            PreferenceStore.putValue("type_int", "eraserCountPref", eraserCount)
        }
    }

    // Navigates only while this fragment is still the current destination
    fun Fragment.navigateToDestination(destinationId: Int) {
        // Navigates only while InitialFragment is the current fragment or dialog destination, so a
        // late callback after the user has left cannot navigate twice or from the wrong screen; an
        // empty bundle is passed.
        val bundle = Bundle()
        val navController = findNavController()
        val currentClassName = (navController.currentDestination as? FragmentNavigator.Destination)?.className
            ?: (navController.currentDestination as? DialogFragmentNavigator.Destination)?.className
        if (currentClassName == InitialFragment::class.java.name) {
            navController.navigate(destinationId, bundle)
        }
    }

    /**
     * These values are shared by all instances and outlive any single fragment; onDestroy sets the
     * numbers back to defaults and clears cachedBitmap.
     */
    companion object {
        var opacityValue = 100
        var contrastValue = 100
        var rotationAngle = 0
        var cachedBitmap: Bitmap? = null
        var previewBitmap: Bitmap? = null

        /**
         * Mode values sit beside the tool ids in selectTool's when and are passed to SuitAdapter
         * and NoneOptionClickListener.
         */
        const val SUIT_MODE = 7
        private const val BACKGROUND_MODE = 8

        /**
         * Request codes tell the reward flows apart in onRewardResult and onAdClosed; they only
         * need to differ from each other and from -1.
         */
        private const val REQUEST_REWARD_DIALOG = 1986
        private const val REQUEST_AUTO_ERASER = 1987
        private const val REQUEST_UNLOCK_SUIT = 1988
    }
}
