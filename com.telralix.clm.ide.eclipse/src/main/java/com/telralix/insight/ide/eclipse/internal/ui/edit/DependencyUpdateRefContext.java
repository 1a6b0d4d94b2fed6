/*
 * Status context attached to refactoring problems found while updating dependencies. It carries
 * one of four problem kinds plus optional affected projects, dependency elements, free-form
 * information and a property name, which the status viewer renders. Every field except the kind
 * stays null until set, and the setters keep the given collections rather than copying them.
 */
package com.telralix.insight.ide.eclipse.internal.ui.edit;

import com.telralix.insight.ide.eclipse.internal.ui.elements.UIDependencyElement;

import java.util.Collection;

import org.eclipse.core.resources.IProject;
import org.eclipse.ltk.core.refactoring.RefactoringStatusContext;

public class DependencyUpdateRefContext extends RefactoringStatusContext {
	public enum Type {
		NO_MAVEN_PROJECT,
		NOT_FOUND_IN_WORKSPACE,
		NOT_FOUND_TRANSITIVE, 
		PROPERTY_SHARED_WITH_NOT_UPDATED
	}
	
	private Type type;
	private Collection<IProject> projects;
	private Collection<UIDependencyElement> elements;
	private String information;
	private String property;
	
	public DependencyUpdateRefContext(Type tp) {
		this.type = tp;
	}

	/**
	 * The corresponding element is the problem kind itself, not a workspace element.
	 */
	public Object getCorrespondingElement() {
		return type;
	}
	
	public void setProjects(Collection<IProject> prjs) {
		this.projects = prjs;
	}
	
	public void setDependencyElements(Collection<UIDependencyElement> deps) {
		this.elements = deps;
	}
	
	public Collection<IProject> getProjects() {
		return projects;
	}
	
	public Collection<UIDependencyElement> getDependencyElements() {
		return elements;
	}

	public String getInformation() {
		return information;
	}

	public void setInformation(String information) {
		this.information = information;
	}

	public String getProperty() {
		return property;
	}

	public void setProperty(String property) {
		this.property = property;
	}
	
	
}
