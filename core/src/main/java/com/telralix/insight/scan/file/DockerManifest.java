package com.telralix.insight.scan.file;

import com.google.gson.annotations.SerializedName;

/**
 * Represents a JSON object from a docker image manifest.json file.
 */
public class DockerManifest
{
  /**
   * Layer paths of one image, in manifest order.
   */
  @SerializedName("Layers")
  public String[] layers;
}
