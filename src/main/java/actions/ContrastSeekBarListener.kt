/*
 * Each change, whether made by the user or in code, is written to InitialFragment's static
 * contrastValue before it reaches the zoom view, so the level is kept even when zoomView is null.
 */
package actions

import android.widget.SeekBar
import com.callavex.man.suit.photo.editor.ui.editing.mains.InitialFragment

/** Stores the contrast (0..200, 100 unchanged) and applies it to the zoom view. */
class ContrastSeekBarListener(private val fragment: InitialFragment) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        InitialFragment.contrastValue = progress
        fragment.zoomView?.setContrast(progress)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {}

    override fun onStopTrackingTouch(seekBar: SeekBar?) {}
}
