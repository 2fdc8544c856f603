/*
 * An event that carries member data. toString appends the member's own text after the base event
 * text. buildQuery starts from the base event's query and appends sex, generation, birth time,
 * occupation, residence and the hashed account id. member must be non-null when toString's caller
 * expects data and when buildQuery runs, because its getters are called directly.
 */
package net.brinenor.tracking.android;

/**
 * A {@code MemberEvent} is event with member information.
 *
 */
class MemberEvent extends BaseEvent {

    private final Member member;

    public MemberEvent(int actionCode, String appId, String appVersion, String referrer, Member member) {
        super(actionCode, appId, appVersion, referrer);
        this.member = member;
    }
    
    @Override
    public String toString() {
        return new StringBuilder(super.toString())
                .append(", ")
                .append(member)
                .toString();
    }

    @Override
    protected String buildQuery() {
        // The builder is seeded with the parent's query, so member parameters come after every
        // base parameter.
        UrlParamBuilder builder = new UrlParamBuilder(super.buildQuery());
        return builder
                .addIntParam("_sx", member.getSexValue())
                .addIntParam("_gn", member.getGenerationValue())
                .addIntParam("_bt", member.getBirthTime())
                .addStringParam("_oc", member.getOccupation())
                .addStringParam("_pf", member.getResidence())
                .addStringParam("_ac", member.getHashedAccountId())
                .build();
    }
}
