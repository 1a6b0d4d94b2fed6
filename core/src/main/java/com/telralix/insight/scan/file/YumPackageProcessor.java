/*
 * Cleans a yum package listing. Lines whose raw text the FileVisitor excludes are removed, each
 * remaining line is parsed into name, architecture and version, and the packages are written back
 * one per line. Lines that do not parse, such as headings, are silently dropped. The output holds
 * only name.arch, a tab and the version for each package, with no trailing newline.
 */
package com.telralix.insight.scan.file;

import de.schlichtherle.truezip.file.TFile;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;

public class YumPackageProcessor {
  private final FileVisitor fileVisitor;
  private final Logger log;

  public YumPackageProcessor(FileVisitor fileVisitor) {
    this.fileVisitor = fileVisitor;
    this.log = fileVisitor.log;
  }

  public String process(final TFile file) {
    log.debug("Processing Yum Package file: {}", file.getAbsolutePath());

    final List<String> lines = FileUtils.readLines(file);
    filterSensitiveContent(lines);

    final YumPackageFile yumPackageFile = YumPackageFile.fromLines(lines);
    return yumPackageFile.toString();
  }

  private void filterSensitiveContent(List<String> lines) {
    for (final Iterator<String> iterator = lines.iterator(); iterator.hasNext(); ) {
      String line = iterator.next();
      // The check sees the whole untrimmed line, version and any extra columns included, before
      // any parsing.
      if (!fileVisitor.includeResourceName(line)) {
        log.debug("Excluding Yum package '{}'.", line);
        // Removing through the iterator edits the caller's list in place.
        iterator.remove();
      }
    }
  }

  public static class YumPackageFile {
    private final List<YumPackage> packages;

    private YumPackageFile(final List<String> lines) {
      this.packages = new ArrayList<>();
      filterPackages(lines);
    }

    public static YumPackageFile fromLines(final List<String> lines) {
      if (lines == null) {
        return null;
      }

      return new YumPackageFile(lines);
    }

    private void filterPackages(final List<String> lines) {
      for (String line : lines) {
        // Trimming first keeps leading whitespace from producing an empty first token in the
        // split.
        final YumPackage yumPackage = YumPackage.fromLine(line.trim());
        if (yumPackage != null) {
          packages.add(yumPackage);
        }
      }
    }

    public List<YumPackage> getPackages() {
      return packages;
    }

    @Override
    public String toString() {
      final StringBuilder sb = new StringBuilder();
      final Iterator<YumPackage> iterator = packages.listIterator();
      while (iterator.hasNext()) {
        final YumPackage yumPackage = iterator.next();
        sb.append(yumPackage);
        if (iterator.hasNext()) {
          sb.append("\n");
        }
      }
      return sb.toString();
    }
  }

  public static class YumPackage {
    private final String name;
    private final String arch;
    private final String version;

    private YumPackage(final String name,
                       final String arch,
                       final String version) {
      this.name = name;
      this.arch = arch;
      this.version = version;
    }

    public static YumPackage fromLine(final String line) {
      if (line == null || line.isEmpty()) {
        return null;
      }

      // Runs of whitespace separate columns. Tokens after the second, such as a repository column,
      // are ignored.
      final String[] sections = line.split("\\s+");
      if (sections.length < 2) {
        return null;
      }

      final String version = sections[1].trim();
      if (version.isEmpty()) {
        return null;
      }

      final String nameAndArch = sections[0].trim();
      if (nameAndArch.isEmpty()) {
        return null;
      }

      // lastIndexOf lets names contain dots: python3.8.noarch gives name python3.8 and arch
      // noarch. A heading like Installed Packages has no dot in its first token, so it yields
      // null.
      final int archSeparator = nameAndArch.lastIndexOf(".");
      if (archSeparator < 0) {
        return null;
      }

      String name = nameAndArch.substring(0, archSeparator);
      String arch = nameAndArch.substring(archSeparator + 1);

      // Example: openssl-libs.x86_64   1.0.2k-19.el7   @base becomes name openssl-libs, arch
      // x86_64 and version 1.0.2k-19.el7.
      return new YumPackage(name, arch, version);
    }

    public String getName() {
      return name;
    }

    public String getArch() {
      return arch;
    }

    public String getVersion() {
      return version;
    }

    @Override
    public boolean equals(final Object otherObject) {
      if (otherObject == this) {
        return true;
      }

      if (!(otherObject instanceof YumPackage)) {
        return false;
      }

      final YumPackage otherYumPackage = (YumPackage) otherObject;
      // All three fields take part, matching hashCode below, so the same name and version on two
      // architectures are distinct packages.
      return Objects.equals(name, otherYumPackage.name)
          && Objects.equals(arch, otherYumPackage.arch)
          && Objects.equals(version, otherYumPackage.version);
    }

    @Override
    public int hashCode() {
      return Objects.hash(name, arch, version);
    }

    @Override
    public String toString() {
      // Rebuilds the first two columns, joined by one tab whatever whitespace the input used.
      return name + "." + arch + "\t" + version;
    }
  }
}
