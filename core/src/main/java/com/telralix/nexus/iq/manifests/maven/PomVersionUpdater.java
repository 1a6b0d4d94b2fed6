/*
 * Rewrites the version inside a POM file in place, using an XSLT template chosen by the runtime
 * class of the PomChange. update reads the file in the update's charset and passes the new version
 * plus the change's component properties to the template as parameters. It then restores the
 * original whitespace onto the transformed text. The file is written only when that result differs
 * from what was read, and its path is returned; an unchanged file gives an empty Optional. I/O
 * failures surface as ManifestUpdaterException.
 */
package com.telralix.nexus.iq.manifests.maven;

import com.google.common.collect.ImmutableMap;
import com.telralix.nexus.iq.manifests.ManifestChange;
import com.telralix.nexus.iq.manifests.ManifestUpdaterException;
import com.telralix.nexus.iq.manifests.ManifestVersionUpdate;
import com.telralix.nexus.iq.manifests.ManifestVersionUpdater;
import com.telralix.nexus.iq.manifests.utils.xml.XmlWhiteSpaceRestorer;
import com.telralix.nexus.iq.manifests.utils.xml.XsltTransformer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Optional;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class PomVersionUpdater implements ManifestVersionUpdater {

  private final XsltTransformer xsltTransformer = new XsltTransformer();

  private final XmlWhiteSpaceRestorer whiteSpaceRestorer = new XmlWhiteSpaceRestorer();

  /**
   * Lookup is by exact class, so only DependencyChange and PropertyChange have templates; a
   * subclass of either finds no entry.
   */
  private static final Map<Class<? extends ManifestChange>, String> TEMPLATE_MATCHER = ImmutableMap.of(PomChange.DependencyChange.class, "DependencyVersionUpdater.xsl",
          PomChange.PropertyChange.class, "PropertyVersionUpdater.xsl");

  @Override
  public Optional<Path> update(ManifestVersionUpdate manifestVersionUpdate, String newVersion) {
    try {

      String original = new String(Files.readAllBytes(manifestVersionUpdate.getPath()),
              manifestVersionUpdate.getManifestEncoding());

      // Guava's builder throws on duplicate keys at build(), so the component properties must not
      // also contain a "newVersion" key.
      ImmutableMap<String, String> parameters = ImmutableMap.<String, String>builder()
              .put("newVersion", newVersion)
              .putAll(manifestVersionUpdate.getManifestChange().getComponentProperties())
              .build();

      // Null for any change class that has no entry in TEMPLATE_MATCHER.
      String templateResourceName = TEMPLATE_MATCHER.get(manifestVersionUpdate.getManifestChange().getClass());
      
      String transformed = xsltTransformer.performTransform(original, parameters, templateResourceName,
              manifestVersionUpdate.getManifestEncoding());

      String updated = whiteSpaceRestorer.restoreWhitespace(original, transformed,
              manifestVersionUpdate.getManifestEncoding());

      // The equality check uses the whitespace-restored text, not the raw transform output.
      // Files.write returns the path it wrote, and the same charset is used for writing as for
      // reading.
      return original.equals(updated) ? Optional.empty() :
              Optional.of(Files.write(manifestVersionUpdate.getPath(), updated.getBytes(manifestVersionUpdate.getManifestEncoding())));
    } catch (IOException e) {
      throw new ManifestUpdaterException("Failed to update pom file. " + e.getMessage(), e);
    }
  }
}
