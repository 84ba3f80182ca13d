/*
 * With mode equal to SUIT_MODE a tap hides the suit image. Any other mode hides the background
 * image and sets the selected background index to -1, so a later list reload by
 * SuitSwitchCoroutine brings no bundled background back.
 */
package actions;

import android.view.View;

import com.callavex.man.suit.photo.editor.ui.editing.mains.InitialFragment;

import databinding.FragmentEditingBinding;

/**
 * The "none" item of InitialFragment's suit/background list: hides the suit in suit mode, otherwise
 * the background.
 */
public final class NoneOptionClickListener implements View.OnClickListener {
    public final int mode;
    public final InitialFragment fragment;

    public NoneOptionClickListener(int mode, InitialFragment fragment) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        FragmentEditingBinding binding = fragment.getBinding();
        // Once the view binding is gone, there is nothing to change.
        if (binding == null) return;
        if (mode == InitialFragment.SUIT_MODE) {
            binding.imageViewSuitMain.setVisibility(View.GONE);
        } else {
            binding.imageViewBackgroundMain.setVisibility(View.GONE);
            fragment.setSelectedBackgroundIndex(-1);
        }
    }
}
