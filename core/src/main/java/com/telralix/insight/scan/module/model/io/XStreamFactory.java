/*
 * Configures the XStream used to turn Module, Artifact and Dependency objects into XML and back.
 * newInstance denies every type except the three model hierarchies, maps them to short element
 * names, writes their scalar fields as attributes, and registers a Properties converter for
 * builder info. Each call builds a fresh, fully configured instance.
 */
package com.telralix.insight.scan.module.model.io;

import com.telralix.insight.scan.module.model.Artifact;
import com.telralix.insight.scan.module.model.Dependency;
import com.telralix.insight.scan.module.model.Module;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.collections.PropertiesConverter;
import com.thoughtworks.xstream.converters.reflection.PureJavaReflectionProvider;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.io.xml.Xpp3Driver;
import com.thoughtworks.xstream.mapper.MapperWrapper;
import com.thoughtworks.xstream.security.NoTypePermission;

import java.util.Map;
import java.util.Properties;

/**
 * Factory of configured {@link com.thoughtworks.xstream.XStream} instances.
 */
class XStreamFactory
{
  static XStream newInstance() {
    XStream xstream = new XStream(new PureJavaReflectionProvider(), new Xpp3Driver()) {
      @Override
      protected MapperWrapper wrapMapper(final MapperWrapper next) {
        return new MapperWrapper(next)
        {
          @Override
          public boolean shouldSerializeMember(final Class definedIn, final String fieldName) {
            // XStream checks an element that matches no field with Object as the declaring class,
            // so answering false here makes reading skip unknown elements instead of failing.
            if (definedIn == Object.class) {
              return false;
            }
            return super.shouldSerializeMember(definedIn, fieldName);
          }
        };
      }
    };

    // Deny all types, then allow only the model types
    xstream.addPermission(NoTypePermission.NONE);
    // Any other type named in the XML raises an XStreamException, which ModuleIoManager.readModule
    // reports as an unsupported format.
    xstream.allowTypeHierarchy(Module.class);
    xstream.allowTypeHierarchy(Artifact.class);
    xstream.allowTypeHierarchy(Dependency.class);

    // Make sure we use the same classloader for the model class-space
    xstream.setClassLoader(XStreamFactory.class.getClassLoader());

    // Aliases
    xstream.alias("module", Module.class);
    xstream.alias("artifact", Artifact.class);
    xstream.alias("dependency", Dependency.class);

    // Implicit collection of dependencies
    xstream.addImplicitCollection(Dependency.class, "dependencies", "dependency", Dependency.class);

    // Force use of attributes
    xstream.useAttributeFor(Module.class, "formatVersion");
    // Module scalars become attributes, for example <module formatVersion="1.0" id="x"
    // pathname="/p">, while its artifact and dependency lists stay child elements.
    xstream.useAttributeFor(Module.class, "pathname");
    xstream.useAttributeFor(Module.class, "id");
    xstream.useAttributeFor(Module.class, "idKind");
    xstream.useAttributeFor(Module.class, "parentId");

    xstream.useAttributeFor(Artifact.class, "pathname");
    xstream.useAttributeFor(Artifact.class, "id");
    // Artifact.setMonitored stores null for false and XStream omits null fields, so this attribute
    // appears only when true; direct on Dependency works the same way.
    xstream.useAttributeFor(Artifact.class, "monitored");

    xstream.useAttributeFor(Dependency.class, "pathname");
    xstream.useAttributeFor(Dependency.class, "id");
    xstream.useAttributeFor(Dependency.class, "direct");

    // Custom properties converter which omits default keys
    xstream.registerConverter(new IgnoreDefaultsPropertiesConverter());

    return xstream;
  }

  private static class IgnoreDefaultsPropertiesConverter
      extends PropertiesConverter
  {
    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public void marshal(final Object source, final HierarchicalStreamWriter writer, final MarshallingContext context) {
      // Properties.entrySet holds only entries set on this object, not its defaults, so each
      // builder-info key becomes one property element with name and value attributes.
      Map<Object, Object> map = (Properties)source;
      for (Map.Entry<Object,Object> entry : map.entrySet()) {
        writer.startNode("property");
        writer.addAttribute("name", entry.getKey().toString());
        writer.addAttribute("value", entry.getValue().toString());
        writer.endNode();
      }
    }
  }
}
