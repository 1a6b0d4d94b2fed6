/*
 * Rewrites a packages.config into a reduced copy. Each package element is read, and those with
 * both attributes that the file visitor accepts are copied with only id and version. The copy is
 * then written out as indented XML. The logger is taken from the visitor, so both log through the
 * same logger.
 */
package com.telralix.insight.scan.file;

import de.schlichtherle.truezip.file.TFile;
import de.schlichtherle.truezip.file.TFileInputStream;

import java.io.InputStream;
import java.io.StringWriter;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.slf4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A processor for NuGet packages.config files: the output is a packages.config holding the
 * packages with an id and a version, each with only those two attributes.
 */
public class NugetPackagesConfigProcessor
{
  private final Logger log;

  private final FileVisitor fileVisitor;

  public NugetPackagesConfigProcessor(final FileVisitor fileVisitor) {
    this.fileVisitor = fileVisitor;
    this.log = fileVisitor.log;
  }

  public String process(final TFile file) {
    log.debug("Processing packages.config file: {}", file.getAbsolutePath());
    try (InputStream is = new TFileInputStream(file)) {
      final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      // A file with a DOCTYPE fails to parse here, and that error ends up as the
      // IllegalStateException below.
      factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      final DocumentBuilder builder = factory.newDocumentBuilder();
      // Matches package elements at any depth, in document order.
      final NodeList packages = builder.parse(is).getElementsByTagName("package");

      final Document result = builder.newDocument();
      final Element root = result.createElement("packages");
      result.appendChild(root);
      for (int i = 0; i < packages.getLength(); i++) {
        final Element pkg = (Element) packages.item(i);
        final String id = pkg.getAttribute("id");
        final String version = pkg.getAttribute("version");
        // A missing attribute reads as an empty string, so a package lacking id or version is
        // dropped along with those the visitor rejects.
        if (id.isEmpty() || version.isEmpty() || !fileVisitor.includeResourceName(id)) {
          log.debug("Excluding nuget dependency {}:{}", id, version);
          continue;
        }
        final Element kept = result.createElement("package");
        kept.setAttribute("id", id);
        kept.setAttribute("version", version);
        root.appendChild(kept);
      }
      // When nothing is kept, the result is an empty string rather than an empty packages element.
      if (!root.hasChildNodes()) {
        return "";
      }
      final TransformerFactory transformerFactory = TransformerFactory.newInstance();
      // No protocol is allowed for fetching an external DTD during the transform.
      transformerFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
      final Transformer transformer = transformerFactory.newTransformer();
      transformer.setOutputProperty(OutputKeys.INDENT, "yes");
      final StringWriter out = new StringWriter();
      transformer.transform(new DOMSource(result), new StreamResult(out));
      return out.toString();
    }
    catch (Exception e) {
      // Any failure, whether I/O, parsing, parser configuration or serialization, is reported with
      // the file name.
      throw new IllegalStateException("Cannot read " + file, e);
    }
  }
}
