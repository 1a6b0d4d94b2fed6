package com.telralix.insight.maven;

import com.telralix.insight.scan.client.ClientScanRequest;
import com.telralix.insight.scan.config.ScanPropertiesLoader;
import com.telralix.insight.scan.file.FileScanRequest;
import com.telralix.insight.scan.file.ModuleScanRequest;
import com.telralix.insight.scan.file.ScanSession;
import com.telralix.insight.scan.model.ClientScanResult;
import com.telralix.insight.scan.model.Scan;
import com.telralix.insight.scan.model.ScanConfiguration;
import com.telralix.insight.scan.model.io.ScanWriter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.maven.artifact.Artifact;
import org.apache.maven.execution.MavenSession;
import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.descriptor.PluginDescriptor;
import org.apache.maven.plugins.annotations.Parameter;
import org.apache.maven.project.MavenProject;

/**
 * Scans Maven projects into one scan file and hands it to the subclass: each project is recorded
 * as a module with its dependency artifacts and graph, and the artifacts it produced are scanned
 * as files (with what they bundle).
 */
public abstract class AbstractClmScanMojo
    extends AbstractMojo
{
  /**
   * The scan defaults, shared with the workspace scanner of the CI clients.
   */
  private static final String CONFIGURATION_RESOURCE = "com/telralix/insight/ci/client/configuration.properties";

  /**
   * The id kind of the modules and of their artifact ids (groupId:artifactId:version).
   */
  private static final String MAVEN_ID_KIND = "maven";

  @Parameter(defaultValue = "${session}", readonly = true, required = true)
  protected MavenSession mvnSession;

  @Parameter(defaultValue = "${plugin}", readonly = true, required = true)
  private PluginDescriptor pluginDescriptor;

  /**
   * Validates, scans into {@code clm/scan.xml.gz} under the build folder of the project Maven was
   * started in, then processes the scan file; nothing is scanned when the preconditions say no.
   */
  @Override
  public void execute() throws MojoExecutionException {
    if (!validatePreconditions()) {
      return;
    }
    Factory factory = new Factory(getLog());
    File scanFile = new File(mvnSession.getTopLevelProject().getBuild().getDirectory(), "clm/scan.xml.gz");
    Scan scan = new Scan();
    try (ScanWriter writer = factory.getScanWriterFactory().newWriter(scanFile)) {
      writer.openScan(scan);
      Properties properties = getScanConfigProps();
      ScanPropertiesLoader loader = factory.getScanPropertiesLoader();
      loader.resolveAliases(properties);
      loader.loadDefaults(properties, CONFIGURATION_RESOURCE);
      scan.setConfiguration(new ScanConfiguration(properties));
      scan.getSummary().setStartTime();
      factory.getClientScanner().scan(new ClientScanRequest(scan));
      scanModules(new ScanSession(scan, writer));
      scan.getSummary().setEndTime();
      writer.writeSummary(scan.getSummary());
      writer.writeConfiguration(scan.getConfiguration());
      writer.closeScan();
    }
    catch (MojoExecutionException e) {
      throw e;
    }
    catch (Exception e) {
      throw new MojoExecutionException("Could not scan the build", e);
    }
    getLog().debug("Scanned the build into " + scanFile);
    processScanFile(new ClientScanResult(scanFile, scan.hasThirdPartyScanContent()));
  }

  /**
   * False skips the scan without failing the build; a failed precondition throws.
   */
  protected boolean validatePreconditions() throws MojoExecutionException {
    return true;
  }

  /**
   * The scan properties the subclass sets; the scan defaults fill in the others.
   */
  protected Properties getScanConfigProps() throws Exception {
    return new Properties();
  }

  protected abstract void processScanFile(ClientScanResult scanResult) throws MojoExecutionException;

  /**
   * Scans the projects of this goal into the session.
   */
  protected abstract void scanModules(ScanSession scanSession) throws Exception;

  /**
   * Scans one project: the artifacts it produced, then the project as a module that consumes its
   * resolved dependency artifacts, with its dependency graph. Paths are relative to the folder of
   * the project Maven was started in.
   */
  protected void scanModules(final ScanSession scanSession, final MavenProject mvnProject) throws Exception {
    Factory factory = new Factory(getLog());
    File basedir = mvnSession.getTopLevelProject().getBasedir();
    List<File> producedFiles = new ArrayList<>();
    for (Artifact artifact : getProducedArtifacts(mvnProject)) {
      producedFiles.add(artifact.getFile());
    }
    if (!producedFiles.isEmpty()) {
      factory.getFileScanner().scan(new FileScanRequest(scanSession, producedFiles).setBasedir(basedir));
    }

    ModuleScanRequest request = new ModuleScanRequest(scanSession).setBasedir(basedir);
    request.setModule(id(mvnProject.getArtifact()), MAVEN_ID_KIND, mvnProject.getFile().getAbsolutePath());
    for (Artifact artifact : mvnProject.getArtifacts()) {
      if (artifact.getFile() != null && artifact.getFile().isFile()) {
        request.addConsumedFile(artifact.getFile(), id(artifact));
      }
      // The trail runs from the project to the artifact: a direct dependency's has two entries, and
      // the artifacts whose trail passes through this one last are its children.
      List<String> children = new ArrayList<>();
      for (Artifact other : mvnProject.getArtifacts()) {
        List<String> trail = other.getDependencyTrail();
        if (trail != null && trail.size() > 2 && artifact.getId().equals(trail.get(trail.size() - 2))) {
          children.add(id(other));
        }
      }
      List<String> trail = artifact.getDependencyTrail();
      request.addDependency(id(artifact), trail == null || trail.size() <= 2, children);
    }
    factory.getFileScanner().scan(request);
  }

  /**
   * True when the project produces a file that is not built yet (the build has not reached the
   * package phase).
   */
  protected boolean requireProducedArtifacts(final MavenProject mvnProject) {
    return !"pom".equals(mvnProject.getPackaging()) && mvnProject.getArtifact().getFile() == null;
  }

  /**
   * The project's main and attached artifacts that exist as files.
   */
  protected List<Artifact> getProducedArtifacts(final MavenProject mvnProject) {
    List<Artifact> artifacts = new ArrayList<>();
    artifacts.add(mvnProject.getArtifact());
    artifacts.addAll(mvnProject.getAttachedArtifacts());
    List<Artifact> produced = new ArrayList<>();
    for (Artifact artifact : artifacts) {
      if (artifact.getFile() != null && artifact.getFile().isFile()) {
        produced.add(artifact);
      }
    }
    return produced;
  }

  protected String getPluginVersion() {
    return pluginDescriptor.getVersion();
  }

  private static String id(final Artifact artifact) {
    return artifact.getGroupId() + ':' + artifact.getArtifactId() + ':' + artifact.getBaseVersion();
  }
}
