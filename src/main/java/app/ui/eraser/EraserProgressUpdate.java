/*
 * When run, formats the percent through a string resource and writes it into the eraser fragment's
 * progress label.
 */
package app.ui.eraser;

import android.widget.TextView;

import com.callavex.man.suit.photo.editor.R;
import com.callavex.man.suit.photo.editor.ui.editing.eraser.EraserFragment;

/** Posted to the main thread by EraserCallback: shows the eraser's progress in percent. */
public final class EraserProgressUpdate implements Runnable {
    public final int percent;
    public final EraserFragment fragment;

    public EraserProgressUpdate(int percent, EraserFragment fragment) {
        this.percent = percent;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        TextView textView = fragment.getTextViewProgress();
        // Skips the update when the label is gone or the fragment is detached, since getString
        // needs an attached fragment.
        if (textView != null && fragment.isAdded()) textView.setText(fragment.getString(R.string.editor_erase_progress, percent));
    }
}
