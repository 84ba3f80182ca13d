/*
 * Styles an image card from a boolean result: on false it shows a padded, fixed-size placeholder
 * on a gray card, and on true it hides the placeholder and turns the card white.
 */
package app.adapters;

import android.content.Context;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.google.android.material.card.MaterialCardView;
import com.callavex.man.suit.photo.editor.R;

import callbacks.AdRewardCallback;

public final class CardStyleToggle implements AdRewardCallback {
    public final ImageAdapter.ImageCardHolder holder;
    public final Context context;

    public CardStyleToggle(ImageAdapter.ImageCardHolder holder, Context context) {
        this.holder = holder;
        this.context = context;
    }

    @Override
    public final void onResult(boolean loaded) {
        if (!loaded) {
            holder.binding.placeholderView.setVisibility(View.VISIBLE);

            // Converts 20 dp to pixels, rounding by adding 0.5 before truncation; at density 2.0
            // this gives 40.5, which becomes 40.
            int padding20dp = (int) (20 * context.getResources().getDisplayMetrics().density + 0.5f);
            holder.binding.placeholderView.setPadding(padding20dp, padding20dp, padding20dp, padding20dp);
            // Height and width are 200 raw pixels, not scaled by density as the padding is.
            holder.binding.placeholderView.getLayoutParams().height = 200;
            holder.binding.placeholderView.getLayoutParams().width = 200;

            holder.binding.cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.gray_light));
        } else {
            holder.binding.placeholderView.setVisibility(View.GONE);
            holder.binding.cardView.setCardBackgroundColor(ContextCompat.getColor(context, com.canhub.cropper.R.color.white));
        }
    }
}
