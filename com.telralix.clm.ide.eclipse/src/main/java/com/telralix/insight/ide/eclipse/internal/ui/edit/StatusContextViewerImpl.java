/*
 * Shows a dependency-update status context as a label above a read-only, wrapping, scrolling text
 * area. createControl must run before setInput, because the text widget is created there. setInput
 * fills the area with the context's information, then its affected projects, then its affected
 * components, leaving out any part that is null.
 */
package com.telralix.insight.ide.eclipse.internal.ui.edit;

import com.telralix.insight.ide.eclipse.internal.Messages;
import com.telralix.insight.ide.eclipse.internal.ui.elements.UIDependencyElement;

import org.eclipse.core.resources.IProject;
import org.eclipse.ltk.core.refactoring.RefactoringStatusContext;
import org.eclipse.ltk.ui.refactoring.IStatusContextViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class StatusContextViewerImpl implements IStatusContextViewer {
	private Composite comp;
	private Text text;

	public void createControl(Composite parent) {
		comp = new Composite(parent, SWT.NONE);
		comp.setLayout(new GridLayout(1, false));
		{
			Label lblAdditionalInformation = new Label(comp, SWT.NONE);
			lblAdditionalInformation.setText(Messages.StatusContextViewerImpl_additionalInfo);
		}
		{
			text = new Text(comp, SWT.BORDER | SWT.WRAP | SWT.V_SCROLL | SWT.MULTI | SWT.READ_ONLY);
			// Takes all spare space in both directions, and the vertical scroll bar lets long
			// reports scroll.
			GridData gd_text = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
			text.setLayoutData(gd_text);
		}
	}

	public Control getControl() {
		return comp;
	}

	public void setInput(RefactoringStatusContext input) {
		// The assert runs only when assertions are enabled; otherwise a context of another type
		// fails at the cast with a ClassCastException.
		assert(input instanceof DependencyUpdateRefContext);
		DependencyUpdateRefContext ref = (DependencyUpdateRefContext) input;
		
		// With information "X" and projects a and b, the text is "X", a blank line, the projects
		// header, "    a", "    b", then a blank line; each list line is indented four spaces.
		StringBuffer buff = new StringBuffer();
		if(ref.getInformation() != null) {
			buff.append(ref.getInformation()).append("\n\n"); //$NON-NLS-1$
		}
		
		if(ref.getProjects() != null) {
			buff.append(Messages.StatusContextViewerImpl_affectedProjects);
			for(IProject prj : ref.getProjects()) {
				buff.append("    ").append(prj.getName()).append('\n'); //$NON-NLS-1$
			}
			buff.append('\n');
		}
		
		if(ref.getDependencyElements() != null) {
			buff.append(Messages.StatusContextViewerImpl_affectedComponents);
			for(UIDependencyElement dep : ref.getDependencyElements()) {
				buff.append("    ").append(dep.getName()).append('\n'); //$NON-NLS-1$
			}
			buff.append('\n');
		}
		
		text.setText(buff.toString());
	}

}
