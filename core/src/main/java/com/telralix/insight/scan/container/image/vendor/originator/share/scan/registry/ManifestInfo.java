/*
 * Holds what is read from an image config blob and defines the Jackson-bound shape of that blob.
 * ImageConfigSpec and its nested types are filled by deserialising the config JSON, with unknown
 * keys ignored. ManifestInfo keeps the extracted created time, author, envs, labels, commands and
 * empty-layer flags. Only created and author have setters; the final list and map fields are
 * created empty and filled through their getters.
 */
package com.telralix.insight.scan.container.image.vendor.originator.share.scan.registry;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What is read from an image config blob: created, author, envs, labels, and per history entry
 * (newest first) the command and whether it made an empty layer.
 */
public class ManifestInfo {
    private Instant created;
    private String author;
    /**
     * Final and without a setter, so it is filled by adding to the list that getEnvs returns; the
     * same holds for labels, cmds and emptyLayers.
     */
    private final List<String> envs = new ArrayList<>();
    private final Map<String, String> labels = new HashMap<>();
    private final List<String> cmds = new ArrayList<>();
    private final List<Boolean> emptyLayers = new ArrayList<>();

    public Instant getCreated() {
        return created;
    }

    public void setCreated(Instant created) {
        this.created = created;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public List<String> getEnvs() {
        return envs;
    }

    public Map<String, String> getLabels() {
        return labels;
    }

    public List<String> getCmds() {
        return cmds;
    }

    public List<Boolean> getEmptyLayers() {
        return emptyLayers;
    }

    /**
     * The image config blob (Docker v2.2 or OCI image config JSON).
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ImageConfigSpec {
        /**
         * Reading an Instant with Jackson needs Java time support registered on the mapper; a
         * plain ObjectMapper cannot deserialise it.
         */
        @JsonProperty("created")
        private Instant created;
        /**
         * config and container_config share one type, and each may be absent and so null.
         */
        @JsonProperty("config")
        private ContainerConfig config;
        @JsonProperty("container_config")
        private ContainerConfig containerConfig;
        /**
         * Null when the JSON has no "history" key, not an empty list.
         */
        @JsonProperty("history")
        private List<ImageHistory> history;

        public Instant getCreated() {
            return created;
        }

        public ContainerConfig getConfig() {
            return config;
        }

        public ContainerConfig getContainerConfig() {
            return containerConfig;
        }

        public List<ImageHistory> getHistory() {
            return history;
        }

        /**
         * The run configuration part of the config blob.
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class ContainerConfig {
            /**
             * The keys are capitalised as in the image config JSON; Env entries are "KEY=value"
             * strings.
             */
            @JsonProperty("Env")
            private List<String> env;
            @JsonProperty("Labels")
            private Map<String, String> labels;

            public List<String> getEnv() {
                return env;
            }

            public Map<String, String> getLabels() {
                return labels;
            }
        }

        /**
         * One history entry: the command that made a layer.
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class ImageHistory {
            @JsonProperty("author")
            private String author;
            @JsonProperty("created_by")
            private String createdBy;
            /**
             * A primitive, so a missing key reads as false and only entries that say true count as
             * empty.
             */
            @JsonProperty("empty_layer")
            private boolean emptyLayer;

            public String getAuthor() {
                return author;
            }

            public String getCreatedBy() {
                return createdBy;
            }

            public boolean isEmptyLayer() {
                return emptyLayer;
            }
        }
    }
}
