/*
 * Finds where a dependency with given resolved coordinates is declared in a POM document, and how
 * its version is written, so that the version can later be changed. Dependencies are matched by
 * interpolating each candidate's groupId and artifactId against the project and comparing them
 * with the resolved values. `process` searches plain dependency lists before managed ones, and
 * active profiles before the root. When the version is a `${...}` reference, it then looks up
 * where that property is defined. Results are left in fields for the getters; `resetState` must be
 * called before the same instance is run again, because each search step skips work once `found`
 * or `propertyDefined` is set.
 */
package com.telralix.insight.ide.eclipse.internal.edit;

import static org.eclipse.m2e.core.ui.internal.editing.PomEdits.*;

import com.telralix.insight.ide.eclipse.internal.ui.elements.UIDependencyElement;

import java.util.List;

import org.apache.maven.project.MavenProject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class FindDependencyOperation implements Operation {

    /**
     * Set only once a matching dependency with a `version` element has been recorded.
     */
    private boolean found = false;

    /**
     * True when the version came from `dependencyManagement`, or when a matching plain dependency
     * had no `version` of its own.
     */
    private boolean managed = false;

    /**
     * Id of the active profile holding the match; it stays null for a match at the root.
     */
    private String profile = null;

    private String rawGroupId = null;

    private String rawArtifactId = null;

    private String rawVersion = null;

    private String rawPropertyValue = null;

    /**
     * Name inside a `${...}` version, for example `lib.version` from `${lib.version}`; null when
     * the version is literal.
     */
    private String propertyName = null;

    private boolean propertyDefined = false;

    /**
     * Profile whose `properties` block defines the property, or null for the root block.
     */
    private String propertyProfile = null;

    private final MavenProject project;
    private final List<String> activatedProfiles;
    private final String resolvedGroupId;
    private final String resolvedArtifactId;
    
    private final String newVersion;
    private UIDependencyElement element;
    
    public FindDependencyOperation(UIDependencyElement el, MavenProject project, List<String> activatedProfiles, String newVersion)
    {
        // Takes the coordinates from the UI element's artifact key; the element is kept so callers
        // can tie the result back to it.
        this(project, el.getMavenArtifactKey().getGroupId() , el.getMavenArtifactKey().getArtifactId(), activatedProfiles, newVersion);
        this.element=el;
    }

    public FindDependencyOperation(MavenProject project, String groupId, String artifactId, List<String> activatedProfiles, String newVersion) 
    {
        this.project = project;
        this.activatedProfiles = activatedProfiles;
        this.resolvedGroupId = groupId;
        this.resolvedArtifactId = artifactId;
        this.newVersion = newVersion;
    }

    public void process(Document document) {
        // initial setup
        Element rootElement = document.getDocumentElement();
        Element profiles = findChild(rootElement, "profiles");
        // Active profiles are tried in the caller's list order, and the first profile holding a
        // matching dependency wins.
        if (profiles != null && activatedProfiles != null && activatedProfiles.size() > 0) {
            for (String profileId : activatedProfiles) {
                Element profile = findChild(profiles, "profile", childEquals("id", profileId));

                if (profile != null) {
                    findDependency(profile);
                    if (found) {
                        this.profile = profileId;
                        break; // take first found
                    }
                }
            }
        }

        // check root
        if (!found) {
            // Root plain dependencies are only tried when no active profile matched.
            findDependency(rootElement);
        }

        // The managed search runs only when no plain declaration carried a version, for example
        // when the plain entry omits `version` and it comes from `dependencyManagement`.
        if (!found) {
            if (profiles != null && activatedProfiles != null && activatedProfiles.size() > 0) {
                for (String profileId : activatedProfiles) {
                    Element profile = findChild(profiles, "profile", childEquals("id", profileId));

                    if (profile != null) {
                        findManaged(profile);
                        if (found) {
                            this.profile = profileId;
                            break; // take first found
                        }
                    }
                }
            }

            // check root
            if (!found) {
                findManaged(rootElement);
            }
        }

        // find property if defined
        if (!propertyDefined && propertyName != null) {

            // Unlike the dependency search, this loop does not stop at the first hit, so when
            // several active profiles define the property, the last one in the list is recorded.
            if (profiles != null && activatedProfiles != null && activatedProfiles.size() > 0) {
                for (String profileId : activatedProfiles) {
                    Element profile = findChild(profiles, "profile", childEquals("id", profileId));

                    if (profile != null) {
                        Element prop = findChild(findChild(profile, "properties"), propertyName);
                        if (prop != null) {
                            propertyDefined = true;
                            propertyProfile = profileId;
                            rawPropertyValue = getTextValue(prop);
                        }
                    }
                }
            }

            // root, if not yet found
            if (!propertyDefined) {
                // The root `properties` block is a fallback used only when no active profile
                // defines the property.
                Element prop = findChild(findChild(rootElement, "properties"), propertyName);
                if (prop != null) {
                    propertyDefined = true;
                    propertyProfile = null;
                    rawPropertyValue = getTextValue(prop);
                }
            }
        }
    }

    private void findManaged(Element rootElement) {
        // Same coordinate matching as `findDependency`, applied to the `dependencies` list under
        // `dependencyManagement`.
        Element deps = findChild(findChild(rootElement, "dependencyManagement"), "dependencies");
        Element dep = findChild(deps, "dependency", RandomUtils.interpolatedChildEquals("groupId", getResolvedGroupId(), project),
            RandomUtils.interpolatedChildEquals("artifactId", getResolvedArtifactId(), project));

        if (dep != null) {
            Element version = findChild(dep, "version");
            if (version != null) {
                String versionText = getTextValue(version);

                // A literal version leaves `propertyName` null, so the property lookup in
                // `process` is skipped.
                if (versionText.startsWith("${") && versionText.endsWith("}")) {
                    propertyName = versionText.substring("${".length(), versionText.length() - "}".length());
                }

                // record
                managed = true;
                rawGroupId = getTextValue(findChild(dep, "groupId"));
                rawArtifactId = getTextValue(findChild(dep, "artifactId"));
                rawVersion = versionText;
                found = true;
            }
        }
    }

    private void findDependency(Element rootElement) {
        Element deps = findChild(rootElement, "dependencies");
        Element dep = findChild(deps, "dependency", RandomUtils.interpolatedChildEquals("groupId", getResolvedGroupId(), project),
            RandomUtils.interpolatedChildEquals("artifactId", getResolvedArtifactId(), project));
        if (dep != null) {
            Element version = findChild(dep, "version");
            
            
            // A versionless match is only flagged as managed here and is not marked found, so
            // `process` goes on to the managed search.
            if (version == null) {
                managed = true; // does not seem to have version..
            } else {
                String versionText = getTextValue(version);

                if (versionText.startsWith("${") && versionText.endsWith("}")) {
                    propertyName = versionText.substring("${".length(), versionText.length() - "}".length());
                }
                
                // record
                rawGroupId = getTextValue(findChild(dep, "groupId"));
                rawArtifactId = getTextValue(findChild(dep, "artifactId"));
                rawVersion = versionText;
                found = true;
            }
        }
    }

    /**
     * Clears every search result so the instance can be reused. The constructor inputs and the UI
     * element are kept.
     */
    public void resetState() {
        found = false;
        managed = false;
        profile = null;
        rawGroupId = null;
        rawArtifactId = null;
        rawVersion = null;
        propertyName = null;
        propertyDefined = false;
        propertyProfile = null;
        rawPropertyValue = null;
    }

    public boolean isFound() {
        return found;
    }

    public boolean isManaged() {
        return managed;
    }

    public String getProfile() {
        return profile;
    }

    public String getRawGroupId() {
        return rawGroupId;
    }

    public String getRawArtifactId() {
        return rawArtifactId;
    }

    public String getRawVersion() {
        return rawVersion;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public boolean isPropertyDefined() {
        return propertyDefined;
    }

    public String getPropertyProfile() {
        return propertyProfile;
    }

    public String getRawPropertyValue() {
        return rawPropertyValue;
    }

    public String getResolvedGroupId() {
        return resolvedGroupId;
    }

    public String getResolvedArtifactId() {
        return resolvedArtifactId;
    }

    public String getNewVersion() {
        return newVersion;
    }
    
    public UIDependencyElement getElement() {
        return element;
    }
}
