package com.telralix.insight.scan.file;

import com.telralix.insight.scan.manifest.CocoaPodsDependency;
import com.telralix.insight.scan.manifest.CocoaPodsSection;

import de.schlichtherle.truezip.file.TFile;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;

/**
 * A processor for CocoaPods Podfile.lock files: only the PODS section is kept, with the pods that
 * have an exact version.
 */
public class CocoaPodsProcessor
{
  private final Logger log;

  private final FileVisitor fileVisitor;

  public CocoaPodsProcessor(final FileVisitor fileVisitor) {
    this.fileVisitor = fileVisitor;
    this.log = fileVisitor.log;
  }

  /**
   * Output is "PODS:" and one line per pod, e.g. "  - Alamofire (5.4.0)".
   */
  public String process(final TFile file) {
    log.debug("Processing Podfile.lock file: {}", file.getAbsolutePath());
    final CocoaPodsSection section = new CocoaPodsSection(podsLines(FileUtils.readLines(file)));
    filterSensitiveContent(section);

    final StringBuilder sb = new StringBuilder(section.getHeader()).append('\n');
    for (final CocoaPodsDependency dependency : section.getDependencies()) {
      sb.append(dependency).append('\n');
    }
    return section.getDependencies().isEmpty() ? "" : sb.toString();
  }

  /**
   * The lines after "PODS:" up to the next section header or empty line.
   */
  private static List<String> podsLines(final List<String> lines) {
    final List<String> pods = new ArrayList<>();
    boolean inPods = false;
    for (final String line : lines) {
      if (CocoaPodsSection.PODS_SECTION_HEADER.equals(line.trim())) {
        inPods = true;
      }
      else if (inPods && (line.trim().isEmpty() || !Character.isWhitespace(line.charAt(0)))) {
        break;
      }
      else if (inPods) {
        pods.add(line);
      }
    }
    return pods;
  }

  private void filterSensitiveContent(final CocoaPodsSection section) {
    final Iterator<CocoaPodsDependency> it = section.getDependencies().iterator();
    while (it.hasNext()) {
      final CocoaPodsDependency dependency = it.next();
      if (!fileVisitor.includeResourceName(dependency.getName())) {
        log.debug("Excluding CocoaPods dependency {}", dependency);
        it.remove();
      }
    }
  }
}
