package androidx.navigation;

import android.view.View;

import com.callavex.man.suit.photo.editor.ui.editing.mains.InitialFragment;

import databinding.FragmentEditingBinding;

/**
 * The "none" item of InitialFragment's suit/background list (action 2, the only one created): hides
 * the suit in suit mode (7), otherwise the background.
 */
public final class c implements View.OnClickListener {
    public final int mode;
    public final InitialFragment fragment;

    public c(int mode, int action, InitialFragment fragment) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        FragmentEditingBinding binding = fragment.getBinding();
        if (binding == null) return;
        if (mode == 7) {
            binding.imageViewSuitMain.setVisibility(View.GONE);
        } else {
            binding.imageViewBackgroundMain.setVisibility(View.GONE);
            fragment.setSelectedBackgroundIndex(-1);
        }
    }
}
