/*
 * When the callback reports true, opens the post's image app URL with an ACTION_VIEW intent
 * started from the stored context; on false nothing happens.
 */
package app.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.callavex.man.suit.photo.editor.models.AllPostModel;

import callbacks.AdRewardCallback;

public final class AllPostUrlOpener implements AdRewardCallback {
    public final AllPostModel post;
    public final Context context;

    public AllPostUrlOpener(Context context, AllPostModel post) {
        this.post = post;
        this.context = context;
    }

    @Override
    public final void onResult(boolean rewardEarned) {
        if (rewardEarned) {
            // Any exception from parsing the URL or starting the activity is printed and dropped,
            // so it never leaves the callback.
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(post.getImageAppUrl()));
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
