/*
 * Lets the user blur a circle- or square-shaped area of the edited photo and commits the result
 * back to the activity. On view creation it copies the activity's edited bitmap into sourceBitmap
 * and shows it as the background of relativeBlur. After that pass it creates a BlurController and
 * runs applyBlur, which blurs a copy of sourceBitmap with the Toolkit on the IO dispatcher and
 * hands the result to the controller on the main thread. Touches on relativeBlur are routed by the
 * controller's mode to its square or circle gesture object. Next renders relativeBlur into a
 * bitmap, scales it to the source size and stores it with setEditedBitmap; onStop restores
 * FinalFragment.savedBitmap unless that save happened.
 */
package com.callavex.man.suit.photo.editor.ui.editing.blur

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar

import androidx.core.content.ContextCompat
import androidx.core.graphics.createBitmap
import androidx.core.graphics.scale
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController

import com.google.android.renderscript.Toolkit
import com.callavex.man.suit.photo.editor.R
import com.callavex.man.suit.photo.editor.ui.MainActivity
import com.callavex.man.suit.photo.editor.ui.editing.mains.FinalFragment

import app.base.BaseFragment
import app.imageutil.AppUtils

import ads.AdBanner

import databinding.FragmentBlurBinding

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Serves as its own click listener and seek bar listener, so onViewCreated registers this for the
 * four buttons and the seek bar.
 */
