package com.telralix.stubs.iq.api;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.telralix.stubs.iq.IqData;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Part of the policy-server stand-in (stubs/iq-server, see IqServer).
 *
 * Reads the components out of an uploaded scan (scan.xml.gz, or the plain XML): every element that
 * carries a sha1, as a child element or an attribute, is one scanned item, named by the last
 * segment of its path.
 */
final class ScanContents
{
  private ScanContents() {
  }

  /**
   * The components as [{hash, path, name}]; throws IOException when the body is not a (gzipped)
   * XML document.
   */
  static ArrayNode components(final byte[] body) throws IOException {
    Element root;
    try (InputStream in = open(body)) {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
      factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      root = factory.newDocumentBuilder().parse(in).getDocumentElement();
    }
    catch (ParserConfigurationException | SAXException e) {
      throw new IOException("The scan is not a scan file: " + e.getMessage(), e);
    }
    ArrayNode components = IqData.MAPPER.createArrayNode();
    collect(root, components);
    return components;
  }

  private static InputStream open(final byte[] body) throws IOException {
    boolean gzip = body.length > 1 && (body[0] & 0xff) == 0x1f && (body[1] & 0xff) == 0x8b;
    InputStream in = new ByteArrayInputStream(body);
    return gzip ? new GZIPInputStream(in) : in;
  }

  private static void collect(final Element element, final ArrayNode components) {
    String sha1 = value(element, "sha1");
    if (sha1 != null && !sha1.isEmpty()) {
      String path = value(element, "path");
      if (path == null || path.isEmpty()) {
        path = sha1;
      }
      ObjectNode component = components.addObject();
      component.put("hash", sha1);
      component.put("path", path);
      component.put("name", path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf('!')) + 1));
    }
    NodeList children = element.getChildNodes();
    for (int i = 0; i < children.getLength(); i++) {
      if (children.item(i).getNodeType() == Node.ELEMENT_NODE) {
        collect((Element) children.item(i), components);
      }
    }
  }

  /**
   * The text of the direct child element of that name, else the attribute of that name, else null.
   */
  private static String value(final Element element, final String name) {
    NodeList children = element.getChildNodes();
    for (int i = 0; i < children.getLength(); i++) {
      Node child = children.item(i);
      if (child.getNodeType() == Node.ELEMENT_NODE && name.equals(child.getNodeName())) {
        return child.getTextContent().trim();
      }
    }
    return element.hasAttribute(name) ? element.getAttribute(name) : null;
  }
}
