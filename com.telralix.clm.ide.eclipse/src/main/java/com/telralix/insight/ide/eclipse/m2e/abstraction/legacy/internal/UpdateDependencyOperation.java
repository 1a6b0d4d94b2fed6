/*
 * Describes one version change to a POM and applies it to the DOM when m2e runs it as a PomEdits
 * operation. Callers fill the fields through the setters, then process writes the version either
 * into a named property or into the version element of a dependency found by group ID and artifact
 * ID, creating that dependency if it is missing. Either target can sit inside a profile chosen by
 * id, and a dependency can also sit under dependencyManagement. The fields are plain mutable
 * state, so every setter must run before process.
 */
package com.telralix.insight.ide.eclipse.m2e.abstraction.legacy.internal;

import com.telralix.clm.ide.eclipse.m2e.api.IUpdateDependencyOperationFactory;

import org.eclipse.m2e.core.ui.internal.editing.PomEdits;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

class UpdateDependencyOperation<T> implements PomEdits.Operation, IUpdateDependencyOperationFactory.IUpdateDependencyOperation<T> {

	private boolean managed = false;
	private String profile = null;
	private String rawGroupId  = null;
	private String rawArtifactId = null;

	private String propertyName = null;
	private boolean writeAsProperty = false;
	private String propertyProfile = null;

	private String newVersionValue = null;
	private boolean propertyCandidate = false;
	/**
	 * Value given at construction and returned unchanged by getFindAssociate; process does not
	 * read it.
	 */
	private final T originFind;

	public UpdateDependencyOperation(T op) {
		originFind = op;
	}

	@Override
	public T getFindAssociate() {
		return originFind;
	}

	@Override
	public void process(Document document) {
		if (newVersionValue == null) {
			//Don't accidentally add a dependency we weren't asked to.
			return;
		}
		Element rootElement = document.getDocumentElement();

		// The property path ignores managed, profile and the raw IDs, and uses only propertyName,
		// propertyProfile and the new value.
		if (writeAsProperty) {
			Element base = rootElement;
			if (propertyProfile != null) {
				base = PomEdits.findChild(PomEdits.findChild(base, "profiles"), "profile", PomEdits.childEquals("id", propertyProfile));	
			}
			// getChild finds or creates the named child, so a missing properties block or property
			// element is added rather than failing.
			Element properties = PomEdits.getChild(base, new String[]{"properties"});
			Element prop = PomEdits.getChild(properties, new String[]{propertyName});
			PomEdits.setText(prop, newVersionValue);			
		} else {
			Element base = rootElement;
			if (profile != null) {
				base = PomEdits.findChild(PomEdits.findChild(base, "profiles"), "profile", PomEdits.childEquals("id", profile));
			}
			// With managed set, the dependency is looked up under
			// dependencyManagement/dependencies instead of the plain dependencies list.
			if (managed) {
				base = PomEdits.getChild(base, new String[]{"dependencyManagement"});
			}
			Element deps = PomEdits.getChild(base, new String[]{"dependencies"});
			// Matches the exact text of the groupId and artifactId children, so IDs written
			// differently in the POM are not found and lead to a new entry.
			Element dep = PomEdits.findChild(deps, "dependency", PomEdits.childEquals("groupId", rawGroupId), PomEdits.childEquals("artifactId", rawArtifactId));
			// A new entry gets only groupId and artifactId and is formatted here; its version is
			// set by the line shared with existing entries.
			if (dep == null) {
				dep = PomEdits.createElement(deps, "dependency");
				PomEdits.createElementWithText(dep, "groupId", rawGroupId);
				PomEdits.createElementWithText(dep, "artifactId", rawArtifactId);
				PomEdits.format(dep);
			}
			PomEdits.setText(PomEdits.getChild(dep, new String[]{"version"}), newVersionValue);
		}
	}

	@Override
	public boolean isManaged() {
		return managed;
	}

	@Override
	public void setManaged(boolean managed) {
		this.managed = managed;
	}

	@Override
	public String getProfile() {
		return profile;
	}

	@Override
	public void setProfile(String profile) {
		this.profile = profile;
	}

	@Override
	public String getRawGroupId() {
		return rawGroupId;
	}

	@Override
	public void setRawGroupId(String rawGroupId) {
		this.rawGroupId = rawGroupId;
	}

	@Override
	public String getRawArtifactId() {
		return rawArtifactId;
	}

	@Override
	public void setRawArtifactId(String rawArtifactId) {
		this.rawArtifactId = rawArtifactId;
	}

	@Override
	public String getPropertyName() {
		return propertyName;
	}

	@Override
	public void setPropertyName(String propertyName) {
		this.propertyName = propertyName;
	}

	@Override
	public boolean isWriteAsProperty() {
		return writeAsProperty;
	}

	@Override
	public void setWriteAsProperty(boolean propertyDefined) {
		this.writeAsProperty = propertyDefined;
	}

	@Override
	public String getPropertyProfile() {
		return propertyProfile;
	}

	@Override
	public void setPropertyProfile(String propertyProfile) {
		this.propertyProfile = propertyProfile;
	}

	@Override
	public String getNewVersionValue() {
		return newVersionValue;
	}

	@Override
	public void setNewVersionValue(String newVersionValue) {
		this.newVersionValue = newVersionValue;
	}

	@Override
	public boolean isPropertyCandidate() {
		return propertyCandidate;
	}

	@Override
	public void setPropertyCandidate(boolean propertyCandidate) {
		this.propertyCandidate = propertyCandidate;
	}

}
