/* Stand-in for the Bamboo API (not served): only what the Bamboo plug-in calls. README: stubs/bamboo. */
package com.atlassian.bamboo.utils.error;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The errors a form's validation found, by field.
 */
public class ErrorCollection
{
  private final Map<String, String> errors = new LinkedHashMap<>();

  public void addError(final String field, final String message) {
    errors.put(field, message);
  }

  public boolean hasAnyErrors() {
    return !errors.isEmpty();
  }

  public Map<String, String> getErrors() {
    return errors;
  }
}
