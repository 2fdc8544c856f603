/*
 * Stand-in for the Adfurikun SDK's movie reward (not served). No ads are served here: play() tells
 * the listener, on the UI thread, that the video could not play.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.app.Activity;
import android.util.Log;

public class AdfurikunMovieReward {

    private final String appId;
    private final Activity activity;
    private AdfurikunMovieRewardListener listener;

    public AdfurikunMovieReward(String appId, Activity activity) {
        this.appId = appId;
        this.activity = activity;
    }

    public void setAdfurikunMovieRewardListener(AdfurikunMovieRewardListener listener) {
        this.listener = listener;
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void play() {
        Log.i("adfurikun", "Movie reward " + appId + ": no ad to play.");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFailedPlaying(new MovieRewardData());
                }
            }
        });
    }
}
