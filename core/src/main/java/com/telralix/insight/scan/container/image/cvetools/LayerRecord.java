package com.telralix.insight.scan.container.image.cvetools;

/**
 * The record kept for one downloaded or extracted layer.
 */
public class LayerRecord {
    private final LayerFiles modules;

    public LayerRecord(LayerFiles modules) {
        this.modules = modules;
    }

    public LayerFiles getModules() {
        return modules;
    }
}
