package drawing

/** The tag of brush layers: their addition and removal reach the [LayerCallback]. */
object BrushTagged
