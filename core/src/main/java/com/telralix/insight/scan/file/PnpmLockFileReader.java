/*
 * Turns a pnpm lock file into the npm JSON dependency shape that NpmPackageLockProcessor reads.
 * read scans the lines in order, tracking the latest section marker. Only lines inside the
 * dependencies section are parsed, into flat NpmDependency entries with no children, which the
 * shared serializer then writes as JSON.
 */
package com.telralix.insight.scan.file;

import com.telralix.insight.scan.file.NpmPackageLockProcessor.NpmDependencies;
import com.telralix.insight.scan.file.NpmPackageLockProcessor.NpmDependenciesSerializer;
import com.telralix.insight.scan.file.NpmPackageLockProcessor.NpmDependency;

import de.schlichtherle.truezip.file.TFile;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.Set;

public class PnpmLockFileReader implements NpmManifestFileReader
{
  private static final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

  private final NpmDependenciesSerializer serializer;

  public PnpmLockFileReader()
  {
    this.serializer = new NpmDependenciesSerializer();
  }

  @Override
  public String read(final TFile file) {
    Set<NpmDependency> dependencies = new LinkedHashSet<>();
    PnpmLockSection currentSection = null;

    for (String line : FileUtils.readLines(file)) {
      // A line counts as a marker only if it equals the marker text exactly, so indented lines
      // never switch sections. Lines under devDependencies, packages or lockfileVersion are
      // skipped because only DEPENDENCY is collected.
      PnpmLockSection pnpmLockSection = PnpmLockSection.fromString(line);
      if (pnpmLockSection != null) {
        currentSection = pnpmLockSection;
      }
      else if (PnpmLockSection.DEPENDENCY.equals(currentSection)) {
        NpmDependency dependency = parseDependency(line);
        if (dependency != null) {
          dependencies.add(dependency);
        }
      }
    }

    NpmDependencies npmDependencies = new NpmDependencies();
    npmDependencies.dependencies = dependencies;

    return gson.toJson(serializer.serialize(npmDependencies));
  }

  private NpmDependency parseDependency(final String line) {
    // Only lines with exactly one colon are accepted; for "  'foo': 1.2.3_bar" the id becomes foo
    // and the version 1.2.3.
    String[] packageIdAndVersion = line.split(":");
    if (packageIdAndVersion.length == 2) {
      String packageId = removeQuotes(packageIdAndVersion[0]).trim();
      String version = getVersion(packageIdAndVersion[1].trim());
      return new NpmDependency(packageId, version);
    }
    return null;
  }

  private String removeQuotes(final String input)
  {
    return input.replaceAll("'", "");
  }

  private String getVersion(final String input)
  {
    // Keeps the text before the first underscore and drops any suffix after it.
    String[] version = input.split("_");
    if (version.length > 0) {
      return version[0];
    }
    return input;
  }

  private enum PnpmLockSection
  {
    DEPENDENCY("dependencies:"),
    DEV_DEPENDENCY("devDependencies:"),
    LOCK_FILE_VERSION("lockfileVersion:"),
    PACKAGES("packages:");

    public final String sectionMarker;

    PnpmLockSection(final String sectionMarker) {
      this.sectionMarker = sectionMarker;
    }

    public static PnpmLockSection fromString(final String sectionMarker) {
      if (sectionMarker != null) {
        for (PnpmLockSection section : EnumSet.allOf(PnpmLockSection.class)) {
          if (section.sectionMarker.equals(sectionMarker)) {
            return section;
          }
        }
      }
      return null;
    }
  }
}
