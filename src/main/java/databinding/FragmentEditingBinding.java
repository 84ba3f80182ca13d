// Generated-style view binding for res/layout/fragment_editing.xml (no Android Gradle Plugin here).
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.callavex.man.suit.photo.editor.R;

/**
 * Binding for the main editing screen: forty plain child views plus one nested binding for the
 * included opacity and contrast panel. Each is required and final, and each is resolved once in
 * bind before the private constructor stores it.
 */
public final class FragmentEditingBinding implements ViewBinding {
    /**
     * The layout's root is taken by cast in bind rather than looked up, because the lookup helper
     * never returns the root itself.
     */
    private final RelativeLayout rootView;
    public final CardView cardViewNext;
    public final CardView cardViewSuit;
    public final CardView cardViewUser;
    public final ImageView imageViewAutoEraser;
    public final ImageView imageViewBack;
    public final ImageView imageViewBackground;
    public final ImageView imageViewBackgroundMain;
    public final ImageView imageViewEraser;
    public final ImageView imageViewFlip;
    public final ImageView imageViewOpacity;
    public final ImageView imageViewReset;
    public final ImageView imageViewSuit;
    public final ImageView imageViewSuitBottom;
    public final ImageView imageViewSuitMain;
    public final ImageView imageViewUser;
    public final ImageView imageViewZoom;
    /**
     * Holds the binding of the included opacity and contrast layout rather than a view; its seek
     * bars are reached through it, for example layoutOpacityContrast.seekBarOpacity.
     */
    public final LayoutOpacityContrastBinding layoutOpacityContrast;
    public final LinearLayout linearAutoEraser;
    public final LinearLayout linearBack;
    public final LinearLayout linearBackground;
    public final LinearLayout linearEraser;
    public final LinearLayout linearFlip;
    public final LinearLayout linearOpacity;
    public final LinearLayout linearRecycler;
    public final LinearLayout linearReset;
    public final LinearLayout linearSuitBottom;
    public final LinearLayout linearZoom;
    public final RecyclerView recyclerViewSuitBack;
    public final RelativeLayout relativeEditor;
    public final RelativeLayout relativeMain;
    public final RelativeLayout relativeNone;
    public final RelativeLayout relativePick;
    public final TextView textViewAutoEraser;
    public final TextView textViewBack;
    public final TextView textViewBackground;
    public final TextView textViewEraser;
    public final TextView textViewFlip;
    public final TextView textViewOpacity;
    public final TextView textViewReset;
    public final TextView textViewSuitBottom;
    public final TextView textViewZoom;

    /**
     * Parameter order must match the argument order in bind exactly. Many neighbours share a type,
     * so two swapped ImageView arguments would still compile and would bind the wrong views.
     */
    private FragmentEditingBinding(RelativeLayout rootView, CardView cardViewNext, CardView cardViewSuit, CardView cardViewUser, ImageView imageViewAutoEraser, ImageView imageViewBack, ImageView imageViewBackground, ImageView imageViewBackgroundMain, ImageView imageViewEraser, ImageView imageViewFlip, ImageView imageViewOpacity, ImageView imageViewReset, ImageView imageViewSuit, ImageView imageViewSuitBottom, ImageView imageViewSuitMain, ImageView imageViewUser, ImageView imageViewZoom, LayoutOpacityContrastBinding layoutOpacityContrast, LinearLayout linearAutoEraser, LinearLayout linearBack, LinearLayout linearBackground, LinearLayout linearEraser, LinearLayout linearFlip, LinearLayout linearOpacity, LinearLayout linearRecycler, LinearLayout linearReset, LinearLayout linearSuitBottom, LinearLayout linearZoom, RecyclerView recyclerViewSuitBack, RelativeLayout relativeEditor, RelativeLayout relativeMain, RelativeLayout relativeNone, RelativeLayout relativePick, TextView textViewAutoEraser, TextView textViewBack, TextView textViewBackground, TextView textViewEraser, TextView textViewFlip, TextView textViewOpacity, TextView textViewReset, TextView textViewSuitBottom, TextView textViewZoom) {
        this.rootView = rootView;
        this.cardViewNext = cardViewNext;
        this.cardViewSuit = cardViewSuit;
        this.cardViewUser = cardViewUser;
        this.imageViewAutoEraser = imageViewAutoEraser;
        this.imageViewBack = imageViewBack;
        this.imageViewBackground = imageViewBackground;
        this.imageViewBackgroundMain = imageViewBackgroundMain;
        this.imageViewEraser = imageViewEraser;
        this.imageViewFlip = imageViewFlip;
        this.imageViewOpacity = imageViewOpacity;
        this.imageViewReset = imageViewReset;
        this.imageViewSuit = imageViewSuit;
        this.imageViewSuitBottom = imageViewSuitBottom;
        this.imageViewSuitMain = imageViewSuitMain;
        this.imageViewUser = imageViewUser;
        this.imageViewZoom = imageViewZoom;
        this.layoutOpacityContrast = layoutOpacityContrast;
        this.linearAutoEraser = linearAutoEraser;
        this.linearBack = linearBack;
        this.linearBackground = linearBackground;
        this.linearEraser = linearEraser;
        this.linearFlip = linearFlip;
        this.linearOpacity = linearOpacity;
        this.linearRecycler = linearRecycler;
        this.linearReset = linearReset;
        this.linearSuitBottom = linearSuitBottom;
        this.linearZoom = linearZoom;
        this.recyclerViewSuitBack = recyclerViewSuitBack;
        this.relativeEditor = relativeEditor;
        this.relativeMain = relativeMain;
        this.relativeNone = relativeNone;
        this.relativePick = relativePick;
        this.textViewAutoEraser = textViewAutoEraser;
        this.textViewBack = textViewBack;
        this.textViewBackground = textViewBackground;
        this.textViewEraser = textViewEraser;
        this.textViewFlip = textViewFlip;
        this.textViewOpacity = textViewOpacity;
        this.textViewReset = textViewReset;
        this.textViewSuitBottom = textViewSuitBottom;
        this.textViewZoom = textViewZoom;
    }

