package com.telralix.insight.scan.container.image.cvetools;

import com.telralix.insight.scan.container.image.vendor.originator.share.scan.AppPackage;

import java.util.List;
import java.util.Map;

/**
 * What one layer holds for the scan: its size, the selected package files by relative path, and the
 * application packages by the file they were found in.
 */
public class LayerFiles {
    private final long size;
    private final Map<String, byte[]> pkgs;
    private final Map<String, List<AppPackage>> apps;

    public LayerFiles(long size, Map<String, byte[]> pkgs, Map<String, List<AppPackage>> apps) {
        this.size = size;
        this.pkgs = pkgs;
        this.apps = apps;
    }

    public long getSize() {
        return size;
    }

    public Map<String, byte[]> getPkgs() {
        return pkgs;
    }

    public Map<String, List<AppPackage>> getApps() {
        return apps;
    }
}
