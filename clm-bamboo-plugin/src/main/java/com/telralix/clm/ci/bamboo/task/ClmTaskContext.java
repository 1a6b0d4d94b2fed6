/*
 * Wraps a Bamboo task context so the CI scanning code has one place to read task settings, plan
 * variables, repository details, shared credentials and logging. Most getters go through
 * getSetting, which reads the task configuration map and falls back to the runtime task context.
 * Application, organization and stage ids are resolved on first use, optionally run through Bamboo
 * variable substitution, and cached. The constructor builds the IQ client factory at once, so the
 * configuration, application id and logger must already be readable when the object is created.
 */
package com.telralix.clm.ci.bamboo.task;

import com.atlassian.bamboo.build.logger.BuildLogger;
import com.atlassian.bamboo.credentials.CredentialsData;
import com.atlassian.bamboo.credentials.CredentialsManager;
import com.atlassian.bamboo.project.Project;
import com.atlassian.bamboo.project.ProjectManager;
import com.atlassian.bamboo.task.TaskContext;
import com.atlassian.bamboo.v2.build.BuildContext;
import com.atlassian.bamboo.v2.build.CurrentBuildResult;
import com.atlassian.bamboo.variable.CustomVariableContext;
import com.atlassian.bamboo.variable.VariableDefinitionContext;
import com.telralix.clm.ci.bamboo.buildlog.BuildLogBridge;
import com.telralix.clm.ci.bamboo.callflow.CallflowConfig;
import com.telralix.clm.ci.bamboo.callflow.EntrypointStrategy;
import com.telralix.clm.ci.bamboo.callflow.NamedStrategy;
import com.telralix.clm.ci.bamboo.configuration.internal.ConfigurationUtils;
import com.telralix.clm.ci.bamboo.task.configuration.ClmFieldType;
import com.telralix.clm.dto.model.policy.Stage;
import com.telralix.insight.ci.IqClientFactory;
import com.telralix.insight.ci.config.MaskConfig;
import com.telralix.insight.ci.config.PathConfig;
import com.telralix.insight.client.utils.HttpClientUtils;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;

/**
 * Proxy for accessing common facilities from the task contexts.
 *
 */
@SuppressWarnings("UnstableApiUsage")
public class ClmTaskContext {
    /**
     * Server settings use keys built from this prefix: canPerformTask checks the prefix plus
     * "url", and the prefix is also handed to ConfigurationUtils to build the HTTP configuration.
     */
    public static final String SERVER_CONFIG_KEY_PREFIX = "com.telralix.clm.server_config:";
    /**
     * The presence of the second repository key marks a multi-repository plan, in which both
     * repository helpers return null.
     */
    public static final String PLAN_REPOSITORY_1_URL_KEY = "planRepository.1.repositoryUrl";
    public static final String PLAN_REPOSITORY_2_URL_KEY = "planRepository.2.repositoryUrl";
    /**
     * Only credentials with these names are copied into the effective variables, from both global
     * and project credentials, and only their "password" entry is used.
     */
    private static final List<String> SUPPORTED_CREDENTIALS = Arrays.asList(
            "NEXUS_CONTAINER_IMAGE_REGISTRY_USER",
            "NEXUS_CONTAINER_IMAGE_REGISTRY_PASSWORD",
            "NEXUS_CONTAINER_SCANNING_REGISTRY_USER",
            "NEXUS_CONTAINER_SCANNING_REGISTRY_PASSWORD"
    );

    private final TaskContext taskContext;
    private final CustomVariableContext customVariableContext;
    private final CredentialsManager credentialsManager;
    private final ProjectManager projectManager;

    /**
     * These caches are filled lazily, and null means not yet resolved; if the setting itself is
     * missing, the field stays null and the lookup runs again on the next call.
     */
    private Logger logger;
    private String applicationPublicId;
    private String organizationId;
    private String stageTypeId;
    private final IqClientFactory iqClientFactory;

