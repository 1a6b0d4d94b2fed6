/*
 * Builds and opens the refactoring wizard that updates a dependency's version across the active
 * projects. open creates the wizard from the controller's cached active projects and its provider,
 * and the wizard wraps a DependencyUpdateRefactoring. When input pages are requested, each
 * shared-property context from that refactoring gets an UpdatePropertyPage listing the provider's
 * elements that use the property. After a successful finish, the refactoring's updated versions
 * are cleared.
 */
package com.telralix.insight.ide.eclipse.internal.ui.edit;

import com.telralix.insight.ide.eclipse.internal.ArtifactKey;
import com.telralix.insight.ide.eclipse.internal.Messages;
import com.telralix.insight.ide.eclipse.internal.ui.Controller;
import com.telralix.insight.ide.eclipse.internal.ui.DependencyContentProvider;
import com.telralix.insight.ide.eclipse.internal.ui.elements.UIDependencyElement;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ltk.ui.refactoring.RefactoringWizard;
import org.eclipse.ltk.ui.refactoring.RefactoringWizardOpenOperation;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.statushandlers.StatusManager;

public class DependencyUpdateWizard extends RefactoringWizard {
	private final DependencyContentProvider provider;
	
	public DependencyUpdateWizard(Collection<IProject> projects, UIDependencyElement element, DependencyContentProvider provider) {
		// The preview opens with its first node expanded.
		super(new DependencyUpdateRefactoring(projects, element, provider), RefactoringWizard.PREVIEW_EXPAND_FIRST_NODE);
		this.provider = provider;
	}
	
	@Override
	protected void addUserInputPages() {
		setDefaultPageTitle(getRefactoring().getName());
		
		Collection<MultiPropertyRefContext> contexts = getDepRefactoring().getPropertyContexts();
		for(MultiPropertyRefContext context : contexts) {
			List<UIDependencyElement> elements = new LinkedList<UIDependencyElement>();
			// collect the elements whose groupId:artifactId uses the shared property
			for(UIDependencyElement element : provider.getDependencyElements()) {
				// Elements without a Maven key are skipped, and each matching element is added
				// once because the inner loop breaks on the first match.
				ArtifactKey key = element.getMavenArtifactKey();
				if(key != null) {
					for(String gaStr : context.getDependenciesUsingProperty()) {
						// Entries are expected as groupId:artifactId, and one that does not split
						// into exactly two parts matches nothing: "org.x:lib" matches groupId
						// org.x with artifactId lib, while "org.x:lib:1.0" is ignored.
						String[] ga = gaStr.split(":");
						if(ga != null && ga.length == 2 && key.getGroupId().equals(ga[0]) && key.getArtifactId().equals(ga[1])) {
							elements.add(element);
							break;
						}
					}
				}
			}
			
			Collection<UIDependencyElement> el = context.getDependencyElements();
			// No page is added when the context holds no dependency elements, even if matching
			// elements were collected above.
			if (!el.isEmpty()) {
				addPage(new UpdatePropertyPage(context, elements, el, getDepRefactoring().getVersionAvailable()));	
			}
		}
	}
	
	@Override
	public boolean performFinish() {
		boolean finished = super.performFinish();
		// Versions are cleared only when the base finish succeeds, so a cancelled or failed finish
		// keeps them.
		if(finished) {
			DependencyUpdateRefactoring ref = (DependencyUpdateRefactoring) getRefactoring();
			ref.clearUpdatedVersions();
		}
		
		return finished;
	}
	
	public DependencyUpdateRefactoring getDepRefactoring() {
		return (DependencyUpdateRefactoring) getRefactoring();
	}
	
	/**
	 * Returns the open operation's result code, or -1 if interrupted; in that case the error goes
	 * to the status manager and the thread's interrupt flag is restored.
	 */
	public static int open(UIDependencyElement element, Controller controller) {
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		IProject[] projects = controller.getCache().getActiveProjects();
		DependencyUpdateWizard wizard = new DependencyUpdateWizard(Arrays.asList(projects), element, controller.getProvider());
		try {
			String titleForFailedChecks = "";
			RefactoringWizardOpenOperation op= new RefactoringWizardOpenOperation(wizard);
			return op.run(shell, titleForFailedChecks);
		} catch (InterruptedException e) {
			StatusManager.getManager().handle(new Status(IStatus.ERROR, "com.telralix.clm.ide.eclipse", Messages.DependencyUpdateWizard_error, e));
			Thread.currentThread().interrupt();
			return -1;
		}
	}
}
