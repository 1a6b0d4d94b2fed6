/*
 * Parses a listing of installed Debian or Ubuntu packages, one name and version per line, drops
 * the packages the FileVisitor rejects, and renders the rest as tab-separated text. DebianFile
 * builds a DebianDependency for each line that parses and skips the others. process then removes
 * rejected entries directly from the DebianFile's own list before calling toString. Each
 * DebianDependency splits a version containing ubuntu or deb into a plain version and a namespace
 * suffix, and toString joins the two again, so the printed version text matches the input.
 */
package com.telralix.insight.scan.file;

import de.schlichtherle.truezip.file.TFile;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Objects;

import org.slf4j.Logger;

/**
 * Processor for Debian files (called "status", typically).
 */
public class DebianProcessor
{
  private final FileVisitor fileVisitor;
  private final Logger log;

  public DebianProcessor(FileVisitor fileVisitor)
  {
    this.fileVisitor = fileVisitor;
    this.log = fileVisitor.log;
  }

  public String process(final TFile file)
  {
    log.debug("Processing Debian file: {}", file.getAbsolutePath());
    List<String> lines = FileUtils.readLines(file);

    DebianFile debianFile = DebianFile.fromLines(lines);
    // Filtering must follow parsing because it works on dependency names. It edits the
    // DebianFile's list in place, so the toString call afterwards reflects the removals.
    filterSensitiveContent(debianFile);
    
    return debianFile.toString();
  }

  private void filterSensitiveContent(DebianFile debianFile)
  {
    List<DebianDependency> dependencies = debianFile.getDependencies();
    ListIterator<DebianDependency> it = dependencies.listIterator();
    while (it.hasNext())
    {
      DebianDependency dependency = it.next();
      if (!fileVisitor.includeResourceName(dependency.getName()))
      {
        log.debug("Excluding Debian dependency '{}'.", dependency);
        it.remove();
      }
    }
  }

  public static class DebianFile
  {
    private final List<DebianDependency> dependencies;

    private DebianFile(List<String> lines) {
      this.dependencies = new ArrayList<DebianDependency>();
      filterDependencies(lines);
    }

    public static DebianFile fromLines(List<String> lines) {
      if (lines == null) {
        return null;
      }
      return new DebianFile(lines);
    }

    private void filterDependencies(List<String> lines) {
      for (String line : lines) {
        // Lines are trimmed first so leading indentation does not create an empty first token.
        // Blank and malformed lines come back null and are dropped.
        DebianDependency dependency = DebianDependency.fromString(line.trim());
        if (dependency != null) {
          dependencies.add(dependency);
        }
      }
    }

    public List<DebianDependency> getDependencies() {
      return dependencies;
    }

    @Override
    public String toString() {
      StringBuilder sb = new StringBuilder();
      for (DebianDependency dependency : dependencies) {
        sb.append(dependency.toString()).append("\n");
      }
      return sb.toString();
    }
  }

  public static class DebianDependency
  {
    private final String name;
    private final String version;
    private final String namespacePart;

    private enum SupportedNamespaces {
      UBUNTU("ubuntu", "ubuntu"), DEBIAN("deb", "debian");

      private final String id;
      private final String label;

      SupportedNamespaces(String id, String label) {
        this.id = id;
        this.label = label;
      }
    }

    private DebianDependency(String name, String version, String namespacePart) {
      this.name = name;
      this.version = version;
      this.namespacePart = namespacePart;
    }

    public static DebianDependency fromString(String line) {
      if (line == null || line.isEmpty()) {
        return null;
      }
      String[] sections = line.split("\\s+"); // split by status flag / metadata

      // status = desired flag - status - error (example 'install ok installed')
      // metadata = name - version
      if (sections.length != 2) {
        // Lines with one token, or with three or more such as extra trailing fields, are rejected
        // here.
        return null;
      }

      String nameSection = sections[0].trim();
      if (nameSection.isEmpty()) {
        return null;
      }
      String versionSection = sections[1].trim();
      if (versionSection.isEmpty()) {
        return null;
      }

      // Try to identify which supported namespace this dependency comes from
      for (SupportedNamespaces namespace : SupportedNamespaces.values()) {
        // Namespaces are tried in declaration order, UBUNTU before DEBIAN, and the first id found
        // anywhere in the version wins. The match is case-sensitive.
        if (versionSection.contains(namespace.id)) {
          // The last occurrence of the id is used, and lastIndexOf(str, from) below searches
          // backward from it. For "2.1+deb11u1" the id sits at 4 and no '~' precedes it, so the
          // '+' at 3 splits the text into "2.1" and "+deb11u1".
          int idIndex = versionSection.lastIndexOf(namespace.id);
          int index;
          // Split point preference, looking only before the id: the last '~', else the last '+',
          // else the last '-', else the start of the id. For example, "1.2-3ubuntu4" splits at
          // index 3 into "1.2" and "-3ubuntu4".
          if (versionSection.lastIndexOf("~", idIndex) >= 0) {
            index = versionSection.lastIndexOf("~", idIndex);
          }
          else if (versionSection.lastIndexOf("+", idIndex) >= 0) {
            index = versionSection.lastIndexOf("+", idIndex);
          }
          else if (versionSection.lastIndexOf("-", idIndex) >= 0) {
            index = versionSection.lastIndexOf("-", idIndex);
          }  
          else {
            // When the id itself opens the version, as in "deb1", index is 0 and the version part
            // becomes empty.
            index = idIndex;
          }
          String versionPart = versionSection.substring(0, index);
          String namespacePart = versionSection.substring(index);

          return new DebianDependency(nameSection, versionPart, namespacePart);
        }
      }

      // Just add without provider if unknown
      return new DebianDependency(nameSection, versionSection, null);
    }

    public String getName() {
      return name;
    }

    public String getVersion() {
      return version;
    }

    public String getNamespace() {
      // With no namespace suffix, or a suffix matching no id, the result falls back to the debian
      // label. The check again prefers ubuntu, since UBUNTU is listed first.
      if (namespacePart != null) {
        for (SupportedNamespaces namespace : SupportedNamespaces.values()) {
          if (namespacePart.contains(namespace.id)) {
            return namespace.label;
          }
        }
      }

      return SupportedNamespaces.DEBIAN.label;
    }

    @Override
    public boolean equals(Object otherObject)
    {
      if (otherObject == this) {
        return true;
      }
      if (!(otherObject instanceof DebianDependency)) {
        return false;
      }

      DebianDependency otherDependency = (DebianDependency)otherObject;
      // Unlike getNamespace, equality compares the raw suffix, so "-3ubuntu4" and "-3ubuntu5"
      // differ even though both map to the ubuntu label.
      return Objects.equals(name, otherDependency.name) &&
          Objects.equals(version, otherDependency.version) &&
          Objects.equals(namespacePart, otherDependency.namespacePart);
    }

    @Override
    public int hashCode()
    {
      return Objects.hash(name, version, namespacePart);
    }

    @Override
    public String toString()
    {
      StringBuilder sb = new StringBuilder();
      sb.append(name)
        .append("\t")
        .append(version);
      // Appending the suffix straight after the version restores the original text, giving libc6,
      // a tab, then 2.31-0ubuntu9.
      if (namespacePart != null) {
        sb.append(namespacePart);
      }
      return sb.toString();
    }
  }

}
