package drawing

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.view.MotionEvent
import android.view.View
import java.util.Stack

/** The neon brush layer: each finger stroke is drawn as a glow in the brush colour with a white core. */
class DrawingView(context: Context) : View(context) {
    /** One line with the brush settings it was drawn with. */
    class Stroke(val path: Path, val color: Int, val size: Float, val opacity: Int)

    interface Listener {
        fun onUndo()
        fun onRedo(view: DrawingView)
    }

    /** The strokes shown, newest last; undo moves them to [brushRedo]. */
    val brushUndo = Stack<Stroke>()
    val brushRedo = Stack<Stroke>()
    /** The eraser's strokes: the neon screen has no eraser, so these stay empty there. */
    val eraserUndo = Stack<Stroke>()
    val eraserRedo = Stack<Stroke>()
    var listener: Listener? = null
    private var color = Color.RED
    private var size = 20f
    private var opacity = 255
    private var current: Stroke? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
    }

    init {
        // BlurMaskFilter needs software drawing.
        setLayerType(LAYER_TYPE_SOFTWARE, null)
    }

    fun setBrushColor(color: Int) {
        this.color = color
    }

    fun setBrushSize(size: Float) {
        this.size = size
    }

    /** 0..255, for the next strokes. */
    fun setOpacity(opacity: Int) {
        this.opacity = opacity.coerceIn(0, 255)
    }

    /** Forgets every stroke, e.g. once they are baked into the photo. */
    fun clear() {
        listOf(brushUndo, brushRedo, eraserUndo, eraserRedo).forEach { it.clear() }
        current = null
        invalidate()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> current = Stroke(Path().apply { moveTo(event.x, event.y) }, color, size, opacity)
            MotionEvent.ACTION_MOVE -> current?.path?.lineTo(event.x, event.y)
            MotionEvent.ACTION_UP -> current?.let {
                it.path.lineTo(event.x, event.y)
                brushUndo.push(it)
                brushRedo.clear()
                current = null
            }
            MotionEvent.ACTION_CANCEL -> current = null
        }
        invalidate()
        return true
    }

    override fun onDraw(canvas: Canvas) {
        brushUndo.forEach { draw(canvas, it) }
        current?.let { draw(canvas, it) }
    }

    private fun draw(canvas: Canvas, stroke: Stroke) {
        paint.color = stroke.color
        paint.alpha = stroke.opacity
        paint.strokeWidth = stroke.size
        paint.maskFilter = if (stroke.size > 0f) BlurMaskFilter(stroke.size / 3f, BlurMaskFilter.Blur.SOLID) else null
        canvas.drawPath(stroke.path, paint)
        paint.color = Color.WHITE
        paint.alpha = stroke.opacity
        paint.strokeWidth = stroke.size / 4f
        paint.maskFilter = null
        canvas.drawPath(stroke.path, paint)
    }
}