class BlurFragment : BaseFragment(), View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Null until the post block in onViewCreated runs. Touch handling, the shape buttons and
     * applyBlur's main-thread step all dereference it with !!, so they rely on that block having
     * run.
     */
    var controller: BlurController? = null
    /**
     * Passed straight to Toolkit.blur, which accepts radii from 1 to 25. A value outside that
     * range makes it throw; applyBlur catches the error, and the controller keeps its previous
     * bitmaps.
     */
    var blurRadius: Int = 25
    /**
     * This flag and squareMode are set as a pair by the shape buttons. applyBlur tests circleMode
     * first when it chooses which mode to reapply.
     */
    var circleMode: Boolean = true
    var squareMode: Boolean = false
    /**
     * Set on the first seek bar change and never cleared here; it is forwarded as the first
     * argument of controller.init.
     */
    var progressChanged: Boolean = false
    /**
     * Mutable copy of the activity's edited bitmap made by loadBitmap. It is the input to every
     * blur and sets the output size on Next.
     */
    var sourceBitmap: Bitmap? = null
    /**
     * Set only after Next stores a valid result. onStop reads it to decide between restoring the
     * saved bitmap and resetting FinalFragment state.
     */
    var imageSaved = false
    var binding: FragmentBlurBinding? = null
    /**
     * Limits onViewCreated to a single retry of loadBitmap.
     */
    var fallbackUsed = false
    /**
     * Latest applyBlur coroutine, kept so the next call can cancel it.
     */
    var blurJob: Job? = null

    /**
     * Dispatches on the view id. A null view or an id not listed does nothing.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.linearBack -> {
                // Leaves without saving: imageSaved stays false, so onStop restores
                // FinalFragment.savedBitmap if it is valid.
                findNavController().popBackStack()
            }
            R.id.cardViewNext -> {
                try {
                    showLoading()
                    binding!!.seekBarBlur.visibility = View.GONE
                    val targetView = binding!!.relativeBlur
                    val width = binding!!.relativeBlur.width
                    val height = binding!!.relativeBlur.height
                    // Measuring with EXACTLY specs of the current size keeps the measured size
                    // equal to the laid-out one, so a 1080x1350 view measures to 1080x1350 before
                    // layout.
                    if (width > 0 && height > 0) {
                        val wSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
                        val hSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
                        targetView.measure(wSpec, hSpec)
                    }
                    // If the view's width or height is 0, measure is skipped and the last measured
                    // size is used. A zero size makes createBitmap throw: the outer catch hides the
                    // progress and shows the seek bar again.
                    targetView.layout(0, 0, targetView.measuredWidth, targetView.measuredHeight)
                    // createBitmap from androidx defaults to ARGB_8888 and covers the whole view.
                    val bitmap = createBitmap(targetView.measuredWidth, targetView.measuredHeight)
                    val canvas = Canvas(bitmap)
                    targetView.background?.draw(canvas)
                    targetView.draw(canvas)
                    // Held in a var so the IO block can swap in the scaled copy. If scaling
                    // throws, it stays the unscaled capture and still goes through the validity
                    // check.
                    var bitmapBlur: Bitmap? = bitmap
                    // Only scaling runs off the main thread; the navigation and toast steps return
                    // to Main. Since this uses lifecycleScope, the coroutine is cancelled if the
                    // fragment's lifecycle is destroyed first.
                    lifecycleScope.launch {
                        withContext(Dispatchers.IO) {
                            try {
                                // Scale blur bitmap to match original source dimensions
                                val source = bitmapBlur!!
                                val targetW = sourceBitmap!!.width
                                val targetH = sourceBitmap!!.height
                                // For example, a 1080x1350 capture of a 3000x3750 source becomes
                                // 3000x3750, so the output keeps the photo's resolution rather
                                // than the screen's.
                                bitmapBlur = source.scale(targetW, targetH)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            } catch (e: OutOfMemoryError) {
                                e.printStackTrace()
                            }
                        }
                        withContext(Dispatchers.Main) {
                            // An invalid result keeps the user on this screen with a toast, and
                            // imageSaved stays false.
                            val isValidBlur = AppUtils.isBitmapValid(bitmapBlur)
                            hideLoading()
                            if (isValidBlur) {
                                // Save blurred bitmap
                                (requireActivity() as? MainActivity)
                                    ?.setEditedBitmap(bitmapBlur)
                                // Set before navigating back, so the onStop that follows resets
                                // FinalFragment state instead of restoring the old bitmap.
                                imageSaved = true
                                findNavController().popBackStack()
                            } else {
                                AppUtils.showToast(requireActivity(), getString(R.string.invalid_image_select_again))
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    hideLoading()
                    binding!!.seekBarBlur.visibility = View.VISIBLE
                } catch (e: OutOfMemoryError) {
                    e.printStackTrace()
                    hideLoading()
                    binding!!.seekBarBlur.visibility = View.VISIBLE
                }
            }
            R.id.linearCircle -> {
                resetIconColors()
                binding!!.imageViewCircle.setColorFilter(ContextCompat.getColor(requireActivity(), R.color.pink))
                binding!!.textViewCircle.setTextColor(ContextCompat.getColor(requireActivity(), R.color.pink))
                circleMode = true
                squareMode = false

                // When relativeBlur already has a child view, only the controller mode is
                // switched. When it has none, applyBlur runs the full blur, which also sets the
                // mode from circleMode.
                if (binding!!.relativeBlur.childCount > 0){
                    // mode 2: circle blur area
                    controller!!.setMode(2)
                }else{
                    applyBlur()
                }
            }
            R.id.linearSquare -> {
                resetIconColors()
                binding!!.imageViewSquare.setColorFilter(ContextCompat.getColor(requireActivity(), R.color.pink))
                binding!!.textViewSquare.setTextColor(ContextCompat.getColor(requireActivity(), R.color.pink))
                circleMode = false
                squareMode = true

                // Same split as the circle button: a mode switch when a child exists, otherwise a
                // full blur that picks mode 1 from squareMode.
                if (binding!!.relativeBlur.childCount > 0){
                    // mode 1: square blur area
                    controller!!.setMode(1)
                }else{
                    applyBlur()
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        binding = FragmentBlurBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AppUtils.logAnalyticsEvent("BlurPage")
        // All four buttons share onClick, which tells them apart by id.
        listOf(binding!!.linearBack, binding!!.cardViewNext, binding!!.linearCircle, binding!!.linearSquare).forEach { it.setOnClickListener(this) }
        binding!!.seekBarBlur.setOnSeekBarChangeListener(this)
        // BlurTouchListener reads controller.mode on every event, so touches depend on the
        // controller created in the post block below.
        binding!!.relativeBlur.setOnTouchListener(BlurTouchListener())
        // Hidden again by a failed loadBitmap, by the post block, or by applyBlur.
        showLoading()
        // loadBitmap is retried at most once per fragment instance. A second failure shows the
        // invalid-image message and leaves sourceBitmap null and the background unset.
        try {
            // Only the bitmap copy inside loadBitmap can throw here, for example OutOfMemoryError
            // on a large image. That error triggers the single retry below.
            loadBitmap()
        } catch (e: Exception) {
            if (!fallbackUsed) {
                fallbackUsed = true
                try { loadBitmap() } catch (ex: Exception) {
                    showMessage(getString(R.string.invalid_image_select_again))
                } catch (ex: OutOfMemoryError) {
                    showMessage(getString(R.string.invalid_image_select_again))
                }
            }
        } catch (e: OutOfMemoryError) {
            if (!fallbackUsed) {
                fallbackUsed = true
                try { loadBitmap() } catch (ex: Exception) {
                    showMessage(getString(R.string.invalid_image_select_again))
                } catch (ex: OutOfMemoryError) {
                    showMessage(getString(R.string.invalid_image_select_again))
                }
            }
        }
        // The background is set only for a valid bitmap; otherwise relativeBlur keeps its layout
        // background.
        if (AppUtils.isBitmapValid(sourceBitmap)) {
            val draw = BitmapDrawable(resources, sourceBitmap)
            binding!!.relativeBlur.background = draw
        }
        // Posting queues controller creation and the first blur on the view's message queue, so
        // they run after the current setup pass, once relativeBlur is attached.
        binding!!.relativeBlur.post {
            try {
                controller = BlurController(requireActivity())
                hideLoading()
                applyBlur()
            } catch (e: Exception) {
                hideLoading()
                AppUtils.showToast(requireActivity(), getString(R.string.invalid_image_select_again))
            }
        }
        AdBanner.loadBanner(requireActivity(), binding!!.linearBanner)
    }

    override fun onStop() {
        // Without a save, a mutable copy of FinalFragment.savedBitmap goes back to the activity as
        // the edited image. Copy errors are swallowed and leave the activity's bitmap unchanged.
        if (!imageSaved && AppUtils.isBitmapValid(FinalFragment.savedBitmap)) {
            try {
                val restored = FinalFragment.savedBitmap?.let { it.copy(it.config, true) }
                (requireActivity() as? MainActivity)?.setEditedBitmap(restored)
            } catch (e: Exception) {
            } catch (e: OutOfMemoryError) {
            }
        } else if (imageSaved) {
            // After a save, the shared FinalFragment state is cleared rather than restored.
            FinalFragment.resetState()
        }
        super.onStop()
    }

    /**
     * Both shapes are set to black before the chosen one is tinted pink, so only one looks
     * selected.
     */
    fun resetIconColors() {
        binding!!.imageViewCircle.setColorFilter(ContextCompat.getColor(requireActivity(), R.color.black))
        binding!!.textViewCircle.setTextColor(ContextCompat.getColor(requireActivity(), R.color.black))
        binding!!.imageViewSquare.setColorFilter(ContextCompat.getColor(requireActivity(), R.color.black))
        binding!!.textViewSquare.setTextColor(ContextCompat.getColor(requireActivity(), R.color.black))
    }

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // Only records the value. The blur waits for onStopTrackingTouch, so dragging does not
        // start a blur for each step.
        blurRadius = progress
        progressChanged = true
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) { /* unused */ }

    /**
     * Every release of the seek bar starts a new blur coroutine. applyBlur cancels the one before,
     * so only the latest radius reaches the controller.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        applyBlur()
    }

    /**
     * Each call starts again from the unmodified sourceBitmap, so radii never add up: going from
     * 20 to 5 gives a radius-5 blur, not a stronger one.
     */
    fun applyBlur() {
        // Toolkit.blur runs to its end even after cancel, but the cancelled coroutine stops when
        // withContext returns. Its result therefore never reaches the controller.
        blurJob?.cancel()
        blurJob = lifecycleScope.launch {
            var blurBitmaps: Array<Bitmap>? = null
            withContext(Dispatchers.IO) {
                var bitmaps: Array<Bitmap>? = null
                try {
                    // ARGB_8888 is one of the formats Toolkit.blur accepts. A null sourceBitmap
                    // makes copy!! throw; the error is caught below and bitmaps stays null.
                    val copy = sourceBitmap?.copy(Bitmap.Config.ARGB_8888, true)
                    val blurBitmap = Toolkit.blur(copy!!, blurRadius)
                    // The same blurred bitmap fills both slots passed to init.
                    bitmaps = arrayOf(blurBitmap, blurBitmap)
                } catch (e: Exception) {
                    e.printStackTrace()
                } catch (e: OutOfMemoryError) {
                    e.printStackTrace()
                }
                blurBitmaps = bitmaps
            }

            withContext(Dispatchers.Main) {
                hideLoading()
                // A failed blur returns without touching the controller, so the controller keeps
                // what it showed before.
                if (blurBitmaps.isNullOrEmpty()) {
                    return@withContext
                }

                // get(0) and get(1) are within bounds because the array is non-null and always
                // holds two entries here.
                controller!!.init(progressChanged, blurBitmaps?.get(0), blurBitmaps?.get(1))
                controller!!.refresh()

                // The mode is reapplied after refresh. If neither flag is true, the controller's
                // mode is left as it was.
                if (circleMode) {
                    controller!!.setMode(2)
                } else if (squareMode) {
                    controller!!.setMode(1)

                }

            }
        }
    }

    fun loadBitmap() {
        // The argument true is passed as given to getEditedBitmap.
        val bitmap = (requireActivity() as? MainActivity)?.getEditedBitmap(true)
        // An invalid bitmap pops the screen instead of throwing, and sourceBitmap stays null.
        if (!AppUtils.isBitmapValid(bitmap)) {
            hideLoading()
            findNavController().popBackStack()
            return
        }
        // Mutable copy in the same config, so blur work never alters the activity's bitmap.
        sourceBitmap = bitmap?.copy(bitmap.config, true)
    }

    /**
     * Every branch returns true, so relativeBlur consumes all touches. Any mode other than 1 or 2
     * ignores the event.
     */
    inner class BlurTouchListener : View.OnTouchListener {
        @SuppressLint("ClickableViewAccessibility")
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            return when (controller!!.mode) {
                // square blur area: drag, pinch to scale and rotate
                1 -> {
                    // pointer1 and pointer2 hold the finger positions at the previous step; point1
                    // and point2 hold the current ones.
                    val gesture = controller!!.squareGesture!!
                    when (event.actionMasked) {
                        MotionEvent.ACTION_DOWN -> {
                            gesture.lastRaw.set(event.rawX, event.rawY)
                            gesture.pointer1.set(event.getX(0), event.getY(0))
                            if (event.pointerCount >= 2) {
                                gesture.pointer2.set(event.getX(1), event.getY(1))
                            }
                            if (event.pointerCount == 1) {
                                gesture.moved = false
                            }
                        }
                        // The (-1,-1) marker is set on POINTER_UP. The first move after it only
                        // re-anchors lastRaw, so the remaining finger of a pinch does not make the
                        // area jump by its distance from the lifted one.
                        MotionEvent.ACTION_MOVE -> if (gesture.lastRaw.x == -1f && gesture.lastRaw.y == -1f) {
                            gesture.lastRaw.set(event.rawX, event.rawY)
                        } else {
                            if (event.pointerCount == 2) {
                                gesture.moved = true
                                gesture.point1.set(event.getX(0), event.getY(0))
                                gesture.point2.set(event.getX(1), event.getY(1))
                                //do rotation
                                val startX = gesture.pointer2.x - gesture.pointer1.x
                                val startY = gesture.pointer2.y - gesture.pointer1.y
                                val currentX = gesture.point2.x - gesture.point1.x
                                val currentY = gesture.point2.y - gesture.point1.y
                                val dot = (startY * currentY + startX * currentX) /
                                        Math.sqrt((startY * startY + startX * startX).toDouble()) /
                                        Math.sqrt((currentY * currentY + currentX * currentX).toDouble())
                                // Clamping keeps acos inside its domain despite rounding; the
                                // lower bound of 0 also caps one step at 90 degrees. Dividing by
                                // pi turns radians into degrees. For start (100,0) and current
                                // (0,100) the dot is 0, giving 90.
                                var angle = (Math.acos(Math.max(Math.min(dot, 1.0), 0.0)).toFloat() * 180f / Math.PI).toFloat()
                                // The sign of the cross product gives the direction. Start (100,0)
                                // and current (0,100) give 10000, which is positive, so the step
                                // is +90; swapping the two vectors gives -90.
                                val crossSign = startX * currentY - currentX * startY
                                angle = if (crossSign < 0) -angle else angle
                                gesture.rotation += angle
                                // Wraps rotation back into range: 350 plus a step of 20 gives 370,
                                // which becomes 10.
                                while (gesture.rotation > 360) {
                                    gesture.rotation -= 360f
                                }
                                while (gesture.rotation < 0) {
                                    gesture.rotation += 360f
                                }
                                //do scale
                                val dx = Math.abs(event.getX(0) - event.getX(1))
                                val dy = Math.abs(event.getY(0) - event.getY(1))
                                val distance = Math.sqrt((dy * dy + dx * dx).toDouble())
                                // Scale follows the ratio of finger spreads. A lastDistance of
                                // 200, a distance of 300 and a scale of 100 give 150; the next
                                // line sets a floor of 40.
                                gesture.scale = (distance / gesture.lastDistance * gesture.scale).toFloat()
                                gesture.scale = Math.max(gesture.scale, 40f)
                                gesture.invalidate(0)
                                gesture.lastDistance = distance
                                // The current points become the next step's start, so each move
                                // applies only the increment since the last event.
                                gesture.pointer1.set(gesture.point1.x, gesture.point1.y)
                                gesture.pointer2.set(gesture.point2.x, gesture.point2.y)
                                return true
                            }
                            // The first single-finger move of a gesture calls animateTo once with
                            // 2; later moves only shift the offset.
                            if (!gesture.moved) {
                                gesture.moved = true
                                gesture.animateTo(gesture.baseX, gesture.baseY, 2)
                            }
                            gesture.rawPoint.set(event.rawX, event.rawY)
                            // The offset grows by the raw screen delta. lastRaw (500,800) and raw
                            // (520,790) move the offset by (20,-10).
                            gesture.offset.x += gesture.rawPoint.x - gesture.lastRaw.x
                            gesture.offset.y += gesture.rawPoint.y - gesture.lastRaw.y
                            gesture.lastRaw.set(gesture.rawPoint.x, gesture.rawPoint.y)
                            gesture.invalidate(0)
                        }
                        MotionEvent.ACTION_POINTER_DOWN -> {
                            gesture.pointer1.set(event.getX(0), event.getY(0))
                            if (event.pointerCount >= 2) {
                                gesture.pointer2.set(event.getX(1), event.getY(1))
                                // The spread at the moment the second finger lands is the baseline
                                // for the first scale step.
                                val dx = Math.abs(event.getX(0) - event.getX(1))
                                val dy = Math.abs(event.getY(0) - event.getY(1))
                                gesture.lastDistance = Math.sqrt((dy * dy + dx * dx).toDouble())
                            }
                        }
                        MotionEvent.ACTION_POINTER_UP -> {
                            gesture.lastRaw.set(-1f, -1f)
                        }
                        // A tap sets the offset to the finger's raw screen position before
                        // animateTo with 1. After a drag or pinch, animateTo gets targetY and 3,
                        // followed by invalidate(1).
                        MotionEvent.ACTION_UP -> if (event.pointerCount == 1) {
                            if (!gesture.moved) {
                                gesture.offset.x = event.rawX
                                gesture.offset.y = event.rawY
                                gesture.animateTo(gesture.baseX, gesture.baseY, 1)
                            } else {
                                gesture.animateTo(gesture.baseX, gesture.targetY, 3)
                                gesture.invalidate(1)
                            }
                        }
                    }
                    true
                }
                // circle blur area: drag and pinch to scale
                2 -> {
                    // pointer1 serves as the raw-position anchor here, in place of lastRaw in the
                    // square path, and this mode has no rotation.
                    val gesture = controller!!.circleGesture!!
                    when (event.actionMasked) {
                        MotionEvent.ACTION_DOWN -> {
                            gesture.pointer1.set(event.rawX, event.rawY)
                            if (event.pointerCount == 1) {
                                gesture.moved = false
                            }
                        }
                        MotionEvent.ACTION_MOVE -> {
                            // Same (-1,-1) re-anchoring after POINTER_UP as the square mode uses.
                            if (gesture.pointer1.x == -1f && gesture.pointer1.y == -1f) {
                                gesture.pointer1.set(event.rawX, event.rawY)
                            } else if (event.pointerCount != 2) {
                                gesture.rawPoint.set(event.rawX, event.rawY)
                                if (!gesture.moved) {
                                    gesture.moved = true
                                    try {
                                        gesture.animateTo(gesture.baseX, gesture.baseY, 2)
                                    } catch (ex: Exception) {
                                        ex.printStackTrace()
                                    }
                                }

                                // The drag delta is measured against the previous raw position,
                                // which is then replaced by the current one.
                                gesture.offset.x += gesture.rawPoint.x - gesture.pointer1.x
                                gesture.offset.y += gesture.rawPoint.y - gesture.pointer1.y
                                gesture.pointer1.set(gesture.rawPoint.x, gesture.rawPoint.y)
                                gesture.invalidate(0)
                            } else {
                                gesture.moved = true
                                val dx = Math.abs(event.getX(0) - event.getX(1))
                                val dy = Math.abs(event.getY(0) - event.getY(1))
                                val distance = Math.sqrt((dy * dy + dx * dx).toDouble())
                                // Same ratio scaling with the same floor of 40 as the square mode.
                                gesture.scale = (distance / gesture.lastDistance * gesture.scale).toFloat()
                                gesture.scale = Math.max(gesture.scale, 40f)
                                gesture.invalidate(0)
                                gesture.lastDistance = distance
                            }
                        }
                        MotionEvent.ACTION_POINTER_DOWN -> {
                            // lastDistance is reset only when exactly two fingers are down, so a
                            // third finger leaves the baseline as it was.
                            if (event.pointerCount == 2) {
                                val dx = Math.abs(event.getX(0) - event.getX(1))
                                val dy = Math.abs(event.getY(0) - event.getY(1))
                                gesture.lastDistance = Math.sqrt((dy * dy + dx * dx).toDouble())
                            }
                        }
                        MotionEvent.ACTION_POINTER_UP -> {
                            gesture.pointer1.set(-1f, -1f)
                        }
                        // Tap and release handling matches the square mode.
                        MotionEvent.ACTION_UP -> if (event.pointerCount == 1) {
                            if (!gesture.moved) {
                                gesture.offset.x = event.rawX
                                gesture.offset.y = event.rawY
                                gesture.animateTo(gesture.baseX, gesture.baseY, 1)
                            } else {
                                gesture.animateTo(gesture.baseX, gesture.targetY, 3)
                                gesture.invalidate(1)
                            }
                        }
                    }
                    true
                }
                else -> true
            }
        }
    }

    companion object {
        const val FLAG_NONE = 0
    }
}
