package drawing

/** Told when a layer tagged [BrushTagged] joins or leaves the editor. */
interface LayerCallback {
    fun onLayerAdded()
    fun onLayerRemoved()
}
