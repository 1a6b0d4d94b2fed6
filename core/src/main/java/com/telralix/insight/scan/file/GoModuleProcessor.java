/*
 * Reduces the lines of a go.mod or go.sum file to a deduplicated list of module name and version
 * pairs, drops those the FileVisitor rejects, and prints the rest one per line. process reads
 * lines through the ManifestFileReader and parses each one into a GoDependency. These are kept in
 * a LinkedHashSet in first-seen order. The set is filtered in place, then copied to a list for
 * newline-joined output.
 */
package com.telralix.insight.scan.file;

import de.schlichtherle.truezip.file.TFile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.slf4j.Logger;

/**
 * Processor for Go module files.
 */
public class GoModuleProcessor
{
  private final FileVisitor fileVisitor;

  private final ManifestFileReader manifestFileReader;

  private final Logger log;

  public GoModuleProcessor(FileVisitor fileVisitor, ManifestFileReader manifestFileReader) {
    this.fileVisitor = fileVisitor;
    this.log = fileVisitor.log;
    this.manifestFileReader = manifestFileReader;
  }

  public String process(final TFile file)
  {
    log.debug("Processing Go manifest file: {}", file.getAbsolutePath());
    List<String> lines = manifestFileReader.readLines(file);

    Collection<GoDependency> dependencies = filterDuplicatesAndRemoveChecksum(lines);
    filterSensitiveContent(dependencies);

    // Copying to a list gives the indexed access that toString(List) uses to place newlines only
    // between entries.
    return toString(new ArrayList<>(dependencies));
  }

  private void filterSensitiveContent(Collection<GoDependency> dependencies)
  {
    Iterator<GoDependency> it = dependencies.iterator();
    while (it.hasNext())
    {
      GoDependency dependency = it.next();
      if (!fileVisitor.includeResourceName(dependency.name)) {
        log.debug("Not including go dependency '{}'.", dependency);
        it.remove();
      }
    }
  }

  private String toString(List<GoDependency> dependencies)
  {
    StringBuilder result = new StringBuilder();
    for (int lineNumber = 0; lineNumber < dependencies.size(); lineNumber++) {
      GoDependency dependency = dependencies.get(lineNumber);
      result.append(dependency.toString());
      if (lineNumber < (dependencies.size() - 1)) {
        result.append('\n');
      }
    }
    return result.toString();
  }

  /**
   * Collapses list of potential dependencies (either from go.mod or go.sum)
   * into a collection of unique dependencies. For go.sum, it also removes the /go.mod suffix.
   */
  private Collection<GoDependency> filterDuplicatesAndRemoveChecksum(List<String> lines)
  {
    Set<GoDependency> filteredDependencies = new LinkedHashSet<>();
    for (String line : lines)
    {
      GoDependency dep = GoDependency.fromGoModString(line);
      if (dep != null) {
        // In go.sum a module usually appears twice, once with a bare version and once with a
        // /go.mod version. After stripping, both lines become equal and the set keeps one.
        filteredDependencies.add(dep);
      }
      else {
        // Lines with fewer than two tokens, including blank lines, end up here.
        log.debug("Invalid go.sum entry: {}", line);
      }
    }
    return filteredDependencies;
  }

  public final static class GoDependency
  {
    private String name;

    private String version;

    public static GoDependency fromGoModString(String line)
    {
      // Only the first two whitespace-separated tokens are used, so a trailing checksum is
      // ignored. For "golang.org/x/text v0.3.0/go.mod" followed by its checksum, this gives name
      // golang.org/x/text and version v0.3.0.
      String[] parts = line.trim().split("\\s+");

      if (parts.length > 1) {
        String name = parts[0];
        // There MAY be some characters at the end of the name, this is incorrect
        name = name.replaceAll("/+$", "");
        // Remove the trailing '/go.mod'. Only seen in go.sum file.
        String version = parts[1].replace("/go.mod", "");
        return new GoDependency(name, version);
      }
      return null;
    }

    private GoDependency(String name, String version)
    {
      this.name = name;
      this.version = version;
    }

    public String getName()
    {
      return name;
    }

    /**
     * Name and version feed hashCode, so they must not be changed while the dependency sits in the
     * set built by filterDuplicatesAndRemoveChecksum.
     */
    public void setName(String name)
    {
      this.name = name;
    }

    public String getVersion()
    {
      return version;
    }

    public void setVersion(String version)
    {
      this.version = version;
    }

    @Override
    public boolean equals(Object o)
    {
      if (this == o)
      {
        return true;
      }
      if (o == null || getClass() != o.getClass())
      {
        return false;
      }
      GoDependency that = (GoDependency) o;
      // Fields are compared directly, relying on fromGoModString never producing a null name or
      // version.
      return name.equals(that.name) && version.equals(that.version);
    }

    @Override
    public int hashCode()
    {
      return Objects.hash(name, version);
    }

    @Override
    public String toString()
    {
      return (name + " " + version).trim();
    }
  }
}
