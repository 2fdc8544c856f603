package net.brinenor.tracking.android;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

/**
 * A {@code Nex8Tracking} is entry point of whole nex8-tracking-android processing.
 */
public final class Nex8Tracking {

    public static final String VERSION = "1.1.0";

    /**
     * Create a new tracker.
     *
     * @param context        the {@code Context} used by the tracker
     * @param accessPassword the access key of the tracker
     * @return a instance of {@code Nex8Tracker}
     */
    public static Nex8Tracker newTracker(Context context, String accessPassword) {
        // The version is checked before the arguments, so devices older than GINGERBREAD get
        // IllegalStateException even when the arguments are valid.
        if (Build.VERSION_CODES.GINGERBREAD > Build.VERSION.SDK_INT) {
            throw new IllegalStateException("The version prior to GINGERBREAD does not support.");
        }
        if (context == null) {
            throw new IllegalArgumentException("Context is null.");
        }
        if (TextUtils.isEmpty(accessPassword)) {
            throw new IllegalArgumentException("Key is empty.");
        }

        // Dev mode is set up from the context on every call, before the tracker is built.
        TrackingConfig.initDevMode(context);

        // Each call returns a new tracker, with no caching.
        return new DefaultTracker(context, accessPassword);
    }
}
