package com.telralix.insight.scan.file;

import de.schlichtherle.truezip.file.TFile;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a Gopkg.lock (dep) file into "name version" lines, one per [[projects]] entry. The version
 * is the entry's version, or its revision when it has none; an entry without a name is skipped.
 */
class GoLockFileReader
    implements ManifestFileReader
{
  private static final Pattern KEY_VALUE = Pattern.compile("^\\s*(name|version|revision)\\s*=\\s*\"([^\"]*)\"");

  @Override
  public List<String> readLines(final TFile file) {
    final List<String> result = new ArrayList<>();
    String name = null;
    String version = null;
    String revision = null;
    for (final String line : FileUtils.readLines(file)) {
      if (line.trim().startsWith("[")) {
        add(result, name, version, revision);
        name = null;
        version = null;
        revision = null;
        continue;
      }
      final Matcher matcher = KEY_VALUE.matcher(line);
      if (matcher.find()) {
        switch (matcher.group(1)) {
          case "name": name = matcher.group(2); break;
          case "version": version = matcher.group(2); break;
          default: revision = matcher.group(2); break;
        }
      }
    }
    add(result, name, version, revision);
    return result;
  }

  private static void add(final List<String> result, final String name, final String version, final String revision) {
    final String v = version != null ? version : revision;
    if (name != null && v != null) {
      result.add(name + " " + v);
    }
  }
}
