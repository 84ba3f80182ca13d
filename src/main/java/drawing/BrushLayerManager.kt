package drawing

import android.view.View
import android.view.ViewGroup

/** The layers drawn over a [PhotoEditorView]'s photo, and those undone (kept for redo). */
class BrushLayerManager(host: Host) : DrawingView.Listener {
    /** The editor whose photo the layers cover. */
    class Host(val photoEditorView: PhotoEditorView)

    val layers = ArrayList<View>()
    val removedLayers = ArrayList<View>()
    val container: ViewGroup = host.photoEditorView
    var drawingView: DrawingView? = null
    var layerCallback: LayerCallback? = null

    /** Adds the brush layer over the photo. */
    fun setup() {
        val view = DrawingView(container.context)
        view.tag = BrushTagged
        view.listener = this
        container.addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        layers.add(view)
        drawingView = view
        layerCallback?.onLayerAdded()
    }

    /** A stroke was undone: the brush layer waits in removedLayers (once), where redo looks for it. */
    override fun onUndo() {
        val view = drawingView ?: return
        if ((view.brushRedo.isNotEmpty() || view.eraserRedo.isNotEmpty()) && view !in removedLayers) removedLayers.add(view)
        layerCallback?.onLayerRemoved()
    }

    /** A stroke was redone: with nothing left to redo the brush layer leaves removedLayers. */
    override fun onRedo(view: DrawingView) {
        if (view.brushRedo.isEmpty() && view.eraserRedo.isEmpty()) removedLayers.remove(view)
        layerCallback?.onLayerAdded()
    }
}
