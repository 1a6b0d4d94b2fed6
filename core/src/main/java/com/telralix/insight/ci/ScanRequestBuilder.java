/*
 * Collects what ScanExecutor.scan needs: the files to scan with an optional name and label, an
 * output file used for naming, the environment, and the container that receives results. Setters
 * and adders return this, so calls can be chained.
 */
package com.telralix.insight.ci;

import com.telralix.insight.scan.model.ScanItemContainer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class ScanRequestBuilder
{
  /**
   * A plain file target leaves name and label null, so the executor names it by its path relative
   * to the output file.
   */
  static class ScanTarget
  {
    final File file;

    final String name;

    final String label;

    public ScanTarget(final File file) {
      this.file = file;
      this.label = null;
      this.name = null;
    }

    public ScanTarget(final File file, final String name, final String label) {
      this.file = file;
      this.name = name;
      this.label = label;
    }
  }

  private List<ScanTarget> targets;

  private File outputFile;

  private ScanEnvironment environment;

  private ScanItemContainer container;

  /**
   * Creates a new scan request using the environment's scan as container.
   */
  public ScanRequestBuilder(final ScanEnvironment environment) {
    // Passes a null collection, which addFiles skips, so the request starts with no targets.
    this(environment, environment.getScan(), null);
  }

  /**
   * Creates a new scan request using the environment's scan as container and the given target files.
   */
  public ScanRequestBuilder(final ScanEnvironment environment, final Collection<? extends File> targetFiles) {
    this(environment, environment.getScan(), targetFiles);
  }

  /**
   * Creates a new scan request.
   */
  public ScanRequestBuilder(
      final ScanEnvironment environment,
      final ScanItemContainer container,
      final Collection<? extends File> targetFiles)
  {
    // The list must exist before addFiles runs, since addFiles appends to it.
    this.targets = new ArrayList<>();
    this.environment = environment;
    this.container = container;
    addFiles(targetFiles);
  }

  /**
   * Returns the live list, not a copy.
   */
  List<ScanTarget> getTargets() {
    return targets;
  }

  public ScanRequestBuilder addTarget(final File targetFile, final String name, final String label) {
    this.targets.add(new ScanTarget(targetFile, name, label));
    return this;
  }

  public ScanRequestBuilder addFiles(final File... targetFiles) {
    return addFiles(Arrays.asList(targetFiles));
  }

  public ScanRequestBuilder addFiles(final Collection<? extends File> targetFiles) {
    if (targetFiles != null) {
      for (File target : targetFiles) {
        this.targets.add(new ScanTarget(target));
      }
    }
    return this;
  }

  public File getOutputFile() {
    return outputFile;
  }

  public ScanRequestBuilder setOutputFile(final File outputFile) {
    this.outputFile = outputFile;
    return this;
  }

  public ScanItemContainer getContainer() {
    // Falls back to the environment's scan when the container is null, so setContainer(null)
    // restores the default.
    return container != null ? container : environment.getScan();
  }

  public ScanRequestBuilder setContainer(final ScanItemContainer container) {
    this.container = container;
    return this;
  }

  public ScanEnvironment getEnvironment() {
    return environment;
  }
}
