/*
 * Hands the stored path list to MainActivity.onPathsReady for the stored activity when the
 * callback fires.
 */
package app.base;

import com.callavex.man.suit.photo.editor.ui.MainActivity;

import java.util.ArrayList;

import callbacks.AdRewardCallback;

public final class PathListCallback implements AdRewardCallback {
    public final MainActivity activity;
    public final ArrayList<String> paths;

    public PathListCallback(MainActivity activity, ArrayList<String> paths) {
        this.paths = paths;
        this.activity = activity;
    }

    @Override
    public final void onResult(boolean rewardEarned) {
        // The boolean is ignored, so the paths are delivered on both true and false.
        MainActivity.onPathsReady(activity, paths);
    }
}
