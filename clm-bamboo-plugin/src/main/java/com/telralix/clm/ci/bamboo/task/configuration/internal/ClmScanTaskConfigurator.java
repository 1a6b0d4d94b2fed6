/*
 * Builds and checks the settings of a Bamboo scan task that talks to a remote policy server. On
 * save, generateTaskConfigMap copies the listed form fields into the stored map, then overwrites
 * the id fields with the value resolved by getSelectedOrSpecifiedTypeId. The create and edit pages
 * both go through populateCommonCreateAndEditContext, which fills dropdowns with organizations,
 * applications and stages fetched through the one IqClientFactory made at construction. Remote
 * failures are logged and turned into a configError message instead of being thrown, so the page
 * still renders. validate only checks selected ids against the server.
 */
package com.telralix.clm.ci.bamboo.task.configuration.internal;

import com.atlassian.bamboo.collections.ActionParametersMap;
import com.atlassian.bamboo.task.AbstractTaskConfigurator;
import com.atlassian.bamboo.task.TaskDefinition;
import com.atlassian.bamboo.utils.error.ErrorCollection;
import com.telralix.clm.ci.bamboo.configuration.ConfigurationManager;
import com.telralix.clm.ci.bamboo.task.configuration.ClmFieldType;
import com.telralix.clm.ci.bamboo.task.configuration.ClmScanTaskConfiguration;
import com.telralix.clm.dto.model.application.ApplicationSummary;
import com.telralix.clm.dto.model.application.ApplicationSummaryList;
import com.telralix.clm.dto.model.organization.OrganizationSummary;
import com.telralix.clm.dto.model.organization.OrganizationSummaryList;
import com.telralix.clm.dto.model.policy.Stage;
import com.telralix.insight.brain.client.ConfigurationClient;
import com.telralix.insight.ci.IqClientFactory;
import com.telralix.insight.ci.internal.ConfigurationClientExtension;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles configuration for the Nexus IQ Scan Task.
 *
 */
