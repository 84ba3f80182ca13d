/*
 * One listener class serves four buttons, told apart by the code passed in. Codes 0 and 1 switch
 * between moving the photo and moving the suit and recolour the two tool icons, while 2 and 3 act
 * on the dialog and the cropper.
 */
@file:Suppress("DEPRECATION") // the cropper's contract options, deprecated in the served 4.6.0

package actions

import android.view.View
import androidx.core.content.ContextCompat
import com.canhub.cropper.CropImageContractOptions
import com.callavex.man.suit.photo.editor.R
import com.callavex.man.suit.photo.editor.ui.editing.mains.InitialFragment
import com.canhub.cropper.CropImageOptions

/** 0 move the photo, 1 move the suit, 2 close the auto-eraser dialog, 3 pick and crop a background photo. */
class OptionClickListener(private val code: Int, private val fragment: InitialFragment) : View.OnClickListener {
    override fun onClick(view: View?) {
        val binding = fragment.binding ?: return
        when (code) {
            0, 1 -> {
                val photo = code == 0
                fragment.zoomView?.setZoomEnabled(photo)
                // Photo mode uses touch mode 0 with zoom on; suit mode turns zoom off and restores
                // the fragment's optTouchTool.
                fragment.setTouchMode(if (photo) 0 else fragment.optTouchTool)
                val pink = ContextCompat.getColor(fragment.requireContext(), R.color.pink)
                val grey = ContextCompat.getColor(fragment.requireContext(), R.color.button_fill_grey)
                binding.imageViewUser.setColorFilter(if (photo) pink else grey)
                binding.imageViewSuit.setColorFilter(if (photo) grey else pink)
            }
            2 -> fragment.loadingDialog?.dismiss()
            // The cropper's source choice leaves out the camera, and its result arrives in
            // CropResultCallback. A code other than 0 to 3 does nothing.
            3 -> fragment.cropLauncher.launch(CropImageContractOptions(null, CropImageOptions(imageSourceIncludeCamera = false)))
        }
    }
}
