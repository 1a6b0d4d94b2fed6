/*
 * Pairs one application package with the vulnerabilities recorded for it. The nested ModuleVul
 * holds a vulnerability name and status as plain strings. FeatureVersion reuses ModuleVul for OS
 * packages.
 */
package com.telralix.insight.scan.container.image.detectors;

import com.telralix.insight.scan.container.image.vendor.originator.share.scan.AppPackage;

import java.util.List;

/**
 * An application package found in the image, with the vulnerabilities known for it.
 */
public class AppFeatureVersion {
    private final AppPackage appPackage;
    private final List<ModuleVul> moduleVuls;
    private final boolean inBase;

    public AppFeatureVersion(AppPackage appPackage, List<ModuleVul> moduleVuls, boolean inBase) {
        this.appPackage = appPackage;
        // The caller's list is stored by reference, so later changes to it show through
        // getModuleVuls.
        this.moduleVuls = moduleVuls;
        this.inBase = inBase;
    }

    public AppPackage getAppPackage() {
        return appPackage;
    }

    public List<ModuleVul> getModuleVuls() {
        return moduleVuls;
    }

    /**
     * One vulnerability of a module and its status.
     */
    public static class ModuleVul {
        private final String name;
        private final String status;

        public ModuleVul(String name, String status) {
            this.name = name;
            this.status = status;
        }

        public String getName() {
            return name;
        }

        public String getStatus() {
            return status;
        }
    }
}
