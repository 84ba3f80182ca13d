/*
 * On a true result, launches an ACTION_VIEW intent for a MyPostModel's image app URL from the
 * stored context; a false result leaves everything untouched.
 */
package app.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.callavex.man.suit.photo.editor.models.MyPostModel;

import callbacks.AdRewardCallback;

public final class MyPostUrlOpener implements AdRewardCallback {
    public final MyPostModel post;
    public final Context context;

    public MyPostUrlOpener(Context context, MyPostModel post) {
        this.post = post;
        this.context = context;
    }

    @Override
    public final void onResult(boolean rewardEarned) {
        if (rewardEarned) {
            // Parsing or launch failures are printed and swallowed, so the callback never throws.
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
