/*
 * Stand-in for m2e (not served): reads a project's pom.xml into a MavenProject (the effective model
 * built by maven-model-builder, parents taken from beside the pom or from the local repository) and
 * its dependency tree from the local repository with maven-resolver, offline.
 */
package org.eclipse.m2e.core.embedder;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.maven.RepositoryUtils;
import org.apache.maven.model.Model;
import org.apache.maven.model.Parent;
import org.apache.maven.model.Repository;
import org.apache.maven.model.building.DefaultModelBuilderFactory;
import org.apache.maven.model.building.DefaultModelBuildingRequest;
import org.apache.maven.model.building.FileModelSource;
import org.apache.maven.model.building.ModelBuildingException;
import org.apache.maven.model.building.ModelBuildingRequest;
import org.apache.maven.model.building.ModelBuildingResult;
import org.apache.maven.model.building.ModelSource;
import org.apache.maven.model.resolution.ModelResolver;
import org.apache.maven.model.resolution.UnresolvableModelException;
import org.apache.maven.project.MavenProject;
import org.apache.maven.repository.internal.MavenRepositorySystemUtils;
import org.eclipse.aether.DefaultRepositorySystemSession;
import org.eclipse.aether.RepositorySystem;
import org.eclipse.aether.artifact.Artifact;
import org.eclipse.aether.artifact.DefaultArtifact;
import org.eclipse.aether.collection.CollectRequest;
import org.eclipse.aether.collection.DependencyCollectionException;
import org.eclipse.aether.graph.Dependency;
import org.eclipse.aether.graph.DependencyNode;
import org.eclipse.aether.graph.Exclusion;
import org.eclipse.aether.repository.LocalRepository;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.m2e.core.internal.IMavenConstants;
import org.eclipse.m2e.core.project.IMavenProjectFacade;

public class MavenModelManager {

  /** The context key under which a read MavenProject keeps its model-building result. */
  public static final String MODEL_RESULT = "m2e.modelBuildingResult";

  private final File localRepository;

  private RepositorySystem repositorySystem;

  public MavenModelManager() {
    this(new File(System.getProperty("maven.repo.local",
        System.getProperty("user.home") + "/.m2/repository")));
  }

  public MavenModelManager(final File localRepository) {
    this.localRepository = localRepository;
  }

  public File getLocalRepository() {
    return localRepository;
  }

  /** The pom of these coordinates in the local repository (it may not exist). */
  public File getRepositoryPom(final String groupId, final String artifactId, final String version) {
    return new File(localRepository, groupId.replace('.', '/') + '/' + artifactId + '/' + version + '/'
        + artifactId + '-' + version + ".pom");
  }

  /**
   * Reads the pom with its parents and profiles; the project's artifacts are its dependencies as
   * resolved from the local repository.
   */
  public MavenProject readMavenProject(final File pom, final IProgressMonitor monitor) throws CoreException {
    final DefaultModelBuildingRequest request = new DefaultModelBuildingRequest();
    request.setPomFile(pom);
    request.setValidationLevel(ModelBuildingRequest.VALIDATION_LEVEL_MINIMAL);
    request.setProcessPlugins(false);
    request.setLocationTracking(true);
    request.setSystemProperties(System.getProperties());
    request.setModelResolver(new LocalModelResolver());
    final ModelBuildingResult result;
    try {
      result = new DefaultModelBuilderFactory().newInstance().build(request);
    } catch (ModelBuildingException e) {
      throw new CoreException(new Status(IStatus.ERROR, IMavenConstants.PLUGIN_ID, e.getMessage(), e));
    }
    final MavenProject project = new MavenProject(result.getEffectiveModel());
    project.setFile(pom);
    project.setOriginalModel(result.getRawModel());
    project.setActiveProfiles(result.getActivePomProfiles(result.getModelIds().get(0)));
    project.setContextValue(MODEL_RESULT, result);

    final Set<org.apache.maven.artifact.Artifact> artifacts = new LinkedHashSet<>();
    addArtifacts(readDependencyTree(project), artifacts);
    project.setArtifacts(artifacts);
    return project;
  }

  /**
   * The dependency tree of a project, read from the local repository. The root node stands for the
   * project itself (it has no dependency); what cannot be read is left out of the tree.
   */
  public DependencyNode readDependencyTree(final IMavenProjectFacade facade, final MavenProject project,
      final String scope, final IProgressMonitor monitor) throws CoreException {
    // The facade, scope and monitor are ignored in this stub, so the whole tree comes back with
    // dependencies of every scope, whereas m2e builds the tree for the scope it is given.
    return readDependencyTree(project);
  }

