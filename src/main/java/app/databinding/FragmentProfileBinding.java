/*
 * Holds typed references to the fragment_profile views. bind looks up each required id under the
 * given root in a fixed order. The first missing view stops it with a NullPointerException that
 * names that resource. Only when all ten are found is the root cast to LinearLayout and the
 * binding built, and getRoot hands that root back.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.callavex.man.suit.photo.editor.R;

import de.hdodenhof.circleimageview.CircleImageView;

/** View binding for layout fragment_profile. */
public final class FragmentProfileBinding implements ViewBinding {
    /**
     * This is the layout's root view, the one returned by getRoot.
     */
    @NonNull private final LinearLayout rootView;
    @NonNull public final ImageView imageViewNoImage;
    @NonNull public final LinearLayout linearLoginButton;
    @NonNull public final TextView textViewLogin;
    @NonNull public final TextView textViewName;
    @NonNull public final CircleImageView imageViewProfile;
    @NonNull public final TextView textViewPhotos;
    @NonNull public final TextView textViewUploads;
    @NonNull public final TextView textViewLikes;
    @NonNull public final RecyclerView recyclerView;
    @NonNull public final LinearLayout linearNoDataFound;

    /**
     * The constructor is private, so bind is the only way to get an instance, and only after every
     * view was found.
     */
    private FragmentProfileBinding(@NonNull LinearLayout rootView, @NonNull ImageView imageViewNoImage,
            @NonNull LinearLayout linearLoginButton, @NonNull TextView textViewLogin,
            @NonNull TextView textViewName, @NonNull CircleImageView imageViewProfile,
            @NonNull TextView textViewPhotos, @NonNull TextView textViewUploads,
            @NonNull TextView textViewLikes, @NonNull RecyclerView recyclerView,
            @NonNull LinearLayout linearNoDataFound) {
        this.rootView = rootView;
        this.imageViewNoImage = imageViewNoImage;
        this.linearLoginButton = linearLoginButton;
        this.textViewLogin = textViewLogin;
        this.textViewName = textViewName;
        this.imageViewProfile = imageViewProfile;
        this.textViewPhotos = textViewPhotos;
        this.textViewUploads = textViewUploads;
        this.textViewLikes = textViewLikes;
        this.recyclerView = recyclerView;
        this.linearNoDataFound = linearNoDataFound;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentProfileBinding bind(@NonNull View rootView) {
        // id always holds the view being looked up, so after a break it names the missing one.
        int id = R.id.imageViewNoImage;
        // This labelled block lets any failed lookup skip the constructor call and jump to the
        // error path with a single break.
        missingId:
        {
            // findChildViewById searches the root's descendants for the id, and null means the
            // layout has no such view.
            ImageView imageViewNoImage = ViewBindings.findChildViewById(rootView, id);
            if (imageViewNoImage == null) break missingId;
            id = R.id.linearLoginButton;
            LinearLayout linearLoginButton = ViewBindings.findChildViewById(rootView, id);
            if (linearLoginButton == null) break missingId;
            id = R.id.textViewLogin;
            TextView textViewLogin = ViewBindings.findChildViewById(rootView, id);
            if (textViewLogin == null) break missingId;
            id = R.id.textViewName;
            TextView textViewName = ViewBindings.findChildViewById(rootView, id);
            if (textViewName == null) break missingId;
            id = R.id.imageViewProfile;
            // The generic lookup is cast to CircleImageView, so a view of another class under this
            // id would throw ClassCastException.
            CircleImageView imageViewProfile = ViewBindings.findChildViewById(rootView, id);
            if (imageViewProfile == null) break missingId;
            id = R.id.textViewPhotos;
            TextView textViewPhotos = ViewBindings.findChildViewById(rootView, id);
            if (textViewPhotos == null) break missingId;
            id = R.id.textViewUploads;
            TextView textViewUploads = ViewBindings.findChildViewById(rootView, id);
            if (textViewUploads == null) break missingId;
            id = R.id.textViewLikes;
            TextView textViewLikes = ViewBindings.findChildViewById(rootView, id);
            if (textViewLikes == null) break missingId;
            id = R.id.recyclerView;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) break missingId;
            id = R.id.linearNoDataFound;
            LinearLayout linearNoDataFound = ViewBindings.findChildViewById(rootView, id);
            if (linearNoDataFound == null) break missingId;
            // The root is cast to LinearLayout, so a root of any other type throws
            // ClassCastException here.
            return new FragmentProfileBinding((LinearLayout) rootView, imageViewNoImage,
                    linearLoginButton, textViewLogin, textViewName, imageViewProfile, textViewPhotos,
                    textViewUploads, textViewLikes, recyclerView, linearNoDataFound);
        }
        // For example, if textViewLikes is absent, the first seven lookups succeed, id is
        // R.id.textViewLikes, and the message ends with its full name in package:id/textViewLikes
        // form.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
