/*
 * Holds the home screen's views without looking any of them up. The public constructor only stores
 * what its caller passes, so the caller must find each view itself, and getRoot returns the
 * ConstraintLayout it was given.
 */
package databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/** View binding for layout fragment_home (HomeFragment looks the views up itself). */
public final class HomeBinding implements ViewBinding {
    @NonNull private final ConstraintLayout rootView;
    @NonNull public final FrameLayout frameLayout;
    @NonNull public final ImageView imageViewChangeView;
    @NonNull public final ImageView imageViewFeed;
    @NonNull public final ImageView imageViewProfile;
    @NonNull public final ImageView imageViewSelection;
    @NonNull public final TextView textViewFeed;
    @NonNull public final TextView textViewProfile;
    @NonNull public final TextView textViewSelection;
    @NonNull public final TextView textViewTitle;
    /**
     * Typed as plain View, so any view class fits here, but callers can only use View methods on
     * it without a cast.
     */
    @NonNull public final View view;

    public HomeBinding(@NonNull ConstraintLayout rootView, @NonNull FrameLayout frameLayout,
            @NonNull ImageView imageViewChangeView, @NonNull ImageView imageViewFeed,
            @NonNull ImageView imageViewProfile, @NonNull ImageView imageViewSelection,
            @NonNull TextView textViewFeed, @NonNull TextView textViewProfile,
            @NonNull TextView textViewSelection, @NonNull TextView textViewTitle, @NonNull View view) {
        this.rootView = rootView;
        this.frameLayout = frameLayout;
        this.imageViewChangeView = imageViewChangeView;
        this.imageViewFeed = imageViewFeed;
        this.imageViewProfile = imageViewProfile;
        this.imageViewSelection = imageViewSelection;
        this.textViewFeed = textViewFeed;
        this.textViewProfile = textViewProfile;
        this.textViewSelection = textViewSelection;
        this.textViewTitle = textViewTitle;
        this.view = view;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
