/*
 * Pairs an integer id with a path string, and both can be changed after construction. The
 * no-argument constructor leaves the id at 0 and the path null. toString renders id 3 with path x
 * as "componentCategoryId: 3 path: x".
 */
package com.telralix.clm.dto.model.component;

public class ComponentCategory {
  private int componentCategoryId;
  private String path;

  public ComponentCategory() {
    super();
  }

  public ComponentCategory(int componentCategoryId, String path) {
    super();
    this.componentCategoryId = componentCategoryId;
    this.path = path;
  }

  public int getComponentCategoryId() {
    return componentCategoryId;
  }

  public void setComponentCategoryId(int componentCategoryId) {
    this.componentCategoryId = componentCategoryId;
  }

  public String getPath() {
    return path;
  }

  public void setPath(String path) {
    this.path = path;
  }

  @Override
  public String toString() {
    return "componentCategoryId: " + componentCategoryId + " path: " + path;
  }
}
