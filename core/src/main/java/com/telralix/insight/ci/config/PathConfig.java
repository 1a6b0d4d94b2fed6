/*
 * Serializable set of scan path settings. On deserialization it folds the deprecated include and
 * exclude fields into the newline-separated "key: value" text kept in scanProperties.
 */
package com.telralix.insight.ci.config;

import java.io.Serializable;
import java.util.regex.Pattern;

import org.codehaus.plexus.util.StringUtils;

public final class PathConfig
    implements Serializable
{
    private static final long serialVersionUID = 6210200975063738898L;

    private static final Pattern COMMAS = Pattern.compile("[,\\s]+");

    public String scanTargets;

    public String moduleExcludes;

    public String scanProperties;

    @Deprecated
    public transient String includeDirs;

    @Deprecated
    public transient String excludeDirs;

    @Deprecated
    public transient String includeFiles;

    @Deprecated
    public transient String excludeFiles;

    @Deprecated
    public transient String proprietaryPkgs;

    /**
     * Java deserialization calls this and uses the returned object. It appends each non-blank
     * legacy filter in a fixed order: dirIncludes, dirExcludes, fileIncludes, fileExcludes.
     */
    public Object readResolve() {
        addScanProperty("dirIncludes", includeDirs);
        addScanProperty("dirExcludes", excludeDirs);
        addScanProperty("fileIncludes", includeFiles);
        addScanProperty("fileExcludes", excludeFiles);
        return this;
    }

    private void addScanProperty(final String key, final String value) {
        // Blank or null values add nothing, so scanProperties stays unchanged when no legacy
        // filters are set.
        if (StringUtils.isNotBlank(value)) {
            if (StringUtils.isNotBlank(scanProperties)) {
                scanProperties = scanProperties + "\n";
            }
            else {
                scanProperties = "";
            }
            // Runs of commas or whitespace collapse to one comma, then any leading or trailing
            // commas are stripped. For example, "a, b  c," becomes "a,b,c", giving "dirIncludes:
            // a,b,c".
            scanProperties = scanProperties + key + ": " + StringUtils.strip(COMMAS.matcher(value).replaceAll(","), ",");
        }
    }
}
