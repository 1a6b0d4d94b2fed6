package com.telralix.insight.scan.file;

import com.telralix.insight.scan.manifest.CondaDependency;

import de.schlichtherle.truezip.file.TFile;

import java.util.LinkedHashSet;
import java.util.Set;

import org.slf4j.Logger;

/**
 * A processor for conda.txt files, the output of {@code conda list --export} ("name=version=build"
 * lines) or of {@code conda list --explicit} (package URLs after "@EXPLICIT"). The output holds one
 * "name=version" line per package.
 */
public class CondaProcessor
{
  private static final String EXPLICIT_MARKER = "@EXPLICIT";

  private final Logger log;

  private final FileVisitor fileVisitor;

  public CondaProcessor(final FileVisitor fileVisitor) {
    this.fileVisitor = fileVisitor;
    this.log = fileVisitor.log;
  }

  public String process(final TFile file) {
    log.debug("Processing conda file: {}", file.getAbsolutePath());
    final Set<String> dependencies = new LinkedHashSet<>();
    for (final String raw : FileUtils.readLines(file)) {
      final String line = raw.trim();
      if (line.isEmpty() || line.startsWith("#") || EXPLICIT_MARKER.equals(line)) {
        continue;
      }
      final CondaDependency dependency = line.contains("://") ? CondaDependency.fromUrl(line) : CondaDependency.fromString(line);
      if (dependency == null) {
        log.debug("Invalid conda entry: {}", line);
      }
      else if (!fileVisitor.includeResourceName(dependency.getName())) {
        log.debug("Excluding conda dependency {}", dependency);
      }
      else {
        dependencies.add(dependency.toString());
      }
    }
    return String.join("\n", dependencies);
  }
}
