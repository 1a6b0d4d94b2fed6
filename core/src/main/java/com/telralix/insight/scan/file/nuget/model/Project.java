package com.telralix.insight.scan.file.nuget.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The root of a .csproj file, holding its item groups.
 */
public class Project
{
  private final List<ItemGroup> itemGroups = new ArrayList<>();

  public List<ItemGroup> getItemGroups() {
    return itemGroups;
  }
}
