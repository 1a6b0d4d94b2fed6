/*
 * Runs a multi-step policy check for a CI task: component analysis of the scan file, conversion of
 * a vulnerable-method analysis into a signature DTO, then policy evaluation that sends that DTO
 * back with a status id. Both server calls build a new ClientScanResult that carries only the scan
 * file from the stored scan result. Each call uses a PolicyClient from the task context's client
 * factory, together with the context's stage. The context and scan result are set once in the
 * constructor and shared by every method.
 */
package com.telralix.clm.ci.bamboo.task;

import com.telralix.clm.ci.bamboo.callflow.VulnerableMethodAnalysis;
import com.telralix.clm.dto.model.policy.PolicyEvaluationPollingResult;
import com.telralix.clm.dto.model.signature.ComponentWithSignatures;
import com.telralix.clm.dto.model.signature.Signature;
import com.telralix.clm.dto.model.signature.VulnerabilitySignatureAnalysisDTO;
import com.telralix.insight.brain.client.PolicyClient;
import com.telralix.insight.ci.client.Scanner;
import com.telralix.insight.scan.model.ClientScanResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

public class MultiStepEvaluationRunner {

  public final ClmTaskContext context;
  public final Scanner.ScanResult scanResult;

  public MultiStepEvaluationRunner(ClmTaskContext context, Scanner.ScanResult scanResult) {
    this.context = context;
    this.scanResult = scanResult;
  }

  public PolicyEvaluationPollingResult runComponentAnalysis() throws IOException {
    // Only the scan file is copied into the new request object; no other field of the stored
    // client result reaches the server.
    ClientScanResult clientResult = new ClientScanResult();
    clientResult.setScanFile(scanResult.clientScanResult.getScanFile());
    PolicyClient policyClient = context.getIqClientFactory().getPolicyClient();
    return policyClient.runComponentAnalysisForCI(clientResult, context.getStage());
  }

  public VulnerabilitySignatureAnalysisDTO getVulnerabilitySignatureAnalysis(VulnerableMethodAnalysis methodAnalysis) {
    VulnerabilitySignatureAnalysisDTO vulnerabilitySignatureAnalysisDTO = new VulnerabilitySignatureAnalysisDTO();

    // Set the analyzer
    vulnerabilitySignatureAnalysisDTO.analyzer = new VulnerabilitySignatureAnalysisDTO.AnalyzerDTO();
    vulnerabilitySignatureAnalysisDTO.analyzer.name = "BOM-Xray";
    vulnerabilitySignatureAnalysisDTO.analyzer.version = methodAnalysis.getEmbeddedBombXrayVersion();

    // set the metricsDTO
    vulnerabilitySignatureAnalysisDTO.metricsDTO = methodAnalysis.getMetrics();

    // collect the signatures
    vulnerabilitySignatureAnalysisDTO.signatures = new ArrayList<>();
    // Flattens the components: each signature of each component becomes one SignatureDTO, in
    // iteration order, and the grouping by component is lost. For example, components with 2 and 3
    // signatures give 5 entries. With no components the list is empty, not null.
    for (ComponentWithSignatures componentWithSignatures : methodAnalysis.getComponents()) {
      for (Signature componentSignature : componentWithSignatures.getSignatures()) {
        VulnerabilitySignatureAnalysisDTO.SignatureDTO signatureDTO = new VulnerabilitySignatureAnalysisDTO.SignatureDTO();
        // set the anchor
        signatureDTO.anchor = componentSignature.getAnchor();
        // set the trace
        VulnerabilitySignatureAnalysisDTO.TraceDTO trace = new VulnerabilitySignatureAnalysisDTO.TraceDTO();
        trace.functionDescriptor = componentSignature.getFunctionSignature().getFunctionDescriptor();
        trace.functionParameters = componentSignature.getFunctionSignature().getFunctionParameters();
        // The single trace is wrapped in an immutable list, so adding traces to it later would
        // throw.
        signatureDTO.traces = Collections.singletonList(trace);

        vulnerabilitySignatureAnalysisDTO.signatures.add(signatureDTO);
      }
    }

    return vulnerabilitySignatureAnalysisDTO;
  }

  public PolicyEvaluationPollingResult runPolicyEvaluation(String statusId, VulnerabilitySignatureAnalysisDTO analysisDto) throws IOException {
    ClientScanResult clientScanResult = new ClientScanResult();
    clientScanResult.setScanFile(this.scanResult.clientScanResult.getScanFile());
    PolicyClient policyClient = context.getIqClientFactory().getPolicyClient();
    // Sends the same scan-file-only request as component analysis, plus the status id and analysis
    // DTO passed through unchanged.
    return policyClient.runPolicyEvaluationForCI(clientScanResult, context.getStage(), statusId, analysisDto);
  }

}
