// Generated-style view binding for res/layout/dialog_loading_eraser.xml.
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.callavex.man.suit.photo.editor.R;

/**
 * Holds the eraser loading dialog's views: the layout's RelativeLayout root plus two required
 * ImageViews, all found once in bind and kept as final fields.
 */
public final class DialogLoadingEraserBinding implements ViewBinding {
    private final RelativeLayout rootView;
    public final ImageView imageView;
    public final ImageView imageViewClose;

    private DialogLoadingEraserBinding(RelativeLayout rootView, ImageView imageView, ImageView imageViewClose) {
        this.rootView = rootView;
        this.imageView = imageView;
        this.imageViewClose = imageViewClose;
    }

    @Override
    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with a null parent and nothing attached, so the returned root stands alone until
     * the caller adds it somewhere.
     */
    public static DialogLoadingEraserBinding inflate(LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.dialog_loading_eraser, null, false));
    }

    public static DialogLoadingEraserBinding bind(View rootView) {
        // id is reassigned before each lookup, so the throw below names the view that failed: with
        // imageView found and imageViewClose absent, the message names imageViewClose.
        int id = R.id.imageView;
        ImageView imageView = ViewBindings.findChildViewById(rootView, id);
        if (imageView != null) {
            id = R.id.imageViewClose;
            ImageView imageViewClose = ViewBindings.findChildViewById(rootView, id);
            if (imageViewClose != null) {
                return new DialogLoadingEraserBinding((RelativeLayout) rootView, imageView, imageViewClose);
            }
        }
        throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }
}