  private DependencyNode readDependencyTree(final MavenProject project) {
    final RepositorySystem system = getRepositorySystem();
    final DefaultRepositorySystemSession session = MavenRepositorySystemUtils.newSession();
    // This stub always works offline and only reads what is already in the local repository,
    // whereas m2e follows the offline setting of its Maven configuration and can download what is
    // missing.
    session.setOffline(true);
    // the simple layout takes any file present, whichever repository it came from
    session.setLocalRepositoryManager(system.newLocalRepositoryManager(session,
        new LocalRepository(localRepository, "simple")));

    final CollectRequest request = new CollectRequest();
    request.setRootArtifact(new DefaultArtifact(project.getGroupId(), project.getArtifactId(), "pom",
        project.getVersion()));
    for (org.apache.maven.model.Dependency dependency : project.getDependencies()) {
      request.addDependency(toDependency(dependency));
    }
    if (project.getDependencyManagement() != null) {
      for (org.apache.maven.model.Dependency dependency : project.getDependencyManagement().getDependencies()) {
        request.addManagedDependency(toDependency(dependency));
      }
    }
    try {
      return system.collectDependencies(session, request).getRoot();
    } catch (DependencyCollectionException e) {
      return e.getResult().getRoot();
    }
  }

  private static Dependency toDependency(final org.apache.maven.model.Dependency dependency) {
    final List<Exclusion> exclusions = new ArrayList<>();
    for (org.apache.maven.model.Exclusion exclusion : dependency.getExclusions()) {
      exclusions.add(new Exclusion(exclusion.getGroupId(), exclusion.getArtifactId(), "*", "*"));
    }
    final String type = dependency.getType() == null ? "jar" : dependency.getType();
    final Artifact artifact = new DefaultArtifact(dependency.getGroupId(), dependency.getArtifactId(),
        dependency.getClassifier(), "test-jar".equals(type) ? "jar" : type, dependency.getVersion());
    return new Dependency(artifact, dependency.getScope(), dependency.isOptional(), exclusions);
  }

  private void addArtifacts(final DependencyNode node, final Set<org.apache.maven.artifact.Artifact> artifacts) {
    for (DependencyNode child : node.getChildren()) {
      final Dependency dependency = child.getDependency();
      if (dependency != null && dependency.getArtifact() != null) {
        final Artifact artifact = dependency.getArtifact();
        final String path = artifact.getGroupId().replace('.', '/') + '/' + artifact.getArtifactId() + '/'
            + artifact.getBaseVersion() + '/' + artifact.getArtifactId() + '-' + artifact.getVersion()
            + (artifact.getClassifier().isEmpty() ? "" : "-" + artifact.getClassifier()) + '.'
            + artifact.getExtension();
        final org.apache.maven.artifact.Artifact mavenArtifact =
            RepositoryUtils.toArtifact(artifact.setFile(new File(localRepository, path)));
        mavenArtifact.setScope(dependency.getScope());
        mavenArtifact.setOptional(dependency.isOptional());
        if (artifacts.add(mavenArtifact)) {
          addArtifacts(child, artifacts);
        }
      }
    }
  }

  private synchronized RepositorySystem getRepositorySystem() {
    if (repositorySystem == null) {
      repositorySystem = MavenRepositorySystemUtils.newServiceLocator().getService(RepositorySystem.class);
    }
    return repositorySystem;
  }

  /** Resolves parent and imported poms from the local repository. */
  private final class LocalModelResolver implements ModelResolver {

    @Override
    public ModelSource resolveModel(final String groupId, final String artifactId, final String version)
        throws UnresolvableModelException {
      final File pom = getRepositoryPom(groupId, artifactId, version);
      if (!pom.isFile()) {
        throw new UnresolvableModelException("Not in the local repository: " + pom, groupId, artifactId,
            version);
      }
      return new FileModelSource(pom);
    }

    @Override
    public ModelSource resolveModel(final Parent parent) throws UnresolvableModelException {
      return resolveModel(parent.getGroupId(), parent.getArtifactId(), parent.getVersion());
    }

    @Override
    public ModelSource resolveModel(final org.apache.maven.model.Dependency dependency)
        throws UnresolvableModelException {
      return resolveModel(dependency.getGroupId(), dependency.getArtifactId(), dependency.getVersion());
    }

    @Override
    public void addRepository(final Repository repository) {
      // offline: only the local repository is read
    }

    @Override
    public void addRepository(final Repository repository, final boolean replace) {
      // offline: only the local repository is read
    }

    @Override
    public ModelResolver newCopy() {
      return this;
    }
  }

  /** The raw model of each level of a read project, the project first, the super pom left out. */
  public static List<Model> getLineage(final MavenProject project) {
    final List<Model> lineage = new ArrayList<>();
    final ModelBuildingResult result = (ModelBuildingResult) project.getContextValue(MODEL_RESULT);
    if (result != null) {
      for (String id : result.getModelIds()) {
        if (!id.isEmpty()) {
          lineage.add(result.getRawModel(id));
        }
      }
    }
    return lineage;
  }
}
