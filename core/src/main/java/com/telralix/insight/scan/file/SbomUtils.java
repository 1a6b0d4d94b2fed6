/*
 * Builds CycloneDX bill-of-materials XML from a list of components, and creates the plain library
 * components the processors put into it.
 */
package com.telralix.insight.scan.file;

import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.cyclonedx.BomGeneratorFactory;
import org.cyclonedx.CycloneDxSchema;
import org.cyclonedx.exception.GeneratorException;
import org.cyclonedx.generators.xml.BomXmlGenerator;
import org.cyclonedx.model.Bom;
import org.cyclonedx.model.Component;

public class SbomUtils {
  private SbomUtils() {
  }

  /**
   * Returns null rather than an empty document when the list has no components; otherwise wraps
   * them in a new Bom and renders it against schema version 1.2.
   */
  static String createSbomXmlString(final List<Component> components) throws ParserConfigurationException, TransformerException {
    if (components.isEmpty()) {
      return null;
    }

    final Bom bom = new Bom();
    bom.setComponents(components);

    final BomXmlGenerator xmlGenerator = BomGeneratorFactory.createXml(CycloneDxSchema.Version.VERSION_12, bom);
    xmlGenerator.generate();

    try {
      return xmlGenerator.toXmlString();
    }
    catch (final GeneratorException e) {
      // The generator's own failure is rethrown as the declared TransformerException, so callers
      // handle only the two exceptions in the signature.
      throw new TransformerException(e);
    }
  }

  static Component createLibraryComponent(final String name, final String version) {
    final Component component = new Component();
    component.setType(Component.Type.LIBRARY);
    component.setName(name);
    component.setVersion(version);
    return component;
  }
}
