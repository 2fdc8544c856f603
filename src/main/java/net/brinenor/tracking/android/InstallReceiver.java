package net.brinenor.tracking.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A {@code InstallReceiver} is receiver when user installs application from PLAY Store.
 */
public class InstallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts without a context or intent are ignored.
        if (intent == null || context == null) { return; }

        Logger.debug("onReceive");

        String referrerString = intent.getStringExtra("referrer");
        // A broadcast without a referrer extra still saves, storing an empty string.
        if (referrerString == null) { referrerString = ""; }
        Prefs.saveReferrer(context, referrerString);
    }
}