public class ClmScanTaskConfigurator
    extends AbstractTaskConfigurator
    implements ClmScanTaskConfiguration
{
  /**
   * Keys moved as they are between posted parameters, the stored task configuration and the page
   * context. javaAnalysisTypeId is not listed; it is resolved and stored on its own in
   * generateTaskConfigMap.
   */
  public static final List < String > FIELDS_TO_COPY = Arrays.asList(
      "clmAppId",
      "clmAppIdType",
      "clmOrgId",
      "clmOrgIdType",
      "clmStageTypeId",
      "clmStageType",
      "clmScanTargets",
      "clmModuleExcludes",
      "clmScanProperties",
      "javaAnalysisEnable",
      "javaAnalysisAlgorithm",
      "javaAnalysisIncludes",
      "javaAnalysisEntrypointStrategy",
      "javaAnalysisNamespaces",
      "failOnClmFailures",
      "failOnScanningErrors"

  );

  private static final Logger LOGGER =
      LoggerFactory.getLogger(ClmScanTaskConfigurator.class);

  /**
   * Created once from the client configuration read in the constructor; every remote call in this
   * class reaches it through getConfigurationClient.
   */
  private final IqClientFactory iqClientFactory;

  @Inject
  public ClmScanTaskConfigurator(
      final ConfigurationManager configurationManager)
  {
    this.iqClientFactory =
        new IqClientFactory(configurationManager.getClientConfiguration());
  }

  @SuppressWarnings("NullableProblems")
  @Override
  @NotNull
  public Map< String, String > generateTaskConfigMap(
      @NotNull final ActionParametersMap params,
      @Nullable final TaskDefinition previousTaskDefinition)
  {
    final Map< String, String > config =
        super.generateTaskConfigMap(params, previousTaskDefinition);
    // The plain copy must come first so the resolved ids written below replace whatever was copied
    // for the same keys.
    taskConfiguratorHelper
        .populateTaskConfigMapWithActionParameters(config, params,
            FIELDS_TO_COPY);
    // When the form posts one value per field type, this keeps only the one for the chosen type.
    // For example, if there are two constants and ["app-a", "my-app"] is posted with a type whose
    // ordinal is 1, "my-app" is stored.
    config.put("clmAppId", getClmApplicationId(params));
    config.put("clmOrgId", getClmOrganizationId(params));
    config.put("clmStageTypeId", getClmStageTypeId(params));
    // May store null when the form posts no javaAnalysisTypeId or an unexpected number of values.
    config.put("javaAnalysisTypeId", getJavaAnalysisTypeId(params));
    return config;
  }

  @SuppressWarnings("NullableProblems")
  @Override
  public void populateContextForCreate(
      @NotNull final Map< String, Object > context)
  {
    super.populateContextForCreate(context);
    // On create the context holds no saved ids, so the helpers never add placeholder entries for
    // missing items.
    populateCommonCreateAndEditContext(context);
  }

  @SuppressWarnings("NullableProblems")
  @Override
  public void populateContextForEdit(
      @NotNull final Map< String, Object > context,
      @NotNull final TaskDefinition taskDefinition)
  {
    super.populateContextForEdit(context, taskDefinition);
    // Saved values go into the context before the shared step, so the defaults below apply only to
    // keys the task never saved, and the dropdown helpers can see the saved ids.
    taskConfiguratorHelper
        .populateContextWithConfiguration(context, taskDefinition,
            FIELDS_TO_COPY);
    populateCommonCreateAndEditContext(context);
  }

  private void populateCommonCreateAndEditContext(
      @NotNull final Map< String, Object > context)
  {
    // containsKey is used, so a key saved with a null value keeps that null instead of taking the
    // default.
    if (!context.containsKey("clmAppIdType"))
    {
      context.put("clmAppIdType", ClmFieldType.SELECTED.getValue());
    }
    if (!context.containsKey("clmOrgIdType"))
    {
      context.put("clmOrgIdType", ClmFieldType.SELECTED.getValue());
    }
    if (!context.containsKey("clmStageType"))
    {
      context.put("clmStageType", ClmFieldType.SELECTED.getValue());
    }
    context.put("clmFieldTypes", Arrays.asList(ClmFieldType.values()));
    // Each helper catches its own errors, so one failing call does not stop the others. If several
    // fail, configError holds the message from the last one to fail, in the order orgs, apps,
    // stages.
    addClmOrgsToContext(context);
    addClmAppsToContext(context);
    addClmStagesToContext(context);
    addJavaAnalysisAlgorithmsToContext(context);
    addJavaAnalysisEntrypointStrategyToContext(context);
  }


  @SuppressWarnings("NullableProblems")
  @Override
  public void populateContextForView(
      @NotNull final Map< String, Object > context,
      @NotNull final TaskDefinition taskDefinition)
  {
    super.populateContextForView(context, taskDefinition);
    taskConfiguratorHelper
        .populateContextWithConfiguration(context, taskDefinition,
            FIELDS_TO_COPY);
    // Only a SELECTED application is looked up remotely; for other types the view shows the stored
    // raw id copied above.
    final ClmFieldType clmAppIdType = ClmFieldType
        .fromString(taskDefinition.getConfiguration().get("clmAppIdType"));
    if (ClmFieldType.SELECTED.equals(clmAppIdType))
    {
      try
      {
        context.put("clmApp", getConfigurationClient().getApplication(
            taskDefinition.getConfiguration().get("clmAppId")));
      }
      catch (final IOException e)
      {
        LOGGER.error("Could not get application from IQ Server with id: "
            + taskDefinition.getConfiguration().get("clmAppId"), e);
        // The page still renders on failure; only the message is added.
        context.put("configError",
            getI18nBean().getText("clm.task.verify.global.settings"));
      }
    }
    final ClmFieldType clmOrgIdType = ClmFieldType
        .fromString(taskDefinition.getConfiguration().get("clmOrgIdType"));
    if (ClmFieldType.SELECTED.equals(clmOrgIdType))
    {
      try
      {
        context.put("clmOrg", getConfigurationClient().getOrganization(
            taskDefinition.getConfiguration().get("clmOrgId")));
      }
      catch (final IOException e)
      {
        LOGGER.error("Could not get organization from IQ Server with id: "
            + taskDefinition.getConfiguration().get("clmOrgId"), e);
        context.put("configError", getI18nBean()
            .getText("clm.no.org.task.verify.global.settings"));
      }
    }
    // The stage is shown as its stored id, with no remote lookup.
    context.put("clmStage", taskDefinition.getConfiguration()
        .get("clmStageTypeId"));
  }

  @SuppressWarnings("NullableProblems")
  @Override
  public void validate(@NotNull final ActionParametersMap params,
                       @NotNull final ErrorCollection errorCollection)
  {
    super.validate(params, errorCollection);
    // The type comes from the posted form, and the id is resolved the same way it will be stored,
    // so the value checked is the value saved.
    final ClmFieldType clmAppIdType =
        ClmFieldType.fromString(params.getString("clmAppIdType"));
    if (ClmFieldType.SELECTED.equals(clmAppIdType))
    {
      final String clmAppId = getClmApplicationId(params);

      if (StringUtils.isNotBlank(clmAppId))
      {
        try
        {
          final Object app =
              getConfigurationClient().getApplication(clmAppId);
          // Only a null reply marks the id as unknown. An IOException below is just logged, so an
          // unreachable server never blocks saving.
          if (app == null)
          {
            errorCollection.addError("clmAppId", getI18nBean()
                .getText("clm.task.unknown.app"));
          }
        }
        catch (final IOException e)
        {
          LOGGER.error("Could not validate application with id: " + clmAppId,
              e);
        }
      }
    }

    final ClmFieldType clmOrgIdType =
        ClmFieldType.fromString(params.getString("clmOrgIdType"));
    if (ClmFieldType.SELECTED.equals(clmOrgIdType))
    {
      final String clmOrgId = getClmOrganizationId(params);

      if (StringUtils.isNotBlank(clmOrgId))
      {
        try
        {
          final Object org =
              getConfigurationClient().getOrganization(clmOrgId);
          if (org == null)
          {
            errorCollection.addError("clmOrgId", getI18nBean()
                .getText("clm.task.unknown.org"));
          }
        }
        catch (final IOException e)
        {
          LOGGER.error("Could not validate organization with id: " + clmOrgId,
              e);
        }
      }
    }
  }

  /**
   * Protected so a subclass can supply a different client.
   */
  protected ConfigurationClientExtension getConfigurationClient()
  {
    return this.iqClientFactory.getConfigurationClient();
  }

  private void addClmAppsToContext(final Map< String, Object > context)
  {
    // Insertion order is kept, so the dropdown shows the sorted order built below, with any
    // placeholder last.
    final Map< String, String > apps = new LinkedHashMap<>();
    final String appId = (String) context.get("clmAppId");
    try
    {
      boolean found = false;
      // Keyed by public id, so if the same id comes back under two organizations, the label from
      // the later one wins.
      final Map <String, String> unsortedApps = new HashMap<>();
      final OrganizationSummaryList organizationSummaryList =
          getConfigurationClient().getOrganizationsForApplicationEvaluation();
      for (final OrganizationSummary organization :
          organizationSummaryList.getOrganizationSummaries())
      {
        final ApplicationSummaryList summaryList =
            getConfigurationClient().getApplicationsForApplicationEvaluation(organization.getId());
        for (final ApplicationSummary app : summaryList.getApplicationSummaries())
        {
          // Label example: an app named Billing under org Finance becomes "Billing (org:
          // Finance)".
          unsortedApps.put(app.getPublicId(), String.format("%s (org: %s)", app.getName(), organization.getName()));
           // Matching ignores case; a null saved id never matches.
           if (app.getPublicId().equalsIgnoreCase(appId)) {
             found = true;
           }
        }
      }
      final List< Map.Entry <String, String>> appList = new ArrayList<>(unsortedApps.size());
      appList.addAll(unsortedApps.entrySet());
      // Sorted by label, ignoring case, so apps with the same name in different orgs sit next to
      // each other.
      appList.sort((first, second) -> first.getValue().compareToIgnoreCase(second.getValue()));
      for (Map.Entry <String, String> entry : appList)
      {
        apps.put(entry.getKey(), entry.getValue());
      }
      // A saved id the server no longer returns keeps a placeholder entry, so the form still shows
      // the current choice.
      if (StringUtils.isNotBlank(appId) && !found) {
        apps.put(appId, getI18nBean().getText("clm.task.removed.app.name", new String[]{appId}));
      }
      context.put("clmApps", apps);
    }
    catch (final Exception e)
    {
      LOGGER
          .error("Could not get available applications from IQ Server for "
              + "Task configuration.", e);
      context.put("configError",
          getI18nBean().getText("clm.task.verify.global.settings"));
      if (StringUtils.isNotBlank(appId)) {
        apps.put(appId, getI18nBean().getText("clm.task.unknown.app.name", new String[]{appId}));
        context.put("clmApps", apps);
      }
    }
  }

  private void addClmOrgsToContext(final Map< String, Object > context)
  {
    final Map< String, String > orgs = new LinkedHashMap<>();

    final String orgId = (String) context.get("clmOrgId");
    try
    {
      boolean found = false;
      // The empty key is the "none chosen" option, and it comes first because the map keeps
      // insertion order. Unlike apps, organizations keep the server's order.
      orgs.put("", "-----");
      final OrganizationSummaryList organizationSummaryList =
          getConfigurationClient().getOrganizationsForApplicationEvaluation();
      for (final OrganizationSummary organization :
          organizationSummaryList.getOrganizationSummaries())
      {
        orgs.put(organization.getId(), organization.getName());
        // Matching ignores case; a null saved id never matches.
        if (organization.getId().equalsIgnoreCase(orgId))
        {
          found = true;
        }
      }

      if (StringUtils.isNotBlank(orgId) && !found)
      {
        orgs.put(orgId, getI18nBean()
            .getText("clm.task.removed.org.name", new String[]{orgId}));
      }

      context.put("clmOrgs", orgs);
    }
    catch (final Exception e)
    {
      LOGGER.error("Could not get available organizations from IQ Server for "
          + "Task configuration.", e);
      context.put("configError",
          getI18nBean().getText("clm.no.org.task.verify.global.settings"));
      if (StringUtils.isNotBlank(orgId))
      {
        orgs.put(orgId, getI18nBean()
            .getText("clm.task.unknown.org.name", new String[]{orgId}));
        context.put("clmOrgs", orgs);
      }
    }
  }

  private void addClmStagesToContext(final Map< String, Object > context)
  {
    final Map< String, String > stages = new LinkedHashMap<>();
    final String stageTypeId = (String) context.get("clmStageTypeId");
    try
    {
      boolean found = false;
      final List< Stage > licensedStages =
          getConfigurationClient().getLicensedStages(ConfigurationClient.Context.CI);
      for (final Stage stage : licensedStages)
      {
        stages.put(stage.getStageTypeId(), stage.getStageName());
        // Unlike apps and orgs, stage ids are compared with case.
        if (stage.getStageTypeId().equals(stageTypeId))
        {
          found = true;
        }
      }

      if (StringUtils.isNotBlank(stageTypeId) && !found)
      {
        // A saved stage missing from the licensed list is marked invalid rather than removed.
        stages.put(stageTypeId, getI18nBean()
            .getText("clm.task.invalid.stage.name", new String[]{stageTypeId}));
      }

      context.put("clmStages", stages);
    }
    catch (final Exception e)
    {
      LOGGER.error("Could not get available stages from IQ Server for "
          + "Task configuration.", e);
      context.put("configError",
          getI18nBean().getText("clm.no.stages.task.verify.global.settings"));
      if (StringUtils.isNotBlank(stageTypeId))
      {
        stages.put(stageTypeId, getI18nBean()
            .getText("clm.task.unknown.stage.name", new String[]{stageTypeId}));
        context.put("clmStages", stages);
      }
    }
  }

  private void addJavaAnalysisAlgorithmsToContext(final Map< String, Object > context)
  {
    final Map< String, String > algorithms = new LinkedHashMap<>();
    // A fixed list with no remote call: keys are the stored values and the strings are the labels
    // shown.
    algorithms.put("CHA", "CHA - Class Hierarchy Analysis");
    algorithms.put("RTA", "RTA - Rapid Type Analysis");
    algorithms.put("RTA_PLUS", "RTA_PLUS - Rapid Type Analysis PLUS");

    context.put("javaAnalysisAlgorithms", algorithms);
  }

  private void addJavaAnalysisEntrypointStrategyToContext(final Map< String, Object > context)
  {
    final Map< String, String > strategies = new LinkedHashMap<>();
    // The keys here are stored as-is in javaAnalysisEntrypointStrategy; the labels are only for
    // display.
    strategies.put("AccessibleConcrete", "Accessible Concrete - Selects all accessible (public or protected) concrete methods");
    strategies.put("All", "All - Selects all methods from non-interface/annotation classes");
    strategies.put("Concrete", "Concrete - Selects all concrete methods");
    strategies.put("JavaMain", "Java Main - Selects all `public static void main(String[])` methods");
    strategies.put("PublicConcrete", "Public Concrete - Selects all public concrete methods");

    context.put("javaAnalysisEntrypointStrategies", strategies);
  }

  private String getClmApplicationId(final ActionParametersMap params)
  {
    // Each wrapper pairs an id parameter with the parameter naming its field type.
    return getSelectedOrSpecifiedTypeId(params, "clmAppId", "clmAppIdType");
  }

  private String getClmOrganizationId(final ActionParametersMap params)
  {
    return getSelectedOrSpecifiedTypeId(params, "clmOrgId", "clmOrgIdType");
  }

  private String getClmStageTypeId(final ActionParametersMap params)
  {
    return getSelectedOrSpecifiedTypeId(params, "clmStageTypeId",
        "clmStageType");
  }

  private String getJavaAnalysisTypeId(final ActionParametersMap params) {
    // Uses javaAnalysisType as the type parameter. That key is not in FIELDS_TO_COPY, so it is not
    // saved on its own.
    return getSelectedOrSpecifiedTypeId(params, "javaAnalysisTypeId",
        "javaAnalysisType");
  }

  private String getSelectedOrSpecifiedTypeId(final ActionParametersMap params,
                                              final String idParamName,
                                              final String typeParamName)
  {
    // Multi-valued because the form can post the same id field once per field type.
    final String[] clmTypeIds = params.getStringArray(idParamName);
    if (clmTypeIds != null)
    {
      if (clmTypeIds.length == 1)
      {
        // a single value was posted back, so return it
        return clmTypeIds[0];
      }
      else if (clmTypeIds.length == ClmFieldType.values().length)
      {
        // one value per field type was posted back, so return the one for the selected type
        final ClmFieldType type =
            ClmFieldType.fromString(params.getString(typeParamName));
        // Indexes by ordinal, so the posted values must follow the enum's declaration order.
        return clmTypeIds[type.ordinal()];
      }
    }

    // Reached when the parameter is absent or the value count is neither 1 nor the number of field
    // types. Callers store or check this null as it is.
    return null;
  }
}
