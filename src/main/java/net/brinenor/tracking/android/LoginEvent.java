package net.brinenor.tracking.android;

/**
 * A {@code LoginEvent} is event when user logs in.
 *
 */
class LoginEvent extends MemberEvent {

    /**
     * The action code handed to MemberEvent for a login.
     */
    private static final int ACTION_CODE = 21;

    LoginEvent(String appId, String appVersion, String referrer, Member member) {
        super(ACTION_CODE, appId, appVersion, referrer, member);
    }

    @Override
    public String toString() {
        return "[LoggedIn member] " + super.toString();
    }
}
