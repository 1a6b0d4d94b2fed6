/*
 * Carries the original document's formatting over to an updated version. The original is run
 * through the identity stylesheet, and the diff from that output back to the original is kept as a
 * whitespace patch. The patch is then applied to the updated text. Hunks whose lines do not match
 * the updated text are skipped by the applier, and any failure returns the updated text unchanged.
 */
package com.telralix.nexus.iq.manifests.utils.xml;

import com.telralix.nexus.iq.manifests.ManifestUpdaterException;
import com.telralix.nexus.iq.manifests.utils.JgitPatchApplier;
import com.telralix.nexus.iq.manifests.utils.JgitPatchGenerator;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Collections;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.eclipse.jgit.api.errors.PatchFormatException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ParametersAreNonnullByDefault
public class XmlWhiteSpaceRestorer {

  private static final Logger log = LoggerFactory.getLogger(XmlWhiteSpaceRestorer.class);


  private final XsltTransformer xsltTransformer;

  private final JgitPatchGenerator patchGenerator;

  private final JgitPatchApplier patchApplier;

  public XmlWhiteSpaceRestorer() {
    xsltTransformer = new XsltTransformer();
    patchGenerator = new JgitPatchGenerator();
    patchApplier = new JgitPatchApplier();
  }


  @Nonnull
  public String restoreWhitespace(final String original, final String updated, final Charset modelEncoding)  {
    try {
      byte[] whitespacePatch = computeWhitespacePatch(original, modelEncoding);
      // The patch is applied to the updated bytes, so its line checks assume the updated text has
      // the same layout the identity transform produces.
      return patchApplier.applyPatch(whitespacePatch, updated.getBytes(modelEncoding));
    }
    catch (IOException | PatchFormatException | ManifestUpdaterException e) {
      // NOP - Not Critical
      log.debug("Whitespace not restored during version bump.", e);
    }
    return updated;
  }

  @Nonnull
  private byte[] computeWhitespacePatch(final String input, final Charset modelEncoding) throws IOException {
    // "Identity.xsl" is loaded by XsltTransformer relative to its own package, and no parameters
    // are passed.
    String transformerOutput =
        xsltTransformer.performTransform(input, Collections.emptyMap(), "Identity.xsl", modelEncoding);
    // The argument order is normalized output first and original second, so the patch turns
    // transform formatting back into the original's formatting.
    return patchGenerator.computePatch(transformerOutput.getBytes(modelEncoding), input.getBytes(modelEncoding), modelEncoding);
  }
}
