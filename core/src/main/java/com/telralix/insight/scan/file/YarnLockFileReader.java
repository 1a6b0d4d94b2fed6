/*
 * Reads a yarn.lock file line by line and returns its packages in the dependencies JSON the npm
 * package-lock processor emits. A header is any line containing @ and ending in a colon.
 * parseDependency then consumes that entry's body from the shared iterator up to the next blank
 * line, so body lines are never re-checked as headers.
 */
package com.telralix.insight.scan.file;

import de.schlichtherle.truezip.file.TFile;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

/**
 * Reader for yarn.lock file that returns contents as dependencies JSON.
 */
class YarnLockFileReader implements NpmManifestFileReader {
  /**
   * Without HTML escaping, characters such as <, > and = in the output stay literal rather than
   * becoming unicode escapes.
   */
  private static final Gson gson = new GsonBuilder().disableHtmlEscaping()
      .create();

  private final NpmPackageLockProcessor.NpmDependenciesSerializer serializer = new NpmPackageLockProcessor.NpmDependenciesSerializer();

  @Override
  public String read(final TFile file) {
    final Set<NpmPackageLockProcessor.NpmDependency> dependencies = new LinkedHashSet<>();
    final List<String> lines = FileUtils.readLines(file);
    for (final ListIterator<String> iterator = lines.listIterator(); iterator.hasNext(); ) {
      String line = iterator.next();
      if (line.contains("@") && line.endsWith(":")) {
        NpmPackageLockProcessor.NpmDependency dependency = parseDependency(line, iterator);
        if (dependency != null) {
          dependencies.add(dependency);
        }
      }
    }
    NpmPackageLockProcessor.NpmDependencies npmDependencies = new NpmPackageLockProcessor.NpmDependencies();
    npmDependencies.dependencies = dependencies;
    return gson.toJson(serializer.serialize(npmDependencies));
  }

  private NpmPackageLockProcessor.NpmDependency parseDependency(final String packageIdLineSource, final Iterator<String> iterator) {
    String packageId = null;
    String packageIdLine = packageIdLineSource;
    // handle partial dependency if there are multiple dependency for the library
    String[] packageIds = packageIdLine.split(",");
    // For a header like "lodash@^4.17.0", "lodash@^4.17.21": only the first range is used.
    // lastIndexOf then cuts off the range, so the quote-stripped name is lodash, and a scoped
    // @babel/core@^7.0.0 keeps its leading @.
    if (packageIds.length > 1) {
      packageIdLine = packageIds[0];
    }
    int index = packageIdLine.lastIndexOf("@");
    if (index > -1) {// handle invalid case
      packageId = removeQuotes(packageIdLine.substring(0, index));
    }

    String version = null;
    while (iterator.hasNext()) {
      String line = iterator.next().trim();
      if (line.isEmpty()) {
        break;
      }
      if (line.startsWith("version")) {
        String[] tokens = line.split(" ");
        // A line such as version "4.17.21" splits into two tokens, giving 4.17.21. The entry is
        // dropped when no such line appears before the blank line.
        if (tokens.length == 2) {
          version = removeQuotes(tokens[1].trim());
        }
      }
    }
    if (packageId != null && version != null) {
      return new NpmPackageLockProcessor.NpmDependency(packageId, version);
    }
    return null;
  }

  private String removeQuotes(final String input) {
    return input.replaceAll("\"", "");
  }

}
