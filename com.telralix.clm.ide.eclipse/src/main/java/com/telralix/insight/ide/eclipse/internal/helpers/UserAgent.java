/*
 * Builds a user-agent string from a product name and version, followed by the Java version, OS
 * name and version, and, when available, the Eclipse platform version.
 */
package com.telralix.insight.ide.eclipse.internal.helpers;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public class UserAgent {
    private String product;
    private String version;

    public UserAgent(String product, String version) {
        this.product = product;
        this.version = version;
    }

    @Override
    public String toString() {
        // Produces the form "product/version (Java <java.version>; <os.name> <os.version>; Eclipse
        // <version>)". A null product, version or system property is appended as the text "null".
        StringBuilder sb = new StringBuilder();
        sb.append(product).append('/').append(version);

        sb.append(" (");

        sb.append("Java ").append(System.getProperty("java.version"));
        sb.append("; ");
        sb.append(System.getProperty("os.name")).append(' ').append(System.getProperty("os.version"));

        String eclipseVersion = getEclipseVersion();
        if (eclipseVersion != null) {
            sb.append("; Eclipse ").append(eclipseVersion);
        }

        sb.append(")");

        return sb.toString();
    }

    /**
     * Returns null when no "org.eclipse.platform" bundle is installed, and toString then leaves
     * out the Eclipse segment.
     */
    private String getEclipseVersion() {
        Bundle bundle = Platform.getBundle("org.eclipse.platform");
        if (bundle != null) {
            return bundle.getVersion().toString();
        }
        else {
            return null;
        }
    }
}
