/*
 * Works out an image's OS as a "name:version" namespace from release files among its package
 * files, keyed by relative path with separators normalised through CustomUtils. detectNamespace
 * tries its sources in a fixed order and returns the first one that yields both parts. keyValues
 * parses the KEY=value files used by the first two sources.
 */
package com.telralix.insight.scan.container.image.detectors;

import com.telralix.insight.scan.container.image.CustomUtils;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds the OS of an image, as "name:version", from the release files among its package files.
 */
public class NamespaceDetector {

    /**
     * Tried in this order, so etc/os-release wins when both files hold ID and VERSION_ID.
     */
    private static final List<String> OS_RELEASE_FILES = Arrays.asList(
            CustomUtils.normalizePathSeparators("etc/os-release"),
            CustomUtils.normalizePathSeparators("usr/lib/os-release"));
    private static final String LSB_RELEASE = CustomUtils.normalizePathSeparators("etc/lsb-release");
    private static final List<String> RELEASE_FILES = Arrays.asList(
            CustomUtils.normalizePathSeparators("etc/centos-release"),
            CustomUtils.normalizePathSeparators("etc/redhat-release"),
            CustomUtils.normalizePathSeparators("etc/fedora-release"),
            CustomUtils.normalizePathSeparators("etc/system-release"));
    /**
     * Case-insensitive and anchored at the start. For example, "CentOS Linux release 7.9.2009
     * (Core)" gives group 1 "CentOS" and group 2 "7", because only the leading digits are taken.
     */
    private static final Pattern RELEASE_LINE =
            Pattern.compile("(?i)^(centos|red hat enterprise linux|fedora|amazon linux)\\b.*?release\\s+([0-9]+)");

    /**
     * Tries os-release (ID, VERSION_ID), then lsb-release (DISTRIB_ID, DISTRIB_RELEASE), then the
     * "... release N" files of the Red Hat family. Returns null when none gives a name and version.
     */
    public static Features.Namespace detectNamespace(Map<String, FeatureFile> files) {
        for (String name : OS_RELEASE_FILES) {
            Map<String, String> kv = keyValues(files.get(name));
            if (kv.containsKey("ID") && kv.containsKey("VERSION_ID")) {
                // Only the ID is lower-cased. For example, ID=Ubuntu with VERSION_ID="22.04" gives
                // "ubuntu:22.04".
                return new Features.Namespace(kv.get("ID").toLowerCase(Locale.ROOT) + ":" + kv.get("VERSION_ID"));
            }
        }
        Map<String, String> lsb = keyValues(files.get(LSB_RELEASE));
        if (lsb.containsKey("DISTRIB_ID") && lsb.containsKey("DISTRIB_RELEASE")) {
            // For example, DISTRIB_ID=Ubuntu with DISTRIB_RELEASE=20.04 gives "ubuntu:20.04".
            return new Features.Namespace(lsb.get("DISTRIB_ID").toLowerCase(Locale.ROOT) + ":" + lsb.get("DISTRIB_RELEASE"));
        }
        for (String name : RELEASE_FILES) {
            FeatureFile f = files.get(name);
            if (f == null) continue;
            // Trimmed first because the pattern is anchored at the start of the text.
            Matcher m = RELEASE_LINE.matcher(new String(f.getData(), StandardCharsets.UTF_8).trim());
            if (m.find()) {
                String os = m.group(1).toLowerCase(Locale.ROOT);
                // Multi-word names are shortened, so "Red Hat Enterprise Linux release 8" gives
                // "rhel:8".
                if (os.startsWith("red hat")) {
                    os = "rhel";
                } else if (os.startsWith("amazon")) {
                    os = "amzn";
                }
                return new Features.Namespace(os + ":" + m.group(2));
            }
        }
        return null;
    }

    private static Map<String, String> keyValues(FeatureFile f) {
        Map<String, String> kv = new HashMap<>();
        if (f == null) {
            return kv;
        }
        for (String line : new String(f.getData(), StandardCharsets.UTF_8).split("\n")) {
            int eq = line.indexOf('=');
            // A line with no '=', or with '=' as its first character, has no key and is skipped.
            if (eq <= 0) continue;
            String value = line.substring(eq + 1).trim();
            // Strips one matching pair of quotes, so VERSION_ID="8" and VERSION_ID='8' both give
            // 8. A value left empty is not stored, so its key counts as absent.
            if (value.length() >= 2 && (value.startsWith("\"") && value.endsWith("\"") || value.startsWith("'") && value.endsWith("'"))) {
                value = value.substring(1, value.length() - 1);
            }
            if (!value.isEmpty()) {
                kv.put(line.substring(0, eq).trim(), value);
            }
        }
        return kv;
    }
}
