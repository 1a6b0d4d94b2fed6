/*
 * Stand-in for m2e (not served): opens a pom in the workbench's editor for it and moves to a line
 * and column.
 */
package org.eclipse.m2e.editor.pom;

import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.ITextEditor;

public final class XMLEditorUtility {

  private XMLEditorUtility() {
  }

  /** Opens the file at the 1-based line and column; the name only labels a failure. */
  public static void openXmlEditor(final IFileStore fileStore, final int line, final int column, final String name) {
    final IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
    try {
      final IEditorPart part = IDE.openEditorOnFileStore(page, fileStore);
      if (part instanceof ITextEditor && line > 0) {
        final ITextEditor editor = (ITextEditor) part;
        final IDocument document = editor.getDocumentProvider().getDocument(editor.getEditorInput());
        final int offset = document.getLineOffset(line - 1) + Math.max(0, column - 1);
        editor.selectAndReveal(offset, 0);
      }
    } catch (PartInitException | BadLocationException e) {
      throw new IllegalStateException("Cannot open " + name + " at line " + line, e);
    }
  }
}
