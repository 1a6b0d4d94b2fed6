/*
 * Status context for a version property that is shared with dependencies which are not being
 * updated, so its kind is fixed. It records where the property is defined and the operation that
 * updates it, the groupId:artifactId keys of dependencies using the property, and per-project
 * operations recorded through addNonPropUpdate. writeAsProperty starts as true and can be changed
 * through its setter.
 */
package com.telralix.insight.ide.eclipse.internal.ui.edit;

import com.telralix.insight.ide.eclipse.internal.edit.RandomUtils;
import com.telralix.insight.ide.eclipse.internal.edit.UpdateDependencyOperation;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MultiPropertyRefContext extends DependencyUpdateRefContext {
	/**
	 * Holds groupId:artifactId strings, which the wizard splits on the colon; null until set.
	 */
	private Set<String> dependencies;
	
	private DependencyUpdateRefactoring.OneProject propertyLocationProject;
	private UpdateDependencyOperation propertyLocationOperation;
	private boolean writeAsProperty = true;

	
	/**
	 * Keyed by project, with addNonPropUpdate adding operations through RandomUtils.addToMap.
	 * getNonPropUpdates returns this map itself, so changes made by callers show up here.
	 */
	private Map<DependencyUpdateRefactoring.OneProject, List<UpdateDependencyOperation>> dependencyLocations = new HashMap<DependencyUpdateRefactoring.OneProject, List<UpdateDependencyOperation>>();
	
	public MultiPropertyRefContext() {
		super(Type.PROPERTY_SHARED_WITH_NOT_UPDATED);
	}

	public void addNonPropUpdate(DependencyUpdateRefactoring.OneProject source, UpdateDependencyOperation oper) {
		RandomUtils.addToMap(dependencyLocations, source, oper);
	}
	
	public void setPropUpdate(DependencyUpdateRefactoring.OneProject one, UpdateDependencyOperation update) {
		propertyLocationProject = one;
		propertyLocationOperation = update;
	}
	
	public Set<String> getDependenciesUsingProperty() {
		return dependencies;
	}
	
	public void setDependenciesUsingProperty(Set<String> dependencies) {
		this.dependencies = dependencies;
	}

	public DependencyUpdateRefactoring.OneProject getPropertyLocationProject() {
		return propertyLocationProject;
	}

	public UpdateDependencyOperation getPropertyLocationOperation() {
		return propertyLocationOperation;
	}

	public Map<DependencyUpdateRefactoring.OneProject, List<UpdateDependencyOperation>> getNonPropUpdates() {
		return dependencyLocations;
	}

	public boolean isWriteAsProperty() {
		return writeAsProperty;
	}

	public void setWriteAsProperty(boolean writeAsProperty) {
		this.writeAsProperty = writeAsProperty;
	}
	
	
}
