/*
 * Gson maps the manifest entry's "Layers" array onto this field.
 */
package com.telralix.insight.ci;

import hidden.com.google.gson.annotations.SerializedName;

public class DockerManifestEntry
{
  @SerializedName("Layers")
  public String[] layers;
}
