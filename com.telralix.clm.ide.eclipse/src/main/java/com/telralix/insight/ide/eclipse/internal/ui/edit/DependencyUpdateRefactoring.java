/*
 * Works out how to update one dependency element to its update version across the workspace's
 * Maven projects, as an Eclipse LTK refactoring. checkInitialConditions sorts the element's
 * projects and builds parent/child hierarchies of OneProject nodes. It then processes those nodes
 * bottom-up: each pom is scanned by property-collecting and dependency-finding operations, and
 * every found dependency becomes an UpdateDependencyOperation. That operation is either written at
 * the dependency itself or folded into one property update in the pom that defines the property.
 * checkFinalConditions then settles each MultiPropertyRefContext and maps pom files to operations,
 * and createChange turns that map into changes, so these calls must run in that order;
 * clearUpdatedVersions afterwards resets the update versions of the elements involved.
 */
package com.telralix.insight.ide.eclipse.internal.ui.edit;

import com.telralix.insight.ide.eclipse.internal.ArtifactKey;
import com.telralix.insight.ide.eclipse.internal.Messages;
import com.telralix.insight.ide.eclipse.internal.edit.CollectVersionPropertiesOperation;
import com.telralix.insight.ide.eclipse.internal.edit.FindDependencyOperation;
import com.telralix.insight.ide.eclipse.internal.edit.RandomUtils;
import com.telralix.insight.ide.eclipse.internal.edit.UpdateDependencyOperation;
import com.telralix.insight.ide.eclipse.internal.helpers.MavenHelper;
import com.telralix.insight.ide.eclipse.internal.rest.InsightClientManager;
import com.telralix.insight.ide.eclipse.internal.rest.RestClient;
import com.telralix.insight.ide.eclipse.internal.rest.UrlBuilder;
import com.telralix.insight.ide.eclipse.internal.ui.DependencyContentProvider;
import com.telralix.insight.ide.eclipse.internal.ui.edit.DependencyUpdateRefContext.Type;
import com.telralix.insight.ide.eclipse.internal.ui.elements.UIDependencyElement;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.maven.artifact.Artifact;
import org.apache.maven.model.Profile;
import org.apache.maven.project.MavenProject;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.CompositeChange;
import org.eclipse.ltk.core.refactoring.Refactoring;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.m2e.core.MavenPlugin;
import org.eclipse.m2e.core.internal.IMavenConstants;
import org.eclipse.m2e.core.project.IMavenProjectFacade;
import org.eclipse.m2e.core.ui.internal.editing.PomEdits;
import org.eclipse.m2e.core.ui.internal.editing.PomEdits.CompoundOperation;
import org.eclipse.m2e.core.ui.internal.editing.PomEdits.Operation;
import org.eclipse.m2e.core.ui.internal.editing.PomEdits.OperationTuple;
import org.eclipse.m2e.core.ui.internal.editing.PomHelper;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.statushandlers.StatusManager;
import org.eclipse.ui.texteditor.DocumentProviderRegistry;
import org.eclipse.ui.texteditor.IDocumentProvider;

/**
 * Implementation of the dependency update refactoring.
 */
@SuppressWarnings("restriction")
public class DependencyUpdateRefactoring extends Refactoring {

    /**
     * The elements to update. The constructor wraps a single element in a singleton, so the loop
     * in checkInitialConditions visits exactly one element.
     */
    private final Iterable<UIDependencyElement> list;

    /**
     * Maps each pom file to the operations resolved for its node. It is filled by
     * checkFinalConditions and read by createChange and clearUpdatedVersions, and stays null until
     * checkFinalConditions has run; clearUpdatedVersions checks for that.
     */
    private Map<IFile, List<? extends Operation>> mavenUpdates;

    /**
     * Every project taken into account. Open Maven projects among them become hierarchy nodes even
     * when the element is not used there, so their poms can still define a shared property or act
     * as a parent.
     */
    private final Collection<IProject> allProjects;

    /**
     * Decisions about properties that are also used by dependencies not being updated. Each one is
     * built in checkInitialConditions with the direct writes and the property write held apart,
     * and is settled in checkFinalConditions by its isWriteAsProperty flag.
     */
    private Collection<MultiPropertyRefContext> propertyContexts = new ArrayList<MultiPropertyRefContext>();

    /**
     * All hierarchy nodes: the nodes for candidate projects plus every ancestor reached through
     * the Maven parent chain. Set by checkInitialConditions and reused by the later phases.
     */
    private Set<OneProject> oneProjects;

    /**
     * Elements whose version changes only through a rewritten property. No written operation
     * carries them as findAssociate, so clearUpdatedVersions resets them from this list instead.
     */
    private List<UIDependencyElement> additionalUpdateVersionsToClear = new ArrayList<UIDependencyElement>();

    /**
     * Flags per element whether its update version is available.
     */
    private Map<UIDependencyElement, Boolean> versionAvailable = new HashMap<UIDependencyElement, Boolean>();

    /**
     * Supplies the complete list of dependency elements that getElements searches for users of a
     * shared property.
     */
    private DependencyContentProvider provider;

    /**
     * Only stores its arguments; all analysis waits until checkInitialConditions.
     */
    public DependencyUpdateRefactoring(Collection<IProject> allProjects, UIDependencyElement changingElement,
        DependencyContentProvider provider) {
        this.list = Collections.singleton(changingElement);
        this.allProjects = allProjects;
        this.provider = provider;
    }

    @Override
    public String getName() {
        return Messages.DependencyUpdateRefactoring_name;
    }

