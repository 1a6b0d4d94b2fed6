package com.telralix.clm.ci.bamboo.callflow;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.codehaus.plexus.util.DirectoryScanner;

/**
 * Finds the files and folders under a base folder that match Ant-style patterns, as the scanner
 * does for its scan targets.
 */
public final class ScanPatternUtil
{
  private ScanPatternUtil() {
  }

  /**
   * Without patterns the archives are taken: jar, war, ear, zip and tar.gz files. Matching folders
   * count as targets too; the result is sorted.
   */
  public static List<File> getScanTargets(final File basedir, final String[] patterns) {
    DirectoryScanner scanner = new DirectoryScanner();
    scanner.setBasedir(basedir);
    scanner.setIncludes(patterns.length > 0 ? patterns
        : new String[] { "**/*.jar", "**/*.war", "**/*.ear", "**/*.zip", "**/*.tar.gz" });
    scanner.addDefaultExcludes();
    scanner.scan();

    List<File> files = new ArrayList<>();
    for (String file : scanner.getIncludedFiles()) {
      files.add(new File(basedir, file));
    }
    for (String directory : scanner.getIncludedDirectories()) {
      files.add(new File(basedir, directory));
    }
    Collections.sort(files);
    return files;
  }
}