    @Inject
    public ClmTaskContext(final TaskContext taskContext,
                          final CustomVariableContext customVariableContext,
                          final CredentialsManager credentialsManager,
                          final ProjectManager projectManager) {
        this.taskContext = taskContext;
        this.customVariableContext = customVariableContext;
        this.credentialsManager = credentialsManager;
        this.projectManager = projectManager;

        // Calls getApplicationPublicId and getLogger, which read taskContext and
        // customVariableContext, so the field assignments above must come first.
        this.iqClientFactory = new IqClientFactory(getContextualizedConfiguration(), getApplicationPublicId(), getLogger());
    }

    public IqClientFactory getIqClientFactory() {
        return iqClientFactory;
    }

    public boolean canPerformTask() {
        // For example, a server url that is set but an application id of "  " still returns false,
        // because the id must also be non-blank.
        return getSetting(SERVER_CONFIG_KEY_PREFIX + "url") != null && StringUtils.isNotBlank(getApplicationPublicId());
    }

    public File getRootDirectory() {
        return taskContext.getRootDirectory();
    }

    public File getScanDirectory() {
        // Only builds the path to the "nexus-iq" subdirectory; nothing here creates the directory.
        return new File(taskContext.getRootDirectory(), "nexus-iq");
    }

    public long getTaskId() {
        return taskContext.getId();
    }

    public CurrentBuildResult getBuildResult() {
        return taskContext.getBuildContext().getBuildResult();
    }

    public MaskConfig getMaskConfig() {
        return new MaskConfig();
    }

    public PathConfig getPathConfig() {
        PathConfig pathConfig = new PathConfig();
        // These values come straight from the configuration map rather than through getSetting, so
        // the runtime context is never used as a fallback.
        pathConfig.scanTargets = taskContext.getConfigurationMap().get("clmScanTargets");
        pathConfig.moduleExcludes = taskContext.getConfigurationMap().get("clmModuleExcludes");
        pathConfig.scanProperties = taskContext.getConfigurationMap().get("clmScanProperties");

        return pathConfig;
    }

    public boolean isFailBuildOnClmFailure() {
        String failOnClmFailure = taskContext.getConfigurationMap().get("failOnClmFailures");
        // parseBoolean yields false for a missing value or for anything other than "true" in any
        // letter case.
        return Boolean.parseBoolean(failOnClmFailure);
    }

    public boolean isFailOnScanningErrors() {
        String failOnScanningErrors = taskContext.getConfigurationMap().get("failOnScanningErrors");
        return Boolean.parseBoolean(failOnScanningErrors);
    }

    public String getSetting(final String key) {
        // A key present in the configuration map wins even when its value is null, and in that
        // case the runtime context is not consulted.
        if (taskContext.getConfigurationMap().containsKey(key)) {
            return taskContext.getConfigurationMap().get(key);
        } else if (taskContext.getRuntimeTaskContext() != null) {
            return taskContext.getRuntimeTaskContext().get(key);
        } else {
            return null;
        }
    }

    public String getBuildId() {
        // Joins the two values with no separator, so result key "PROJ-PLAN-12" with task id 3
        // gives "PROJ-PLAN-123".
        return taskContext.getBuildContext().getBuildResultKey() + "" + taskContext.getId();
    }

    public String getApplicationPublicId() {
        // Variables are substituted only when the id type is SPECIFIED; for any other type the raw
        // setting is kept as it is.
        if (applicationPublicId == null) {
            applicationPublicId = getSetting("clmAppId");

            if (ClmFieldType.SPECIFIED.equals(ClmFieldType.fromString(getSetting("clmAppIdType")))) {
                applicationPublicId = customVariableContext.substituteString(applicationPublicId);
            }
        }

        return applicationPublicId;
    }

    public String getOrganizationId() {
        if (organizationId == null) {
            organizationId = getSetting("clmOrgId");

            if (ClmFieldType.SPECIFIED.equals(ClmFieldType.fromString(getSetting("clmOrgIdType")))) {
                organizationId = customVariableContext.substituteString(organizationId);
            }
        }

        return organizationId;
    }

