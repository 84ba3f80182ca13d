package actions

import android.widget.SeekBar
import com.callavex.man.suit.photo.editor.ui.editing.mains.InitialFragment

/** Stores the opacity (0..100) and applies it to the zoom view as its alpha. */
class OpacitySeekBarListener(private val fragment: InitialFragment) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        InitialFragment.opacityValue = progress
        fragment.zoomView?.alpha = progress / 100f
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {}

    override fun onStopTrackingTouch(seekBar: SeekBar?) {}
}