    /**
     * Does the whole analysis and reports problems as status entries; closed projects and
     * dependencies not located in any pom are errors, everything else is a warning. Projects are
     * grouped, hierarchies built, and then nodes are processed from the leaves upward. The
     * remaining candidates, transitive dependencies and unlocated dependencies are handled
     * afterwards, and finally version availability is looked up for the property contexts.
     */
    @Override
    public RefactoringStatus checkInitialConditions(IProgressMonitor pm) throws CoreException,
        OperationCanceledException {
        // The client is fetched once here and reused for every hasVersion lookup in this method.
        RestClient client = InsightClientManager.getInstance().getClient();
        RefactoringStatus status = new RefactoringStatus();
        // Open Maven projects mapped to the elements to update in them. The next map holds open
        // projects without the Maven nature, which only produce warnings.
        HashMap<IProject, List<UIDependencyElement>> prjToDep = new HashMap<IProject, List<UIDependencyElement>>();
        HashMap<IProject, List<UIDependencyElement>> nonMavenPrjToDep = new HashMap<IProject, List<UIDependencyElement>>();
        for (UIDependencyElement el : list) {
            // An element with no update version has nothing to write, so it is skipped and gets no
            // availability flag.
            if (el.getUpdateVersion() == null) {
                continue;
            }
            // Assumed available at first. For elements updated through a property, this entry is
            // overwritten later by a server lookup.
            versionAvailable.put(el, Boolean.TRUE);
            for (IProject prj : el.getProjects()) {
                // A closed project is reported as an error and goes into neither map, so no node
                // is built for it.
                if (!prj.isOpen()) {
                    status.addError(NLS.bind(Messages.DependencyUpdateRefactoring_closedProject, prj.getName()));
                } else if (!prj.hasNature(IMavenConstants.NATURE_ID)) {
                    RandomUtils.addToMap(nonMavenPrjToDep, prj, el);
                } else {
                    RandomUtils.addToMap(prjToDep, prj, el);
                }
            }
        }

        // One warning per non-Maven project, carrying a NO_MAVEN_PROJECT context that lists that
        // project and its elements.
        for (Entry<IProject, List<UIDependencyElement>> err : nonMavenPrjToDep.entrySet()) {
            DependencyUpdateRefContext cont = new DependencyUpdateRefContext(Type.NO_MAVEN_PROJECT);
            cont.setProjects(Collections.singletonList(err.getKey()));
            cont.setDependencyElements(err.getValue());
            cont.setInformation(Messages.DependencyUpdateRefactoring_warningNonMavenProjectInfo);
            status.addWarning(NLS.bind(Messages.DependencyUpdateRefactoring_warningNonMavenProject, err.getKey()
                .getName()), cont);
        }

        // Add all non-updated projects to the projects that are candidates.
        for (IProject p : allProjects) {
            // The same filter as above: closed or non-Maven projects never become nodes.
            if (!p.isOpen() || !p.hasNature(IMavenConstants.NATURE_ID)) {
                continue;
            }
            List<UIDependencyElement> res = prjToDep.get(p);
            // Projects that already hold elements keep their list; only the remaining projects are
            // added.
            if (res != null) {
                continue;
            }
            // An empty list marks a project that takes part only as a possible parent or property
            // owner.
            prjToDep.put(p, new ArrayList<UIDependencyElement>());
        }

        // Builds one node per Maven project plus the Maven parents of each. Every node has its
        // parent and child links set, and its unresolvedUpdates hold that project's elements.
        oneProjects = constructProjectHierarchies(prjToDep.entrySet(), pm);

        // At this point the oneProjects hold the project hierarchy. Projects are processed bottom-up, so that a
        // project is only handled once all of its child projects have been processed.

        // work queue of projects that have not been processed yet
        LinkedList<OneProject> queue = new LinkedList<OneProject>();

        // All nodes are queued in arbitrary set order. The readiness check below is what enforces
        // the bottom-up order.
        queue.addAll(oneProjects);
        while (!queue.isEmpty()) {
            OneProject one = queue.isEmpty() ? null : queue.removeFirst();
            // A node with any unprocessed descendant goes back to the end of the queue. Leaves
            // have no children and are ready at once, so nodes finish from the bottom of each
            // hierarchy upward. Example: the chain leaf→mid→root, queued as root, mid, leaf, is
            // processed as leaf, then root is requeued again, then mid, then root.
            if (!one.isChildrenProcessed()) {
                queue.addLast(one);
                continue;
            }
            // A node already marked processed is skipped.
            if (one.isProcessed()) {
                continue;
            }
            // The finally block marks the node processed even when collectInformationOnProject
            // throws; a thrown CoreException still leaves this method.
            try {
                // The real information computation for one project happens here:
                collectInformationOnProject(status, one);
                // Construction of the actual project updates is done here:
                List<FindDependencyOperation> copy = new ArrayList<FindDependencyOperation>(one
                    .getUnresolvedOperations());
                // A copy is iterated because resolve removes matching entries from the node's
                // unresolvedOperations while this loop runs.
                for (FindDependencyOperation op : copy) {
                    // A dependency not located in this pom stays unresolved. An ancestor's scan
                    // may still find it, because ancestors search their descendants' unresolved
                    // elements too.
                    if (!op.isFound()) {
                        continue;
                    }
                    // The update records where the dependency was found: managed or not, its
                    // profile, its raw ids, and the property its version refers to along with the
                    // profile defining that property.
                    UpdateDependencyOperation update = new UpdateDependencyOperation(op.getElement());
                    update.setManaged(op.isManaged());
                    update.setProfile(op.getProfile());
                    update.setRawArtifactId(op.getRawArtifactId());
                    update.setRawGroupId(op.getRawGroupId());
                    update.setNewVersionValue(op.getNewVersion());
                    update.setPropertyName(op.getPropertyName());
                    update.setPropertyProfile(op.getPropertyProfile());
                    // If the dependency is using a property, then we at least record this operation as a candidate.
                    if (op.getPropertyName() != null) {
                        update.setPropertyCandidate(true);
                        one.addPropertyCandidate(update);
                    } else {
                        // Non propertyCandidates are written immediately as an update.
                        one.resolve(update, op.getElement());
                    }
                }
                // Collect the property candidates of this project and all of its child projects whose property is
                // defined in the current project.
                Map<String, List<UpdateDependencyOperation>> propUpdates = new HashMap<String, List<UpdateDependencyOperation>>();
                // Includes candidates still held by already processed descendants, since their own
                // poms did not define the property.
                List<UpdateDependencyOperation> childPropCandidates = one.getRecursivePropertyWritingCandidates();
                // Names of properties defined in this node's pom. The map is empty when no Maven
                // facade or pom could be read.
                Set<String> definedProps = one.getDefinedPropertiesMap().keySet();

                // Ensure that the property updates only contain candidates, whose property is defined here.
                for (UpdateDependencyOperation cand : childPropCandidates) {
                    String propName = cand.getPropertyName();
                    // A candidate whose property is defined elsewhere stays on its node, either
                    // for an ancestor to claim or for the final warning pass.
                    if (!definedProps.contains(propName)) {
                        continue;
                    }
                    RandomUtils.addToMap(propUpdates, propName, cand);
                }

                // One decision per property defined here: rewrite it once, write each dependency
                // directly, or defer to a MultiPropertyRefContext.
                for (Entry<String, List<UpdateDependencyOperation>> ent : propUpdates.entrySet()) {
                    // The key is the property-name, the value the operations containing the update-version for a
                    // dependency using that property.
                    // We want to find out whether only a SINGLE version is wanted for the property.
                    Set<String> deps = one.getDepsUsingVersionProperty(ent.getKey(), true);
                    // deps now contains all the dependency ids using the property. We can now use every
                    // UpdateDependencyOperation to loop through the entries and find version-matches.
                    String versionValue = null;
                    // The elements and projects touched by these operations. They are only used to
                    // describe a MultiPropertyRefContext.
                    Set<UIDependencyElement> changingEls = new HashSet<UIDependencyElement>();
                    Set<IProject> changingprjs = new HashSet<IProject>();
                    boolean multiVersionValue = false;
                    for (UpdateDependencyOperation oper : ent.getValue()) {
                        // Each operation removes its own groupId:artifactId from deps, so
                        // afterwards deps holds only the users of the property that are not being
                        // updated. Example: deps {g:x, g:y} and one operation for g:x with 2.0
                        // leaves {g:y}, so a context is built below.
                        Iterator<String> it = deps.iterator();
                        changingEls.add(oper.getFindAssociate());
                        changingprjs.addAll(oper.getFindAssociate().getProjects());
                        while (it.hasNext()) {
                            String d = it.next();
                            if (d.equals(oper.getRawGroupId() + ":" + oper.getRawArtifactId())) {
                                if (versionValue == null) {
                                    // The first matched version becomes the reference value. Any
                                    // later operation asking for a different value sets
                                    // multiVersionValue.
                                    versionValue = oper.getNewVersionValue();
                                } else if (!versionValue.equals(oper.getNewVersionValue())) {
                                    // If we see two different version numbers here, then the property won't get
                                    // updated.
                                    multiVersionValue = true;
                                }
                                it.remove();
                                // At this point we have traversed one dependency once and can therefore continue with
                                // the next operation.
                                break;
                            }
                        }
                        // Looks up availability with this element's own wanted version, replacing
                        // the TRUE entered at the start.
                        versionAvailable.put(oper.getFindAssociate(), hasVersion(client, oper.getFindAssociate(),
                            oper.getNewVersionValue()));
                    }
                    // The operations either get resolved by updating the property (if all wanted versions are equal)
                    // or have to be updated in the original project contents.
                    if (multiVersionValue) {
                        // The wanted versions conflict, so the property is left untouched. Every
                        // operation is resolved as a direct write on the node that held it as a
                        // candidate.
                        status.addWarning(NLS.bind(Messages.DependencyUpdateRefactoring_warningPropertyUpdate, ent
                            .getKey()));
                        for (UpdateDependencyOperation oper : ent.getValue()) {
                            // Searches this node and its descendants for the candidate list that
                            // contains the operation.
                            OneProject source = one.findOneWithPropertyCandidate(oper);
                            oper.setWriteAsProperty(false);
                            oper.setPropertyCandidate(false);
                            // resolve adds the operation to the source's written list and removes
                            // its element from the unresolved lists of the source and all of its
                            // descendants.
                            source.resolve(oper, oper.getFindAssociate());
                            source.removePropertyCandidate(oper);
                        }
                    } else {
                        // Some dependencies that use the property are not being updated, so
                        // rewriting the property would change them as well.
                        if (deps.size() > 0) {
                            // Other dependencies that are not updated use the property as well, so the decision is
                            // recorded in a property context.
                            MultiPropertyRefContext cont = new MultiPropertyRefContext();
                            cont.setProjects(changingprjs);
                            cont.setDependenciesUsingProperty(deps);
                            cont.setProperty(ent.getKey());
                            // Newline-separated list of the remaining dependency ids, used in the
                            // context message.
                            StringBuffer list = new StringBuffer();
                            for (String dep : deps) {
                                list.append(dep).append('\n');
                            }
                            cont.setDependencyElements(changingEls);
                            cont.setInformation(NLS.bind(
                                Messages.DependencyUpdateRefactoring_warningPropertyNonUpdatedInfo,
                                new Object[]{ent.getKey(), one.getProject().getName(), list.toString()}));
                            // Each operation is kept in the context under its source node instead
                            // of being written. Its element is resolved with a null update so it
                            // is not later reported as not found.
                            for (UpdateDependencyOperation oper : ent.getValue()) {
                                OneProject source = one.findOneWithPropertyCandidate(oper);
                                oper.setWriteAsProperty(false);
                                oper.setPropertyCandidate(false);
                                // A null update only clears the element from the unresolved lists
                                // of the source and its descendants.
                                source.resolve(null, oper.getFindAssociate());
                                source.removePropertyCandidate(oper);
                                cont.addNonPropUpdate(source, oper);
                            }

                            // An update with no element: it stands for writing versionValue into
                            // the property in this node's pom.
                            UpdateDependencyOperation update = new UpdateDependencyOperation(null);
                            update.setNewVersionValue(versionValue);
                            update.setPropertyName(ent.getKey());
                            // Select an open profile here for the property as the version is used in:
                            List<String> profiles = one.getDefinedPropertiesMap().get(ent.getKey());
                            // profiles lists where the property is defined. If any entry is null,
                            // the property profile stays unset; otherwise the first listed profile
                            // is used. Example: ["dev", "ci"] selects "dev", while [null, "dev"]
                            // selects none.
                            if (!profiles.contains(null) && profiles.size() > 0) {
                                update.setPropertyProfile(profiles.get(0));
                            }
                            // This update is not resolved here. setPropUpdate stores it with this
                            // node, and checkFinalConditions writes it only if the context chooses
                            // to write the property.
                            update.setWriteAsProperty(true);
                            update.setPropertyCandidate(false);
                            cont.setPropUpdate(one, update);
                            propertyContexts.add(cont);
                        } else {
                            // Every operation is resolved by updating the properties and writing a SINGLE update
                            // operation for the property.
                            for (UpdateDependencyOperation oper : ent.getValue()) {
                                // Every user of the property is being updated to one version, so
                                // the direct writes are dropped and only the property is
                                // rewritten.
                                OneProject source = one.findOneWithPropertyCandidate(oper);
                                oper.setWriteAsProperty(false);
                                oper.setPropertyCandidate(false);
                                source.resolve(null, oper.getFindAssociate());
                                source.removePropertyCandidate(oper);
                                // because the complete property is updated, we have to remove the version from here
                                // too, to avoid duplicate update elements
                                additionalUpdateVersionsToClear.add(oper.getFindAssociate());
                            }
                            // The single property update for all these operations, resolved at
                            // once on this node.
                            UpdateDependencyOperation update = new UpdateDependencyOperation(null);
                            update.setNewVersionValue(versionValue);
                            update.setPropertyName(ent.getKey());
                            // Select an open profile here for the property as the version is used in:
                            List<String> profiles = one.getDefinedPropertiesMap().get(ent.getKey());
                            if (!profiles.contains(null) && profiles.size() > 0) {
                                update.setPropertyProfile(profiles.get(0));
                            }
                            update.setWriteAsProperty(true);
                            update.setPropertyCandidate(false);
                            // With a null element, resolve only records the update and leaves
                            // every unresolved list unchanged.
                            one.resolve(update, null);
                        }
                    }
                }
            } finally {
                one.setProcessed(true);
            }
        }
        // Runs only after the queue is empty, because until then an ancestor could still claim a
        // candidate. Anything left had no defining pom anywhere in its hierarchy.
        for (OneProject one : oneProjects) {
            for (UpdateDependencyOperation oper : one.getPropertyWritingCandidates()) {
                // Remaining property candidates of this project: their property could not be located in the
                // hierarchy, so the version is written directly.
                status.addWarning(NLS.bind(Messages.DependencyUpdateRefactoring_warningPropertyNotFound, oper
                    .getPropertyName(), one.getProject().getName()));
                // Handled like the conflicting-version case: written as an ordinary update of its
                // own dependency.
                oper.setWriteAsProperty(false);
                oper.setPropertyCandidate(false);
                one.resolve(oper, oper.getFindAssociate());
            }
        }
        // Identify unresolved updates in the project.... and the dependency where they should be.
        for (OneProject one : oneProjects) {
            // The node's still-unlocated elements, split by MavenHelper.isTransitive against this
            // node's Maven project.
            ArrayList<UIDependencyElement> trans = new ArrayList<UIDependencyElement>();
            ArrayList<UIDependencyElement> others = new ArrayList<UIDependencyElement>();
            for (UIDependencyElement unres : one.getUnresolvedUpdates()) {
                boolean transitive = MavenHelper.isTransitive(unres, one.getMavenProject());
                if (transitive) {
                    trans.add(unres);
                } else {
                    others.add(unres);
                }
            }
            if (trans.size() > 0) {
                // Only emit warning if the dependency does not come via a workspace project.
                Iterator<UIDependencyElement> it = trans.iterator();
                while (it.hasNext()) {
                    UIDependencyElement tr = it.next();
                    // A transitive dependency reached through another node's project is dropped
                    // from the warning, and no managed entry is added for it here.
                    if (comesViaWorkspaceProject(one.getMavenProject(), tr, oneProjects)) {
                        it.remove();
                    }
                }
                if (trans.size() > 0) {
                    // The remaining transitive dependencies get a warning with a
                    // NOT_FOUND_TRANSITIVE context. Each also gets an update flagged as managed,
                    // built from its own ids and update version and resolved on this node, because
                    // no dependency entry was found to edit.
                    DependencyUpdateRefContext cont = new DependencyUpdateRefContext(Type.NOT_FOUND_TRANSITIVE);
                    cont.setProjects(Collections.singletonList(one.getProject()));
                    cont.setDependencyElements(trans);
                    cont.setInformation(NLS.bind(
                        Messages.DependencyUpdateRefactoring_warningTransitiveDependencyNotManagedInfo, one
                            .getProject().getName(), buildParentsString(one)));
                    status.addWarning(NLS.bind(Messages.DependencyUpdateRefactoring_warningTransitiveDependencyNotManaged,
                        one.getProject().getName()), cont);
                    for (UIDependencyElement tr : trans) {
                        UpdateDependencyOperation update = new UpdateDependencyOperation(tr);
                        update.setManaged(true);
                        update.setRawArtifactId(tr.getMavenArtifactKey().getArtifactId());
                        update.setRawGroupId(tr.getMavenArtifactKey().getGroupId());
                        update.setNewVersionValue(tr.getUpdateVersion().toString());
                        one.resolve(update, tr);
                    }
                }
            }
            // Direct dependencies that could not be located are reported as an error with a
            // NOT_FOUND_IN_WORKSPACE context; no operation is written for them.
            if (others.size() > 0) {
                // reported as a non-fatal error
                DependencyUpdateRefContext cont = new DependencyUpdateRefContext(Type.NOT_FOUND_IN_WORKSPACE);
                cont.setProjects(Collections.singletonList(one.getProject()));
                cont.setDependencyElements(others);
                cont.setInformation(NLS.bind(Messages.DependencyUpdateRefactoring_warningDependencyNotLocatedInfo, one
                    .getProject().getName(), buildParentsString(one)));
                status.addError(NLS.bind(Messages.DependencyUpdateRefactoring_warningDependencyNotLocated, one
                    .getProject().getName()), cont);
            }
        }

        // For each property context, every element that uses the property is checked against the
        // property's single version. This is the only loop here that reacts to cancellation, and
        // it does so by returning a fatal status.
        for (MultiPropertyRefContext context : propertyContexts) {
            String version = context.getPropertyLocationOperation().getNewVersionValue();
            for (UIDependencyElement element : getElements(context)) {
                versionAvailable.put(element, hasVersion(client, element, version));
                if (pm.isCanceled()) {
                    return RefactoringStatus.createFatalErrorStatus(Messages.DependencyUpdateRefactoring_cancel);
                }
            }
        }

        return status;
    }

