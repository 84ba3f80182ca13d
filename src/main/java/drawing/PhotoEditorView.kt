package drawing

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.RelativeLayout

/** The photo ([source]) with the drawing layers over it, sized to the photo's aspect ratio. */
class PhotoEditorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RelativeLayout(context, attrs) {
    var source: ImageView? = ImageView(context).apply { scaleType = ImageView.ScaleType.FIT_XY }

    init {
        addView(source, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /** Drops the strokes once they have been baked into the source. */
    fun clearHelperBox() {
        for (i in 0 until childCount) (getChildAt(i) as? DrawingView)?.clear()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val drawable = source?.drawable
        val w = MeasureSpec.getSize(widthMeasureSpec)
        val h = MeasureSpec.getSize(heightMeasureSpec)
        if (drawable == null || drawable.intrinsicWidth <= 0 || drawable.intrinsicHeight <= 0 || w == 0 || h == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }
        // The largest size with the photo's aspect ratio that fits the space given.
        val ratio = drawable.intrinsicWidth.toFloat() / drawable.intrinsicHeight
        val fitW = minOf(w, (h * ratio).toInt())
        val fitH = minOf(h, (w / ratio).toInt())
        super.onMeasure(
            MeasureSpec.makeMeasureSpec(fitW, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(fitH, MeasureSpec.EXACTLY)
        )
    }
}
