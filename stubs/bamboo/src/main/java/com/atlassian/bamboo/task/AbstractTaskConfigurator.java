/* Stand-in for the Bamboo API (not served): only what the Bamboo plug-in calls. README: stubs/bamboo. */
package com.atlassian.bamboo.task;

import com.atlassian.bamboo.collections.ActionParametersMap;
import com.atlassian.bamboo.utils.error.ErrorCollection;
import com.atlassian.bamboo.utils.i18n.I18nBean;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of a task's settings form: turns the posted form into the task's configuration and fills the
 * form's context. Every step does nothing of its own; a task's configurator adds its fields.
 */
public abstract class AbstractTaskConfigurator
{
  protected TaskConfiguratorHelper taskConfiguratorHelper = new TaskConfiguratorHelper();

  private I18nBean i18nBean;

  public Map<String, String> generateTaskConfigMap(final ActionParametersMap params,
                                                   final TaskDefinition previousTaskDefinition)
  {
    return new HashMap<>();
  }

  public void populateContextForCreate(final Map<String, Object> context) {
  }

  public void populateContextForEdit(final Map<String, Object> context, final TaskDefinition taskDefinition) {
  }

  public void populateContextForView(final Map<String, Object> context, final TaskDefinition taskDefinition) {
  }

  public void validate(final ActionParametersMap params, final ErrorCollection errorCollection) {
  }

  public void setI18nBean(final I18nBean i18nBean) {
    this.i18nBean = i18nBean;
  }

  protected I18nBean getI18nBean() {
    return i18nBean;
  }
}
