// Generated-style view binding for res/layout/layout_opacity_contrast.xml (included by fragment_editing).
package databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.callavex.man.suit.photo.editor.R;

/**
 * Binding for the opacity and contrast panel. It has no inflate method, so it is only built by
 * bind on a view already in a hierarchy, as FragmentEditingBinding does for its included panel.
 */
public final class LayoutOpacityContrastBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final SeekBar seekBarOpacity;
    public final SeekBar seekBarContrast;

    private LayoutOpacityContrastBinding(LinearLayout rootView, SeekBar seekBarOpacity, SeekBar seekBarContrast) {
        this.rootView = rootView;
        this.seekBarOpacity = seekBarOpacity;
        this.seekBarContrast = seekBarContrast;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static LayoutOpacityContrastBinding bind(View rootView) {
        // id is reassigned before each lookup, so the single throw below reports whichever seek
        // bar was missing, checking opacity first and then contrast.
        int id = R.id.seekBarOpacity;
        SeekBar seekBarOpacity = ViewBindings.findChildViewById(rootView, id);
        if (seekBarOpacity != null) {
            id = R.id.seekBarContrast;
            SeekBar seekBarContrast = ViewBindings.findChildViewById(rootView, id);
            if (seekBarContrast != null) {
                // The cast assumes the view passed in is a LinearLayout; any other class throws a
                // ClassCastException here.
                return new LayoutOpacityContrastBinding((LinearLayout) rootView, seekBarOpacity, seekBarContrast);
            }
        }
        throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }
}
