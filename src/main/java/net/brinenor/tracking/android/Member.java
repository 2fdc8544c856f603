/*
 * Holds optional member demographics assembled through a Builder, where every field may be left
 * unset. The getters turn the data into numeric codes for queries: an unset sex gives 0, and an
 * unset generation or birth time gives Integer.MIN_VALUE. The account id is exposed only as a hex
 * digest from Digest, and hasAccountId reports whether one was given.
 */
package net.brinenor.tracking.android;

import android.text.TextUtils;

/**
 * A {@code Member} is detail of member information when logged-in or completed registration of member.
 */
public class Member {

    /**
     * Sex the member.
     */
    public enum Sex {

        /**
         * Male.
         */
        Male(1),

        /**
         * Female.
         */
        Female(2);

        /**
         * Male is 1 and Female is 2; getSexValue uses 0 for an unset sex, which is distinct from
         * both.
         */
        private int code;

        Sex(int code) {
            this.code = code;
        }

        /**
         * Although private, getCode is reachable from the enclosing Member class, because both are
         * inside the same top-level class.
         */
        private int getCode() {return code;}
    }

    /**
     * Generation the member.
     */
    public enum Generation {

        /**
         * 10s.
         */
        Tenth(10),

        /**
         * 20s.
         */
        Twenties(20),

        /**
         * 30s.
         */
        Thirties(30),

        /**
         * 40s.
         */
        Forties(40),

        /**
         * 50s.
         */
        Fifties(50),

        /**
         * 60s.
         */
        Sixties(60),

        /**
         * over 70s.
         */
        SeventiesOver(70);

        /**
         * The code is the first year of the decade, for example Thirties gives 30 and
         * SeventiesOver gives 70.
         */
        private int code;

        Generation(int code) {
            this.code = code;
        }

        private int getCode() {return code;}
    }

    private Sex sex;
    private Generation generation;
    private int birthTime;
    private String occupation;
    private String residence;
    private String accountId;

    private Member(Builder builder) {
        sex = builder.sex;
        generation = builder.generation;
        birthTime = builder.birthTime;
        occupation = builder.occupation;
        residence = builder.residence;
        accountId = builder.accountId;
    }

    int getSexValue() {
        return sex != null ? sex.getCode() : 0;
    }

    int getGenerationValue() {
        // Integer.MIN_VALUE marks an unset generation, the same sentinel the Builder uses for
        // birthTime.
        return generation != null ? generation.getCode() : Integer.MIN_VALUE;
    }

    int getBirthTime() { return birthTime; }

    String getOccupation() { return occupation; }

    String getResidence() {
        return residence;
    }

    String getHashedAccountId() {
        // The digest is computed on every call. How a null or empty accountId is handled is up to
        // Digest.toHexDigest, so callers can check hasAccountId first.
        return Digest.toHexDigest(accountId);
    }

    boolean hasAccountId() {
        // Returns false for both null and the empty string.
        return !TextUtils.isEmpty(accountId);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();

        builder.append("{");
        // A null enum prints as an empty string, not as "null".
        builder.append("sex: ").append(sex != null ? sex.name() : "").append(", ");
        builder.append("generation: ").append(generation != null ? generation.name() : "").append(", ");
        builder.append("birthTime: ").append(birthTime).append(", ");
        builder.append("occupation: ").append(occupation).append(", ");
        builder.append("residence: ").append(residence).append(", ");
        builder.append("accountId: ").append(accountId);
        builder.append("}");

        return builder.toString();
    }

    /**
     * Helper class to build instances of {@link Member}
     */
    public static class Builder {

        private Sex sex = null;
        private Generation generation = null;
        private int birthTime = Integer.MIN_VALUE;
        private String occupation;
        private String residence;
        private String accountId;

        public Builder sex(Sex sexValue) {
            sex = sexValue;
            return this;
        }

        public Builder generation(Generation generationValue) {
            generation = generationValue;
            return this;
        }

        public Builder birthTime(int birthTimeValue) {
            // Zero or negative values are ignored, so birthTime stays at Integer.MIN_VALUE unless
            // a positive value is given.
            if (birthTimeValue > 0) {
                birthTime = birthTimeValue;
            }
            return this;
        }

        public Builder occupation(String occupationValue) {
            occupation = occupationValue;
            return this;
        }

        public Builder residence(String residenceValue) {
            residence = residenceValue;
            return this;
        }

        public Builder accountId(String accountIdValue) {
            accountId = accountIdValue;
            return this;
        }

        public Member build() {
            return new Member(this);
        }
    }
}
