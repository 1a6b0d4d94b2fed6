/*
 * Mutable holder of an SBOM check result; its boxed Boolean fields may be null, unlike isSbom,
 * which defaults to false.
 */
package com.telralix.insight.brain.sbom.utils;

import java.util.List;

public class SbomDetectionResult {
    public boolean isSbom;
    public Boolean isValid;
    public Boolean isValidationErrorIgnorable;
    public List<String> validationErrors;
    public SbomSummary summary;
    public String errorMessage;
    public String mimeType;
}
