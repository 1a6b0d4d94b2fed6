/*
 * Parses whitespace-separated tabular text into a list of package name and version pairs. The
 * factory runs the constructor, which calls filterPackages once. That loop waits for a header row
 * naming both Package and Version and records their column positions. It then reads every later
 * row by those positions and stops at the first row holding any license-section title. Parsed
 * packages build up in one list that getPackages hands out and toString prints back as a
 * tab-separated table.
 */
package com.telralix.insight.scan.manifest;

import com.telralix.insight.scan.file.CranPackageProcessor.CranPackage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class CranManifest
{
  private static final String PACKAGE_HEADER = "Package";

  private static final String VERSION_HEADER = "Version";

  /**
   * A row counts as the package header only when it holds both of these titles, in any order and
   * among any other columns.
   */
  private static final List<String> REQUIRED_PACKAGE_HEADERS = Arrays.<String> asList(PACKAGE_HEADER, VERSION_HEADER);

  /**
   * Any row containing even one of these tokens as a whole column ends parsing; it does not have
   * to be a full header row.
   */
  private static final List<String> LICENSE_HEADERS = Arrays.<String> asList(
    "Suggests",
    "Enhances",
    "License",
    "License_is_FOSS",
    "License_restricts_use",
    "OS_type",
    "MD5sum",
    "NeedsCompilation",
    "Built");

  private final List<CranPackage> packages = new ArrayList<CranPackage>();

  public static CranManifest fromManifestContents(final List<String> manifestContents) {
    return new CranManifest(manifestContents);
  }

  private CranManifest(final List<String> manifestContents) {
    filterPackages(manifestContents);
  } 

  public List<CranPackage> getPackages() {
    return packages;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    // Values are wrapped in double quotes here, which is the form stripQuotes removes when
    // reading.
    builder.append(String.format("%s\t%s\n", PACKAGE_HEADER, VERSION_HEADER));
    for (final CranPackage cranPackage : packages) {
      builder.append(String.format("\"%s\"\t\"%s\"\n", cranPackage.name, cranPackage.version));
    }
    return builder.toString();
  }

  private void filterPackages(final List<String> contents) {
    int packageTagColumnIndex = -1;
    int versionTagColumnIndex = -1;
    for (final String line : contents) {
      // Runs of spaces or tabs separate columns, and quotes do not group words, so every token
      // counts as one column.
      final String columns[] = line.split("\\s+");
      if (isLicenseHeader(columns))
      {
        // Package details are before license details so once we have reached
        // the licensing column titles break out of the loop to prevent any parsing of the rest of the file.
        break;
      }
      else {
        // Once both indices are set, every later row is treated as data, including any repeated
        // header row.
        if (packageTagColumnIndex != -1 && versionTagColumnIndex != -1) {
          // Rows that lack either indexed column are skipped rather than read out of bounds; with
          // Package at 0 and Version at 2, a row needs at least three columns.
          if (columns.length > Math.max(packageTagColumnIndex, versionTagColumnIndex))
          {
            String cranPackage = stripQuotes(columns[packageTagColumnIndex]).trim();
            String version = stripQuotes(columns[versionTagColumnIndex]).trim();
            verifyAndAddCranPackage(cranPackage, version);
          }
        }
        else if (isPackagesHeader(columns)) {
          packageTagColumnIndex = getColumnIndexOf(columns, PACKAGE_HEADER);
          versionTagColumnIndex = getColumnIndexOf(columns, VERSION_HEADER);
        }
      }
    }
  }

  private void verifyAndAddCranPackage(final String cranPackage, final String version) {
    // A value written as an empty pair of quotes strips to an empty string, so that row is not
    // added.
    if (isNotBlank(cranPackage) && isNotBlank(version)) {
      packages.add(new CranPackage(cranPackage, version));
    }
  }

  private boolean isNotBlank(final String value) {
    return !value.isEmpty();
  }

  private String stripQuotes(final String value) {
    // Removes at most one double quote at each end, so a quoted abc becomes abc while any inner
    // quotes stay.
    return value.replaceAll("^\"|\"$", "");
  }

  private boolean isLicenseHeader(final String[] columns) {
    if (columns != null && columns.length > 0) {
      // removeAll reports whether anything was removed, so the result is true as soon as one
      // column equals a license title. The copy is needed because removing from the fixed-size
      // view that Arrays.asList returns would throw.
      return new ArrayList<String>(Arrays.<String> asList(columns)).removeAll(LICENSE_HEADERS);
    }
    return false;
  }

  private int getColumnIndexOf(final String[] columns, final String name) {
    for (int i = 0; i < columns.length; i++) {
      // Matching is exact and case-sensitive, and the first matching column wins.
      if (columns[i].equals(name)) {
        return i;
      }
    }
    return -1;
  }

  private boolean isPackagesHeader(final String[] columns) {
    if (columns != null && columns.length >= 2) {
      return Arrays.<String> asList(columns).containsAll(REQUIRED_PACKAGE_HEADERS);
    }
    return false;
  }
}
