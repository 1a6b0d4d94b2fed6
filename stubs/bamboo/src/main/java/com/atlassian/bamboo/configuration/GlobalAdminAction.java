/* Stand-in for the Bamboo API (not served): only what the Bamboo plug-in calls. README: stubs/bamboo. */
package com.atlassian.bamboo.configuration;

import com.atlassian.bamboo.utils.i18n.I18nBean;
import com.opensymphony.xwork2.ActionSupport;

/**
 * Base of the actions of the administration pages. Texts come from the plug-in's i18n bundle, which
 * the host hands in.
 */
public class GlobalAdminAction
    extends ActionSupport
{
  private static final long serialVersionUID = 1L;

  private transient I18nBean i18nBean;

  public void setI18nBean(final I18nBean i18nBean) {
    this.i18nBean = i18nBean;
  }

  @Override
  public String getText(final String key) {
    return i18nBean == null ? key : i18nBean.getText(key);
  }
}