    public Stage getStage() {
        if (stageTypeId == null) {
            stageTypeId = getSetting("clmStageTypeId");

            if (ClmFieldType.SPECIFIED.equals(ClmFieldType.fromString(getSetting("clmStageType")))) {
                stageTypeId = customVariableContext.substituteString(stageTypeId);
            }
        }

        // The id is cached, but a new Stage is built on each call, and a blank or missing id falls
        // back to "build".
        return new Stage(StringUtils.isBlank(stageTypeId) ? "build" : stageTypeId);
    }

    public String getInstanceId() {
        return getSetting("com.telralix.clm.clm_instance_id");
    }

    // wrapper methods for callflow

    public boolean isCallflowAnalysisEnabled() {
        final String isCallflowEnabled = getSetting("javaAnalysisEnable");
        return Boolean.parseBoolean(isCallflowEnabled);
    }

    public CallflowConfig.Algorithm getCallflowAlgorithm() {
        final String algorithm = getSetting("javaAnalysisAlgorithm");
        // Enum valueOf throws IllegalArgumentException for an unknown name and
        // NullPointerException when the setting is missing.
        return CallflowConfig.Algorithm.valueOf(algorithm);
    }

    public String[] getCallflowIncludes() {
        final String includes = getSetting("javaAnalysisIncludes");
        // The value is split on commas without trimming, so "a, b" yields "a" and " b"; a blank
        // value gives an empty array.
        return StringUtils.isBlank(includes) ? new String[]{} : includes.split(",");
    }

    public NamedStrategy getCallflowNamedStrategy() {
        final String entrypoint = getSetting("javaAnalysisEntrypointStrategy");
        return new NamedStrategy(EntrypointStrategy.Type.fromString(entrypoint));
    }

    public String[] getNamespaces() {
        final String namespaces = getSetting("javaAnalysisNamespaces");
        // Uses the same comma splitting as the includes list, with no trimming and an empty array
        // for a blank value.
        return StringUtils.isBlank(namespaces) ? new String[]{} : namespaces.split(",");
    }

    public BuildLogger getBuildLogger() {
        return taskContext.getBuildLogger();
    }

    public Logger getLogger() {
        if (logger == null) {
            // Created once so that all slf4j-style logging from this context is forwarded to the
            // same Bamboo build log.
            logger = new BuildLogBridge(taskContext.getBuildLogger());
        }

        return logger;
    }

    private HttpClientUtils.Configuration getContextualizedConfiguration() {
        return ConfigurationUtils.buildConfiguration(
                taskContext.getRuntimeTaskContext(), getSetting("com.telralix.clm.user_agent"), SERVER_CONFIG_KEY_PREFIX);
    }

    public String tryToGetRepositoryCheckoutPath() {
        try {
            Map<String, VariableDefinitionContext> buildInRepositoryVariables =
                    customVariableContext.getBuildInRepositoryVariablesIfBuildContext();
            // With two or more repositories there is no single checkout path to choose from, so
            // the method gives up rather than pick one.
            if (buildInRepositoryVariables.containsKey(PLAN_REPOSITORY_2_URL_KEY)) {
                getLogger().debug("Multi-repository plan; cannot determine which path to use for auto SCM onboarding");
                return null;
            }

            // Takes the first relevant repository id, if any, and uses it to look up the checkout
            // location only when the first repository URL variable is present.
            Long repoId = taskContext.getBuildContext().getRelevantRepositoryIds().stream().findFirst().orElse(null);
            if (buildInRepositoryVariables.containsKey(PLAN_REPOSITORY_1_URL_KEY) && repoId != null) {
                return taskContext.getBuildContext().getCheckoutLocation().get(repoId);
            }

            getLogger().debug("No repository found in plan");
        } catch (Exception exception) {
            // Any failure while reading the build context is logged at debug level only and turned
            // into a null result for the caller.
            getLogger().debug("Unable to obtain repository checkout path", exception);
        }

        return null;
    }

