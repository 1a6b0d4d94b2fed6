/* Stand-in for Bamboo, the host of the Bamboo plug-in (not served): one job run by the runner, and its stored result. README: stubs/bamboo. */
package com.telralix.stubs.bamboo;

import com.atlassian.bamboo.build.BuildDefinition;
import com.atlassian.bamboo.build.logger.BuildLogger;
import com.atlassian.bamboo.chains.ChainResultsSummary;
import com.atlassian.bamboo.chains.ChainStageResult;
import com.atlassian.bamboo.plan.cache.ImmutablePlan;
import com.atlassian.bamboo.resultsummary.BuildResultsSummary;
import com.atlassian.bamboo.task.RuntimeTaskDefinition;
import com.atlassian.bamboo.task.TaskContext;
import com.atlassian.bamboo.task.TaskDefinition;
import com.atlassian.bamboo.task.TaskState;
import com.atlassian.bamboo.v2.build.BuildContext;
import com.atlassian.bamboo.v2.build.CurrentBuildResult;
import com.atlassian.bamboo.variable.CustomVariableContext;
import com.atlassian.bamboo.variable.VariableContext;
import com.atlassian.bamboo.variable.VariableDefinitionContext;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A job of the plan: while it runs, the context its pre-job actions and tasks see; once done, the
 * stored result (custom build data and the plan's tasks) the result panel reads.
 */
public class Build
    implements BuildContext, BuildResultsSummary, ImmutablePlan, BuildDefinition, VariableContext
{
  /**
   * Every job that has a repository gets this same id, whereas Bamboo uses the id of each
   * repository configured for the plan.
   */
  private static final long REPOSITORY_ID = 1L;

  private final String buildResultKey;

  private final File workspace;

  private final List<TaskDefinition> taskDefinitions;

  private final List<RuntimeTaskDefinition> runtimeTaskDefinitions = new ArrayList<>();

  private final Map<String, VariableDefinitionContext> variables = new LinkedHashMap<>();

  private final Map<String, VariableDefinitionContext> repositoryVariables = new LinkedHashMap<>();

  private final CurrentBuildResult buildResult = new CurrentBuildResult();

  private final BuildLogger buildLogger = new BuildLogger();

  private final List<TaskState> taskStates = new ArrayList<>();

  Build(final String buildResultKey, final File workspace, final List<TaskDefinition> taskDefinitions,
        final Map<String, String> variables, final String repositoryUrl)
  {
    this.buildResultKey = buildResultKey;
    this.workspace = workspace;
    this.taskDefinitions = new ArrayList<>(taskDefinitions);
    taskDefinitions.forEach(task -> runtimeTaskDefinitions.add(new RuntimeTaskDefinition(task)));
    variables.forEach((key, value) -> this.variables.put(key, variable(key, value)));
    if (repositoryUrl != null) {
      String key = "planRepository.1.repositoryUrl";
      repositoryVariables.put(key, variable(key, repositoryUrl));
    }
  }

  private static VariableDefinitionContext variable(final String key, final String value) {
    return new VariableDefinitionContext()
    {
      @Override
      public String getKey() {
        return key;
      }

      @Override
      public String getValue() {
        return value;
      }
    };
  }

  /**
   * The context of a task, whose configuration values have gone through variable substitution, as
   * Bamboo hands them.
   */
  TaskContext taskContext(final RuntimeTaskDefinition task, final CustomVariableContext variableContext) {
    Build build = this;
    Map<String, String> configuration = new LinkedHashMap<>();
    task.getConfiguration().forEach((key, value) -> configuration.put(key, variableContext.substituteString(value)));
    return new TaskContext()
    {
      @Override
      public long getId() {
        return task.getId();
      }

      @Override
      public File getRootDirectory() {
        return workspace;
      }

      @Override
      public BuildContext getBuildContext() {
        return build;
      }

      @Override
      public Map<String, String> getConfigurationMap() {
        return configuration;
      }

      @Override
      public Map<String, String> getRuntimeTaskContext() {
        return task.getRuntimeContext();
      }

      @Override
      public BuildLogger getBuildLogger() {
        return buildLogger;
      }
    };
  }

  /**
   * The result of the plan this job ran in: one stage holding this job; the plan's own custom data is
   * empty.
   */
  public ChainResultsSummary chainResult() {
    Build job = this;
    ChainStageResult stage = () -> java.util.Set.of(job);
    return new ChainResultsSummary()
    {
      @Override
      public List<ChainStageResult> getStageResults() {
        return List.of(stage);
      }

      @Override
      public Map<String, String> getCustomBuildData() {
        // This is always empty in this stub, whereas Bamboo returns the custom data stored on the
        // chain result.
        return Collections.emptyMap();
      }

      @Override
      public ImmutablePlan getImmutablePlan() {
        return job;
      }
    };
  }

  void addResult(final TaskState state) {
    taskStates.add(state);
  }

  /**
   * SUCCESS when every task that ran succeeded, else the state of the first that did not.
   */
  public TaskState getState() {
    return taskStates.stream().filter(state -> state != TaskState.SUCCESS).findFirst().orElse(TaskState.SUCCESS);
  }

  public BuildLogger getBuildLogger() {
    return buildLogger;
  }

  Map<String, VariableDefinitionContext> getRepositoryVariables() {
    return repositoryVariables;
  }

  @Override
  public String getBuildResultKey() {
    return buildResultKey;
  }

  @Override
  public String getProjectName() {
    // Every build gets the same fixed name here, whereas Bamboo gives the name of the project the
    // plan belongs to.
    return BambooHost.PROJECT_NAME;
  }

  @Override
  public List<RuntimeTaskDefinition> getRuntimeTaskDefinitions() {
    return runtimeTaskDefinitions;
  }

  @Override
  public CurrentBuildResult getBuildResult() {
    return buildResult;
  }

  @Override
  public VariableContext getVariableContext() {
    return this;
  }

  @Override
  public Map<String, VariableDefinitionContext> getEffectiveVariables() {
    return variables;
  }

  @Override
  public Collection<Long> getRelevantRepositoryIds() {
    return repositoryVariables.isEmpty() ? Collections.emptyList() : List.of(REPOSITORY_ID);
  }

  @Override
  public Map<Long, String> getCheckoutLocation() {
    return repositoryVariables.isEmpty() ? Collections.emptyMap() : Map.of(REPOSITORY_ID, workspace.getPath());
  }

  @Override
  public Map<String, String> getCustomBuildData() {
    return buildResult.getCustomBuildData();
  }

  @Override
  public ImmutablePlan getImmutablePlan() {
    return this;
  }

  @Override
  public BuildDefinition getBuildDefinition() {
    return this;
  }

  @Override
  public List<TaskDefinition> getTaskDefinitions() {
    return taskDefinitions;
  }
}
