/*
 * An immutable key and value pair assembled through its nested Builder. The setters chain, and
 * build copies the current key and value, so later builder calls do not change a built instance.
 * Neither field is checked, and a null prints as "null" in toString. The getters are
 * package-private, so only code in this package reads the pair.
 */
package net.brinenor.tracking.android;

/**
 * An {@code CustomParameter} is parameter for tracking custom property.
 */
public class CustomParameter {

    private String key;
    private String value;

    /**
     * Copies the builder's fields at build time. The builder can be reused afterwards without
     * affecting this instance.
     */
    private CustomParameter(Builder builder) {
        key = builder.key;
        value = builder.value;
    }

    String getKey() {
        return key;
    }

    String getValue() {
        return value;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();

        builder.append("{");
        builder.append("key: ").append(key).append(", ");
        builder.append("value: ").append(value);
        builder.append("}");

        return builder.toString();
    }

    /**
     * Helper class to build instances of {@link CustomParameter}
     */
    public static class Builder {

        private String key;
        private String value;

        public Builder key(String key) {
            this.key = key;
            return this;
        }

        public Builder value(String value) {
            this.value = value;
            return this;
        }

        public CustomParameter build() {
            return new CustomParameter(this);
        }
    }
}
