package actions

import android.content.DialogInterface
import com.callavex.man.suit.photo.editor.ui.editing.mains.InitialFragment

/** The reset dialog's confirm button: drops the erased result, opacity, contrast and flip, and rebuilds the photo as loaded. */
class ResetConfirmListener(private val fragment: InitialFragment) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        InitialFragment.cachedBitmap = null
        InitialFragment.opacityValue = 100
        InitialFragment.contrastValue = 100
        InitialFragment.rotationAngle = 0
        fragment.binding?.layoutOpacityContrast?.seekBarOpacity?.progress = 100
        fragment.binding?.layoutOpacityContrast?.seekBarContrast?.progress = 100
        fragment.resetZoomView()
    }
}
