/*
 * Binds the blur screen's layout. inflate always inflates unattached, adds the root to the parent
 * only when asked, and hands the root to the private constructor. The constructor resolves the
 * eleven required child views through require, in field order. The first id that cannot be found
 * aborts construction with a NullPointerException naming it, so a binding only exists with every
 * field set.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.callavex.man.suit.photo.editor.R;
import com.google.android.material.card.MaterialCardView;

/** View binding for layout fragment_blur. */
public final class FragmentBlurBinding implements ViewBinding {
    @NonNull private final LinearLayout rootView;
    @NonNull public final RelativeLayout relativeBlur;
    @NonNull public final SeekBar seekBarBlur;
    @NonNull public final LinearLayout linearCircle;
    @NonNull public final ImageView imageViewCircle;
    @NonNull public final TextView textViewCircle;
    @NonNull public final LinearLayout linearSquare;
    @NonNull public final ImageView imageViewSquare;
    @NonNull public final TextView textViewSquare;
    @NonNull public final LinearLayout linearBack;
    @NonNull public final MaterialCardView cardViewNext;
    @NonNull public final LinearLayout linearBanner;

    /**
     * Each require call takes its type from the field it is assigned to. A view that exists under
     * the id but has another class fails with a ClassCastException at that assignment, not inside
     * require.
     */
    private FragmentBlurBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        relativeBlur = require(rootView, R.id.relativeBlur);
        seekBarBlur = require(rootView, R.id.seekBarBlur);
        linearCircle = require(rootView, R.id.linearCircle);
        imageViewCircle = require(rootView, R.id.imageViewCircle);
        textViewCircle = require(rootView, R.id.textViewCircle);
        linearSquare = require(rootView, R.id.linearSquare);
        imageViewSquare = require(rootView, R.id.imageViewSquare);
        textViewSquare = require(rootView, R.id.textViewSquare);
        linearBack = require(rootView, R.id.linearBack);
        cardViewNext = require(rootView, R.id.cardViewNext);
        linearBanner = require(rootView, R.id.linearBanner);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentBlurBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflating with attach false, and calling addView afterwards, lets a given parent supply
        // layout params for the root while this method keeps control of the attach step.
        View root = inflater.inflate(R.layout.fragment_blur, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new FragmentBlurBinding((LinearLayout) root);
    }

    /**
     * ViewBindings.findChildViewById searches the root's descendants and never the root itself,
     * which is why inflate takes the root by cast instead.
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
