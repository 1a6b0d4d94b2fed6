/*
 * Stand-in for m2e (not served): edits of a pom as a DOM document. An operation runs on the parsed
 * pom (from a workspace file or an editor's document) and, unless the tuple is read-only, the
 * edited document is written back.
 */
package org.eclipse.m2e.core.ui.internal.editing;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.IDocument;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public final class PomEdits {

  private PomEdits() {
  }

  /** One change or query on a pom document. */
  public interface Operation {
    void process(Document document);
  }

  /** Selects child elements. */
  public interface Matcher {
    boolean matches(Element element);
  }

  /** Runs its operations in order on the same document. */
  public static class CompoundOperation implements Operation {

    private final Operation[] operations;

    public CompoundOperation(final Operation... operations) {
      this.operations = operations;
    }

    @Override
    public void process(final Document document) {
      for (Operation operation : operations) {
        operation.process(document);
      }
    }
  }

  /** An operation with the pom it runs on: a workspace file or an open editor's document. */
  public static class OperationTuple {

    private final IFile file;

    private final IDocument document;

    private final Operation operation;

    private final boolean readOnly;

    public OperationTuple(final IFile file, final Operation operation) {
      this.file = file;
      this.document = null;
      this.operation = operation;
      this.readOnly = false;
    }

    public OperationTuple(final IDocument document, final Operation operation, final boolean readOnly) {
      this.file = null;
      this.document = document;
      this.operation = operation;
      this.readOnly = readOnly;
    }

    public IFile getFile() {
      return file;
    }

    public IDocument getDocument() {
      return document;
    }

    public Operation getOperation() {
      return operation;
    }

    public boolean isReadOnly() {
      return readOnly;
    }
  }

  public static void performOnDOMDocument(final OperationTuple... tuples) throws IOException, CoreException {
    for (OperationTuple tuple : tuples) {
      if (tuple.getDocument() != null) {
        final String edited = apply(tuple.getDocument().get(), tuple.getOperation());
        if (!tuple.isReadOnly()) {
          tuple.getDocument().set(edited);
        }
      } else {
        final IFile file = tuple.getFile();
        final String text;
        try (java.io.InputStream in = file.getContents()) {
          text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        final String edited = apply(text, tuple.getOperation());
        if (!edited.equals(text)) {
          file.setContents(new ByteArrayInputStream(edited.getBytes(StandardCharsets.UTF_8)), true, true, null);
        }
      }
    }
  }

  /**
   * Runs an operation on the pom text and returns the text after it; text the operation left
   * untouched comes back as it was.
   */
  public static String apply(final String text, final Operation operation) throws IOException {
    final Document document = parse(text);
    final boolean declared = text.trim().startsWith("<?xml");
    final String before = serialize(document, declared);
    operation.process(document);
    // When the operation changes anything, this stub writes out the whole document again through a
    // JAXP Transformer, so quoting, escapes and layout elsewhere in the pom can change, whereas
    // m2e edits the XML editor's structured model in place and keeps the rest of the text as it
    // was.
    final String after = serialize(document, declared);
    if (before.equals(after)) {
      return text;
    }
    return text.endsWith("\n") && !after.endsWith("\n") ? after + "\n" : after;
  }

  private static Document parse(final String text) throws IOException {
    try {
      final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      // Any pom that declares a DOCTYPE fails here with the "Not a well-formed pom" IOException,
      // whereas m2e reads poms through the XML editor's model, which does not refuse them.
      factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      return factory.newDocumentBuilder().parse(new InputSource(new StringReader(text)));
    } catch (ParserConfigurationException | SAXException e) {
      throw new IOException("Not a well-formed pom: " + e.getMessage(), e);
    }
  }

  private static String serialize(final Document document, final boolean declared) throws IOException {
    try {
      document.setXmlStandalone(true);
      final Transformer transformer = TransformerFactory.newInstance().newTransformer();
      transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
      transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, declared ? "no" : "yes");
      final StringWriter writer = new StringWriter();
      transformer.transform(new DOMSource(document), new StreamResult(writer));
      return writer.toString().replaceFirst("^(<\\?xml[^>]*\\?>)(?!\\r?\\n)", "$1" + System.lineSeparator());
    } catch (TransformerException e) {
      throw new IOException(e.getMessage(), e);
    }
  }

  public static Element findChild(final Element parent, final String name, final Matcher... matchers) {
    for (Element child : findChilds(parent, name)) {
      boolean all = true;
      for (Matcher matcher : matchers) {
        all = all && matcher.matches(child);
      }
      if (all) {
        return child;
      }
    }
    return null;
  }

  /** The child elements of this name; none when the parent is null. */
  public static List<Element> findChilds(final Element parent, final String name) {
    final List<Element> children = new ArrayList<>();
    if (parent != null) {
      final NodeList nodes = parent.getChildNodes();
      for (int i = 0; i < nodes.getLength(); i++) {
        final Node node = nodes.item(i);
        if (node instanceof Element && name.equals(node.getNodeName())) {
          children.add((Element) node);
        }
      }
    }
    return children;
  }

  /** Matches an element whose child of this name has this text, trimmed. */
  public static Matcher childEquals(final String childName, final String value) {
    return element -> {
      final String text = getTextValue(findChild(element, childName));
      return text != null && text.trim().equals(value);
    };
  }

  /** The text of an element, or null for a null element. */
  public static String getTextValue(final Node element) {
    if (element == null) {
      return null;
    }
    final StringBuilder text = new StringBuilder();
    final NodeList nodes = element.getChildNodes();
    for (int i = 0; i < nodes.getLength(); i++) {
      if (nodes.item(i) instanceof Text) {
        text.append(nodes.item(i).getNodeValue());
      }
    }
    return text.toString();
  }

  /** Walks down the path of names, creating the elements that are missing. */
  public static Element getChild(final Element parent, final String... names) {
    Element current = parent;
    for (String name : names) {
      Element child = findChild(current, name);
      if (child == null) {
        child = createElement(current, name);
        format(child);
      }
      current = child;
    }
    return current;
  }

  public static Element createElement(final Element parent, final String name) {
    final Element element = parent.getOwnerDocument().createElement(name);
    parent.appendChild(element);
    return element;
  }

  public static Element createElementWithText(final Element parent, final String name, final String text) {
    final Element element = createElement(parent, name);
    setText(element, text);
    return element;
  }

  /** Replaces the element's text. */
  public static void setText(final Element element, final String text) {
    if (element == null) {
      return;
    }
    final NodeList nodes = element.getChildNodes();
    for (int i = nodes.getLength() - 1; i >= 0; i--) {
      if (nodes.item(i) instanceof Text) {
        element.removeChild(nodes.item(i));
      }
    }
    element.insertBefore(element.getOwnerDocument().createTextNode(text), element.getFirstChild());
  }

  /**
   * Indents a new element like its siblings: a line break and the parent's indentation plus two
   * spaces before it, and before the parent's closing tag.
   */
  public static void format(final Node node) {
    final Node parent = node.getParentNode();
    if (!(parent instanceof Element)) {
      return;
    }
    final String parentIndent = indentOf(parent);
    // This stub always indents with a line feed and two spaces per level, whatever the file
    // already uses, whereas m2e formats the new node with the XML editor's formatter and its
    // settings.
    final String indent = parentIndent + "  ";
    final Node before = node.getPreviousSibling();
    if (before instanceof Text && before.getNodeValue().trim().isEmpty()) {
      before.setNodeValue("\n" + indent);
    } else {
      parent.insertBefore(node.getOwnerDocument().createTextNode("\n" + indent), node);
    }
    final Node after = node.getNextSibling();
    if (after == null) {
      parent.appendChild(node.getOwnerDocument().createTextNode("\n" + parentIndent));
    }
    if (node instanceof Element && !findAnyChild((Element) node)) {
      return;
    }
    final NodeList children = node.getChildNodes();
    for (int i = 0; i < children.getLength(); i++) {
      if (children.item(i) instanceof Element) {
        format(children.item(i));
      }
    }
  }

  private static boolean findAnyChild(final Element element) {
    final NodeList children = element.getChildNodes();
    for (int i = 0; i < children.getLength(); i++) {
      if (children.item(i) instanceof Element) {
        return true;
      }
    }
    return false;
  }

  private static String indentOf(final Node node) {
    final Node before = node.getPreviousSibling();
    if (before instanceof Text) {
      final String value = before.getNodeValue();
      final int lineBreak = value.lastIndexOf('\n');
      if (lineBreak >= 0 && value.substring(lineBreak + 1).trim().isEmpty()) {
        return value.substring(lineBreak + 1);
      }
    }
    return "";
  }
}
