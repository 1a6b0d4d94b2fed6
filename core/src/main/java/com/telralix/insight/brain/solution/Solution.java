/*
 * Enumerates five fixed solution kinds as plain named constants.
 */
package com.telralix.insight.brain.solution;

public enum Solution {
    DEVELOPER,
    FIREWALL,
    LIFECYCLE,
    REPO_MANAGER,
    SBOM_MANAGER,
}
