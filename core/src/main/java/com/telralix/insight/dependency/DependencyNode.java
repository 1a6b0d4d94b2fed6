/*
 * A tree node of a dependency graph that holds a component identifier, its package URL, direct and
 * module flags, and child nodes. Children are added either as ready nodes or as raw identifiers
 * wrapped in new nodes, and a node with no identifier prints as "Root node".
 */
package com.telralix.insight.dependency;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.telralix.clm.dto.model.component.ComponentIdentifier;
import com.telralix.insight.purl.PackageUrlIdentifier;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

@JsonInclude(JsonInclude.Include.NON_DEFAULT)
public class DependencyNode
{
  private ComponentIdentifier componentIdentifier;

  private String packageUrl;

  /**
   * Starts as the shared immutable empty list, and the add methods replace it with an ArrayList
   * before the first insertion, since adding to the empty list would throw.
   */
  private List<DependencyNode> children = Collections.emptyList();

  private boolean direct;

  private boolean module;

  public DependencyNode() {}

  /**
   * packageUrl is derived only here, and setComponentIdentifier does not recompute it, so the two
   * fields can diverge.
   */
  public DependencyNode(final ComponentIdentifier componentIdentifier) {
    this();
    this.componentIdentifier = componentIdentifier;
    this.packageUrl = PackageUrlIdentifier.toPackageUrl(componentIdentifier);
  }

  public ComponentIdentifier getComponentIdentifier() {
    return componentIdentifier;
  }

  public void setComponentIdentifier(final ComponentIdentifier componentIdentifier) {
    this.componentIdentifier = componentIdentifier;
  }

  public List<DependencyNode> getChildren() {
    return children;
  }

  public void addChild(final DependencyNode child){
    if (child != null) {
      if (this.children.isEmpty()) {
        this.children = new ArrayList<>();
      }
      this.children.add(child);
    }
  }

  /**
   * A null collection is ignored, but null elements inside it are added, whereas addChild skips a
   * null child.
   */
  public void addChildren(final Collection<DependencyNode> children){
    if (children != null) {
      if (this.children.isEmpty()) {
        this.children = new ArrayList<>();
      }
      this.children.addAll(children);
    }
  }

  /**
   * Each identifier becomes a childless node whose package URL is derived by the identifier
   * constructor.
   */
  public void addChildrenFromComponentIdentifiers(final Collection<ComponentIdentifier> componentIdentifiers) {
    if (componentIdentifiers != null) {
      for (final ComponentIdentifier componentIdentifierChild : componentIdentifiers) {
        this.addChild(new DependencyNode(componentIdentifierChild));
      }
    }
  }

  public boolean isDirect() {
    return direct;
  }

  public void setDirect(final boolean direct) {
    this.direct = direct;
  }

  public boolean isModule() {
    return module;
  }

  public void setModule(final boolean module) {
    this.module = module;
  }

  public String getPackageUrl() {
    return packageUrl;
  }

  public void setPackageUrl(final String packageUrl) {
    this.packageUrl = packageUrl;
  }

  @Override
  public String toString() {
    return componentIdentifier != null ? componentIdentifier.toString() : "Root node";
  }
}
