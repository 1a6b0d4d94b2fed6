package com.telralix.insight.ci;

import de.schlichtherle.truezip.file.TFile;
import de.schlichtherle.truezip.file.TFileInputStream;
import de.schlichtherle.truezip.io.Paths;

import hidden.com.google.gson.Gson;
import hidden.com.google.gson.JsonIOException;
import hidden.com.google.gson.JsonParseException;
import hidden.com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class DockerManifest
{
  /** Prefix for docker whiteout files. */
  public static final String WHITEOUT_PREFIX = ".wh.";

  /*
   * Find a file by name in the given array
   * @param files files to search
   * @param name file name to look for
   */
  static File findFile(final File[] files, final String name) {
    // Compares only the final name component, exactly and case-sensitively; returns the first
    // match, or null.
    for (File file : files) {
      if (file.getName().equals(name)) {
        return file;
      }
    }
    return null;
  }

  /**
   * Parse manifest.json and return the list of layers.
   *
   * @param manifestFile manifest.json file to read
   * @return list of layer names
   */
  public static List<String> readLayers(final File manifestFile) {
    try (
        Reader manifestReader = new InputStreamReader(new TFileInputStream(manifestFile), StandardCharsets.UTF_8))
    {
      // Only the first image entry is read. Its layers are reversed so the topmost layer comes
      // first, which lets the tracker's first-registration rule favour newer files.
      LinkedList<String> layers = new LinkedList<>();
      DockerManifestEntry[] entries = new Gson().fromJson(manifestReader, DockerManifestEntry[].class);
      if (entries != null && entries.length > 0) {
        if (entries[0].layers != null) {
          // reverse of the manifest order
          for (String layer : entries[0].layers) {
            layers.addFirst(layer);
          }
        }
      }
      // Empty when the JSON yields no entries or the first entry has no Layers.
      return Collections.unmodifiableList(layers);
    }
    catch (FileNotFoundException e) {
      // JsonIOException is a JsonParseException, so isDockerImage reports a missing manifest as
      // "not an image". Other I/O errors are rethrown unchecked.
      throw new JsonIOException("Unable to read docker manifest.", e);
    }
    catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Finds the layer files and returns them in the same order.
   *
   * @param containerRoot container root directory
   * @param layers list of layers
   * @return list of layer files
   */
  public static List<File> toLayerFiles(final File containerRoot, final List<String> layers) {
    LinkedList<File> layerFiles = new LinkedList<>();
    for (String layer : layers) {
      String layerPath = layer;
      // "abc/layer.tar" maps to its directory "abc", and a name without '/' is used as is. A null
      // parent path is skipped.
      if (layerPath.contains("/")) {
        layerPath = new Paths.Splitter('/', false).split(layer).getParentPath();
      }
      if (layerPath != null) {
        layerFiles.addLast(new TFile(containerRoot, layerPath));
      }
    }
    return layerFiles;
  }

  /**
   * Checks if the given files contain a docker image by checking if they include a manifest.json file listing layers.
   *
   * @param roots files to examine for manifest.json
   * @return true if root contains docker image, otherwise false
   */
  public static boolean isDockerImage(final List<? extends File> roots) {
    // Only the given roots are searched, not their contents.
    File manifest = findFile(roots.toArray(new File[roots.size()]), "manifest.json");
    if (manifest == null) {
      return false;
    }
    try {
      // Malformed JSON arrives as JsonParseException or IllegalStateException and is reported as
      // false.
      List<String> layers = readLayers(manifest);
      return !layers.isEmpty();
    }
    catch (IllegalStateException e) {
      return false;
    }
    catch (JsonParseException e) {
      return false;
    }
  }

  /**
   * Is the given path a docker whiteout file?
   *
   * @param path file path
   * @return true if it's a whiteout file, otherwise false
   */
  public static boolean isWhiteout(final String path) {
    String name = new File(path).getName();
    return name.startsWith(WHITEOUT_PREFIX);
  }

  /**
   * Resolves the layer files if the container root contains a valid manifest.json file.
   *
   * @param roots files to examine for manifest.json
   * @return layer files
   */
  public static List<File> resolveLayers(final List<File> roots) {
    File manifestFile = findFile(roots.toArray(new File[roots.size()]), "manifest.json");
    // Without a regular manifest.json file, the roots are returned unchanged.
    if (manifestFile != null && manifestFile.isFile()) {
      return expandManifest(roots, manifestFile);
    }
    else {
      return roots;
    }
  }

  private static List<File> expandManifest(final List<File> roots, final File manifestFile) {
    try {
      List<String> layers = readLayers(manifestFile);
      List<File> layerFiles = toLayerFiles(manifestFile.getParentFile(), layers);
      // The manifest itself is appended last, after the layer directories.
      layerFiles.add(manifestFile);
      return layerFiles;
    }
    catch (JsonSyntaxException e) {
      // Parse errors fall back to the original roots. Other exceptions, such as the
      // JsonIOException for an unreadable manifest, propagate.
      return roots;
    }
    catch (IllegalStateException e) {
      return roots;
    }
  }
}
