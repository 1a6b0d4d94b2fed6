/*
 * Computes a unified diff between two texts using JGit's histogram algorithm and formats it with
 * zero context lines under a fixed single-file header. The resulting bytes are in the form
 * JgitPatchApplier parses.
 */
package com.telralix.nexus.iq.manifests.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.eclipse.jgit.diff.DiffFormatter;
import org.eclipse.jgit.diff.EditList;
import org.eclipse.jgit.diff.HistogramDiff;
import org.eclipse.jgit.diff.RawText;
import org.eclipse.jgit.diff.RawTextComparator;
import org.eclipse.jgit.patch.FileHeader;

@ParametersAreNonnullByDefault
public class JgitPatchGenerator {

  /**
   * The file names are fixed because the patch only ever holds one file and the applier never
   * reads them.
   */
  private static final String DIFF_GIT_HEADER = "diff --git a/file b/file\n--- a/file\n+++ b/file\n";


  public JgitPatchGenerator() {
    // nop
  }

  @Nonnull
  public byte[] computePatch(final byte[] original, final byte[] changed, final Charset modelEncoding) throws IOException {
    RawText old = new RawText(original);
    RawText modified = new RawText(changed);

    HistogramDiff diff = new HistogramDiff();
    EditList edits = new EditList();
    // RawTextComparator.DEFAULT compares lines exactly, so lines that differ only in whitespace
    // still produce edits.
    edits.addAll(diff.diff(RawTextComparator.DEFAULT, old, modified));

    // Note: Patches are generated without context lines.
    try (var out = new ByteArrayOutputStream()) {
      try (var formatter = createDiffFormatter(out)) {
        // The header is encoded with the same charset as the content so that the whole patch uses
        // one encoding.
        var fileHeader = new FileHeader(DIFF_GIT_HEADER.getBytes(modelEncoding), edits, FileHeader.PatchType.UNIFIED);
        formatter.format(fileHeader, old, modified);
        formatter.flush();
        return out.toByteArray();
      }
    }
  }

  private DiffFormatter createDiffFormatter(final ByteArrayOutputStream out) {
    DiffFormatter formatter = new DiffFormatter(out);
    // With zero context, each hunk holds only '-' and '+' lines.
    formatter.setContext(0);
    return formatter;
  }
}
