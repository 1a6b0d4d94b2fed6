/*
 * Supplies a web panel context with IQ scan results found in a build result's custom build data.
 * For a job result it reads that job's data. For a chain result it reads every job of every stage,
 * and both paths add to one list. Each scan task is found by a key "clm-scan-task:<id>:scan-id".
 * Its other keys and the plan's task definition then build one ClmScanResult, and the list goes
 * into the same context map under "scanResults".
 */
package com.telralix.clm.ci.bamboo.web.panel;

import com.atlassian.bamboo.chains.ChainResultsSummary;
import com.atlassian.bamboo.chains.ChainStageResult;
import com.atlassian.bamboo.resultsummary.BuildResultsSummary;
import com.atlassian.bamboo.resultsummary.ImmutableResultsSummary;
import com.atlassian.bamboo.task.TaskDefinition;
import com.atlassian.bamboo.task.TaskIdentifier;
import com.atlassian.plugin.PluginParseException;
import com.atlassian.plugin.web.ContextProvider;
import com.telralix.clm.ci.bamboo.configuration.ConfigurationManager;
import com.telralix.clm.dto.model.policy.PolicyEvaluationResult;
import com.telralix.insight.json.store.JsonUtils;
import com.telralix.insight.brain.client.ReportClient;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClmScanResultsContextProvider
    implements ContextProvider
{

    private static final Logger LOGGER = LoggerFactory.getLogger(ClmScanResultsContextProvider.class);

    private static final String RESULT_SUMMARY = "resultSummary";

    private final ConfigurationManager configurationManager;

    @Inject
    public ClmScanResultsContextProvider(final ConfigurationManager configurationManager) {
        this.configurationManager = configurationManager;
    }

    @Override
    public void init(final Map<String, String> params) throws PluginParseException {
        // Nothing to do.
    }

    @Override
    public Map<String, Object> getContextMap(final Map<String, Object> context) {
        // Without a result summary the context is returned unchanged and has no "scanResults"
        // entry.
        if (context.containsKey(RESULT_SUMMARY)) {
            final List<ClmScanResult> scanResults = new ArrayList<>();
            final ImmutableResultsSummary resultsSummary = (ImmutableResultsSummary)context.get(RESULT_SUMMARY);
            // Summaries of any other type get an empty list.
            if (resultsSummary instanceof BuildResultsSummary) {
                locateScanResults(scanResults, resultsSummary);
            } else if (resultsSummary instanceof ChainResultsSummary) {
                final ChainResultsSummary chainResultsSummary = (ChainResultsSummary)resultsSummary;
                for (final ChainStageResult stageResult : chainResultsSummary.getStageResults()) {
                    for (final BuildResultsSummary buildResultsSummary : stageResult.getBuildResults()) {
                        locateScanResults(scanResults, buildResultsSummary);
                    }
                }
            }
            context.put("scanResults", scanResults);
        }

        return context;
    }

    private void locateScanResults(final List<ClmScanResult> scanResults, final ImmutableResultsSummary resultsSummary) {
        // A set, so each task id is handled once.
        Set<Long> taskIds = new HashSet<>();
        Map<String, String> customBuildData = resultsSummary.getCustomBuildData();

        for (Map.Entry<String, String> entry : customBuildData.entrySet()) {
            // Example: "clm-scan-task:42:scan-id" leaves "42:scan-id" after the prefix and "42"
            // before ":scan-id", so it parses to 42. A non-numeric middle is logged and skipped.
            if (entry.getKey().startsWith("clm-scan-task:") && entry.getKey().endsWith(":scan-id")) {
                try {
                    String taskId = entry.getKey().substring("clm-scan-task:".length());
                    taskIds.add(Long.parseLong(taskId.substring(0, taskId.indexOf(":scan-id"))));
                } catch (NumberFormatException e) {
                    LOGGER.warn("Invalid IQ Scan Task result found for key: {}", entry.getKey());
                }
            }
        }

        // Returns before loading the plan's task definitions when the build has no scan data.
        if (taskIds.isEmpty()) {
            return;
        }

        List<TaskDefinition> taskDefinitions = resultsSummary.getImmutablePlan().getBuildDefinition().getTaskDefinitions();
        // Indexes the plan's tasks by id so that ids parsed from the keys can be matched to their
        // definitions.
        Map<Long, TaskDefinition> taskDefinitionsById = taskDefinitions.stream().collect(Collectors.toMap(TaskIdentifier::getId, Function.identity()));

        for (Long taskId : taskIds) {
            try {
                // If the plan no longer holds this task, the lookup gives null and
                // getUserDescription throws. The catch below then skips the task with a warning.
                TaskDefinition taskDefinition = taskDefinitionsById.get(taskId);
                // The client is tied to this task's app-id and scan-id entries; a missing entry is
                // passed as null.
                ReportClient reportClient =
                        new ReportClient(configurationManager.getClientConfiguration(),
                                customBuildData.get(String.format("clm-scan-task:%d:app-id", taskId)),
                                customBuildData.get(String.format("clm-scan-task:%d:scan-id", taskId)));
                // The policy-evaluation entry holds JSON, parsed here. The separate
                // policy-evaluation-result entry is kept as a plain string.
                PolicyEvaluationResult evaluationResult = JsonUtils.parse(
                        customBuildData.get(String.format("clm-scan-task:%d:policy-evaluation",
                                taskId)), PolicyEvaluationResult.class);
                String result = customBuildData.get(String.format("clm-scan-task:%d:policy-evaluation-result",
                        taskId));

                // Both flags are build-wide keys, not per task. Only the exact string "true" sets
                // them, and a missing key gives false.
                boolean iqServerSupportsPriorities = "true".equals(customBuildData.get("IQ_SUPPORTS_PRIORITIES"));
                boolean iqServerVersion188OrHigher = "true".equals(customBuildData.get("IQ_VERSION_188_OR_HIGHER"));

                scanResults.add(new ClmScanResult(taskId, reportClient,
                        evaluationResult, result, taskDefinition.getUserDescription(), iqServerVersion188OrHigher, iqServerSupportsPriorities));
            } catch (Exception e) {
                // A failure affects only this task; the remaining tasks are still added.
                LOGGER.warn("Unable to load IQ Scan Results from build data for task with Id: {}", taskId);
            }
        }
    }
}
