/*
 * Named ref in the repository reply, pairing the ref name with the object it targets.
 */
package com.telralix.nexus.scm.github.graphql.dto.commitinformation.data.repository.ref;

public class RepositoryRef {
  private String name;

  private RefTarget target;

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public RefTarget getTarget() {
    return target;
  }

  public void setTarget(RefTarget target) {
    this.target = target;
  }
}
