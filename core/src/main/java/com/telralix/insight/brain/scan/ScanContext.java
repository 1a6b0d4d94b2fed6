/*
 * Immutable pair of an application version and a validity flag, with a mutable fluent builder that
 * assembles it step by step.
 */
package com.telralix.insight.brain.scan;

/**
 * Holds information from decoded input stream.
 */
public record ScanContext(String applicationVersion, boolean isValid) {

    public static class Builder {

        private String applicationVersion;
        private boolean isValid;

        public Builder applicationVersion(final String applicationVersion) {
            this.applicationVersion = applicationVersion;
            return this;
        }

        public Builder isValid(final boolean valid) {
            isValid = valid;
            return this;
        }

        /**
         * Unset fields give a null version and false validity; each call creates a new record from
         * the builder's current state.
         */
        public ScanContext build() {
            return new ScanContext(applicationVersion, isValid);
        }
    }

}
