/*
 * One declared dependency: group, name, an optional Version with its constraints, classifier,
 * extension, configuration name and call path, plus source position inherited from LocationAware.
 * Setters return this, so the parser can build an instance in one chained expression. The owning
 * BuildModel is fixed at construction, so each dependency can reach the model it belongs to.
 */
package com.telralix.insight.scan.tools.manifests.gradle.model;

public class ExternalDependency extends LocationAware
{

  private String group;

  private String name;

  private Version version;

  /**
   * Defaults apply when the declaration gives neither a fourth colon part nor an "@" suffix, so
   * "g:n:1.0" keeps classifier "" and extension "jar".
   */
  private String classifier = "";

  private String extension = "jar";

  private String configurationName;

  /**
   * Dot-joined names of the enclosing method calls, leaving out the configuration call itself, for
   * example "buildscript.dependencies".
   */
  private String callPath;

  private final BuildModel model;

  public ExternalDependency(final BuildModel model) {
    this.model = model;
  }

  public BuildModel getModel() {
    return model;
  }

  public String getGroup() {
    return group;
  }

  public ExternalDependency setGroup(String group) {
    this.group = group;
    return this;
  }

  public String getName() {
    return name;
  }

  public ExternalDependency setName(String name) {
    this.name = name;
    return this;
  }

  public Version getVersion() {
    return version;
  }

  /**
   * Gives null both when no Version was set and when a Version was built without a value, as
   * happens for a two-part "group:name" string.
   */
  public String getVersionString(){
    if(version == null){
      return null;
    }
    return version.getValue();
  }

  public ExternalDependency setVersion(Version version) {
    this.version = version;
    return this;
  }

  public String getClassifier() {
    return classifier;
  }

  public ExternalDependency setClassifier(String classifier) {
    this.classifier = classifier;
    return this;
  }

  public String getExtension() {
    return extension;
  }

  public ExternalDependency setExtension(String extension) {
    this.extension = extension;
    return this;
  }

  public String getConfigurationName() {
    return configurationName;
  }

  public ExternalDependency setConfigurationName(String configurationName) {
    this.configurationName = configurationName;
    return this;
  }

  public String getCallPath() {
    return callPath;
  }

  public ExternalDependency setCallPath(String callPath) {
    this.callPath = callPath;
    return this;
  }

  @Override
  public String toString() {
    // Version prints through its own toString; the LocationAware text is appended with no
    // separator before it.
    return "ExternalDependency{" +
        "group='" + group + '\'' +
        ", name='" + name + '\'' +
        ", version='" + version + '\'' +
        ", classifier='" + classifier + '\'' +
        ", extension='" + extension + '\'' +
        ", configurationName='" + configurationName + '\'' +
        ", callPath='" + callPath + '\'' +
        super.toString() +
        '}';
  }
}
