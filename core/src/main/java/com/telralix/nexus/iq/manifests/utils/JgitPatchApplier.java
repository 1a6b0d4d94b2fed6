/*
 * Applies a single-file unified patch, parsed by JGit, to old text one line at a time. applyPatch
 * rejects parse errors and any patch that does not hold exactly one file. patchFile splits the old
 * bytes into lines and applies the hunks in order. patchHunk works on a copy of the lines and
 * walks it with a cursor through patchLine. When a context or removed line does not match the
 * current text, that hunk is skipped and the lines from before it are kept.
 */
package com.telralix.nexus.iq.manifests.utils;

import com.telralix.nexus.iq.manifests.ManifestUpdaterException;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.IntStream;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.eclipse.jgit.api.errors.PatchFormatException;
import org.eclipse.jgit.diff.RawText;
import org.eclipse.jgit.internal.JGitText;
import org.eclipse.jgit.patch.FileHeader;
import org.eclipse.jgit.patch.HunkHeader;
import org.eclipse.jgit.patch.Patch;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ParametersAreNonnullByDefault
public class JgitPatchApplier {

  private static final Logger log = LoggerFactory.getLogger(JgitPatchApplier.class);


  public JgitPatchApplier() {
    // nop
  }

  @Nonnull
  public String applyPatch(final byte[] patchData, final byte[] old) throws PatchFormatException {
    Patch patch = new Patch();
    patch.parse(patchData, 0, patchData.length);
    if (!patch.getErrors().isEmpty()) {
      throw new PatchFormatException(patch.getErrors());
    }
    // The reducer runs only when a second file header exists, so two or more files fail; zero
    // files give an empty Optional and the "Empty patch file." error.
    return patch.getFiles().stream()
        .reduce((first, second) -> {
          throw new ManifestUpdaterException("Only one file per patch supported.");
        })
        .map(fileHeader -> patchFile(fileHeader, old))
        .orElseThrow(() -> new ManifestUpdaterException("Empty patch file."));
  }

  @Nonnull
  private String patchFile(final FileHeader fileHeader, final byte[] old) {
    RawText rt = new RawText(old);
    List<String> originalLines = new ArrayList<>(rt.size());
    IntStream.range(0, rt.size())
        .forEachOrdered(i -> originalLines.add(rt.getString(i)));


    List<String> modifiedLines = new LinkedList<>(originalLines);

    // Each hunk gets the list already changed by earlier hunks, which fits the new-side line
    // numbers the hunk headers carry.
    for (HunkHeader header : fileHeader.getHunks()) {
      modifiedLines = patchHunk(modifiedLines, header);
    }

    String output = String.join("\n", modifiedLines);
    // Joining with "\n" drops the final terminator, so one is added back only when the old content
    // ended with '\n'.
    return old[old.length - 1] == '\n' ? output.concat("\n") : output;
  }

  @Nonnull
  private List<String> patchHunk(final List<String> oldLines, final HunkHeader header) {
    // The hunk's bytes are copied out of the whole patch buffer so that RawText sees only this
    // hunk.
    byte[] hunkBuffer = new byte[header.getEndOffset() - header.getStartOffset()];
    System.arraycopy(
        header.getBuffer(), header.getStartOffset() ,
        hunkBuffer, 0,
        hunkBuffer.length);

    RawText hunk = new RawText(hunkBuffer);
    List<String> modifiedLines = new LinkedList<>(oldLines);

    // Just ignore whitespace changes as they have been restored
    try {
      int[] modifiedLinesCursor = new int[1];
      // Starts at 1 to skip the "@@" header line; the cursor sits in a one-element array because
      // the lambda can only capture effectively final variables.
      IntStream.range(1, hunk.size())
          .mapToObj(hunk::getString)
          .forEachOrdered(hunkLine ->  modifiedLinesCursor[0] = patchLine(modifiedLines, header, modifiedLinesCursor[0], hunkLine));
      return modifiedLines;
    }
    catch (ManifestUpdaterException e) {
      log.debug("Skipped whitespace hunk: " + e.getMessage());
      // Because the change was made on a copy, returning oldLines discards any edits the failed
      // hunk had already made.
      return oldLines;
    }
  }

  /**
   * The cursor counts new-side lines consumed so far. For "@@ -3 +3 @@" with "-a" then "+b":
   * newStart 3, cursor 0, so "a" is checked and removed at index 2, then "b" is inserted at index
   * 2 and the cursor becomes 1. A removal does not move the cursor because the following line
   * shifts into its place. Lines with any other first character are ignored.
   */
  private int patchLine(final List<String> modifiedLines, final HunkHeader header, int modifiedLinesCursor, final String hunkLine) {
    switch (hunkLine.charAt(0)) {
      case ' ':
        checkPatchLineMatches(modifiedLines, header, modifiedLinesCursor, hunkLine);
        modifiedLinesCursor++;
        break;
      case '-':
        // No line is compared here, so the whole list is cleared whatever it holds.
        if (header.getNewStartLine() == 0) {
          // New start line 0 means all content is removed.
          modifiedLines.clear();
        }
        else {
          checkPatchLineMatches(modifiedLines, header, modifiedLinesCursor, hunkLine);
          modifiedLines.remove(header.getNewStartLine() - 1 + modifiedLinesCursor);
        }
        break;
      case '+':
        modifiedLines.add(header.getNewStartLine() - 1 + modifiedLinesCursor, hunkLine.substring(1));
        modifiedLinesCursor++;
        break;
    }
    return modifiedLinesCursor;
  }

  /**
   * Compares the current line at newStart - 1 + cursor with the hunk line minus its first
   * character; a mismatch throws ManifestUpdaterException, which patchHunk catches to skip the
   * hunk.
   */
  private void checkPatchLineMatches(final List<String> outputList, final HunkHeader header, final int outputIndex, final String hunkLine) {
    String originalLine = outputList.get(header.getNewStartLine() - 1 + outputIndex);
    if (! originalLine.equals(hunkLine.substring(1))) {
      log.debug("Cannot apply hunk. Original line: [{}], hunkLine: [{}]", originalLine, hunkLine.substring(1));
      throw new ManifestUpdaterException(MessageFormat.format(JGitText.get().patchApplyException,header));
    }

  }
}
