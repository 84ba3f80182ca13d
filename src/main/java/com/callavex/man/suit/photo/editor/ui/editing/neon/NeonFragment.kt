/*
 * Runs the neon brush editing screen. It loads the activity's edited bitmap into the photo editor
 * view and draws on it through a BrushLayerManager. On Next it bakes the view into a bitmap that
 * replaces the edited one. Undo and redo move whole layers between the manager's layers and
 * removedLayers lists, except the drawing layer, whose own brush and eraser stacks are stepped
 * instead. The Next path passes the capture from BitmapCaptureTask to DelayedRefreshTask through a
 * shared reference and ends in onDrawingBaked, which sets skipSave before leaving, and onStop
 * reads skipSave to decide what to do with FinalFragment's saved bitmap.
 */
package com.callavex.man.suit.photo.editor.ui.editing.neon

import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import ads.AdBanner
import app.base.BaseFragment
import app.imageutil.AppUtils
import com.flask.colorpicker.ColorPickerView
import com.flask.colorpicker.OnColorSelectedListener
import com.flask.colorpicker.builder.ColorPickerClickListener
import com.flask.colorpicker.builder.ColorPickerDialogBuilder
import com.callavex.man.suit.photo.editor.BuildConfig
import com.callavex.man.suit.photo.editor.R
import com.callavex.man.suit.photo.editor.ui.MainActivity
import com.callavex.man.suit.photo.editor.ui.editing.mains.FinalFragment
import databinding.NeonFragmentBinding
import drawing.BrushLayerManager
import drawing.BrushTagged
import drawing.DrawingView
import drawing.LayerCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref

