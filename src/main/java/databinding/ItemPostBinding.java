/*
 * Binds one feed card. inflate always inflates unattached, optionally adds the root to the parent,
 * and then bind finds the three required image views and builds the binding. The root
 * MaterialCardView doubles as cardView, so both fields refer to the same object.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.callavex.man.suit.photo.editor.R;
import com.google.android.material.card.MaterialCardView;

/** View binding for layout item_post (a feed card). */
public final class ItemPostBinding implements ViewBinding {
    @NonNull private final MaterialCardView rootView;
    @NonNull public final MaterialCardView cardView;
    @NonNull public final ImageView imageView;
    @NonNull public final ImageView placeholderView;
    @NonNull public final ImageView imageViewDelete;

    private ItemPostBinding(@NonNull MaterialCardView rootView, @NonNull MaterialCardView cardView,
            @NonNull ImageView imageView, @NonNull ImageView placeholderView,
            @NonNull ImageView imageViewDelete) {
        this.rootView = rootView;
        this.cardView = cardView;
        this.imageView = imageView;
        this.placeholderView = placeholderView;
        this.imageViewDelete = imageViewDelete;
    }

    @Override
    @NonNull
    public MaterialCardView getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemPostBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_post, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemPostBinding bind(@NonNull View rootView) {
        int id = R.id.imageView;
        // The labelled block is left by break at the first missing view. id still holds the id
        // just tried, so the exception after the block names that view: with placeholderView
        // absent, the break comes after id was set to R.id.placeholderView.
        missingId:
        {
            ImageView imageView = ViewBindings.findChildViewById(rootView, id);
            if (imageView == null) break missingId;
            id = R.id.placeholderView;
            ImageView placeholderView = ViewBindings.findChildViewById(rootView, id);
            if (placeholderView == null) break missingId;
            id = R.id.imageViewDelete;
            ImageView imageViewDelete = ViewBindings.findChildViewById(rootView, id);
            if (imageViewDelete == null) break missingId;
            // The root serves as cardView because the lookup only searches descendants, so the
            // card itself cannot be found by id.
            MaterialCardView cardView = (MaterialCardView) rootView;
            return new ItemPostBinding(cardView, cardView, imageView, placeholderView, imageViewDelete);
        }
        // The String missingId and the label missingId live in separate namespaces, so reusing the
        // name is legal Java.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
