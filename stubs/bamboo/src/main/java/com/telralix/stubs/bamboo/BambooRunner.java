/* Stand-in for Bamboo, the host of the Bamboo plug-in (not served): the runner that plays Bamboo from the command line. README: stubs/bamboo. */
package com.telralix.stubs.bamboo;

import com.atlassian.bamboo.task.TaskState;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Plays Bamboo for one plug-in and one workspace: saves the policy-server settings through the
 * plug-in's administration page, fills and validates its scan task's form, runs a job with the task
 * on the workspace, and prints the job's log, its stored build data and the rendered result panel.
 * Exits 0 when the job succeeded, 1 when it failed, 2 when the settings or the form were refused.
 */
public final class BambooRunner
{
  private static final String USAGE = String.join(System.lineSeparator(),
      "usage: java -jar bamboo-1.0.1-all.jar <plug-in jar> <workspace> --server <url> --user <name> --password <pw>",
      "         --app <application id> [--org <organization id>] [--stage <stage id>] [--specified]",
      "         [--targets <patterns>] [--module-excludes <patterns>] [--scan-properties <properties>]",
      "         [--fail-on-clm-failures] [--fail-on-scanning-errors] [--repository <url>] [--var <name>=<value>]...",
      "         [--callflow] [--algorithm CHA|RTA|RTA_PLUS] [--entrypoint <strategy>] [--includes <patterns>]",
      "         [--namespaces <packages>]",
      "The plug-in's libraries are read from the folder lib beside its jar. --specified types the ids in",
      "instead of choosing them from the server's lists (and lets the task create a missing application).");

  private BambooRunner() {
  }

  public static void main(final String[] args) throws Exception {
    // struts2 logs through log4j-api; without an implementation it would complain on every start.
    System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
    List<String> positional = new ArrayList<>();
    Map<String, String> options = new HashMap<>();
    Map<String, String> variables = new LinkedHashMap<>();
    for (int i = 0; i < args.length; i++) {
      if (!args[i].startsWith("--")) {
        positional.add(args[i]);
      }
      else if (args[i].matches("--(specified|callflow|fail-on-clm-failures|fail-on-scanning-errors)")) {
        options.put(args[i].substring(2), "true");
      }
      else if (i + 1 < args.length) {
        if ("--var".equals(args[i])) {
          String[] variable = args[++i].split("=", 2);
          variables.put(variable[0], variable.length > 1 ? variable[1] : "");
        }
        else {
          options.put(args[i].substring(2), args[++i]);
        }
      }
    }
    if (positional.size() != 2 || !options.containsKey("server") || !options.containsKey("app")) {
      System.err.println(USAGE);
      System.exit(2);
    }
    File pluginJar = new File(positional.get(0));
    File workspace = new File(positional.get(1)).getAbsoluteFile();
    System.exit(run(new BambooHost(pluginLoader(pluginJar)), workspace, options, variables));
  }

  private static ClassLoader pluginLoader(final File pluginJar) throws Exception {
    List<URL> urls = new ArrayList<>();
    urls.add(pluginJar.toURI().toURL());
    File[] libraries = new File(pluginJar.getAbsoluteFile().getParentFile(), "lib").listFiles(
        (dir, name) -> name.endsWith(".jar"));
    if (libraries != null) {
      for (File library : libraries) {
        urls.add(library.toURI().toURL());
      }
    }
    return new URLClassLoader(urls.toArray(new URL[0]), BambooRunner.class.getClassLoader());
  }

  static int run(final BambooHost host, final File workspace, final Map<String, String> options,
                 final Map<String, String> variables) throws Exception
  {
    variables.forEach(host::setVariable);

    Map<String, String> serverSettings = new HashMap<>();
    serverSettings.put("serverUrl", options.get("server"));
    serverSettings.put("username", options.getOrDefault("user", ""));
    serverSettings.put("password", options.getOrDefault("password", ""));
    serverSettings.put("pkiAuthentication", "false");
    BambooHost.ActionOutcome admin = host.runAction("saveIqServer", serverSettings);
    System.out.println("== Administration: policy server");
    System.out.println(admin.page);
    if (!"success".equals(admin.result)) {
      return 2;
    }

    String type = options.containsKey("specified") ? "specified" : "selected";
    Map<String, String[]> form = new LinkedHashMap<>();
    form.put("clmAppIdType", new String[] { type });
    form.put("clmAppId", new String[] { options.get("app") });
    form.put("clmOrgIdType", new String[] { type });
    form.put("clmOrgId", new String[] { options.getOrDefault("org", "") });
    form.put("clmStageType", new String[] { type });
    form.put("clmStageTypeId", new String[] { options.getOrDefault("stage", "build") });
    form.put("clmScanTargets", new String[] { options.getOrDefault("targets", "") });
    form.put("clmModuleExcludes", new String[] { options.getOrDefault("module-excludes", "") });
    form.put("clmScanProperties", new String[] { options.getOrDefault("scan-properties", "") });
    form.put("failOnClmFailures", new String[] { options.getOrDefault("fail-on-clm-failures", "false") });
    form.put("failOnScanningErrors", new String[] { options.getOrDefault("fail-on-scanning-errors", "false") });
    form.put("javaAnalysisEnable", new String[] { options.getOrDefault("callflow", "false") });
    form.put("javaAnalysisAlgorithm", new String[] { options.getOrDefault("algorithm", "CHA") });
    form.put("javaAnalysisEntrypointStrategy", new String[] { options.getOrDefault("entrypoint", "AccessibleConcrete") });
    form.put("javaAnalysisIncludes", new String[] { options.getOrDefault("includes", "") });
    form.put("javaAnalysisNamespaces", new String[] { options.getOrDefault("namespaces", "") });
    BambooHost.TaskForm task = host.configureTask("clm-scan-task", "Policy evaluation", form);
    System.out.println("== Task settings");
    if (task.taskDefinition == null) {
      task.errors.getErrors().forEach((field, message) -> System.out.println(field + ": " + message));
      return 2;
    }
    System.out.println(task.view);

    // Bamboo runs a job on an agent with a checkout of the plan's repositories. Here the job runs
    // in this process on the given workspace, with a single task, and --repository only makes the
    // job look as if that URL had been checked out there.
    Build build = host.runBuild(workspace, List.of(task.taskDefinition), options.get("repository"));
    System.out.println("== Build " + build.getBuildResultKey() + " log");
    build.getBuildLogger().getEntries().forEach(System.out::println);
    System.out.println("== Build " + build.getBuildResultKey() + ": " + build.getState());
    System.out.println("== Build data");
    new TreeMap<>(build.getCustomBuildData()).forEach((key, value) -> System.out.println(key + "=" + value));
    System.out.println("== Result panel");
    System.out.println(host.renderResultPanels(build));
    return build.getState() == TaskState.SUCCESS ? 0 : 1;
  }
}
