/*
 * Stand-in for the Adfurikun SDK's banner layout (not served): it logs the request for a banner and
 * stays empty, since no ads are served here.
 */
package jp.tjkapp.adfurikunsdk;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

public class AdfurikunLayout extends FrameLayout {

    public AdfurikunLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdfurikunAppKey(String appKey) {
        Log.i("adfurikun", "Banner " + appKey + ": no ad to show.");
    }
}
