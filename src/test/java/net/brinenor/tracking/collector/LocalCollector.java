package net.brinenor.tracking.collector;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;

/**
 * Starts the collector stand-in and points the tracking library at it through the manifest
 * meta-data, on a database as new as a fresh install's.
 */
public final class LocalCollector {

    public static CollectorStandIn start() throws IOException {
        CollectorStandIn collector = new CollectorStandIn();
        Application app = RuntimeEnvironment.getApplication();
        ApplicationInfo info = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        if (info.metaData == null) {
            info.metaData = new Bundle();
        }
        info.metaData.putString("net.brinenor.tracking.android.COLLECTOR", collector.getUrl());
        // The library keeps one database helper per process; each test is a new process.
        ReflectionHelpers.setStaticField(
                ReflectionHelpers.loadClass(LocalCollector.class.getClassLoader(), "net.brinenor.tracking.android.EventDatabase"),
                "instance", null);
        return collector;
    }
}
