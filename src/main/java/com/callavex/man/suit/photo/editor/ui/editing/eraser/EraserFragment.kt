/*
 * Touches on the image view are mapped back to full-size pixels and recorded as paths, and each
 * path is also drawn at once onto a downscaled copy that is shown instead of the source. When Done
 * is tapped, the stroke list, source bitmap and brush size go to EraseProcessor, while an
 * EraserCallback built on this fragment reports progress into textViewProgress. The processing
 * flag then blocks touches and further Done taps until the result is stored and the fragment pops
 * itself.
 */
package com.callavex.man.suit.photo.editor.ui.editing.eraser

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import app.imageutil.AppUtils
import app.ui.eraser.EraserCallback
import com.callavex.man.suit.photo.editor.R
import com.callavex.man.suit.photo.editor.ui.MainActivity
import com.callavex.man.suit.photo.editor.ui.editing.mains.InitialFragment
import com.callavex.man.suit.photo.editor.utils.eraser.EraseProcessor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.max
import kotlin.math.min

/**
 * The manual eraser: finger strokes erase a preview of MainActivity's eraser bitmap; Done applies
 * them to the full-size bitmap off the main thread, hands the result to InitialFragment.cachedBitmap
 * and goes back to the editor.
 */
class EraserFragment : Fragment() {

    /**
     * Read by EraserProgressUpdate through getTextViewProgress; null before the view exists.
     */
    var textViewProgress: TextView? = null
    private var source: Bitmap? = null
    private var preview: Bitmap? = null
    /**
     * Preview pixels per full-size pixel, never above 1.
     */
    private var previewScale = 1f
    /**
     * Stroke width in full-size pixels: one fifteenth of the longer side.
     */
    private var brushSize = 1f
    /**
     * Every stroke in full-size coordinates, in drawing order.
     */
    private val strokes = ArrayList<Path>()
    /**
     * Set when Done starts processing; from then on, touches and further Done taps are ignored.
     */
    private var processing = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_eraser, container, false)

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        textViewProgress = view.findViewById(R.id.textViewProgress)
        val bitmap = (activity as? MainActivity)?.getEraserBitmap()
        // Without a usable bitmap there is nothing to erase, so the screen closes at once.
        if (!AppUtils.isBitmapValid(bitmap)) {
            findNavController().popBackStack()
            return
        }
        source = bitmap
        // Strokes are kept in full-size pixels; the screen shows a preview of at most PREVIEW_SIZE px.
        val side = max(bitmap!!.width, bitmap.height)
        // Example: a 4000x3000 image gives 1024/4000 = 0.256, a 1024x768 preview and a brush of
        // 4000/15 ≈ 267 px; images of 1024 px or less are shown at full size.
        previewScale = min(1f, PREVIEW_SIZE / side)
        brushSize = side / 15f
        // max(1, …) keeps each preview side at least one pixel for very thin images.
        val shown = Bitmap.createBitmap(
            max(1, (bitmap.width * previewScale).toInt()), max(1, (bitmap.height * previewScale).toInt()), Bitmap.Config.ARGB_8888
        )
        Canvas(shown).drawBitmap(bitmap, Matrix().apply { setScale(previewScale, previewScale) }, Paint(Paint.FILTER_BITMAP_FLAG))
        preview = shown
        val imageView = view.findViewById<ImageView>(R.id.imageViewErase)
        imageView.setImageBitmap(shown)
        imageView.setOnTouchListener { v, event -> erase(v as ImageView, event) }
        view.findViewById<View>(R.id.textViewDone).setOnClickListener { applyStrokes() }
    }

    private fun erase(imageView: ImageView, event: MotionEvent): Boolean {
        if (processing) return false
        // The point is made relative to the image content, mapped through the inverted image
        // matrix into preview pixels, then divided by previewScale into full-size pixels.
        val point = floatArrayOf(event.x - imageView.paddingLeft, event.y - imageView.paddingTop)
        val inverse = Matrix()
        imageView.imageMatrix.invert(inverse)
        inverse.mapPoints(point)
        val x = point[0] / previewScale
        val y = point[1] / previewScale
        when (event.actionMasked) {
            // A down starts a new path, and the lineTo to the same point gives it a segment even
            // if no move follows.
            MotionEvent.ACTION_DOWN -> strokes.add(Path().apply { moveTo(x, y); lineTo(x, y) })
            // Moves extend the newest path; other actions, such as up, are consumed without
            // drawing.
            MotionEvent.ACTION_MOVE -> strokes.lastOrNull()?.lineTo(x, y)
            else -> return true
        }
        // The newest path is redrawn whole each time, and the canvas scale draws its full-size
        // coordinates at preview size.
        val canvas = Canvas(preview!!)
        canvas.scale(previewScale, previewScale)
        canvas.drawPath(strokes.last(), EraseProcessor.erasePaint(brushSize))
        imageView.invalidate()
        return true
    }

    private fun applyStrokes() {
        val bitmap = source ?: return
        if (processing) return
        processing = true
        // A copy of the list is passed, so later changes to strokes don't reach the processor.
        val processor = EraseProcessor(bitmap, ArrayList(strokes), brushSize)
        val callback = EraserCallback(this)
        viewLifecycleOwner.lifecycleScope.launch {
            // process runs on the Default dispatcher; the launch is tied to the view's lifecycle,
            // so leaving the screen cancels the wait before a result is stored.
            val result = withContext(Dispatchers.Default) { processor.process(callback) }
            InitialFragment.cachedBitmap = result
            findNavController().popBackStack()
        }
    }

    companion object {
        /**
         * Longest preview side, in pixels.
         */
        private const val PREVIEW_SIZE = 1024f
    }
}
