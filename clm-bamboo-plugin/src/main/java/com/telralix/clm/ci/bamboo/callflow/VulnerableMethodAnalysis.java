/*
 * Matches the vulnerable function signatures of components against the set of reachable method
 * descriptors. It packs the matches, the given metrics and the component counts into a
 * VulnerabilitySignatureAnalysisDTO. getDto turns the reachable signatures into a set, keeps each
 * component signature whose function descriptor is in that set, turns each match into a
 * SignatureDTO with convert, and fills in the analyzer, metrics and telemetry.
 */
package com.telralix.clm.ci.bamboo.callflow;

import com.google.common.base.Preconditions;
import com.telralix.clm.dto.model.signature.ComponentWithSignatures;
import com.telralix.clm.dto.model.signature.FunctionSignature;
import com.telralix.clm.dto.model.signature.Signature;
import com.telralix.clm.dto.model.signature.VulnerabilitySignatureAnalysisDTO;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class VulnerableMethodAnalysis {
    private final List<ComponentWithSignatures> components;
    private final ReachableMethodSignatures reachableMethodSignatures;
    private final VulnerabilitySignatureAnalysisDTO.MetricsDTO metrics;
    private final String embeddedBombXrayVersion;

    /**
     * A null components list, reachable signatures or metrics throws NullPointerException; the
     * version may be null.
     */
    public VulnerableMethodAnalysis(List<ComponentWithSignatures> components, ReachableMethodSignatures reachableMethodSignatures,
                                    VulnerabilitySignatureAnalysisDTO.MetricsDTO metrics, String embeddedBombXrayVersion)
    {
        this.components = Preconditions.checkNotNull(components);
        this.reachableMethodSignatures = Preconditions.checkNotNull(reachableMethodSignatures);
        this.metrics = Preconditions.checkNotNull(metrics);
        this.embeddedBombXrayVersion = embeddedBombXrayVersion;
    }

    public VulnerabilitySignatureAnalysisDTO getDto() {
        // A HashSet makes each membership test fast and merges duplicate signatures.
        Set<String> reachable = new HashSet<>(reachableMethodSignatures.getSignatures());
        // The matches keep their order: first by component, then by each component's own signature
        // order.
        List<VulnerabilitySignatureAnalysisDTO.SignatureDTO> signatures = components.stream()
                .flatMap(component -> component.getSignatures().stream())
                .filter(signature -> reachable.contains(signature.getFunctionSignature().getFunctionDescriptor()))
                .map(VulnerableMethodAnalysis::convert)
                .toList();

        VulnerabilitySignatureAnalysisDTO vulnerabilitySignatureAnalysisDTO = new VulnerabilitySignatureAnalysisDTO();
        vulnerabilitySignatureAnalysisDTO.analyzer = getAnalyzer();
        vulnerabilitySignatureAnalysisDTO.signatures = signatures;
        vulnerabilitySignatureAnalysisDTO.metricsDTO = metrics;
        // Counts every component given, including those with no reachable signature.
        vulnerabilitySignatureAnalysisDTO.telemetryDto.scannerComponents = components.size();
        vulnerabilitySignatureAnalysisDTO.telemetryDto.reachableComponents = getNumberOfReachableComponents(components, reachable);

        return vulnerabilitySignatureAnalysisDTO;
    }

    /**
     * Counts the distinct package URLs of the components that have at least one reachable
     * signature. It returns 0 if either input is null or empty, and skips null signatures and null
     * function signatures. Example: A(pkg x: f, g), B(pkg x: h), C(pkg y: k) with reachable {f, h}
     * gives the set {x}, so the result is 1.
     */
    long getNumberOfReachableComponents(final List<ComponentWithSignatures> components, final Set<String> reachable) {
        if (reachable == null || reachable.isEmpty()) {
            return 0L;
        } else if (components == null || components.isEmpty()) {
            return 0L;
        } else {
            Set<String> purls = new HashSet<>();

            for (ComponentWithSignatures component : components) {
                for (Signature signature : component.getSignatures()) {
                    if (signature == null) {
                        continue;
                    }
                    FunctionSignature functionSignature = signature.getFunctionSignature();
                    if (functionSignature == null) {
                        continue;
                    }
                    if (reachable.contains(functionSignature.getFunctionDescriptor())) {
                        purls.add(component.getPackageUrl());
                    }
                }
            }

            return purls.size();
        }
    }
    
    /**
     * The analyzer name is fixed; the version is the one given to the constructor, and may be
     * null.
     */
    private VulnerabilitySignatureAnalysisDTO.AnalyzerDTO getAnalyzer() {
        VulnerabilitySignatureAnalysisDTO.AnalyzerDTO analyzerDTO = new VulnerabilitySignatureAnalysisDTO.AnalyzerDTO();
        analyzerDTO.name = "BOM-Xray";
        analyzerDTO.version = embeddedBombXrayVersion;
        return analyzerDTO;
    }

    /**
     * Each signature gives exactly one trace, built from its function descriptor and parameters;
     * the anchor is copied over as it is.
     */
    static VulnerabilitySignatureAnalysisDTO.SignatureDTO convert(Signature signature) {
        FunctionSignature fs = signature.getFunctionSignature();

        VulnerabilitySignatureAnalysisDTO.TraceDTO traceDTO = new VulnerabilitySignatureAnalysisDTO.TraceDTO();
        traceDTO.functionDescriptor = fs.getFunctionDescriptor();
        traceDTO.functionParameters = fs.getFunctionParameters();

        VulnerabilitySignatureAnalysisDTO.SignatureDTO signatureDTO = new VulnerabilitySignatureAnalysisDTO.SignatureDTO();
        signatureDTO.anchor = signature.getAnchor();
        signatureDTO.traces = Collections.singletonList(traceDTO);

        return signatureDTO;
    }

    public List<ComponentWithSignatures> getComponents() {
        return components;
    }

    public VulnerabilitySignatureAnalysisDTO.MetricsDTO getMetrics() {
        return metrics;
    }

    public String getEmbeddedBombXrayVersion() {
        return embeddedBombXrayVersion;
    }
}
