/*
 * Builds an XStream that reads a .csproj with a hand-written converter instead of field mapping.
 * The converter walks the Project element, turns each ItemGroup child into an ItemGroup, and turns
 * each known reference element into its model object, filling package-private fields directly.
 * Elements with other names, at either level, are stepped over. Writing is not supported.
 */
package com.telralix.insight.scan.file.nuget.model;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.io.xml.Xpp3Driver;
import com.thoughtworks.xstream.security.NoTypePermission;

import java.util.HashMap;
import java.util.Map;

/**
 * Creates the XStream instances that read .csproj files into the model. Only the item groups and
 * their references are read; everything else in the file is skipped.
 */
public final class NugetFactory
{
  private NugetFactory() {
  }

  public static XStream newCsProjInstance() {
    final XStream xstream = new XStream(new Xpp3Driver());
    // Clearing all permissions and then allowing only Project restricts which type the stream may
    // create.
    xstream.addPermission(NoTypePermission.NONE);
    xstream.allowTypes(new Class[] { Project.class });
    xstream.alias("Project", Project.class);
    xstream.registerConverter(new ProjectConverter());
    return xstream;
  }

  private static class ProjectConverter
      implements Converter
  {
    @Override
    public boolean canConvert(final Class type) {
      return type == Project.class;
    }

    @Override
    public void marshal(final Object source, final HierarchicalStreamWriter writer, final MarshallingContext context) {
      // A Project is only ever read, so any attempt to write one fails.
      throw new UnsupportedOperationException("csproj files are only read");
    }

    @Override
    public Object unmarshal(final HierarchicalStreamReader reader, final UnmarshallingContext context) {
      final Project project = new Project();
      while (reader.hasMoreChildren()) {
        // Each moveDown is paired with a moveUp, which also steps past anything inside the child
        // that the loop did not read.
        reader.moveDown();
        if ("ItemGroup".equals(reader.getNodeName())) {
          project.getItemGroups().add(readItemGroup(reader));
        }
        reader.moveUp();
      }
      return project;
    }

    private static ItemGroup readItemGroup(final HierarchicalStreamReader reader) {
      final ItemGroup itemGroup = new ItemGroup();
      while (reader.hasMoreChildren()) {
        reader.moveDown();
        final String node = reader.getNodeName();
        // Values are read for every child, even one that matches no branch, before the node name
        // is tested.
        final Map<String, String> values = readValues(reader);
        if ("PackageReference".equals(node)) {
          final PackageReference ref = new PackageReference();
          ref.include = values.get("Include");
          ref.version = values.get("Version");
          ref.includeAssets = values.get("IncludeAssets");
          ref.excludeAssets = values.get("ExcludeAssets");
          itemGroup.getPackageReferences().add(ref);
        }
        else if ("Reference".equals(node)) {
          final Reference ref = new Reference();
          ref.include = values.get("Include");
          itemGroup.getReferences().add(ref);
        }
        else if ("COMReference".equals(node)) {
          final COMReference ref = new COMReference();
          ref.include = values.get("Include");
          ref.versionMajor = values.get("VersionMajor");
          ref.versionMinor = values.get("VersionMinor");
          itemGroup.getComReferences().add(ref);
        }
        reader.moveUp();
      }
      return itemGroup;
    }

    /**
     * The attributes of the current element and the text of its child elements.
     */
    private static Map<String, String> readValues(final HierarchicalStreamReader reader) {
      final Map<String, String> values = new HashMap<>();
      for (int i = 0; i < reader.getAttributeCount(); i++) {
        values.put(reader.getAttributeName(i), reader.getAttribute(i));
      }
      // Child elements are read after attributes, so a child overwrites an attribute of the same
      // name. Attribute values stay as written, while child text is trimmed: Include="Foo" with a
      // child Version of " 1.2 " gives Include Foo and Version 1.2.
      while (reader.hasMoreChildren()) {
        reader.moveDown();
        values.put(reader.getNodeName(), reader.getValue().trim());
        reader.moveUp();
      }
      return values;
    }
  }
}
