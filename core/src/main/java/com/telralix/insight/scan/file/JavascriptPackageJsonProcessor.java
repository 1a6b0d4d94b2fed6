package com.telralix.insight.scan.file;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import de.schlichtherle.truezip.file.TFile;
import de.schlichtherle.truezip.file.TFileInputStream;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads package.json files through TrueZIP so that files inside archives can be read. Parsing is
 * done with Gson into JavascriptScannerResult.
 */
public class JavascriptPackageJsonProcessor {
  private final Logger log = LoggerFactory.getLogger(JavascriptPackageJsonProcessor.class);

  /**
   * Round-trips the file through JavascriptScannerResult, so only the mapped fields survive. Gson
   * skips null fields by default, so absent keys stay absent. Any failure is rethrown unchecked.
   */
  public String process(TFile packageJsonFile) {
    log.debug("Processing package.json file: {}", packageJsonFile.getAbsolutePath());
    try (Reader reader = new InputStreamReader(new TFileInputStream(packageJsonFile), StandardCharsets.UTF_8)) {
      Gson gson = new Gson();
      JavascriptScannerResult result = gson.fromJson(reader, JavascriptScannerResult.class);
      return gson.toJson(result);
    } catch (Exception e) {
      log.error("Failed to process package.json file: {}", packageJsonFile.getAbsolutePath());
      throw new RuntimeException(e.getMessage(), e);
    }
  }

  /**
   * Reads and optionally processes a package.json file given a sibling file.
   * If the package.json contains workspaces, dependencies from all workspace packages are aggregated.
   *
   * @param siblingFile Any file in the same directory as the package.json
   * @param shouldScanFile Predicate to determine if a file should be scanned after exclusion checks
   * @return JavascriptScannerResult if package.json exists and should be scanned, null otherwise
   */
  public JavascriptScannerResult readPackageJsonGivenSibling(TFile siblingFile, Function<File, Boolean> shouldScanFile) {
    TFile parentFile = siblingFile.getParentFile();
    // A path with no parent has no directory to look for package.json in.
    if (parentFile == null) {
      return null;
    }

    // Construct path to package.json in the same directory
    TFile packageJsonFile = new TFile(parentFile.getPath() + "/package.json");
    if (!packageJsonFile.isFile()) {
      return null;
    }

    // Check if we should scan this file (exclusion check)
    boolean shouldScan = shouldScanFile.apply(packageJsonFile);
    if (!shouldScan) {
      return null;
    }

    // Read and parse the package.json file
    try (Reader reader = new InputStreamReader(new TFileInputStream(packageJsonFile), StandardCharsets.UTF_8)) {
      Gson gson = new Gson();
      // An empty file parses to null. Only IOException is caught below, so a Gson parse exception
      // propagates to the caller.
      JavascriptScannerResult result = gson.fromJson(reader, JavascriptScannerResult.class);

      // Check for workspaces and aggregate dependencies if found
      if (result != null && result.getWorkspaces() != null) {
        // Mutates result in place; workspace dependencies are merged into the root object that is
        // returned.
        aggregateWorkspaceDependencies(result, packageJsonFile, shouldScanFile);
      }

      return result;
    } catch (IOException e) {
      log.debug("Error reading from: {}", packageJsonFile.getPath(), e);
      return null;
    }
  }

  /**
   * Aggregates dependencies from all workspace packages into the root package.json result.
   */
  private void aggregateWorkspaceDependencies(JavascriptScannerResult rootPackageJson,
                                               TFile rootPackageJsonFile,
                                               Function<File, Boolean> shouldScanFile) {
    // Extract workspace patterns from workspaces field
    List<String> workspacePatterns = extractWorkspacePatterns(rootPackageJson.getWorkspaces());
    // A workspaces field with no string patterns leaves the root result untouched.
    if (workspacePatterns.isEmpty()) {
      return;
    }

    // Resolve all workspace package.json files
    TFile rootDir = rootPackageJsonFile.getParentFile();
    // Overlapping patterns can list the same package.json twice. Merging it twice gives the same
    // maps, so duplicates do no harm.
    List<TFile> workspacePackageJsons = resolveWorkspacePackageJsons(rootDir, workspacePatterns, shouldScanFile);

    log.debug("Found {} workspace packages for aggregation", workspacePackageJsons.size());

    // Aggregate dependencies from all workspace packages
    for (TFile workspacePackageJson : workspacePackageJsons) {
      try (Reader reader = new InputStreamReader(new TFileInputStream(workspacePackageJson), StandardCharsets.UTF_8)) {
        Gson gson = new Gson();
        JavascriptScannerResult workspaceResult = gson.fromJson(reader, JavascriptScannerResult.class);

        // Merge dependencies from workspace into root
        mergeDependencies(rootPackageJson, workspaceResult);
      } catch (IOException | JsonParseException e) {
        // An unreadable workspace file is skipped and the rest are still merged.
        log.debug("Error reading workspace package.json: {}", workspacePackageJson.getPath(), e);
      }
    }
  }

  /**
   * Extracts workspace patterns from the workspaces field.
   * Handles both array format and object format with packages field.
   */
  @SuppressWarnings("unchecked")
  private List<String> extractWorkspacePatterns(Object workspaces) {
    if (workspaces == null) {
      return Collections.emptyList();
    }

    List<String> patterns = new ArrayList<>();

    // Array format: ["packages/*"]
    if (workspaces instanceof List) {
      List<?> workspacesList = (List<?>) workspaces;
      for (Object item : workspacesList) {
        if (item instanceof String) {
          patterns.add((String) item);
        }
      }
    }
    // Object format: {"packages": ["packages/*"]}
    else if (workspaces instanceof Map) {
      Map<?, ?> workspacesMap = (Map<?, ?>) workspaces;
      Object packagesField = workspacesMap.get("packages");
      if (packagesField instanceof List) {
        List<?> packagesList = (List<?>) packagesField;
        for (Object item : packagesList) {
          if (item instanceof String) {
            patterns.add((String) item);
          }
        }
      }
    }

    return patterns;
  }

