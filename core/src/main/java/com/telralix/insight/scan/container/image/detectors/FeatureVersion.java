/*
 * Mutable holder for one OS package found in an image. The name, version and base-image flag can
 * be set after the no-argument constructor. The vulnerability list starts empty and is filled
 * through the list its getter returns.
 */
package com.telralix.insight.scan.container.image.detectors;

import com.telralix.insight.scan.container.image.vendor.originator.share.utils.Version;

import java.util.ArrayList;
import java.util.List;

/**
 * An OS package found in the image: its name, version and the vulnerabilities known for it.
 */
public class FeatureVersion {
    private String pkg;
    private Version version;
    private boolean inBase;
    /**
     * Final and never replaced, so callers add ModuleVul entries directly to the list that
     * getModuleVuls returns.
     */
    private final List<AppFeatureVersion.ModuleVul> moduleVuls = new ArrayList<>();

    public FeatureVersion() {
    }

    public FeatureVersion(String pkg, Version version, boolean inBase) {
        this.pkg = pkg;
        this.version = version;
        this.inBase = inBase;
    }

    public String getPackage() {
        return pkg;
    }

    public void setPackage(String pkg) {
        this.pkg = pkg;
    }

    public Version getVersion() {
        return version;
    }

    public void setVersion(Version version) {
        this.version = version;
    }

    public boolean isInBase() {
        return inBase;
    }

    public void setInBase(boolean inBase) {
        this.inBase = inBase;
    }

    public List<AppFeatureVersion.ModuleVul> getModuleVuls() {
        return moduleVuls;
    }
}
