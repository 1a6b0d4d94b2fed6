/*
 * Parses a package version string into epoch, upstream and revision, and prints it back.
 * newVersion trims the input, splits off an epoch at the first ':' and a revision after the last
 * '-', then checks each part, throwing IllegalArgumentException on failure. toString rebuilds the
 * string, leaving out a zero epoch and an empty revision.
 */
package com.telralix.insight.scan.container.image.vendor.originator.share.utils;

import java.util.regex.Pattern;

/**
 * A package version of the form [epoch:]upstream[-revision], as dpkg, rpm and apk write them.
 * The epoch is a number, the upstream part starts with a digit, and the revision follows the last
 * '-'. A version that does not fit is refused with IllegalArgumentException.
 */
public class Version {
    /**
     * After the split the upstream part may still hold ':' and '-', e.g. "1.2-3-4" gives upstream
     * "1.2-3" and revision "4".
     */
    private static final Pattern UPSTREAM = Pattern.compile("[0-9][A-Za-z0-9.+~_:-]*");
    /**
     * At least one character is needed, so "1.2-" is refused.
     */
    private static final Pattern REVISION = Pattern.compile("[A-Za-z0-9.+~_]+");

    private final int epoch;
    private final String upstream;
    private final String revision;

    private Version(int epoch, String upstream, String revision) {
        this.epoch = epoch;
        this.upstream = upstream;
        this.revision = revision;
    }

    public static Version newVersion(String str) {
        if (str == null || str.trim().isEmpty()) {
            throw new IllegalArgumentException("version string is empty");
        }
        String s = str.trim();
        int epoch = 0;
        // The first colon is used, so "1:2:3" gives epoch 1 and upstream "2:3"; an empty epoch as
        // in ":1.0" fails to parse.
        int colon = s.indexOf(':');
        if (colon >= 0) {
            try {
                // parseInt accepts a sign, so "-1:2.0" parses as -1 and is refused by the check
                // below.
                epoch = Integer.parseInt(s.substring(0, colon));
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("epoch in version '" + str + "' is not a number");
            }
            if (epoch < 0) {
                throw new IllegalArgumentException("epoch in version '" + str + "' is negative");
            }
            s = s.substring(colon + 1);
        }
        String revision = "";
        // The last dash is used, e.g. "2.30-5ubuntu1" gives upstream "2.30" and revision
        // "5ubuntu1".
        int dash = s.lastIndexOf('-');
        if (dash >= 0) {
            revision = s.substring(dash + 1);
            s = s.substring(0, dash);
            if (!REVISION.matcher(revision).matches()) {
                throw new IllegalArgumentException("invalid revision in version '" + str + "'");
            }
        }
        if (!UPSTREAM.matcher(s).matches()) {
            throw new IllegalArgumentException("invalid upstream version in '" + str + "'");
        }
        return new Version(epoch, s, revision);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // A zero epoch is left out, so "0:1.0" and "1.0" print the same.
        if (epoch != 0) {
            sb.append(epoch).append(':');
        }
        sb.append(upstream);
        if (!revision.isEmpty()) {
            sb.append('-').append(revision);
        }
        return sb.toString();
    }
}