    @Override
    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * Always inflates unattached so that the parent only supplies layout params, then adds the
     * root itself when attachToParent is true; every lookup is left to bind.
     */
    public static FragmentEditingBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_editing, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    /**
     * Arguments are evaluated left to right, so the lookups run in the listed order and the first
     * missing id throws before any later one is tried; the constructor runs only after all
     * forty-one succeed. An include's id replaces its layout root's id, so find returns the
     * included LinearLayout root, and LayoutOpacityContrastBinding.bind then looks up the two seek
     * bars inside it.
     */
    public static FragmentEditingBinding bind(View rootView) {
        return new FragmentEditingBinding((RelativeLayout) rootView,
                find(rootView, R.id.cardViewNext),
                find(rootView, R.id.cardViewSuit),
                find(rootView, R.id.cardViewUser),
                find(rootView, R.id.imageViewAutoEraser),
                find(rootView, R.id.imageViewBack),
                find(rootView, R.id.imageViewBackground),
                find(rootView, R.id.imageViewBackgroundMain),
                find(rootView, R.id.imageViewEraser),
                find(rootView, R.id.imageViewFlip),
                find(rootView, R.id.imageViewOpacity),
                find(rootView, R.id.imageViewReset),
                find(rootView, R.id.imageViewSuit),
                find(rootView, R.id.imageViewSuitBottom),
                find(rootView, R.id.imageViewSuitMain),
                find(rootView, R.id.imageViewUser),
                find(rootView, R.id.imageViewZoom),
                LayoutOpacityContrastBinding.bind(find(rootView, R.id.layoutOpacityContrast)),
                find(rootView, R.id.linearAutoEraser),
                find(rootView, R.id.linearBack),
                find(rootView, R.id.linearBackground),
                find(rootView, R.id.linearEraser),
                find(rootView, R.id.linearFlip),
                find(rootView, R.id.linearOpacity),
                find(rootView, R.id.linearRecycler),
                find(rootView, R.id.linearReset),
                find(rootView, R.id.linearSuitBottom),
                find(rootView, R.id.linearZoom),
                find(rootView, R.id.recyclerViewSuitBack),
                find(rootView, R.id.relativeEditor),
                find(rootView, R.id.relativeMain),
                find(rootView, R.id.relativeNone),
                find(rootView, R.id.relativePick),
                find(rootView, R.id.textViewAutoEraser),
                find(rootView, R.id.textViewBack),
                find(rootView, R.id.textViewBackground),
                find(rootView, R.id.textViewEraser),
                find(rootView, R.id.textViewFlip),
                find(rootView, R.id.textViewOpacity),
                find(rootView, R.id.textViewReset),
                find(rootView, R.id.textViewSuitBottom),
                find(rootView, R.id.textViewZoom));
    }

    /**
     * The generic result type comes from the matching constructor parameter. A wrong class under a
     * found id surfaces as a ClassCastException at the call in bind, while an absent id gives this
     * NullPointerException, whose text uses getResourceName in package:id/name form.
     */
    private static <T extends View> T find(View rootView, int id) {
        T view = ViewBindings.findChildViewById(rootView, id);
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        return view;
    }
}
