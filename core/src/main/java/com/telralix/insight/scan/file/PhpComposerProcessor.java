/*
 * Reads a Composer JSON file and rewrites it keeping only the packages list, minus any package the
 * FileVisitor rejects. Gson does both the reading and the writing through the two nested classes,
 * so each package is reduced to its name and version and fields outside them are dropped.
 */
package com.telralix.insight.scan.file;

import de.schlichtherle.truezip.file.TFile;
import de.schlichtherle.truezip.file.TFileInputStream;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;

public class PhpComposerProcessor
{
  private final Logger log;

  private final Gson gson = new Gson();

  private FileVisitor fileVisitor;

  public PhpComposerProcessor(final FileVisitor fileVisitor) {
    this.fileVisitor = fileVisitor;
    this.log = fileVisitor.log;
  }

  public String process(final TFile composerFile) {
    log.debug("Processing composer file: {}", composerFile.getAbsolutePath());
    try {
      // The stream is decoded as UTF-8 and closed by try-with-resources; an IOException is
      // rethrown unchecked.
      try (Reader reader = new InputStreamReader(new TFileInputStream(composerFile), StandardCharsets.UTF_8)) {
        PhpComposerDependencies result = gson.fromJson(reader, PhpComposerDependencies.class);
        // Gson returns null for empty input. Substituting an empty object makes the output "{}",
        // since Gson leaves out null fields by default.
        if (result == null) {
          result = new PhpComposerDependencies();
        }
        filterSensitiveContent(result);
        return gson.toJson(result);
      }
    }
    catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  private void filterSensitiveContent(PhpComposerDependencies result) {
    // A document without "packages" is passed through unchanged.
    if (result.packages != null) {
      Iterator<PhpComposerPackage> it = result.packages.iterator();
      while (it.hasNext()) {
        PhpComposerPackage phpComposerPackage = it.next();
        // If composer package is restricted, remove it
        if (!fileVisitor.includeResourceName(phpComposerPackage.name)) {
          log.debug("Not including component '{}'.", phpComposerPackage.name);
          it.remove();
        }
      }
    }
  }

  public static final class PhpComposerDependencies
  {
    @SerializedName("packages")
    public List<PhpComposerPackage> packages;
  }

  public static final class PhpComposerPackage
  {
    @SerializedName("name")
    public String name;

    @SerializedName("version")
    public String version;

    @Override
    public String toString() {
      return name + ":" + version;
    }
  }
}
