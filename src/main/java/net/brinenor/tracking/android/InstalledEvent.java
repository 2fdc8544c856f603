/*
 * Marks an app install as a base event of type 2 and prefixes its text form with a label.
 */
package net.brinenor.tracking.android;

class InstalledEvent extends BaseEvent {

    private static final int TYPE = 2;

    InstalledEvent(String appId, String appVersion, String referrer) {
        super(TYPE, appId, appVersion, referrer);
    }

    @Override
    public String toString() {
        return "[Installed application] " + super.toString();
    }

}
