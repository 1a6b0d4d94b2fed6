package com.telralix.insight.scan.file;

import de.schlichtherle.truezip.file.TFile;
import de.schlichtherle.truezip.file.TFileInputStream;
import de.schlichtherle.truezip.io.Paths;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Utilities methods for working with Docker files and archives.
 */
public class DockerUtils
{

  /**
   * A file name starting with this prefix marks an entry deleted by a later layer.
   */
  public static final String WHITEOUT_PREFIX = ".wh.";

  /**
   * Returns a file from this directory by file name and null if none are found
   */
  static File findFirstFileByName(File[] files, String filename) {
    // Exact name match, and the first match wins. The files array must not be null.
    for (File file: files) {
      if (file.getName().equals(filename)) {
        return file;
      }
    }
    return null;
  }

  public static List<String> parseDockerManifest(File manifestFile)
  {
    try (final Reader reader = new InputStreamReader(new TFileInputStream(manifestFile), StandardCharsets.UTF_8)) {
      // order the layers from last to first
      final LinkedList<String> dockerImageLayers = new LinkedList<>();

      // weird(?) json file. It looks like an array with just one item.
      final Gson gson =  new Gson();
      // The manifest is a JSON array. Only the first element's layers are used.
      DockerManifest[] manifest = gson.fromJson(reader, DockerManifest[].class);
      if (manifest != null && manifest.length > 0) {
        String [] layers = manifest[0].layers;
        if (layers != null) {
          for (String layer : layers) {
            // addFirst reverses the order: [a, b, c] becomes [c, b, a], newest layer first.
            dockerImageLayers.addFirst(layer);
          }
        }
      }

      return Collections.unmodifiableList(dockerImageLayers);
    } catch (FileNotFoundException e) {
      // JsonIOException is a JsonParseException, so isDockerImage reports a missing manifest as
      // "not an image".
      throw new JsonIOException("Unable to read docker manifest.", e);
    } catch (IOException e) {
      // Other I/O failures, including on close, are rethrown unchecked.
      throw new RuntimeException(e);
    }
  }

  /**
   * Resolve the layer directories of a docker image below the given parent directory.
   *
   * @param layers list of layer names that represents containers images from a docker image manifest.
   * @return a list of layer directories parsed from the layer names.
   */
  public static List<File> getDockerLayers(File parent, List<String> layers)
  {
    final LinkedList<File> dockerImageLayers = new LinkedList<>();
    for (String layer : layers) {
      // "abc/layer.tar" gives directory "abc". A name without '/' is used as is.
      String layerDir = layer.contains("/")
          ? new Paths.Splitter('/', false).split(layer).getParentPath()
          : layer;
      // A layer with no parent path is skipped.
      if (layerDir != null) {
        dockerImageLayers.addLast(new TFile(parent, layerDir));
      }
    }
    return dockerImageLayers;
  }

  public static boolean isDockerImage(final List<? extends File> children)
  {
    // Only direct children are searched.
    final File manifestJson = DockerUtils.findFirstFileByName(children.toArray(new File[children.size()]), "manifest.json");
    if (manifestJson == null) {
      return false;
    }

    try {
      final List<String> manifestEntries = DockerUtils.parseDockerManifest(manifestJson);
      // The directory counts as an image only when the first manifest entry lists at least one
      // layer.
      return !manifestEntries.isEmpty();
    } catch (IllegalStateException e) {
      return false;
    }
    catch (JsonParseException e){
      return false;
    }
  }

  public static boolean isRemoved(final String name)
  {
    // Only the last path segment is tested: "a/.wh.b" is removed.
    return new File(name).getName().startsWith(WHITEOUT_PREFIX);
  }

  /**
   * Reorder the docker image layers from the most recent layer to the oldest layer
   * based on the manifest.json file.
   */
  public static List<File> sortChildren(final List<File> children)
  {
    final File manifestJson = DockerUtils.findFirstFileByName(children.toArray(new File[children.size()]), "manifest.json");
    // A directory named manifest.json leaves the order unchanged.
    if (manifestJson != null && manifestJson.isFile()) {
      return listChildrenInManifestOrder(children, manifestJson);
    }
    return children;
  }

  private static List<File> listChildrenInManifestOrder(final List<File> children, final File manifestJson)
  {
    try {
      final List<String> layers = DockerUtils.parseDockerManifest(manifestJson);
      final File dockerBasedir = manifestJson.getParentFile();
      // The result is built from the manifest, so children not listed as layers are not included.
      final List<File> dockerLayers = DockerUtils.getDockerLayers(dockerBasedir, layers);
      // the manifest file will always be the last element
      dockerLayers.add(manifestJson);
      return dockerLayers;
    } catch (JsonSyntaxException e) {
      return children;
    } catch (IllegalStateException e) {
      return children;
    }
  }
}
