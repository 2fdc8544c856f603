/*
 * Represents an app-opened event of type 10 and adds the notification permission state as the
 * integer parameter "_j" to the base event query. The state is read by reflection on
 * AppOpsManager. It looks up the op code constant, then calls checkOpNoThrow with that code, the
 * uid from Binder.getCallingUid and the package name. The resulting mode is mapped to 0, 1 or 2.
 * Each failure along the way is logged as a warning and leaves the value at 0.
 */
package net.brinenor.tracking.android;

import android.annotation.SuppressLint;
import android.app.AppOpsManager;
import android.content.Context;
import android.os.Binder;
import android.os.Build;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

class OpenedEvent extends BaseEvent {

    private static final int TYPE = 10;
    /**
     * Marks that the op code could not be read.
     */
    private static final int NO_VALUE = -1;
    /**
     * These three values match AppOpsManager's public mode constants.
     */
    private static final int MODE_ALLOWED = 0;
    private static final int MODE_IGNORED = 1;
    private static final int MODE_ERRORED = 2;

    private final Context context;

    OpenedEvent(Context context, String appId, String appVersion, String referrer) {
        super(TYPE, appId, appVersion, referrer);
        this.context = context;
    }

    @Override
    public String toString() {
        return "[Opened application] " + super.toString();
    }

    @Override
    protected String buildQuery() {
        // Wraps the parent's query string and appends "_j" after its parameters.
        return new UrlParamBuilder(super.buildQuery())
                .addIntParam("_j", getNotificationState())
                .build();
    }

    // 0: unknown, 1: notifications allowed, 2: notifications blocked (read via hidden AppOpsManager API).
    @SuppressLint("NewApi")
    private int getNotificationState() {
        int state = MODE_ALLOWED;
        // AppOpsManager exists only from API 19, so older devices report 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            String key = "OP_POST_NOTIFICATION";

            AppOpsManager manager = (AppOpsManager)context.getSystemService(Context.APP_OPS_SERVICE);

            int value = NO_VALUE;
            try {
                // The hidden op code is looked up by name. If the field is absent,
                // NoSuchFieldException leaves value at -1 and the method call is skipped.
                Field field = AppOpsManager.class.getDeclaredField(key);
                if (field != null) {
                    try {
                        value = (int)field.get(manager);
                    } catch (IllegalAccessException e) {
                        Logger.warn("Failed to get notification state.", e);
                    }
                }
            } catch (NoSuchFieldException e) {
                Logger.warn("Failed to get notification state.", e);
            }

            if (value != NO_VALUE) {
                Method method = null;
                try {
                    method = AppOpsManager.class.getMethod("checkOpNoThrow", int.class, int.class, String.class);
                } catch (NoSuchMethodException e) {
                    Logger.warn("Failed to get notification state.", e);
                }

                if (method != null) {
                    // Starts as errored so that a failed invoke falls through to the default
                    // branch and yields 0.
                    int res = MODE_ERRORED;
                    try {
                        res = (int)method.invoke(manager, value, Binder.getCallingUid(), context.getPackageName());
                    } catch (InvocationTargetException | IllegalAccessException e) {
                        Logger.warn("Failed to get notification state.", e);
                    }
                    // For example, mode 0 gives 1, mode 1 gives 2, and mode 2 or any other value
                    // gives 0.
                    switch(res) {
                        case MODE_ALLOWED:
                            state = 1;
                            break;
                        case MODE_IGNORED:
                            state = 2;
                            break;
                        default:
                            state = MODE_ALLOWED;
                            break;
                    }
                }
            }
        }
        return state;
    }
}
