/*
 * Binds the neon brush screen. inflate inflates unattached, adds the root to the parent on
 * request, and passes it to the private constructor, which resolves all ten required child views
 * through require in field order. The photoEditorView field has the PhotoEditorView type that
 * BrushLayerManager.Host wraps; BrushLayerManager treats that view as a ViewGroup and adds a
 * full-size DrawingView into it.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.callavex.man.suit.photo.editor.R;
import com.google.android.material.card.MaterialCardView;

import drawing.PhotoEditorView;

/** View binding for layout neon_fragment. */
public final class NeonFragmentBinding implements ViewBinding {
    @NonNull private final LinearLayout rootView;
    @NonNull public final PhotoEditorView photoEditorView;
    @NonNull public final LinearLayout linearSeekBrush;
    @NonNull public final SeekBar seekBarSize;
    @NonNull public final SeekBar seekBarOpacity;
    @NonNull public final LinearLayout linearBack;
    @NonNull public final LinearLayout linearUndo;
    @NonNull public final LinearLayout linearRedo;
    @NonNull public final MaterialCardView cardViewNext;
    @NonNull public final LinearLayout linearNeonBrush;
    @NonNull public final LinearLayout linearContainer;

    /**
     * The first missing id throws from require and stops construction, so no partly filled binding
     * is returned. A view of the wrong class under a found id fails with a ClassCastException at
     * its assignment.
     */
    private NeonFragmentBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        photoEditorView = require(rootView, R.id.photoEditorView);
        linearSeekBrush = require(rootView, R.id.linearSeekBrush);
        seekBarSize = require(rootView, R.id.seekBarSize);
        seekBarOpacity = require(rootView, R.id.seekBarOpacity);
        linearBack = require(rootView, R.id.linearBack);
        linearUndo = require(rootView, R.id.linearUndo);
        linearRedo = require(rootView, R.id.linearRedo);
        cardViewNext = require(rootView, R.id.cardViewNext);
        linearNeonBrush = require(rootView, R.id.linearNeonBrush);
        linearContainer = require(rootView, R.id.linearContainer);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static NeonFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Passing parent with attach false lets the inflater build layout params for the root from
        // a given parent without attaching it.
        View root = inflater.inflate(R.layout.neon_fragment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new NeonFragmentBinding((LinearLayout) root);
    }

    /**
     * Searches only the root's descendants through ViewBindings.findChildViewById, which is why
     * inflate supplies the root by cast instead.
     */
    private static <T extends View> T require(View rootView, int id) {
        T view = ViewBindings.findChildViewById(rootView, id);
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(rootView.getResources().getResourceName(id)));
        }
        return view;
    }
}
