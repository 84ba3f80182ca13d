package com.callavex.man.suit.photo.editor.ui.editing.mains

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import app.base.BaseFragment
import app.imageutil.AppUtils
import com.callavex.man.suit.photo.editor.R
import com.callavex.man.suit.photo.editor.ui.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

/** The composed image: opens Blur, Mosaic and Neon on it, or saves it to the app's pictures folder. */
class FinalFragment : BaseFragment(), View.OnClickListener {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_final, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AppUtils.logAnalyticsEvent("FinalPage")
        listOf(R.id.linearBlur, R.id.linearMosaic, R.id.linearNeon, R.id.linearSave)
            .forEach { view.findViewById<View>(it).setOnClickListener(this) }
    }

    override fun onResume() {
        super.onResume()
        // A tool hands its result (or the restored image) to MainActivity before this screen returns.
        requireView().findViewById<ImageView>(R.id.imageViewFinal)
            .setImageBitmap((requireActivity() as MainActivity).getEditedBitmap(true))
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.linearBlur -> openTool(R.id.action_finalFragment_to_blurFragment)
            R.id.linearMosaic -> openTool(R.id.action_finalFragment_to_mosaicFragment)
            R.id.linearNeon -> openTool(R.id.action_finalFragment_to_neonFragment)
            R.id.linearSave -> save()
        }
    }

    /** The tool restores [savedBitmap] when it is left without a result. */
    private fun openTool(action: Int) {
        val bitmap = (requireActivity() as MainActivity).getEditedBitmap(true)
        if (!AppUtils.isBitmapValid(bitmap)) {
            showMessage(getString(R.string.invalid_image))
            return
        }
        savedBitmap = bitmap
        findNavController().navigate(action)
    }

    /** Writes the image as a PNG, then returns home, which opens the profile tab for "fromFinal". */
    private fun save() {
        val bitmap = (requireActivity() as MainActivity).getEditedBitmap(false)
        if (!AppUtils.isBitmapValid(bitmap)) {
            showMessage(getString(R.string.invalid_image))
            return
        }
        showLoading()
        lifecycleScope.launch {
            val saved = withContext(Dispatchers.IO) {
                runCatching {
                    val file = File(AppUtils.getAppPicturesFolder(requireContext()), "suit_${System.currentTimeMillis()}.png")
                    file.outputStream().use { bitmap!!.compress(Bitmap.CompressFormat.PNG, 100, it) }
                }.getOrDefault(false)
            }
            hideLoading()
            if (!saved) {
                showMessage(getString(R.string.something_went_wrong))
                return@launch
            }
            val navController = findNavController()
            navController.getBackStackEntry(R.id.homeFragment).savedStateHandle.set("from", "fromFinal")
            navController.popBackStack(R.id.homeFragment, false)
        }
    }

    companion object {
        /** The edited image as it was when a tool opened; the tool puts it back if left without a result. */
        @JvmStatic
        var savedBitmap: Bitmap? = null

        @JvmStatic
        fun resetState() {
            savedBitmap = null
        }
    }
}
