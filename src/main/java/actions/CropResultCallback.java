/*
 * Makes a successful crop the editor's background. The cropper's URI is turned into a file path,
 * the loader is shown, and the background list selection is cleared. The image is then loaded into
 * imageViewBackgroundMain, and BackgroundLoadCallback hides the loader whether the load succeeds
 * or fails.
 */
package actions;

import android.content.Context;
import android.view.View;

import androidx.activity.result.ActivityResultCallback;

import com.callavex.man.suit.photo.editor.R;
import com.callavex.man.suit.photo.editor.ui.editing.mains.InitialFragment;
import com.canhub.cropper.CropImageView;

import app.imageutil.AppUtils;
import databinding.FragmentEditingBinding;

/** The cropper's result for InitialFragment's cropLauncher: the cropped image becomes the background. */
public final class CropResultCallback implements ActivityResultCallback<CropImageView.CropResult> {
    public final InitialFragment fragment;

    public CropResultCallback(InitialFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onActivityResult(CropImageView.CropResult result) {
        // A cancelled or failed crop leaves the background as it was.
        FragmentEditingBinding binding = fragment.getBinding();
        // The callback also stops when the fragment has detached or lost its binding, because
        // requireContext and the view access below need both.
        if (result == null || !result.isSuccessful() || result.getUriContent() == null || binding == null || !fragment.isAdded()) return;
        Context context = fragment.requireContext();
        // For a content: URI this copies the cropped image into the cache directory, and null
        // means no stream could be opened for it.
        String path = AppUtils.getRealPathFromUri(context, result.getUriContent());
        if (path == null) {
            fragment.showMessage(fragment.getString(R.string.invalid_image));
            return;
        }
        fragment.showLoading();
        // -1 marks no entry of the bundled background list, so SuitSwitchCoroutine, which reloads
        // only an index of 0 or more, does not replace this crop.
        fragment.setSelectedBackgroundIndex(-1);
        AppUtils.loadImage(context, path, binding.imageViewBackgroundMain, R.drawable.no_image_available,
                R.drawable.no_image_available, new BackgroundLoadCallback(fragment));
        // The view is made visible here because the none option hides it with GONE.
        binding.imageViewBackgroundMain.setVisibility(View.VISIBLE);
    }
}
