package com.telralix.insight.scan.file;

import de.schlichtherle.truezip.file.TFile;
import de.schlichtherle.truezip.file.TFileInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;

/**
 * Takes the report of another scanner (an SBOM, a Terraform plan) as it is: the file's text is the
 * content sent.
 */
public class FileScannerResultProcessor
{
  private final Logger log;

  public FileScannerResultProcessor(final Logger log) {
    this.log = log;
  }

  public String process(final TFile file) {
    log.debug("Processing scanner result file: {}", file.getAbsolutePath());
    try (InputStream is = new TFileInputStream(file)) {
      return IOUtils.toString(is, StandardCharsets.UTF_8);
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }
}
