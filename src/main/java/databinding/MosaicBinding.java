/*
 * Groups the mosaic screen's views into one object. There is no inflate or bind, only a public
 * constructor that stores the seventeen views its caller supplies, and getRoot hands back the
 * ConstraintLayout root. Nothing is checked here, so every field holds whatever view the caller
 * passed for that parameter.
 */
package databinding;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.card.MaterialCardView;

/** View binding for layout fragment_mosaic; MosaicFragment looks the views up and calls the constructor. */
public final class MosaicBinding implements ViewBinding {
    @NonNull private final ConstraintLayout rootView;
    @NonNull public final MaterialCardView cardViewNext;
    @NonNull public final MaterialCardView cardViewSeekBar;
    @NonNull public final ImageView imageViewGallery;
    @NonNull public final ImageView imageViewMain;
    @NonNull public final ImageView imageViewOpacity;
    @NonNull public final ImageView imageViewSize;
    @NonNull public final LinearLayout linearBack;
    @NonNull public final LinearLayout linearBanner;
    @NonNull public final LinearLayout linearGallery;
    @NonNull public final LinearLayout linearOpacity;
    @NonNull public final LinearLayout linearSize;
    @NonNull public final RelativeLayout relativeMain;
    /**
     * An AppCompatSeekBar rather than a framework SeekBar; since AppCompatSeekBar extends SeekBar,
     * SeekBar listeners and methods apply to it.
     */
    @NonNull public final AppCompatSeekBar seekBar;
    @NonNull public final TextView textViewGallery;
    @NonNull public final TextView textViewOpacity;
    @NonNull public final TextView textViewSize;

    /**
     * Parameters follow the alphabetical order of the field names. Neighbours of the same type,
     * such as the five LinearLayouts, compile in any order, so a swapped argument binds the wrong
     * view without any error.
     */
    public MosaicBinding(@NonNull ConstraintLayout rootView, @NonNull MaterialCardView cardViewNext,
            @NonNull MaterialCardView cardViewSeekBar, @NonNull ImageView imageViewGallery,
            @NonNull ImageView imageViewMain, @NonNull ImageView imageViewOpacity,
            @NonNull ImageView imageViewSize, @NonNull LinearLayout linearBack,
            @NonNull LinearLayout linearBanner, @NonNull LinearLayout linearGallery,
            @NonNull LinearLayout linearOpacity, @NonNull LinearLayout linearSize,
            @NonNull RelativeLayout relativeMain, @NonNull AppCompatSeekBar seekBar,
            @NonNull TextView textViewGallery, @NonNull TextView textViewOpacity,
            @NonNull TextView textViewSize) {
        // The @NonNull marks are not checked at runtime, so a null argument is stored as is.
        this.rootView = rootView;
        this.cardViewNext = cardViewNext;
        this.cardViewSeekBar = cardViewSeekBar;
        this.imageViewGallery = imageViewGallery;
        this.imageViewMain = imageViewMain;
        this.imageViewOpacity = imageViewOpacity;
        this.imageViewSize = imageViewSize;
        this.linearBack = linearBack;
        this.linearBanner = linearBanner;
        this.linearGallery = linearGallery;
        this.linearOpacity = linearOpacity;
        this.linearSize = linearSize;
        this.relativeMain = relativeMain;
        this.seekBar = seekBar;
        this.textViewGallery = textViewGallery;
        this.textViewOpacity = textViewOpacity;
        this.textViewSize = textViewSize;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
