/*
 * Stand-in for m2e (not served): turns a pom operation into a refactoring change of the pom file.
 */
package org.eclipse.m2e.core.ui.internal.editing;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ltk.core.refactoring.TextFileChange;
import org.eclipse.m2e.core.internal.IMavenConstants;
import org.eclipse.m2e.core.ui.internal.editing.PomEdits.Operation;
import org.eclipse.text.edits.ReplaceEdit;

public final class PomHelper {

  private PomHelper() {
  }

  /** A change that replaces the part of the pom the operation edits; null when it edits nothing. */
  public static TextFileChange createChange(final IFile file, final Operation operation, final String label)
      throws CoreException {
    final String text;
    final String edited;
    try (InputStream in = file.getContents()) {
      text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
      edited = PomEdits.apply(text, operation);
    } catch (IOException e) {
      throw new CoreException(new Status(IStatus.ERROR, IMavenConstants.PLUGIN_ID, e.getMessage(), e));
    }
    if (edited.equals(text)) {
      return null;
    }
    // This stub makes one ReplaceEdit over the span between the common prefix and suffix; m2e
    // instead compares the two texts line by line, with one edit per differing range.
    int start = 0;
    while (start < text.length() && start < edited.length() && text.charAt(start) == edited.charAt(start)) {
      start++;
    }
    int end = 0;
    while (end < text.length() - start && end < edited.length() - start
        && text.charAt(text.length() - 1 - end) == edited.charAt(edited.length() - 1 - end)) {
      end++;
    }
    final TextFileChange change = new TextFileChange(label, file);
    change.setEdit(new ReplaceEdit(start, text.length() - end - start,
        edited.substring(start, edited.length() - end)));
    return change;
  }
}
