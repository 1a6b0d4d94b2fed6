/* Stand-in for Bamboo, the host of the Bamboo plug-in (not served): the part of the host the runner plays. README: stubs/bamboo. */
package com.telralix.stubs.bamboo;

import com.atlassian.bamboo.build.logger.BuildLogger;
import com.atlassian.bamboo.chains.plugins.PreJobAction;
import com.atlassian.bamboo.collections.ActionParametersMap;
import com.atlassian.bamboo.credentials.CredentialsData;
import com.atlassian.bamboo.credentials.CredentialsManager;
import com.atlassian.bamboo.project.ProjectManager;
import com.atlassian.bamboo.task.AbstractTaskConfigurator;
import com.atlassian.bamboo.task.TaskDefinition;
import com.atlassian.bamboo.task.TaskState;
import com.atlassian.bamboo.task.TaskType;
import com.atlassian.bamboo.utils.error.ErrorCollection;
import com.atlassian.bamboo.utils.i18n.I18nBean;
import com.atlassian.bamboo.variable.CustomVariableContext;
import com.atlassian.bamboo.variable.VariableDefinitionContext;
import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.PluginAccessor;
import com.atlassian.plugin.PluginInformation;
import com.atlassian.plugin.web.ContextProvider;
import com.atlassian.sal.api.pluginsettings.PluginSettings;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;

import java.io.File;
import java.io.InputStream;
import java.io.StringWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import freemarker.cache.ClassTemplateLoader;
import freemarker.template.Configuration;
import freemarker.template.TemplateExceptionHandler;
import org.apache.struts2.interceptor.parameter.StrutsParameter;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Loads a plug-in from the atlassian-plugin.xml its class loader holds, creates its modules with the
 * host's services and its own components as constructor and setter arguments, and runs them as
 * Bamboo does: the administration actions, a task's settings form, a job (pre-job actions, then the
 * tasks) and the result panel. Plug-in settings and variables live in memory.
 */
public class BambooHost
{
  public static final String PROJECT_NAME = "PROJ";

  private static final Pattern VARIABLE = Pattern.compile("\\$\\{bamboo\\.([^}]+)}");

  private final ClassLoader pluginLoader;

  private final Element descriptor;

  private final String pluginKey;

  private final Map<String, Object> settings = new ConcurrentHashMap<>();

  private final Map<String, String> variables = new LinkedHashMap<>();

  private final List<Object> components = new ArrayList<>();

  private final I18nBean i18n;

  private final Configuration freemarker = new Configuration(Configuration.VERSION_2_3_32);

  private Build currentBuild;

  private long lastTaskId;

  private int buildNumber;

  public BambooHost(final ClassLoader pluginLoader) throws Exception {
    this.pluginLoader = pluginLoader;
    try (InputStream in = pluginLoader.getResourceAsStream("atlassian-plugin.xml")) {
      if (in == null) {
        throw new IllegalArgumentException("No atlassian-plugin.xml in the plug-in");
      }
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      Document document = factory.newDocumentBuilder().parse(in);
      descriptor = document.getDocumentElement();
    }
    pluginKey = descriptor.getAttribute("key");
    Element i18nResource = child(descriptor, "resource", "type", "i18n");
    i18n = new I18nBean(i18nResource == null ? new java.util.ListResourceBundle()
    {
      @Override
      protected Object[][] getContents() {
        return new Object[0][];
      }
    } : ResourceBundle.getBundle(i18nResource.getAttribute("location"), Locale.ROOT, pluginLoader));

    freemarker.setTemplateLoader(new ClassTemplateLoader(pluginLoader, ""));
    freemarker.setDefaultEncoding("UTF-8");
    freemarker.setTemplateExceptionHandler(TemplateExceptionHandler.RETHROW_HANDLER);

    components.add((PluginSettingsFactory) () -> new MapPluginSettings(settings));
    components.add((PluginAccessor) key -> pluginKey.equals(key) ? new LoadedPlugin() : null);
    components.add(i18n);
    components.add(new Variables());
    components.add(new Credentials());
    components.add((ProjectManager) name -> PROJECT_NAME.equals(name) ? () -> 1L : null);
    for (Element component : children(descriptor, "component")) {
      components.add(create(component.getAttribute("class")));
    }
  }

