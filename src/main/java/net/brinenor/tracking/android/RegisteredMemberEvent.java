/*
 * Marks a member event as a registration by passing its own type code. All member fields and query
 * parameters come from MemberEvent.
 */
package net.brinenor.tracking.android;

class RegisteredMemberEvent extends MemberEvent {

  private static final int TYPE_REGISTERED_MEMBER = 20;

  RegisteredMemberEvent(String serverId, String appVersion, String referrer, Member member) {
    super(TYPE_REGISTERED_MEMBER, serverId, appVersion, referrer, member);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("[Registered member] ");
    sb.append(super.toString());
    return sb.toString();
  }
}
