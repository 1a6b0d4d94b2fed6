/*
 * Turns an R installed-packages listing into a normalized two-column table of package names and
 * versions. process reads the file's lines and drops every line the FileVisitor rejects. It hands
 * the remaining lines to CranManifest, which finds the header row holding the Package and Version
 * columns and collects one CranPackage per later row. Parsing stops at the first row that names a
 * license-section column. CranManifest.toString then renders the packages back as tab-separated,
 * quoted text under a fixed header.
 */
package com.telralix.insight.scan.file;

import de.schlichtherle.truezip.file.TFile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;

/**
 * Processor for installed CRAN packages.
 */
public class CranPackageProcessor
{
  private final Logger log;

  private final FileVisitor fileVisitor;

  public CranPackageProcessor(FileVisitor fileVisitor) {
    this.log = fileVisitor.log;
    this.fileVisitor = fileVisitor;
  }

  public String process(final TFile file)
  {
    log.debug("Processing cran-installed.packages: {}", file.getAbsolutePath());
    List<String> lines = FileUtils.readLines(file);
    // Filtering runs on raw lines before parsing, so the header row is also checked by
    // includeResourceName, and a rejected line never reaches CranManifest.
    filterContentFromList(lines);

    CranManifest manifest = CranManifest.fromManifestContents(lines);
    return manifest.toString();
  }

  private void filterContentFromList(List<String> dependencies)
  {
    Iterator<String> it = dependencies.iterator();
    while (it.hasNext())
    {
      final String dependency = it.next();
      // Each whole line, not just a package name, is offered to the visitor. Removal goes through
      // the iterator so the list can shrink while it is walked.
      if (!fileVisitor.includeResourceName(dependency)) {
        log.debug("Not including cran dependency '{}'.", dependency);
        it.remove();
      }
    }
  }

  public static final class CranManifest
  {
    private static final String PACKAGE_HEADER = "Package";

    private static final String VERSION_HEADER = "Version";

    private static final List<String> REQUIRED_PACKAGE_HEADERS = Arrays.asList(PACKAGE_HEADER, VERSION_HEADER);

    private static final List<String> LICENSE_HEADERS = Arrays
        .asList("Suggests", "Enhances", "License", "License_is_FOSS", "License_restricts_use", "OS_type", "MD5sum",
            "NeedsCompilation", "Built");

    private List<CranPackage> packages = new ArrayList<>();

    public static CranManifest fromManifestContents(final List<String> lines)
    {
      return new CranManifest(lines);
    }

    private CranManifest(final List<String> lines)
    {
      filterPackages(lines);
    }

    public List<CranPackage> getPackages()
    {
      return packages;
    }

    @Override
    public String toString()
    {
      StringBuilder builder = new StringBuilder();
      builder.append(PACKAGE_HEADER + "\t" + VERSION_HEADER + "\n");
      for (CranPackage pkg : packages)
      {
        builder.append(String.format("\"%s\"\t\"%s\"\n", pkg.name, pkg.version));
      }
      return builder.toString();
    }

    private void filterPackages(List<String> lines)
    {
      int packageColumn = -1;
      int versionColumn = -1;

      for (String line : lines)
      {
        // A line with leading spaces yields an empty first token, which shifts every index by one,
        // so header and rows line up only if they are indented alike.
        String[] columns = line.split("\\s+");

        // This check comes first, so a matching line ends parsing even before any header was
        // found, leaving the manifest empty.
        if (isLicenseHeader(columns))
        {
          // Packages file done.
          break;
        }

        if (packageColumn == -1 || versionColumn == -1)
        {
          // For the header "Package LibPath Version" this sets packageColumn to 0 and
          // versionColumn to 2.
          if (isPackagesHeader(columns))
          {
            packageColumn = getColumnIndexOf(columns, PACKAGE_HEADER);
            versionColumn = getColumnIndexOf(columns, VERSION_HEADER);
          }
        }
        else if (packageColumn != -1 && versionColumn != -1)
        {
          // Already seen header - do the zip
          if (columns.length > Math.max(packageColumn, versionColumn))
          {
            // With columns 0 and 2, the row "dplyr" "/lib" "1.0.0" gives name dplyr and version
            // 1.0.0.
            String name = stripQuotes(columns[packageColumn]).trim();
            String version = stripQuotes(columns[versionColumn]).trim();
            verifyAndAddCranPackage(name, version);
          }
        }
      }
    }

    private void verifyAndAddCranPackage(String name, String version)
    {
      if (isNotBlank(name) && isNotBlank(version))
      {
        packages.add(new CranPackage(name, version));
      }
    }

    private boolean isNotBlank(String name)
    {
      return !name.isEmpty();
    }

    private String stripQuotes(String column)
    {
      // Removes at most one double quote at each end; quotes inside the value stay.
      return column.replaceAll("^\"|\"$", "");
    }

    private boolean isLicenseHeader(String[] columns)
    {
      if (columns != null && columns.length > 0)
      {
        List<String> listOfTokens = new ArrayList<String>(Arrays.asList(columns));
        // removeAll returns true when any token equals a license-section name, so one token such
        // as License anywhere on the line is enough.
        return listOfTokens.removeAll(LICENSE_HEADERS);
      }
      return false;
    }

    private int getColumnIndexOf(String[] columns, String header)
    {
      for (int i = 0; i < columns.length; i++)
      {
        if (columns[i].equals(header))
        {
          return i;
        }
      }
      return -1;
    }

    private boolean isPackagesHeader(String[] columns)
    {
      if (columns != null && columns.length >= 2)
      {
        // Both names must appear as exact, case-sensitive, unquoted tokens, so a quoted header
        // does not match.
        return Arrays.asList(columns).containsAll(REQUIRED_PACKAGE_HEADERS);
      }
      return false;
    }
  }

  public static final class CranPackage
  {
    public String name;

    public String version;

    public CranPackage(String name, String version)
    {
      this.name = name;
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
      CranPackage that = (CranPackage) o;
      return Objects.equals(name, that.name) &&
          Objects.equals(version, that.version);
    }

    @Override
    public int hashCode()
    {
      return Objects.hash(name, version);
    }

    @Override
    public String toString()
    {
      return String.format("%s  %s", name, version);
    }
  }
}