  /**
   * Sets a plan variable, read by ${bamboo.NAME} and handed to the tasks as an effective variable.
   */
  public void setVariable(final String name, final String value) {
    variables.put(name, value);
  }

  public String getPluginKey() {
    return pluginKey;
  }

  public I18nBean getI18nBean() {
    return i18n;
  }

  /**
   * Creates a class of the plug-in: the public constructor with the most arguments the host can
   * give, then each setter whose argument the host can give.
   */
  public Object create(final String className) throws Exception {
    Class<?> type = pluginLoader.loadClass(className);
    Constructor<?> chosen = java.util.Arrays.stream(type.getConstructors())
        .filter(constructor -> java.util.Arrays.stream(constructor.getParameterTypes()).allMatch(p -> resolve(p) != null))
        .max(java.util.Comparator.comparingInt(Constructor::getParameterCount))
        .orElseThrow(() -> new IllegalStateException("No constructor of " + className + " the host can call"));
    Object[] arguments = new Object[chosen.getParameterCount()];
    for (int i = 0; i < arguments.length; i++) {
      arguments[i] = resolve(chosen.getParameterTypes()[i]);
    }
    Object instance = unwrap(() -> chosen.newInstance(arguments));
    for (Method method : type.getMethods()) {
      if (method.getName().startsWith("set") && method.getParameterCount() == 1) {
        Object argument = resolve(method.getParameterTypes()[0]);
        if (argument != null) {
          unwrap(() -> method.invoke(instance, argument));
        }
      }
    }
    return instance;
  }

  private Object resolve(final Class<?> type) {
    return components.stream().filter(type::isInstance).findFirst().orElse(null);
  }

  /**
   * Runs an administration action as the xwork module declares it: the posted parameters go to the
   * setters marked @StrutsParameter, the action's method runs, and its result names a template or a
   * redirect to another action.
   */
  public ActionOutcome runAction(final String actionName, final Map<String, String> parameters) throws Exception {
    Element action = null;
    for (Element xwork : children(descriptor, "xwork")) {
      for (Element pkg : children(xwork, "package")) {
        Element found = child(pkg, "action", "name", actionName);
        action = found != null ? found : action;
      }
    }
    if (action == null) {
      throw new IllegalArgumentException("No action " + actionName);
    }
    Object instance = create(action.getAttribute("class"));
    for (Map.Entry<String, String> parameter : parameters.entrySet()) {
      String setter = "set" + Character.toUpperCase(parameter.getKey().charAt(0)) + parameter.getKey().substring(1);
      for (Method method : instance.getClass().getMethods()) {
        if (method.getName().equals(setter) && method.getParameterCount() == 1
            && method.isAnnotationPresent(StrutsParameter.class)) {
          Object value = method.getParameterTypes()[0] == boolean.class
              ? Boolean.valueOf(parameter.getValue()) : parameter.getValue();
          unwrap(() -> method.invoke(instance, value));
        }
      }
    }
    String methodName = action.getAttribute("method").isEmpty() ? "execute" : action.getAttribute("method");
    String result = (String) unwrap(() -> instance.getClass().getMethod(methodName).invoke(instance));
    Element resultElement = child(action, "result", "name", result);
    String target = resultElement == null ? null : resultElement.getTextContent().trim();
    if (target != null && "redirect".equals(resultElement.getAttribute("type"))) {
      String next = target.substring(target.lastIndexOf('/') + 1).replace(".action", "");
      return runAction(next, Collections.emptyMap());
    }
    Map<String, Object> model = new HashMap<>();
    model.put("action", instance);
    return new ActionOutcome(instance, result, target == null ? null : render(target, model));
  }

