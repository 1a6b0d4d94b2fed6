package com.telralix.insight.scan.file;

import de.schlichtherle.truezip.file.TFile;
import de.schlichtherle.truezip.file.TFileInputStream;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.commons.io.IOUtils;

/**
 * File helpers of the manifest processors.
 */
public final class FileUtils
{
  /** The prefix of an infrastructure-as-code reference, a scan target that is not a file. */
  public static final String IAC_PREFIX = "iac:";

  private FileUtils() {
  }

  /**
   * The lines of a UTF-8 text file, also of one inside an archive. A read failure is thrown
   * unchecked, so the scan counts it as an error of that file.
   */
  public static List<String> readLines(final TFile file) {
    try (InputStream is = new TFileInputStream(file)) {
      return IOUtils.readLines(is, StandardCharsets.UTF_8);
    }
    catch (IOException e) {
      throw new UncheckedIOException("Cannot read " + file, e);
    }
  }

  public static boolean isIacFile(final File file) {
    return file.getPath().startsWith(IAC_PREFIX);
  }
}
