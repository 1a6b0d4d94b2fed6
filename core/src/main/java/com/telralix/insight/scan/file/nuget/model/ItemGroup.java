/*
 * Holds the references of one ItemGroup element in file order. NugetFactory adds to the lists
 * through these getters, so they return the live lists held in the fields.
 */
package com.telralix.insight.scan.file.nuget.model;

import java.util.ArrayList;
import java.util.List;

/**
 * An ItemGroup of a .csproj file: its package, assembly and COM references.
 */
public class ItemGroup
{
  private final List<PackageReference> packageReferences = new ArrayList<>();

  private final List<Reference> references = new ArrayList<>();

  private final List<COMReference> comReferences = new ArrayList<>();

  public List<PackageReference> getPackageReferences() {
    return packageReferences;
  }

  public List<Reference> getReferences() {
    return references;
  }

  public List<COMReference> getComReferences() {
    return comReferences;
  }
}
