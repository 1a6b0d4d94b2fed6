/*
 * Immutable identity for a component that pairs a file with an application id. Both must be
 * non-null, and equality and hashing cover both fields, so the key works in hash-based maps and
 * sets.
 */
package com.telralix.insight.ide.eclipse.internal.ui.elements;

import java.io.File;

public final class ComponentKey {
    private final File file;

    private final String appId;

    public ComponentKey(File file, String appId) {
        if (file == null)
            throw new IllegalArgumentException("file missing");

        if (appId == null)
            throw new IllegalArgumentException("application id missing");

        this.file = file;
        this.appId = appId;
    }

    public File getFile() {
        return file;
    }

    public String getAppId() {
        return appId;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof ComponentKey)) {
            return false;
        }

        final ComponentKey that = (ComponentKey)obj;

        return (this.file.equals(that.file) && this.appId.equals(that.appId));
    }

    public int hashCode() {
        int hash = 17;
        // Combines the two hashes with the 17/31 scheme over the same fields equals compares, so
        // equal keys always hash alike.
        hash = (hash * 31) + this.file.hashCode();
        hash = (hash * 31) + this.appId.hashCode();
        return hash;
    }

    public String toString() {
        return file + ", " + appId;
    }
}
