/*
 * Three additional dependency scopes, shown as lowercase names and parsed back from text in any
 * letter case.
 */
package com.telralix.insight.ide.eclipse.internal;

import java.util.Locale;

public enum AdditionalScope {
    PROVIDED, SYSTEM, TEST;

    @Override
    public String toString() {
        return name().toLowerCase(Locale.ENGLISH);
    }

    public static AdditionalScope fromString(String scope) {
        return valueOf(scope.toUpperCase(Locale.ENGLISH));
    }
}
