/*
 * Wraps the signature analysis to be evaluated against policy in a single mutable field, which
 * stays null until its setter is called.
 */
package com.telralix.clm.dto.model.policy;

import com.telralix.clm.dto.model.signature.VulnerabilitySignatureAnalysisDTO;

public class PolicyEvaluationRequestDTO {
    private VulnerabilitySignatureAnalysisDTO analysisDTO;

    public VulnerabilitySignatureAnalysisDTO getAnalysisDTO() {
        return analysisDTO;
    }

    public void setAnalysisDTO(VulnerabilitySignatureAnalysisDTO analysisDTO) {
        this.analysisDTO = analysisDTO;
    }
}
