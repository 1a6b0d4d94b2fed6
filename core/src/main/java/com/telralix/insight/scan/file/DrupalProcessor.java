/*
 * Extracts Drupal module entries written as description (name),version from a text file, drops the
 * ones the FileVisitor rejects, and writes the rest back in the same form, one per line.
 * DrupalFile parses each trimmed line with NAME_VERSION_PATTERN through
 * DrupalDependency.fromContent and keeps the matches in insertion order without duplicates.
 * process then removes rejected names from that set in place before calling toString.
 */
package com.telralix.insight.scan.file;

import de.schlichtherle.truezip.file.TFile;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;

/**
 * Processor for drupal files
 */
public class DrupalProcessor
{
  /**
   * find() is used, so anything after whitespace following the version is ignored. The greedy
   * description makes the last parenthesised name followed by a comma win: "Views UI
   * (views_ui),8.x-3.0" gives description "Views UI", name views_ui and version 8.x-3.0.
   */
  private static final Pattern NAME_VERSION_PATTERN = Pattern.compile("(?<description>.*)\\((?<name>((\\S+)))\\),(?<version>(\\S+))");

  private final Logger log;

  private final FileVisitor fileVisitor;

  public DrupalProcessor(final FileVisitor fileVisitor) {
    this.fileVisitor = fileVisitor;
    this.log = fileVisitor.log;
  }

  public String process(final TFile file)
  {
    log.debug("Processing drupal file: {}", file.getAbsolutePath());
    List<String> lines = FileUtils.readLines(file);

    DrupalFile drupalFile = DrupalFile.fromContents(lines);
    filterSensitiveContent(drupalFile);

    return drupalFile.toString();
  }

  private void filterSensitiveContent(DrupalFile drupalFile)
  {
    // getDependencies exposes the live set, so removing through its iterator changes what
    // DrupalFile.toString prints.
    Iterator<DrupalDependency> it = drupalFile.getDependencies().iterator();
    while (it.hasNext())
    {
      DrupalDependency dependency = it.next();
      if (!fileVisitor.includeResourceName(dependency.getName()))
      {
        log.debug("Excluding drupal dependency '{}'.", dependency);
        it.remove();
      }
    }
  }

  public static class DrupalFile
  {
    /**
     * Keeps first-seen order, so the output follows the order of the file.
     */
    private final Set<DrupalDependency> dependencies;

    public DrupalFile(List<String> contents) {
      this.dependencies = new LinkedHashSet<>();
      filterDependencies(contents);
    }

    public static DrupalFile fromContents(List<String> contents) {
      return new DrupalFile(contents);
    }

    private void filterDependencies(List<String> contents) {
      ListIterator<String> it = contents.listIterator();
      while (it.hasNext()) {
        // Lines are trimmed before matching; lines that do not match are skipped silently.
        String line = it.next().trim();
        DrupalDependency dependency = DrupalDependency.fromContent(line);
        if (dependency != null) {
          dependencies.add(dependency);
        }
      }
    }
    
    public Set<DrupalDependency> getDependencies() {
      return dependencies;
    }

    @Override
    public String toString() {
      StringBuilder sb = new StringBuilder();
      Iterator<DrupalDependency> it = dependencies.iterator();
      while (it.hasNext()) {
        DrupalDependency dependency = it.next();
        sb.append(dependency.toString());
        // Newlines go only between entries, so the output has no trailing newline.
        if (it.hasNext()) {
          sb.append('\n');
        }
      }
      return sb.toString();
    }
  }
  
  public static class DrupalDependency
  {
    private final String description;
    private final String name;
    private final String version;

    private DrupalDependency(String description, String name, String version) {
      this.description = description;
      this.name = name;
      this.version = version;
    }
    
    public String getDescription() {
      return description;
    }

    public String getName() {
      return name;
    }

    public String getVersion() {
      return version;
    }

    public static DrupalDependency fromContent(final String content) {
      Matcher matcher = NAME_VERSION_PATTERN.matcher(content);
      if (matcher.find()) {
        return new DrupalDependency(
            matcher.group("description").trim(),
            matcher.group("name").trim(),
            matcher.group("version").trim());
      }
      return null;
    }

    @Override
    public boolean equals(Object otherObject)
    {
      if (otherObject == this) {
        return true;
      }
      if (!(otherObject instanceof DrupalDependency)) {
        return false;
      }

      DrupalDependency otherDrupalDependency = (DrupalDependency)otherObject;
      // The description is left out of equality and hashing, so two lines that differ only in
      // description collapse into one set entry, and the first one is kept.
      return Objects.equals(name, otherDrupalDependency.name) &&
          Objects.equals(version, otherDrupalDependency.version);
    }

    @Override
    public int hashCode()
    {
      return Objects.hash(name, version);
    }

    @Override
    public String toString()
    {
      StringBuilder sb = new StringBuilder();
      // An empty description is left out along with its separating space, so a line like
      // "(views),7.x-3.0" is written back unchanged.
      if (!description.isEmpty()) {
        sb.append(description).append(" ");
      }
      sb.append("(")
        .append(name)
        .append("),")
        .append(version);
      return sb.toString();
    }
  }

}
