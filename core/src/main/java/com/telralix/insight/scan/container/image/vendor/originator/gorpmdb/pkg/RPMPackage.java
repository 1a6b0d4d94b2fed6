/*
 * Plain bean for one installed rpm package: name, epoch, version and release. The no-argument
 * constructor and setters suit bean-style JSON binding, and the full constructor builds an
 * instance directly.
 */
package com.telralix.insight.scan.container.image.vendor.originator.gorpmdb.pkg;

/**
 * An installed rpm package as it is written to, and read back from, the JSON package list.
 */
public class RPMPackage {
    private String name;
    /**
     * A primitive int, so an epoch that is never set reads as 0, not null.
     */
    private int epoch;
    private String version;
    private String release;

    public RPMPackage() {
    }

    public RPMPackage(String name, int epoch, String version, String release) {
        this.name = name;
        this.epoch = epoch;
        this.version = version;
        this.release = release;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getEpoch() {
        return epoch;
    }

    public void setEpoch(int epoch) {
        this.epoch = epoch;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getRelease() {
        return release;
    }

    public void setRelease(String release) {
        this.release = release;
    }
}