  /**
   * Fills the settings form of a task type as a user does: the form is built and shown, the posted
   * values are validated, and without errors the configuration is generated and the task saved.
   */
  public TaskForm configureTask(final String taskTypeKey, final String description,
                                final Map<String, String[]> posted) throws Exception
  {
    Element taskType = child(descriptor, "taskType", "key", taskTypeKey);
    AbstractTaskConfigurator configurator = (AbstractTaskConfigurator) create(
        child(taskType, "configuration", null, null).getAttribute("class"));
    Map<String, Object> context = new HashMap<>();
    configurator.populateContextForCreate(context);
    String form = render(child(taskType, "resource", "name", "edit").getAttribute("location"), context);

    ActionParametersMap params = new ActionParametersMap(posted);
    ErrorCollection errors = new ErrorCollection();
    configurator.validate(params, errors);
    TaskDefinition definition = null;
    String view = null;
    if (!errors.hasAnyErrors()) {
      definition = new TaskDefinition(++lastTaskId, pluginKey + ":" + taskTypeKey, description,
          configurator.generateTaskConfigMap(params, null));
      Map<String, Object> viewContext = new HashMap<>();
      configurator.populateContextForView(viewContext, definition);
      view = render(child(taskType, "resource", "name", "view").getAttribute("location"), viewContext);
    }
    return new TaskForm(context, form, errors, definition, view);
  }

  /**
   * Runs one job on the workspace: the pre-job actions, then each task until one does not succeed.
   * With a repository URL the job looks as if it checked that repository out into the workspace.
   */
  public Build runBuild(final File workspace, final List<TaskDefinition> tasks, final String repositoryUrl)
      throws Exception
  {
    Build build = new Build(PROJECT_NAME + "-PLAN-JOB1-" + (++buildNumber), workspace, tasks, variables,
        repositoryUrl);
    currentBuild = build;
    try {
      for (Element preJobAction : children(descriptor, "preJobAction")) {
        ((PreJobAction) create(preJobAction.getAttribute("class"))).execute(new com.atlassian.bamboo.chains.StageExecution()
        {
        }, build);
      }
      for (var task : build.getRuntimeTaskDefinitions()) {
        String typeKey = task.getPluginKey().substring(task.getPluginKey().indexOf(':') + 1);
        TaskType taskType = (TaskType) create(child(descriptor, "taskType", "key", typeKey).getAttribute("class"));
        TaskState state;
        try {
          state = taskType.execute(build.taskContext(task, new Variables())).getTaskState();
        }
        catch (Exception | Error e) {
          // As Bamboo does, a task that throws ends in error and the job goes on to its result.
          build.getBuildLogger().addErrorLogEntry("Task " + task.getId() + " failed", e);
          state = TaskState.ERROR;
        }
        build.addResult(state);
        if (state != TaskState.SUCCESS) {
          break;
        }
      }
    }
    finally {
      currentBuild = null;
    }
    return build;
  }

  /**
   * Renders each web panel of the plug-in on the result page of the plan a finished job ran in, with
   * the context its provider fills.
   */
  public String renderResultPanels(final Build build) throws Exception {
    StringBuilder panels = new StringBuilder();
    for (Element panel : children(descriptor, "web-panel")) {
      ContextProvider provider = (ContextProvider) create(
          child(panel, "context-provider", null, null).getAttribute("class"));
      provider.init(new HashMap<>());
      Map<String, Object> context = new HashMap<>();
      context.put("resultSummary", build.chainResult());
      panels.append(render(child(panel, "resource", "name", "view").getAttribute("location"),
          provider.getContextMap(context)));
    }
    return panels.toString();
  }

  /**
   * Renders a template of the plug-in; the model also holds "i18n", the plug-in's texts.
   */
  public String render(final String template, final Map<String, Object> model) throws Exception {
    Map<String, Object> data = new HashMap<>(model);
    data.put("i18n", i18n);
    StringWriter out = new StringWriter();
    freemarker.getTemplate(template.startsWith("/") ? template.substring(1) : template).process(data, out);
    return out.toString();
  }

