/*
 * A mutable holder for an image's metadata as gathered for a scan: id, digest, creation time,
 * config commands, environment, labels, whether it runs as root, and the layer list with sizes by
 * layer. The collections start empty rather than null, but each setter replaces them with the
 * caller's own object, which may be null.
 */
package com.telralix.insight.scan.container.image.vendor.originator.share.scan;

import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An image's metadata: id, digest, config (created, cmds, envs, labels) and its layers, one slot
 * per history entry ("" for an empty layer), with their sizes by layer.
 */
public class ImageInfo {
    private String id;
    private String digest;
    /**
     * An Instant that stays null until set.
     */
    private Instant created;
    private List<String> cmds = new ArrayList<>();
    private List<String> envs = new ArrayList<>();
    private Map<String, String> labels = new HashMap<>();
    private List<String> layers = new ArrayList<>();
    /**
     * A lookup for a layer without an entry returns null, and unboxing that to a long throws
     * NullPointerException.
     */
    private Map<String, Long> sizes = new HashMap<>();
    /**
     * Reads false until set.
     */
    private boolean runAsRoot;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDigest() {
        return digest;
    }

    public void setDigest(String digest) {
        this.digest = digest;
    }

    public Instant getCreated() {
        return created;
    }

    public void setCreated(Instant created) {
        this.created = created;
    }

    public List<String> getCmds() {
        return cmds;
    }

    public void setCmds(List<String> cmds) {
        this.cmds = cmds;
    }

    public List<String> getEnvs() {
        return envs;
    }

    public void setEnvs(List<String> envs) {
        this.envs = envs;
    }

    public Map<String, String> getLabels() {
        return labels;
    }

    public void setLabels(Map<String, String> labels) {
        this.labels = labels;
    }

    public List<String> getLayers() {
        return layers;
    }

    public void setLayers(List<String> layers) {
        this.layers = layers;
    }

    public Map<String, Long> getSizes() {
        return sizes;
    }

    public void setSizes(Map<String, Long> sizes) {
        this.sizes = sizes;
    }

    public boolean isRunAsRoot() {
        return runAsRoot;
    }

    public void setRunAsRoot(boolean runAsRoot) {
        this.runAsRoot = runAsRoot;
    }
}