class NeonFragment : BaseFragment(), LayerCallback, View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Stays null until onViewCreated builds it; every handler reaches it through a safe call, so
     * taps and seek changes before that, or after a failed setup, do nothing.
     */
    var brushLayerManager: BrushLayerManager? = null
    /**
     * Serves as the picker's starting colour and is overwritten only when the picker's OK button
     * is pressed.
     */
    var brushColor = Color.RED
    /**
     * Set in onCreateView; the many !! uses elsewhere rely on the view having been created first.
     */
    var binding: NeonFragmentBinding? = null
    /**
     * Turns true only in onDrawingBaked, so the onStop that follows a bake resets FinalFragment
     * instead of pushing its saved bitmap over the baked one.
     */
    var skipSave = false

    override fun showLoading() {
        binding!!.linearSeekBrush.visibility = View.VISIBLE
    }

    override fun hideLoading() {
        binding!!.linearSeekBrush.visibility = View.GONE
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            // Leaves without baking, so skipSave stays false and onStop may still hand
            // FinalFragment's saved bitmap to the activity.
            R.id.linearBack -> findNavController().popBackStack()

            R.id.linearUndo -> {
                brushLayerManager?.let {
                    if (it.layers.isNotEmpty()) {
                        val lastLayer = it.layers[it.layers.size - 1]
                        // The drawing layer undoes its last stroke instead of being removed
                        if (lastLayer is DrawingView) {
                            it.drawingView?.let { drawingView ->
                                if (!drawingView.brushUndo.isEmpty()) {
                                    val brushSize = drawingView.brushUndo.pop()
                                    drawingView.brushRedo.push(brushSize)
                                    drawingView.invalidate()
                                }
                                // Both stacks are checked in turn, so one tap can move an entry
                                // from each when both hold entries.
                                if (!drawingView.eraserUndo.isEmpty()) {
                                    val eraserSize = drawingView.eraserUndo.pop()
                                    drawingView.eraserRedo.push(eraserSize)
                                    drawingView.invalidate()
                                }
                                // Returning here keeps the drawing layer in layers, so it never
                                // goes into removedLayers by this path.
                                drawingView.listener?.onUndo()
                                return
                            }
                            return
                        }
                        // Ordinary layers move to removedLayers rather than being dropped, which
                        // is what lets redo put the same view back.
                        it.layers.removeAt(it.layers.size - 1)
                        it.container.removeView(lastLayer)
                        it.removedLayers.add(lastLayer)

                        if (it.layerCallback != null) {
                            val tagged = lastLayer.tag
                            // Only views tagged with BrushTagged report the removal; this
                            // fragment's own onLayerRemoved is empty.
                            if (tagged is BrushTagged) {
                                it.layerCallback!!.onLayerRemoved()
                            }
                        }
                    }
                }
            }

            R.id.linearRedo -> {

                brushLayerManager?.let {
                    if (it.removedLayers.size > 0) {
                        val lastRemovedLayer = it.removedLayers[it.removedLayers.size - 1]

                        // The drawing layer redoes its last stroke instead of being re-added
                        if (lastRemovedLayer is DrawingView) {
                            it.drawingView?.let { drawingView ->
                                if (!drawingView.eraserRedo.isEmpty()) {
                                    val eraserSize = drawingView.eraserRedo.pop()
                                    drawingView.eraserUndo.push(eraserSize)
                                    drawingView.invalidate()
                                }

                                if (!drawingView.brushRedo.isEmpty()) {
                                    val brushSize = drawingView.brushRedo.pop()
                                    drawingView.brushUndo.push(brushSize)
                                    drawingView.invalidate()
                                }

                                drawingView.listener?.onRedo(drawingView)

                                return
                            }
                            return
                        }

                        // Redo does nothing once removedLayers is empty, as every new undo of an
                        // ordinary layer is what refills it.
                        it.removedLayers.removeAt(it.removedLayers.size - 1)
                        it.container.addView(lastRemovedLayer)
                        it.layers.add(lastRemovedLayer)

                        val tag = lastRemovedLayer.tag
                        if (it.layerCallback != null && tag is BrushTagged) {
                            it.layerCallback!!.onLayerAdded()
                        }

                    }
                }

            }

            R.id.cardViewNext -> {
                binding!!.linearSeekBrush.visibility = View.GONE
                // The capture runs at once on the main thread, which owns the views, so it sees the
                // view as drawn, before the layout pass that hiding the panel asks for. Its result
                // reaches the refresh through a shared reference. The refresh starts only after the
                // capture returns.
                lifecycleScope.launch {
                    val bitmap = Ref.ObjectRef<Bitmap?>()

                    withContext(Dispatchers.Main.immediate) {
                        BitmapCaptureTask(bitmap, this@NeonFragment).capture()
                    }

                    // Unlike Main.immediate, Main may queue this block instead of running it
                    // inline, and the refresh itself waits a further 100 ms.
                    withContext(Dispatchers.Main) {
                        DelayedRefreshTask(bitmap, this@NeonFragment).refresh()
                    }
                }
            }

            R.id.linearNeonBrush -> {
                try {
                    // Any exception while building or showing the picker is caught and ignored, so
                    // the tap then has no effect.
                    val colorPickerDialog = ColorPickerDialogBuilder.with(requireActivity())
                        .setTitle(getString(R.string.choose_color))
                        .initialColor(
                            if (brushColor == 0) ContextCompat.getColor(
                                requireActivity(), R.color.textLightIndigo
                            ) else brushColor
                        )
                        .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER).density(12)

                        .setOnColorSelectedListener(OnColorSelectedListener {
                            if (BuildConfig.DEBUG) {
                                // Picking a colour on the wheel is only logged in debug builds; it
                                // reaches the drawing view only through the OK button below.
                                Log.e("color selected", " $it")
                            }
                        })
                        .setPositiveButton(
                            getString(R.string.ok),
                            ColorPickerClickListener { d: DialogInterface?, color: Int, allColors: Array<out Int>? ->
                                brushColor = color

                                brushLayerManager?.drawingView?.setBrushColor(brushColor)

                            })
                        .setNegativeButton(
                            getString(R.string.cancel),
                            DialogInterface.OnClickListener { _, _ ->

                            })
                        .build()

                    colorPickerDialog.show()
                } catch (_: Exception) {
                }
            }
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {

        // The binding is kept in a field because click, seek and capture code all reach views
        // through it later.
        binding = NeonFragmentBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    /**
     * Layer events from the manager land here and in onLayerRemoved, and both are left empty.
     */
    override fun onLayerAdded() {

    }

    override fun onLayerRemoved() {

    }

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        when (seekBar?.id) {
            R.id.seekBarSize -> {
                // The raw progress value becomes the brush size, so progress 30 gives a size of
                // 30f.
                brushLayerManager?.drawingView?.setBrushSize(progress.toFloat())
            }

            // Progress is scaled to 0–255 alpha and truncated: 50 gives 255 × 0.5 = 127.5, stored
            // as 127, and 100 gives 255.
            R.id.seekBarOpacity -> brushLayerManager?.drawingView?.setOpacity((255.0 * (progress.toDouble() / 100.0)).toInt())
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {

    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {

    }

    override fun onStop() {

        if (!skipSave) {
            if (AppUtils.isBitmapValid(FinalFragment.savedBitmap)) {
                val savedBitmap = FinalFragment.savedBitmap
                // The activity receives a mutable copy made with the same config, not the
                // FinalFragment bitmap object itself.
                val copyBitmap = savedBitmap?.copy(savedBitmap.config, true)
                val mainActivity = requireActivity() as? MainActivity
                mainActivity?.setEditedBitmap(copyBitmap)
                // super.onStop must run on both paths, as Android throws if a fragment's onStop
                // override skips it.
                super.onStop()
                return
            }
        }

        if (skipSave) {
            // After a bake, FinalFragment's state is reset instead of being pushed back to the
            // activity.
            FinalFragment.resetState()
        }
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AppUtils.logAnalyticsEvent("NeonPage")
        val mainActivity = requireActivity() as? MainActivity
        val bitmap = mainActivity?.getEditedBitmap(true)
        // With no valid bitmap to edit, the screen closes before any layer setup or listener
        // registration.
        if (!AppUtils.isBitmapValid(bitmap)) {
            findNavController().popBackStack()
            return
        }
        try {
            // The manager is built on the photo editor view and must have setup called before
            // drawingView can be used for colour or size.
            brushLayerManager = BrushLayerManager(BrushLayerManager.Host(binding!!.photoEditorView))
            brushLayerManager?.layerCallback = this
            brushLayerManager?.setup()

            binding!!.photoEditorView.source?.setImageBitmap(bitmap)
            brushLayerManager?.drawingView?.setBrushColor(Color.RED)
        } catch (e: Exception) {
            e.printStackTrace()
        } catch (e2: OutOfMemoryError) {
            e2.printStackTrace()
        }

        binding!!.seekBarSize.setOnSeekBarChangeListener(this)
        binding!!.seekBarOpacity.setOnSeekBarChangeListener(this)
        binding!!.linearBack.setOnClickListener(this)
        binding!!.linearUndo.setOnClickListener(this)
        binding!!.linearRedo.setOnClickListener(this)
        binding!!.cardViewNext.setOnClickListener(this)
        binding!!.linearNeonBrush.setOnClickListener(this)

        AdBanner.loadBanner(requireActivity(), binding!!.linearContainer)
    }

    /** DelayedRefreshTask's last step: a valid capture becomes the edited bitmap and the screen closes. */
    fun onDrawingBaked(bitmap: Bitmap?) {
        // The guard matters because the delayed refresh can arrive after the fragment is detached,
        // and requireActivity would throw then.
        if (!isAdded || !AppUtils.isBitmapValid(bitmap)) return
        (requireActivity() as? MainActivity)?.setEditedBitmap(bitmap)
        skipSave = true
        findNavController().popBackStack()
    }

    companion object {
        const val INITIAL_MODE = 0
    }
}