    /**
     * Checks whether a version is available for IQ Update
     * @param version String that represents the new version
     * @return True if an IQ Update version is available
     */
    public static Boolean hasVersion(RestClient client, UIDependencyElement element, String version) {
        // Queries the server's version list for the element's groupId and artifactId and compares
        // each entry to version by exact string equality. Example: the list [1.0, 1.1] gives true
        // for "1.1" and false for "1.1.0".
        ArtifactKey gav = element.getMavenArtifactKey();

    	// The base URL comes from the same client manager that supplies the client.
    	UrlBuilder url = new UrlBuilder(InsightClientManager.getInstance().getServerUrl());

    	url.appendPath("rest/ide/component/versions");

    	url.appendQueryParam("groupId", gav.getGroupId());
        url.appendQueryParam("artifactId", gav.getArtifactId());
        try {
        	// The response body is read as an array of version strings.
        	String versions[] = client.get(url.build(), String[].class);

            // A null response is turned into an IOException so it goes through the same catch
            // block as request failures.
            if (versions == null) {
                throw new IOException("Received empty response from Nexus IQ Server for request " + url.build());
            }

			for (String v : versions) {
				if (v.equals(version))
					return true;
			}

        } catch (Exception e) {

            // Any failure is reported to the StatusManager as an error status, and the method then
            // falls through to false, so a failed lookup reads as not available.
            StatusManager.getManager().handle(new Status(IStatus.ERROR, "com.telralix.clm.ide.eclipse", "Could not check availability of " + gav.getGroupId() + ":" + gav.getArtifactId() + ":" + version, e));
        }
		return false;
	}