  private static List<Element> children(final Element parent, final String name) {
    List<Element> result = new ArrayList<>();
    NodeList nodes = parent.getChildNodes();
    for (int i = 0; i < nodes.getLength(); i++) {
      if (nodes.item(i) instanceof Element && name.equals(nodes.item(i).getNodeName())) {
        result.add((Element) nodes.item(i));
      }
    }
    return result;
  }

  /**
   * The first child of that name whose attribute has that value (any child of the name when the
   * attribute is null), or null.
   */
  private static Element child(final Element parent, final String name, final String attribute, final String value) {
    for (Element element : children(parent, name)) {
      if (attribute == null || value.equals(element.getAttribute(attribute))) {
        return element;
      }
    }
    return null;
  }

  private interface Call
  {
    Object call() throws Exception;
  }

  private static Object unwrap(final Call call) throws Exception {
    try {
      return call.call();
    }
    catch (InvocationTargetException e) {
      throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
    }
  }

  /**
   * The result of an administration action: the action, its result name and the page rendered for it.
   */
  public static class ActionOutcome
  {
    public final Object action;

    public final String result;

    public final String page;

    ActionOutcome(final Object action, final String result, final String page) {
      this.action = action;
      this.result = result;
      this.page = page;
    }
  }

  /**
   * A task's settings form: its context and page, the validation errors and, without errors, the
   * saved task and its view.
   */
  public static class TaskForm
  {
    public final Map<String, Object> context;

    public final String page;

    public final ErrorCollection errors;

    public final TaskDefinition taskDefinition;

    public final String view;

    TaskForm(final Map<String, Object> context, final String page, final ErrorCollection errors,
             final TaskDefinition taskDefinition, final String view)
    {
      this.context = context;
      this.page = page;
      this.errors = errors;
      this.taskDefinition = taskDefinition;
      this.view = view;
    }
  }

  private class LoadedPlugin
      implements Plugin
  {
    @Override
    public PluginInformation getPluginInformation() {
      Element info = child(descriptor, "plugin-info", null, null);
      Element version = info == null ? null : child(info, "version", null, null);
      return new PluginInformation(version == null ? null : version.getTextContent().trim());
    }
  }

  /**
   * The plan variables, read through the build that is running.
   */
  private class Variables
      implements CustomVariableContext
  {
    @Override
    public String substituteString(final String string) {
      if (string == null) {
        return null;
      }
      Matcher matcher = VARIABLE.matcher(string);
      StringBuilder result = new StringBuilder();
      while (matcher.find()) {
        String value = variables.get(matcher.group(1));
        matcher.appendReplacement(result, Matcher.quoteReplacement(value == null ? matcher.group() : value));
      }
      matcher.appendTail(result);
      return result.toString();
    }

    @Override
    public Map<String, VariableDefinitionContext> getBuildInRepositoryVariablesIfBuildContext() {
      return currentBuild == null ? Collections.emptyMap() : currentBuild.getRepositoryVariables();
    }
  }

  /**
   * No shared credentials are configured in the stand-in.
   */
  private static class Credentials
      implements CredentialsManager
  {
    @Override
    public CredentialsData getCredentialsByName(final String name) {
      return null;
    }

    @Override
    public Iterable<CredentialsData> getProjectCredentials(final long projectId) {
      return Collections.emptyList();
    }
  }

  private static class MapPluginSettings
      implements PluginSettings
  {
    private final Map<String, Object> values;

    MapPluginSettings(final Map<String, Object> values) {
      this.values = values;
    }

    @Override
    public Object get(final String key) {
      return values.get(key);
    }

    @Override
    public Object put(final String key, final Object value) {
      return value == null ? values.remove(key) : values.put(key, value);
    }

    @Override
    public Object remove(final String key) {
      return values.remove(key);
    }
  }
}
