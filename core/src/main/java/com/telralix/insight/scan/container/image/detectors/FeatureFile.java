package com.telralix.insight.scan.container.image.detectors;

/**
 * The content of one package file, and whether it belongs to the base image.
 */
public class FeatureFile {
    private final byte[] data;
    private final boolean inBase;

    public FeatureFile(byte[] data, boolean inBase) {
        this.data = data;
        this.inBase = inBase;
    }

    public byte[] getData() {
        return data;
    }

    public boolean isInBase() {
        return inBase;
    }
}
