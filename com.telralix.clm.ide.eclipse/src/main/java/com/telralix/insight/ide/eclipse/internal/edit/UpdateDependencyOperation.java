/*
 * Writes a new version string into a POM document, either into a property definition or into the
 * `version` element of a dependency. The caller sets every target detail through setters before
 * `process` runs: the profile, the raw coordinates, whether the dependency is managed, and whether
 * to write to a property. `process` then walks from the root to that spot, creating the
 * `properties`, property, `dependencies`, `dependency` or `version` elements that are missing, and
 * sets the text.
 */
package com.telralix.insight.ide.eclipse.internal.edit;

import static org.eclipse.m2e.core.ui.internal.editing.PomEdits.*;

import com.telralix.insight.ide.eclipse.internal.ui.elements.UIDependencyElement;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class UpdateDependencyOperation implements Operation {
    
    private boolean managed = false;

    private String profile = null;

    private String rawGroupId = null;

    private String rawArtifactId = null;

    private String propertyName = null;

    /**
     * When true, the value goes into the property named `propertyName`, not into the dependency's
     * `version`.
     */
    private boolean writeAsProperty = false;

    private String propertyProfile = null;

    private String newVersionValue = null;

    private boolean propertyCandidate = false;

    private final UIDependencyElement originFind;
    
    public UpdateDependencyOperation(UIDependencyElement origin)
    {
        originFind=origin;
    }
    
    public UIDependencyElement getFindAssociate()
    {
        return originFind;
    }
    
    public void process(Document document) {
        // Without a new version there is nothing to write, so the document is left untouched.
        if (newVersionValue == null) {
            return;
        }
        // initial setup
        Element rootElement = document.getDocumentElement();

        if (writeAsProperty) {
            // target the property

            Element base = rootElement;

            // A null property profile means the root `properties` block is the target.
            if (propertyProfile != null) {
                base = findChild(findChild(base, "profiles"), "profile", childEquals("id", propertyProfile));
            }

            // `getChild` is used rather than `findChild`, so a missing `properties` block gets
            // created under the chosen base.
            Element properties = getChild(base, "properties");

            Element prop = getChild(properties, propertyName); // created if missing
            setText(prop, newVersionValue);

        } else {

            Element base = rootElement;

            // The dependency is written under the recorded profile when it has one, else under the
            // root.
            if (profile != null) {
                base = findChild(findChild(base, "profiles"), "profile", childEquals("id", profile));
            }

            // Managed dependencies live under `dependencyManagement`, which is created if it is
            // absent.
            if (managed) {
                base = getChild(base, "dependencyManagement");
            }
            Element deps = getChild(base, "dependencies");

            // Matching uses the raw coordinates exactly as they appear in the document, with no
            // interpolation.
            Element dep = findChild(deps, "dependency", childEquals("groupId", rawGroupId), childEquals("artifactId", rawArtifactId));
            // With no matching entry, a new `dependency` is added holding only groupId and
            // artifactId, and `format` lays it out before the version is added below.
            if (dep == null) {
                // create
                dep = createElement(deps, "dependency");

                createElementWithText(dep, "groupId", rawGroupId);
                createElementWithText(dep, "artifactId", rawArtifactId);
                
                format(dep);
            }

            // Gets the existing `version` element, or creates one, so a dependency that had no
            // explicit version gains one.
            Element version = getChild(dep, "version");

            setText(version, newVersionValue);

        }
    }

    public boolean isManaged() {
        return managed;
    }

    public void setManaged(boolean managed) {
        this.managed = managed;
    }

    public String getProfile() {
        return profile;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    public String getRawGroupId() {
        return rawGroupId;
    }

    public void setRawGroupId(String rawGroupId) {
        this.rawGroupId = rawGroupId;
    }

    public String getRawArtifactId() {
        return rawArtifactId;
    }

    public void setRawArtifactId(String rawArtifactId) {
        this.rawArtifactId = rawArtifactId;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
    }

    public boolean isWriteAsProperty() {
        return writeAsProperty;
    }

    public void setWriteAsProperty(boolean propertyDefined) {
        this.writeAsProperty = propertyDefined;
    }

    public String getPropertyProfile() {
        return propertyProfile;
    }

    public void setPropertyProfile(String propertyProfile) {
        this.propertyProfile = propertyProfile;
    }

    public String getNewVersionValue() {
        return newVersionValue;
    }

    public void setNewVersionValue(String newVersionText) {
        this.newVersionValue = newVersionText;
    }

    public boolean isPropertyCandidate() {
        return propertyCandidate;
    }

    public void setPropertyCandidate(boolean propertyCandidate) {
        this.propertyCandidate = propertyCandidate;
    }

}
