package com.telralix.clm.dto.model.signature;

import java.util.ArrayList;
import java.util.List;

/**
 * The vulnerable components of one scan that carry method signatures.
 */
public class ComponentsWithSignatures
{
  private List<ComponentWithSignatures> components = new ArrayList<>();

  public List<ComponentWithSignatures> getComponents() {
    return components;
  }

  public void setComponents(final List<ComponentWithSignatures> components) {
    this.components = components;
  }
}
