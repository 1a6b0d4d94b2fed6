/* Stand-in for the Bamboo API (not served): only what the Bamboo plug-in calls. README: stubs/bamboo. */
package com.atlassian.bamboo.utils.i18n;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Texts of a plug-in's i18n bundle; a key the bundle lacks is returned as it is.
 */
public class I18nBean
{
  private final ResourceBundle bundle;

  public I18nBean(final ResourceBundle bundle) {
    this.bundle = bundle;
  }

  public String getText(final String key) {
    return bundle.containsKey(key) ? bundle.getString(key) : key;
  }

  public String getText(final String key, final Object[] args) {
    return MessageFormat.format(getText(key), args);
  }
}
