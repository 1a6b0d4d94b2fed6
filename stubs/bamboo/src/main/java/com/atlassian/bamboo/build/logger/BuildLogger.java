/* Stand-in for the Bamboo API (not served): only what the Bamboo plug-in calls. README: stubs/bamboo. */
package com.atlassian.bamboo.build.logger;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * The log of one job. Each entry is kept in order; error entries start with "ERROR ".
 */
public class BuildLogger
{
  private final List<String> entries = new ArrayList<>();

  public synchronized String addBuildLogEntry(final String message) {
    entries.add(message);
    return message;
  }

  public synchronized String addErrorLogEntry(final String message) {
    entries.add("ERROR " + message);
    return message;
  }

  public synchronized void addErrorLogEntry(final String message, final Throwable throwable) {
    StringWriter trace = new StringWriter();
    if (throwable != null) {
      throwable.printStackTrace(new PrintWriter(trace));
    }
    entries.add("ERROR " + message + (throwable == null ? "" : System.lineSeparator() + trace.toString().trim()));
  }

  public synchronized List<String> getEntries() {
    return new ArrayList<>(entries);
  }
}
