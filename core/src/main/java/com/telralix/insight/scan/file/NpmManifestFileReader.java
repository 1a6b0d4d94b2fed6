/*
 * Provides a default read that loads a whole manifest file as one UTF-8 string; implementations
 * can override it to read their own format.
 */
package com.telralix.insight.scan.file;

import de.schlichtherle.truezip.file.TFile;
import de.schlichtherle.truezip.file.TFileInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;

interface NpmManifestFileReader {

  default String read(final TFile file) throws IOException {
    String content = null;
    try (InputStream inStream = new TFileInputStream(file)) {
      content = IOUtils.toString(inStream, StandardCharsets.UTF_8);
    } catch (IOException e) {
      // Failures are wrapped unchecked, so the declared IOException never escapes this default
      // body.
      throw new RuntimeException(e);
    }
    return content;
  }
}
