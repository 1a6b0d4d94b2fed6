package com.telralix.clm.ci.bamboo.task.configuration;

import java.util.Locale;

public enum ClmApplicationIdType {
    SELECTED,
    SPECIFIED;

    /**
     * Returns the lowercase name, e.g. "specified", which fromString maps back.
     */
    public String getValue() {
        return name().toLowerCase(Locale.ENGLISH);
    }

    /**
     * Parses the given value case-insensitively, falling back to {@link #SELECTED} for null or unknown values.
     */
    public static ClmApplicationIdType fromString(final String string) {
        try {
            // A fixed locale keeps case mapping independent of the JVM default locale.
            return valueOf(string.toUpperCase(Locale.ENGLISH));
        } catch (Exception e) {
            return SELECTED;
        }
    }
}
