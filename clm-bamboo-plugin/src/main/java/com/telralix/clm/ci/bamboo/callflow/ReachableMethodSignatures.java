/*
 * Holds reachable method signatures and call-flow metrics, read from a JSON file by unmarshal
 * through Jackson, which fills the fields via the public setters. A property missing from the JSON
 * keeps its default: an empty list, or metrics with every value zero.
 */
package com.telralix.clm.ci.bamboo.callflow;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

public class ReachableMethodSignatures {
    /**
     * Starts as an empty immutable list, so callers can iterate when "signatures" is absent. An
     * explicit JSON null is stored as null through the setter.
     */
    private List<String> signatures = Collections.emptyList();
    private CallflowMetrics metrics = new CallflowMetrics();

    /**
     * Returns the stored list itself, so changes made by the caller affect this object.
     */
    public List<String> getSignatures() {
        return signatures;
    }

    public void setSignatures(final List<String> signatures) {
        this.signatures = signatures;
    }

    public CallflowMetrics getMetrics() {
        return metrics;
    }

    public void setMetrics(final CallflowMetrics metrics) {
        this.metrics = metrics;
    }

    /**
     * Unknown properties are ignored, so extra fields in the JSON do not fail the read. An
     * unreadable file or malformed JSON surfaces as an IOException, since Jackson's exceptions
     * extend it.
     */
    public static ReachableMethodSignatures unmarshal(File file) throws IOException {
        return new ObjectMapper()
                .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                .readValue(file, ReachableMethodSignatures.class);
    }
    
    /**
     * A bean of counters and memory figures. Each field stays 0 when the JSON does not contain it.
     */
    public static class CallflowMetrics {
        private int containers;
        private long bytes;
        private int classes;
        private int processors;
        private long memoryFree;
        private long memoryTotal;
        private long memoryMax;

        public int getContainers() {
            return containers;
        }

        public void setContainers(final int containers) {
            this.containers = containers;
        }

        public long getBytes() {
            return bytes;
        }

        public void setBytes(final long bytes) {
            this.bytes = bytes;
        }

        public int getClasses() {
            return classes;
        }

        public void setClasses(final int classes) {
            this.classes = classes;
        }

        public int getProcessors() {
            return processors;
        }

        public void setProcessors(final int processors) {
            this.processors = processors;
        }

        public long getMemoryFree() {
            return memoryFree;
        }

        public void setMemoryFree(final long memoryFree) {
            this.memoryFree = memoryFree;
        }

        public long getMemoryTotal() {
            return memoryTotal;
        }

        public void setMemoryTotal(final long memoryTotal) {
            this.memoryTotal = memoryTotal;
        }

        public long getMemoryMax() {
            return memoryMax;
        }

        public void setMemoryMax(final long memoryMax) {
            this.memoryMax = memoryMax;
        }

        @Override
        public String toString() {
            // Gives e.g. "CallflowMetrics{containers=2, bytes=0, classes=10, processors=4,
            // memoryFree=0, memoryTotal=0, memoryMax=0}".
            return new StringBuilder("CallflowMetrics{")
                    .append("containers=").append(containers)
                    .append(", bytes=").append(bytes)
                    .append(", classes=").append(classes)
                    .append(", processors=").append(processors)
                    .append(", memoryFree=").append(memoryFree)
                    .append(", memoryTotal=").append(memoryTotal)
                    .append(", memoryMax=").append(memoryMax)
                    .append('}').toString();
        }
    }
}