    /**
     * Uses the same multi-repository rule as tryToGetRepositoryCheckoutPath but has no try/catch,
     * so exceptions from the variable lookup reach the caller.
     */
    public String tryToGetRepositoryUrl() {
        Map<String, VariableDefinitionContext> buildInRepositoryVariables =
                customVariableContext.getBuildInRepositoryVariablesIfBuildContext();

        if (buildInRepositoryVariables.containsKey(PLAN_REPOSITORY_2_URL_KEY)) {
            getLogger().debug("Multi-repository plan; cannot determine which URL to use for auto SCM onboarding");
            return null;
        }

        if (buildInRepositoryVariables.containsKey(PLAN_REPOSITORY_1_URL_KEY)) {
            VariableDefinitionContext variableDefinitionContext = buildInRepositoryVariables.get(PLAN_REPOSITORY_1_URL_KEY);
            return variableDefinitionContext.getValue();
        }

        getLogger().debug("No repository found in plan");
        return null;
    }

    /**
     * Fetches the variables and secrets configured in the global and project settings.
     * @return A map of variable key, value pairs.
     */
    public Map<String, String> getEffectiveVariables() {
        Map<String, String> effectiveVariables = new HashMap<>();

        // Credentials are added after plan variables, so a supported credential replaces a plan
        // variable of the same name.
        putGlobalVariables(effectiveVariables);
        putSharedCredentials(effectiveVariables);

        return effectiveVariables;
    }

    private void putGlobalVariables(final Map<String, String> effectiveVariables) {
        BuildContext buildContext = taskContext.getBuildContext();
        buildContext.getVariableContext().getEffectiveVariables()
                .values()
                .forEach(variable -> {
                    getLogger().info("Adding variable with key {} to the effective variables.", variable.getKey());
                    // Values go into a HashMap, so a later entry with a duplicate key replaces the
                    // earlier one.
                    effectiveVariables.put(variable.getKey(), variable.getValue());
                });
    }

    private void putSharedCredentials(final Map<String, String> effectiveVariables) {
        // Processing global shared credentials
        if (credentialsManager == null) {
            getLogger().warn("credentialsManager is null. Configured global credentials will not be collected.");
            // Returning here also skips the project-level section below, which relies on
            // credentialsManager not being null.
            return;
        } else {
            SUPPORTED_CREDENTIALS.forEach(credential -> {
                // Global credentials are looked up one by one by name; a missing credential or one
                // without a password entry is skipped.
                CredentialsData credentialsData = credentialsManager.getCredentialsByName(credential);
                if (credentialsData != null) {
                    String password = credentialsData.getConfiguration().get("password");
                    if (password != null) {
                        getLogger().info("Adding supported credential to the effective variables: {}", credential);
                        effectiveVariables.put(credential, password);
                    }
                }
            });
        }

        // Processing project-specific shared credentials
        if (projectManager == null) {
            getLogger().warn("projectManager is null. Configured project level credentials will not be collected.");
        } else {
            // The project is found by the build's project name, and its id is then used to list
            // that project's credentials.
            Project project = projectManager.getProjectByName(taskContext.getBuildContext().getProjectName());

            long projectId = project.getId();
            Iterable<CredentialsData> projectCredentials = credentialsManager.getProjectCredentials(projectId);
            for (CredentialsData projectCredential : projectCredentials) {
                if (SUPPORTED_CREDENTIALS.contains(projectCredential.getName())) {
                    String password = projectCredential.getConfiguration().get("password");
                    if (password != null) {
                        getLogger().info("Adding supported credential to the effective variables: {}", projectCredential.getName());
                        // Project credentials are written after the global ones, so a
                        // project-level credential replaces a global credential with the same
                        // name.
                        effectiveVariables.put(projectCredential.getName(), password);
                    }
                }
            }
        }
    }
}
