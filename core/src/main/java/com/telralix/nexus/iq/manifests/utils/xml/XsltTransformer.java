/*
 * Runs a classpath XSLT template over an input string and returns the result with the input's line
 * separators restored. The factory is created once per instance with access to external DTDs
 * turned off. Each call compiles the template again, sets the given parameters and transforms the
 * input bytes. LineSeparatorConverter then adds back a dropped final separator and converts the
 * separator style. A TransformerException is rethrown as the unchecked ManifestUpdaterException.
 */
package com.telralix.nexus.iq.manifests.utils.xml;

import com.telralix.nexus.iq.manifests.ManifestUpdaterException;
import com.telralix.nexus.iq.manifests.utils.LineSeparatorConverter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.io.IOUtils;

public class XsltTransformer {

  /**
   * The factory is shared by every call on this instance, but compiled templates are not cached.
   */
  private final TransformerFactory transformerFactory = createTransformerFactory();

  private final LineSeparatorConverter lineSeparatorConverter = new LineSeparatorConverter();

  private static TransformerFactory createTransformerFactory() {
    TransformerFactory factory = TransformerFactory.newInstance();
    // Do not resolve external DTDs or entities of the transformed documents
    try {
      // An empty list of allowed protocols blocks all external DTD access. Factories that reject
      // the attribute throw IllegalArgumentException, which is swallowed so their default settings
      // stay.
      factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
    }
    catch (IllegalArgumentException e) {
      // attribute not supported by this implementation
    }
    return factory;
  }

  public String performTransform(final String input, final Map<String, String> parameters, final String templateResourceName, final Charset modelEncoding) {
    // A name without a leading slash is resolved relative to this class's package.
    var templateStream = getClass().getResourceAsStream(templateResourceName);
    try {
      var xsltTransformerBuffer = new ByteArrayOutputStream();

      var xslt = new StreamSource(templateStream);
      var transformer = transformerFactory.newTransformer(xslt);
      // Each map entry becomes a stylesheet parameter of that name; an empty map sets none.
      parameters.forEach(transformer::setParameter);

      // The output bytes are decoded with modelEncoding on the next line, so the stylesheet's
      // output encoding needs to match it.
      transformer.transform(new StreamSource(new ByteArrayInputStream(input.getBytes(modelEncoding))), new StreamResult(xsltTransformerBuffer));
      // The final separator is added first so that restoreLineEndings converts it along with the
      // other separators.
      var withFileEnding = lineSeparatorConverter.restoreFileEndings(input, new String(xsltTransformerBuffer.toByteArray(), modelEncoding));
      var withLineEndings = lineSeparatorConverter.restoreLineEndings(input, withFileEnding);
      return withLineEndings;
    }
    catch (TransformerException e) {
      throw new ManifestUpdaterException("Version update of pom file failed.", e);
    }
    finally {
      // The template stream is closed whether the transform succeeds or throws.
      IOUtils.closeQuietly(templateStream);
    }
  }


}