  /**
   * Resolves glob patterns to actual package.json files.
   * Handles simple glob patterns: "packages/*", "packages/**", etc.
   */
  private List<TFile> resolveWorkspacePackageJsons(TFile rootDir,
                                                    List<String> patterns,
                                                    Function<File, Boolean> shouldScanFile) {
    List<TFile> packageJsonFiles = new ArrayList<>();

    for (String pattern : patterns) {
      // Normalize pattern: use forward slashes, remove trailing slash
      pattern = pattern.replace('\\', '/');
      if (pattern.endsWith("/")) {
        pattern = pattern.substring(0, pattern.length() - 1);
      }

      // Resolve pattern to directories using TrueZip
      List<TFile> matchedDirs = resolvePattern(rootDir, pattern);

      // For each matched directory, look for package.json
      for (TFile dir : matchedDirs) {
        TFile packageJson = new TFile(dir, "package.json");
        if (packageJson.isFile() && shouldScanFile.apply(packageJson)) {
          packageJsonFiles.add(packageJson);
        }
      }
    }

    return packageJsonFiles;
  }

  /**
   * Resolves a workspace pattern to a list of directories.
   * Handles patterns like: "packages/*", "packages/**", "apps/web", "**" (nested at any level)
   */
  private List<TFile> resolvePattern(TFile rootDir, String pattern) {
    List<TFile> matches = new ArrayList<>();

    if (!pattern.contains("*")) {
      // Exact path - just check if directory exists
      TFile dir = new TFile(rootDir, pattern);
      if (dir.isDirectory()) {
        matches.add(dir);
      }
      return matches;
    }

    // Split pattern at first wildcard
    int firstWildcard = pattern.indexOf('*');
    int lastSlash = pattern.lastIndexOf('/', firstWildcard);
    String basePath = lastSlash > 0 ? pattern.substring(0, lastSlash) : "";
    String searchPattern = pattern.substring(lastSlash + 1);

    TFile baseDir = basePath.isEmpty() ? rootDir : new TFile(rootDir, basePath);
    if (!baseDir.isDirectory()) {
      return matches;
    }

    // Check if pattern contains deep wildcard (**)
    boolean deepSearch = pattern.contains("**");

    // Recursively find matching directories
    findMatchingDirectories(baseDir, searchPattern, matches, deepSearch, 0);

    return matches;
  }

  /**
   * Recursively finds directories matching the pattern.
   */
  private void findMatchingDirectories(TFile currentDir, String pattern, List<TFile> matches,
                                       boolean deepSearch, int currentDepth) {
    // Limit depth to avoid infinite loops and excessive scanning
    if (currentDepth > 10) {
      return;
    }

    TFile[] files = currentDir.listFiles();
    if (files == null) {
      return;
    }

    for (TFile file : files) {
      if (file.isDirectory()) {
        String dirName = file.getName();

        // Check if this directory matches the pattern
        if (matchesPattern(dirName, pattern)) {
          // A matching directory is still descended into when searching deeply, so nested matches
          // are collected too.
          matches.add(file);
        }

        // If deep search is enabled (** pattern), recurse into subdirectories
        if (deepSearch || pattern.startsWith("**")) {
          findMatchingDirectories(file, pattern, matches, deepSearch, currentDepth + 1);
        }
      }
    }
  }

  /**
   * Simple pattern matching for workspace directory names.
   * Supports * and ? wildcard matching.
   */
  private boolean matchesPattern(String name, String pattern) {
    // With "**" and deep search, every directory up to the depth limit is matched.
    if (pattern.equals("**") || pattern.equals("*")) {
      return true;
    }

    // Simple wildcard matching
    String regex = pattern
      .replace(".", "\\.")
      .replace("*", ".*")
      .replace("?", ".");

    return name.matches(regex);
  }

  /**
   * Merges dependencies from a workspace package into the root package result.
   * Only merges production dependencies, devDependencies, and optionalDependencies.
   */
  private void mergeDependencies(JavascriptScannerResult root, JavascriptScannerResult workspace) {
    // An empty workspace file parses to null and contributes nothing.
    if (workspace == null) {
      return;
    }

    // Merge each dependency type
    root.setDependencies(mergeDependencyMaps(root.getDependencies(), workspace.getDependencies()));
    root.setDevDependencies(mergeDependencyMaps(root.getDevDependencies(), workspace.getDevDependencies()));
    root.setOptionalDependencies(mergeDependencyMaps(root.getOptionalDependencies(), workspace.getOptionalDependencies()));
  }

  /**
   * Merges two dependency objects.
   * For Map format, combines both maps with workspace dependencies taking precedence.
   * Otherwise the root value is kept.
   */
  @SuppressWarnings("unchecked")
  private Object mergeDependencyMaps(Object root, Object workspace) {
    if (workspace == null) {
      return root;
    }

    if (root == null) {
      return workspace;
    }

    // Handle Map format (most common): {"package-name": "^1.0.0"}
    if (root instanceof Map && workspace instanceof Map) {
      // Copies root so the parsed map is not changed in place. HashMap does not keep key order.
      Map<String, Object> merged = new HashMap<>((Map<String, Object>) root);
      merged.putAll((Map<String, Object>) workspace);
      return merged;
    }

    // If formats don't match (shouldn't happen in real package.json files), prefer root
    return root;
  }
}
