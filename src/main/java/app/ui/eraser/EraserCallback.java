/*
 * Relays erase progress percentages to the fragment on the UI thread; start events are ignored.
 */
package app.ui.eraser;

import com.callavex.man.suit.photo.editor.ui.editing.eraser.EraserFragment;

public final class EraserCallback implements com.callavex.man.suit.photo.editor.utils.eraser.EraseProcessor.Listener {
    public final EraserFragment fragment;

    public EraserCallback(EraserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onStart() {
        // no-op
    }

    @Override
    public final void onProgress(int percent) {
        // requireActivity throws if the fragment is detached, so progress must arrive while it is
        // attached.
        fragment.requireActivity().runOnUiThread(new EraserProgressUpdate(percent, fragment));
    }
}