    /**
     * Checks if a given MavenProject with the given included dependency tr can be resolved using one of the (potentially
     * indirectly included) workspace projects.
     */
    private boolean comesViaWorkspaceProject(MavenProject mavenProject, UIDependencyElement tr, Set<OneProject> onePrjs) {
        // Takes the first resolved artifact of the project with the same groupId and artifactId;
        // the version is not compared.
        Artifact found = null;
        for (Artifact art : mavenProject.getArtifacts()) {
            if (art.getGroupId().equals(tr.getMavenArtifactKey().getGroupId())
                && art.getArtifactId().equals(tr.getMavenArtifactKey().getArtifactId())) {
                found = art;
                break;
            }
        }
        if (found == null) {
            return false;
        }
        // The trail lists colon-separated ids from the project down to the artifact. Entries for
        // the project itself are skipped. Each other entry is matched against
        // "groupId:artifactId:" of every node; the trailing colon keeps "g:lib" from matching
        // "g:library". Example: the entry "g:lib:jar:2.0" matches a node for g:lib.
        List<String> trails = found.getDependencyTrail();
        for (String trail : trails) {
            if (trail.startsWith(mavenProject.getGroupId() + ":" + mavenProject.getArtifactId() + ":")) {
                continue;
            }
            for (OneProject one : onePrjs) {
                if (trail.startsWith(one.getMavenProject().getGroupId() + ":"
                    + one.getMavenProject().getArtifactId() + ":")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Lists ancestor names from the nearest up to the top. Example: leaf→mid→root gives " (mid,
     * root)", and a node without a parent gives "".
     */
    private String buildParentsString(OneProject one) {
        StringBuffer parents = new StringBuffer();
        OneProject curr = one;
        while (curr.getParent() != null) {
            parents.append(curr.getParent().getProject().getName());
            curr = curr.getParent();
            // Skips the separator after the topmost ancestor.
            if (curr.getParent() == null) {
                continue;
            }
            parents.append(", ");
        }
        if (parents.length() > 0) {
            parents.insert(0, " (");
            parents.append(')');
        }
        return parents.toString();
    }

    /**
     * The real information computation for one project happens here:
     *
     * @throws CoreException
     */
    private void collectInformationOnProject(RefactoringStatus status, OneProject one) throws CoreException {
        // Without a Maven facade, both property maps are empty and no operations are added, so
        // this node's elements stay unresolved.
        IMavenProjectFacade facade = MavenPlugin.getMavenProjectRegistry().getProject(one.getProject());
        if (facade == null) {
            // No pom available: use empty property maps.
            one.setUsedPropertiesMap(new HashMap<String, List<String>>());
            one.setDefinedPropertiesMap(new HashMap<String, List<String>>());
            return;
        }
        IFile pomFile = facade.getPom();

        // Active profile ids are handed to every operation so that profile sections can be taken
        // into account.
        MavenProject mp = one.getMavenProject();
        List<String> activatedProfiles = new ArrayList<String>();
        for (Profile prof : mp.getActiveProfiles()) {
            activatedProfiles.add(prof.getId());
        }
        List<FindDependencyOperation> operations = new ArrayList<FindDependencyOperation>();
        CollectVersionPropertiesOperation collectProps = new CollectVersionPropertiesOperation(activatedProfiles);
        // Includes the unresolved elements of all descendants, so a parent pom is also searched
        // for dependencies its children could not place.
        for (UIDependencyElement el : one.getRecursiveUnresolvedUpdates()) {
            operations.add(new FindDependencyOperation(el, mp, activatedProfiles, el.getUpdateVersion().toString()));
        }

        try {
            // The property collection comes first in the compound operation, followed by one find
            // operation per element.
            List<Operation> all = new ArrayList<Operation>();
            all.add(collectProps);
            all.addAll(operations);

            OperationTuple tuple;
            // If the pom is open in an editor, that document is used, so unsaved editor contents
            // are scanned; otherwise the file is read.
            IDocument doc = getDocumentForFile(pomFile);
            if (doc != null) {
                tuple = new OperationTuple(doc, new CompoundOperation(all.toArray(new Operation[0])), true);
            } else {
                tuple = new OperationTuple(pomFile, new CompoundOperation(all.toArray(new Operation[0])));
            }

            // A pom out of sync with the file system is not scanned and an error is added instead.
            if (pomFile.isSynchronized(IResource.DEPTH_ZERO)) {
                PomEdits.performOnDOMDocument(tuple);
            } else {
                status.addError(NLS.bind(Messages.DependencyUpdateRefactoring_warningPomFileOutOfSync, pomFile
                    .getFullPath()));
            }
            // The property map was built up in the CollectVersionPropertiesOperation.
            Map<String, List<String>> propUsedBy = collectProps.getResult();
            one.setUsedPropertiesMap(propUsedBy);
            one.setDefinedPropertiesMap(collectProps.getDefinedProperties());
            // FindDependency-operations have already gotten evaluated against the pom.
            one.getUnresolvedOperations().addAll(operations);
        } catch (IOException e) {
            // On an IOException the message becomes an error and the defined-property map is
            // emptied, so no property is claimed on this node.
            status.addError(e.getMessage());
            one.setDefinedPropertiesMap(new HashMap<String, List<String>>());
        }
    }

    private IDocument getDocumentForFile(final IFile file) {
        // Display.getCurrent returns null off the UI thread. The lookup is then re-run through
        // syncExec, which blocks until it finishes, and the one-element array carries the result
        // out of the anonymous class.
        if (Display.getCurrent() == null) {
            // Not on the SWT thread: look the document up on the UI thread.
            final IDocument[] doc = new IDocument[1];
            Display.getDefault().syncExec(new Runnable(){
                public void run() {
                    doc[0] = getDocumentForFile(file);
                }
            });
            if (doc[0] != null) {
                return doc[0];
            }
            return null;
        }
        // Without an active workbench window there are no editors to search.
        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        if (window == null) {
            return null;
        }
        // Only editors in pages of the active window are searched. getEditor(false) returns null
        // for editors that are not yet restored, and those are skipped.
        for (IWorkbenchPage page : window.getPages()) {
            for (IEditorReference editRef : page.getEditorReferences()) {
                IEditorPart editor = editRef.getEditor(false);
                if (editor == null) {
                    continue;
                }
                IEditorInput input = editor.getEditorInput();
                if (!(input instanceof IFileEditorInput)) {
                    continue;
                }
                IFileEditorInput fileInput = (IFileEditorInput)input;
                if (!file.equals(fileInput.getFile())) {
                    continue;
                }
                // The document comes from the provider registered for the matching editor input.
                IDocumentProvider provider = DocumentProviderRegistry.getDefault().getDocumentProvider(input);
                if (provider != null) {
                    return provider.getDocument(input);
                }
            }
        }
        return null;
    }

    /**
     * Builds the node set from the project map. Because nodes are equal by IProject alone, an
     * existing instance is always reused, and a project reached from several entries keeps one
     * node with all of its links.
     */
    private Set<OneProject> constructProjectHierarchies(Set<Entry<IProject, List<UIDependencyElement>>> set,
        IProgressMonitor pm) throws CoreException {
        // projects -> maven-project
        HashSet<OneProject> toRet = new HashSet<OneProject>();
        for (Entry<IProject, List<UIDependencyElement>> ent : set) {
            IProject prj = ent.getKey();
            // Non-Maven projects get no node.
            if (!prj.hasNature(IMavenConstants.NATURE_ID)) {
                continue;
            }
            // A project without a facade is skipped; the remaining entries are still processed.
            IMavenProjectFacade facade = MavenPlugin.getMavenProjectRegistry().getProject(prj);
            // A missing facade skips only this entry; the remaining entries are still added.
            if (facade == null) {
                // outdated
                continue;
            }
            // Build-up a maven project hierarchy --> Storing Maven-Project instances here to easily access all the
            // model contents!
            MavenProject mp = facade.getMavenProject(pm);
            // This project may already exist as the parent of an earlier entry; if so, the
            // existing node is reused and its links are kept.
            OneProject one = new OneProject(prj, mp);
            if (toRet.contains(one)) {
                // already added as a parent of another project: continue with that instance
                for (OneProject ex : toRet) {
                    if (ex.equals(one)) {
                        one = ex;
                        break;
                    }
                }
            } else {
                toRet.add(one);
            }
            // The entry's elements become this node's starting unresolved updates.
            one.getUnresolvedUpdates().addAll(ent.getValue());
            MavenProjectHierarchy heirarchy = new MavenProjectHierarchy();
            boolean first = true;
            // The hierarchy is walked from this project's own facade upward through its Maven
            // parents.
            for (IMavenProjectFacade parent : heirarchy.getHierarchy(facade, pm)) {
                if (first) {
                    // initial facade is the MavenProject
                    first = false;
                    continue;
                }
                if (parent == null) {
                    // outdated hierarchy: the last entry returned is null.
                    break;
                }
                // Each parent node is found or created, linked as parent of the current node, and
                // then becomes the current node, so the next iteration links the grandparent.
                OneProject parentOne = new OneProject(parent.getProject(), parent.getMavenProject(pm));
                if (toRet.contains(parentOne)) {
                    for (OneProject ex : toRet) {
                        if (ex.equals(parentOne)) {
                            parentOne = ex;
                            break;
                        }
                    }
                } else {
                    toRet.add(parentOne);
                }
                parentOne.addChild(one);
                one.setParent(parentOne);
                one = parentOne;
            }
        }
        return toRet;
    }

    /**
     * Settles each property context and then rebuilds mavenUpdates from the nodes' resolved
     * operations. Always returns an empty status.
     */
    public RefactoringStatus checkFinalConditions(IProgressMonitor pm) throws CoreException,
        OperationCanceledException {
        for (MultiPropertyRefContext cont : getPropertyContexts()) {
            // Writing the property: its update is resolved on the node that defines the property,
            // and the stored direct writes are removed from their nodes' written lists.
            if (cont.isWriteAsProperty()) {
                // The property gets written, so the direct dependency-writes are dropped and the property update is
                // resolved.
                for (Entry<OneProject, List<UpdateDependencyOperation>> ent : cont.getNonPropUpdates().entrySet()) {
                    for (UpdateDependencyOperation op : ent.getValue()) {
                        ent.getKey().getResolvedOperations().remove(op);
                    }
                }
                cont.getPropertyLocationProject().resolve(cont.getPropertyLocationOperation(), null);
            } else {
                // We have to delete the resolution of the property and resolve all the dependencies.
                cont.getPropertyLocationProject().getResolvedOperations().remove(
                    cont.getPropertyLocationOperation());
                // Is done for transitive and non-transitive.
                for (Entry<OneProject, List<UpdateDependencyOperation>> ent : cont.getNonPropUpdates().entrySet()) {
                    // Not writing the property: each stored direct write is resolved on its source
                    // node with no element, since those elements were already cleared.
                    for (UpdateDependencyOperation op : ent.getValue()) {
                        ent.getKey().resolve(op, null);
                    }
                }
            }
        }

        // Rebuilt on every call. Only nodes with at least one resolved operation get an entry,
        // keyed by the pom that the Maven facade reports.
        mavenUpdates = new HashMap<IFile, List<? extends Operation>>();
        for (OneProject one : oneProjects) {
            if (one.getResolvedOperations().size() > 0) {
                IMavenProjectFacade facade = MavenPlugin.getMavenProjectRegistry().getProject(one.getProject());
                IFile pomFile = facade.getPom();
                mavenUpdates.put(pomFile, one.getResolvedOperations());
            }
        }

        return new RefactoringStatus();
    }

    public Change createChange(IProgressMonitor pm) throws CoreException, OperationCanceledException {
        CompositeChange toRet = new CompositeChange(Messages.DependencyUpdateRefactoring_changeTitle);
        // Files containing any property write are inserted at the front, and all others are
        // appended. Example: map order A (direct), B (property), C (direct) gives [B, A, C].
        List<IFile> order = new ArrayList<IFile>(mavenUpdates.size());
        outer: for (Entry<IFile, List<? extends Operation>> one : mavenUpdates.entrySet()) {
            for (Operation op : one.getValue()) {
                if (!(op instanceof UpdateDependencyOperation)) {
                    continue;
                }
                UpdateDependencyOperation dep = (UpdateDependencyOperation)op;
                if (dep.isWriteAsProperty()) {
                    // candidate for first position! - the property declaration must appear before any usage!!!
                    order.add(0, one.getKey());
                    continue outer;
                }
            }
            order.add(one.getKey());
        }
        for (IFile file : order) {
            List<? extends Operation> one = mavenUpdates.get(file);
            // One change per pom, labelled with the file name and its project name, for example
            // "pom.xml - core".
            toRet.add(PomHelper.createChange(
                file,
                new CompoundOperation(one.toArray(new Operation[0])),
                file.getName() + " - " + file.getProject().getName()));
        }
        return toRet;
    }

    /**
     * Resets the update version to null on every element named by a written operation, by a
     * context's stored direct writes, or in additionalUpdateVersionsToClear. Property updates have
     * no element and are skipped.
     */
    public void clearUpdatedVersions() {
        if (mavenUpdates != null) {
            Collection<List<? extends Operation>> vals = mavenUpdates.values();
            for (List<? extends Operation> val : vals) {
                for (Operation op : val) {
                    if (op instanceof UpdateDependencyOperation) {
                        UpdateDependencyOperation update = (UpdateDependencyOperation)op;
                        if (update.getFindAssociate() != null) {
                            update.getFindAssociate().setUpdateVersion(null);
                        }
                    }
                }
            }
        }
        for (MultiPropertyRefContext cont : getPropertyContexts()) {
            for (List<UpdateDependencyOperation> lst : cont.getNonPropUpdates().values()) {
                for (UpdateDependencyOperation op : lst) {
                    if (op.getFindAssociate() != null) {
                        op.getFindAssociate().setUpdateVersion(null);
                    }
                }
            }
        }

        for (UIDependencyElement el : additionalUpdateVersionsToClear) {
            el.setUpdateVersion(null);
        }
    }

    /**
     * Class holding all information that is needed on several places in the above refactoring.
     */
    static class OneProject {

        /**
         * The project this node stands for. Equality and hash code depend on it alone.
         */
        private final IProject current;

        private final MavenProject mavenProject;

        /**
         * The nearest Maven parent found in the hierarchy, or null at the top.
         */
        private OneProject parent;

        private final Set<OneProject> childs = new HashSet<OneProject>();

        /**
         * Property name mapped to the groupId:artifactId ids of this pom's dependencies that use
         * it. Its contents are replaced by setUsedPropertiesMap.
         */
        Map<String, List<String>> propUsedByDependency = new HashMap<String, List<String>>();

        /**
         * Property name mapped to the profiles defining it in this pom. It is null until
         * collectInformationOnProject sets it.
         */
        Map<String, List<String>> propsDefined;

        /**
         * Operations that createChange writes into this project's pom.
         */
        private final List<UpdateDependencyOperation> resolvedOperations = new ArrayList<UpdateDependencyOperation>();

        /**
         * Updates waiting for the node that defines their property to decide how they are written.
         */
        private final List<UpdateDependencyOperation> propertyCandidateOperations = new ArrayList<UpdateDependencyOperation>();

        /**
         * Find operations run against this pom. Entries are removed as their elements are
         * resolved.
         */
        private final List<FindDependencyOperation> unresolvedOperations = new ArrayList<FindDependencyOperation>();

        /**
         * Elements still not located. The node's own elements are set at construction, and resolve
         * removes them.
         */
        private final List<UIDependencyElement> unresolvedUpdates = new ArrayList<UIDependencyElement>();

        private boolean processed = false;

        /**
         * Both arguments are required; a null argument throws IllegalArgumentException.
         */
        public OneProject(IProject curr, MavenProject maven) {
            if (curr == null) {
                throw new IllegalArgumentException();
            }
            if (maven == null) {
                throw new IllegalArgumentException();
            }
            this.current = curr;
            this.mavenProject = maven;
        }

        public void addPropertyCandidate(UpdateDependencyOperation update) {
            if (update != null) {
                propertyCandidateOperations.add(update);
            }
        }

        /**
         * Depth-first search of this node and its descendants using List.contains. Returns null
         * when no node holds the operation.
         */
        public OneProject findOneWithPropertyCandidate(UpdateDependencyOperation oper) {
            if (propertyCandidateOperations.contains(oper)) {
                return this;
            }
            for (OneProject child : getChilds()) {
                OneProject found = child.findOneWithPropertyCandidate(oper);
                if (found != null) {
                    return found;
                }
            }
            return null;
        }

        public void removePropertyCandidate(UpdateDependencyOperation oper) {
            propertyCandidateOperations.remove(oper);
        }

        /**
         * Returns a fresh list of this node's candidates followed by those of all descendants.
         */
        public List<UpdateDependencyOperation> getRecursivePropertyWritingCandidates() {
            // Collects the property candidates of this project and all child projects.
            ArrayList<UpdateDependencyOperation> toRet = new ArrayList<UpdateDependencyOperation>();
            toRet.addAll(getPropertyWritingCandidates());
            for (OneProject child : getChilds()) {
                toRet.addAll(child.getRecursivePropertyWritingCandidates());
            }
            return toRet;
        }

        /**
         * Returns a copy, so callers may resolve or remove candidates while iterating over it.
         */
        private List<UpdateDependencyOperation> getPropertyWritingCandidates() {
            ArrayList<UpdateDependencyOperation> toRet = new ArrayList<UpdateDependencyOperation>();
            for (UpdateDependencyOperation op : propertyCandidateOperations) {
                toRet.add(op);
            }
            return toRet;
        }

        public void setDefinedPropertiesMap(Map<String, List<String>> definedProperties) {
            propsDefined = definedProperties;
        }

        public Map<String, List<String>> getDefinedPropertiesMap() {
            return propsDefined;
        }

        /**
         * A non-null update is recorded as written and dropped from the candidates. A non-null
         * element is removed from this node's find operations and unresolved updates, and then,
         * through recursion with a null update, from every descendant's lists.
         */
        public void resolve(UpdateDependencyOperation update, UIDependencyElement op) {
            if (update != null) {
                resolvedOperations.add(update);
                // op can be null for property-resolutions
                if (propertyCandidateOperations.contains(update)) {
                    propertyCandidateOperations.remove(update);
                }
            }
            if (op != null) {
                Iterator<FindDependencyOperation> it = unresolvedOperations.iterator();
                while (it.hasNext()) {
                    FindDependencyOperation find = it.next();
                    if (find.getElement().equals(op)) {
                        it.remove();
                    }
                }
                unresolvedUpdates.remove(op);
                // There can be updates which are already done by replacing property references. These won't have an
                // UIDependencyElement associated. We use the op==null to differ!
                for (OneProject child : getChilds()) {
                    child.resolve(null, op);
                }
            }
        }

        /**
         * Copies the given entries into the existing map instead of keeping the given map.
         */
        public void setUsedPropertiesMap(Map<String, List<String>> propUsedBy) {
            propUsedByDependency.clear();
            propUsedByDependency.putAll(propUsedBy);
        }

        /**
         * Depends only on the project, in line with equals, so set lookups find a node by project
         * alone.
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((getProject() == null) ? 0 : getProject().hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            OneProject other = (OneProject)obj;
            if (getProject() == null) {
                if (other.getProject() != null) {
                    return false;
                }
            } else if (!getProject().equals(other.getProject())) {
                return false;
            }
            return true;
        }

        public OneProject getParent() {
            return parent;
        }

        public void setParent(OneProject parent) {
            this.parent = parent;
        }

        public Set<OneProject> getChilds() {
            return childs;
        }

        public void addChild(OneProject project) {
            childs.add(project);
        }

        public List<UpdateDependencyOperation> getResolvedOperations() {
            return resolvedOperations;
        }

        public List<FindDependencyOperation> getUnresolvedOperations() {
            return unresolvedOperations;
        }

        public boolean isProcessed() {
            return processed;
        }

        /**
         * Appends every descendant depth-first.
         */
        private void collectChildren(List<OneProject> collect, OneProject one) {
            for (OneProject child : one.getChilds()) {
                collect.add(child);
                collectChildren(collect, child);
            }
        }

        /**
         * True when there are no descendants or all of them are marked processed.
         */
        public boolean isChildrenProcessed() {
            List<OneProject> collect = new ArrayList<OneProject>();
            collectChildren(collect, this);
            for (OneProject child : collect) {
                if (!child.isProcessed()) {
                    return false;
                }
            }
            return true;
        }

        public void setProcessed(boolean processed) {
            this.processed = processed;
        }

        /**
         * Unites the users of the property in this pom and, when recursive, in all descendant
         * poms.
         */
        public Set<String> getDepsUsingVersionProperty(String propertyName, boolean recursive) {
            Set<String> toRet = new HashSet<String>();
            List<String> one = propUsedByDependency.get(propertyName);
            if (one != null) {
                toRet.addAll(one);
            }
            if (recursive) {
                for (OneProject child : getChilds()) {
                    toRet.addAll(child.getDepsUsingVersionProperty(propertyName, true));
                }
            }
            return toRet;
        }

        public MavenProject getMavenProject() {
            return mavenProject;
        }

        /**
         * This node's unresolved elements followed by those of every descendant, duplicates kept.
         */
        public List<UIDependencyElement> getRecursiveUnresolvedUpdates() {
            ArrayList<UIDependencyElement> toRet = new ArrayList<UIDependencyElement>(unresolvedUpdates);
            for (OneProject child : getChilds()) {
                toRet.addAll(child.getRecursiveUnresolvedUpdates());
            }
            return toRet;
        }

        public List<UIDependencyElement> getUnresolvedUpdates() {
            return unresolvedUpdates;
        }

        public IProject getProject() {
            return current;
        }

    }

    /**
     * Map flagging per element whether its update version is available.
     */
    Map<UIDependencyElement, Boolean> getVersionAvailable() {
        return this.versionAvailable;
    }

    /**
     * Get property contexts representing property updates
     *
     * @return property contexts
     */
    public Collection<MultiPropertyRefContext> getPropertyContexts() {
        return this.propertyContexts;
    }

    /**
     * Attempt to locate elements referenced indirectly via property variables.
     * @param context Property context to attempt to locate elements for the update operation.
     * @return Elements in the dependency tree where update operations will occur when property context executes.
     */
    private Collection<UIDependencyElement> getElements(MultiPropertyRefContext context) {

        // Collects the provider's elements whose groupId and artifactId match an entry of the
        // context's dependency list. Entries that do not split into exactly two parts on ':' are
        // ignored, and the break adds each element at most once. Example: "org.x:lib" splits into
        // ["org.x", "lib"].
        List<UIDependencyElement> elements = new LinkedList<UIDependencyElement>();

        for (UIDependencyElement element : provider.getDependencyElements()) {
        	ArtifactKey key = element.getMavenArtifactKey();
        	if (key != null) {
        		for (String gaStr : context.getDependenciesUsingProperty()) {

        		    String ga[] = gaStr.split(":");

        		    if (ga != null && ga.length == 2) {

	        			if (key.getGroupId().equals(ga[0]) && key.getArtifactId().equals(ga[1])) {

	        				elements.add(element);

	        				break;
	        			}
        		    }
        		}
        	}
        }

        return elements;
    }

}
