/*
 * Cleans a pip requirements file down to a newline-joined list of requirements. process runs fixed
 * passes over the lines: comments are stripped, backslash continuations joined, lines trimmed,
 * blank lines dropped and whitespace collapsed. Only then is each line split into dependency,
 * markers and options. The last pass drops dependencies and extras the FileVisitor rejects, skips
 * URL-style dependencies and keeps only options from ALLOWED_OPTIONS. The static throwTestErrors
 * flag, shared by all instances, makes process throw instead.
 */
package com.telralix.insight.scan.file;

import de.schlichtherle.truezip.file.TFile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PythonRequirementsProcessor
{
  private final Logger log;

  /**
   * Matches a hash at line start or after whitespace through to the end of the line, so a hash
   * inside a token is kept.
   */
  private static final Pattern COMMENT_PATTERN = Pattern.compile("(^|\\s)+#.*$");

  /**
   * Prefixes of the options kept in the output; every other option, such as --hash or --index-url,
   * is dropped.
   */
  private static final String[] ALLOWED_OPTIONS = {
      "--platform",
      "--python-version",
      "--no-binary",
      "--only-binary",
      "--implementation",
      "--abi"
  };

  /**
   * Order matters: longer operators come first, so when two match at the same index the longer one
   * wins. For "pkg===1.0", "===" and "==" both sit at 3 and "===" is kept.
   */
  static final String[] VERSION_OPERATORS = {
      "===",
      "~=",
      "==",
      "!=",
      "<=",
      ">=",
      "<",
      ">"
  };

  private final FileVisitor fileVisitor;

  @SuppressWarnings("unused")
  public PythonRequirementsProcessor() {
    this.log = LoggerFactory.getLogger(PythonRequirementsProcessor.class);
    this.fileVisitor = null;
  }

  PythonRequirementsProcessor(final FileVisitor fileVisitor) {
    this.log = fileVisitor.log;
    this.fileVisitor = fileVisitor;
  }

  String process(final TFile requirementsFile) {
    log.debug("Processing Python requirements file: {}", requirementsFile.getAbsolutePath());
    // The flag is static, so enabling it affects every instance until it is reset.
    if (throwTestErrors) {
      throw new RuntimeException("PythonRequirementsProcessor.process error on " + requirementsFile.getPath());
    }

    // Pass order matters. Comments go first so a trailing comment cannot hide a continuation
    // backslash, and blank lines are removed before splitting so splitLine never sees an empty
    // line.
    List<String> lines = FileUtils.readLines(requirementsFile);

    // Remove comments from each line
    lines = removeComments(lines);

    // Remove any escaped new line feeds
    lines = removeLineContinuations(lines);

    // Remove any leading or trailing white space
    lines = trimLines(lines);

    // Remove any empty lines
    lines = removeEmptyLines(lines);

    // Normalize any tabs and duplicate spaces
    lines = normalizeWhiteSpace(lines);

    // Filter out any lines the visitor has restricted
    lines = filterSensitiveContent(lines);

    return String.join("\n", lines);
  }

  private List<String> filterSensitiveContent(List<String> lines) {
    List<String> result = new ArrayList<>();
    for (String line : lines) {
      PythonRequirement requirement = splitLine(line);
      if (requirement.dependency != null) {
        PythonDependency dependency = splitDependency(requirement.dependency);
        // null means a URL-style dependency; the whole line, options included, is dropped.
        if (dependency == null) {
          // URL dependency, skip this line
          continue;
        }
        // If pypi dependency is restricted, skip this line
        if (!fileVisitor.includeResourceName(dependency.name)) {
          log.debug("Not including python dependency '{}'.", dependency);
          continue;
        }
        // If pypi dependency extra is restricted, ignore it
        Iterator<String> extrasIterator = dependency.extras.iterator();
        while (extrasIterator.hasNext()) {
          String extra = extrasIterator.next();
          if (!fileVisitor.includeResourceName(extra)) {
            log.debug("Not including python dependency extra '{}'.", extra);
            extrasIterator.remove();
          }
        }
        // The dependency is rebuilt from its parts, so removed extras disappear and spacing is
        // dropped. For example, "foo [a, b] >= 1.0" becomes "foo[a,b]>=1.0".
        requirement.dependency = dependency.toString();
      }
      // Options are filtered even on lines without a dependency; if none survive, the field
      // becomes null.
      requirement.options = filterOptions(requirement.options);

      // Add the line back
      if (!requirement.isEmpty()) {
        result.add(requirement.toString());
      }
    }
    return result;
  }

  public PythonDependency splitDependency(final String dependencyString) {
    PythonDependency dependency = new PythonDependency();

    // Split values from version operators, ideally there should only be one
    int minOperatorAt = Integer.MAX_VALUE;
    // Picks the earliest operator in the string. An operator at index 0 is ignored, because it
    // would leave no name.
    for (String operator : VERSION_OPERATORS) {
      int operatorAt = dependencyString.indexOf(operator);
      if (operatorAt > 0 && operatorAt < minOperatorAt) {
        dependency.name = dependencyString.substring(0, operatorAt).trim();
        dependency.operator = operator;
        dependency.version = dependencyString.substring(operatorAt + operator.length()).trim();
        minOperatorAt = operatorAt;
      }
    }

    if (dependency.name == null) {
      // Without an operator, an @ marks a direct URL reference, which is skipped.
      if (dependencyString.contains("@")) {
        // it's a weird URL dependency, we can't handle those
        log.debug("Ignoring URL python dependency '{}'.", dependencyString);
        return null;
      }
      dependency.name = dependencyString;
    }

    // Strip off any extras
    int extrasAt = dependency.name.indexOf("[");
    // Extras are split on commas only when the bracket closes at the end of the name. Otherwise
    // the bracket text is discarded and only the bare name is kept.
    if (extrasAt > 0) {
      String extrasString = dependency.name.substring(extrasAt + 1);
      dependency.name = dependency.name.substring(0, extrasAt).trim();

      if (extrasString.endsWith("]")) {
        extrasString = extrasString.substring(0, extrasString.length() - 1);
        String[] extras = extrasString.split(",");
        for (String extra : extras) {
          dependency.extras.add(extra.trim());
        }
      }
    }

    return dependency;
  }

  private String filterOptions(String optionsString) {
    StringBuilder result = new StringBuilder();
    // A token is kept if it starts with an allowed prefix, so "--only-binary=:all:" and
    // "--only-binary :all:" both pass. Kept tokens are rejoined with single spaces.
    for (String option : splitOptions(optionsString)) {
      for (String allowedOption : ALLOWED_OPTIONS) {
        if (option.startsWith(allowedOption)) {
          if (result.length() > 0) {
            result.append(' ');
          }
          result.append(option);
          break;
        }
      }
    }
    if (result.length() == 0) {
      return null;
    }
    return result.toString();
  }

  private List<String> normalizeWhiteSpace(final List<String> lines) {
    List<String> result = new ArrayList<>();
    for (String line : lines) {
      // Replace any tabs with spaces
      line = line.replace('\t', ' ');
      // Repeats until no double space remains, since one replace pass turns three spaces into two.
      while (line.contains("  ")) {
        // replace double spaces with single space
        line = line.replace("  ", " ");
      }
      result.add(line);
    }
    return result;
  }

  private List<String> trimLines(final List<String> lines) {
    List<String> result = new ArrayList<>();
    for (String line : lines) {
      result.add(line.trim());
    }
    return result;
  }

  private List<String> removeEmptyLines(final List<String> lines) {
    List<String> result = new ArrayList<>();
    for (String line : lines) {
      if (!line.isEmpty()) {
        result.add(line);
      }
    }
    return result;
  }

  private List<String> removeLineContinuations(final List<String> lines) {
    List<String> result = new ArrayList<>();
    String previousLine = null;
    for (String line : lines) {
      // A double backslash counts as a literal, not a continuation. This runs before trimming, so
      // a backslash followed by trailing whitespace does not join lines.
      if (line.endsWith("\\") && !line.endsWith("\\\\")) {
        // if line ends with a single backslash, it's removed and line is joined with the next one
        line = line.substring(0, line.length() - 1);
        if (previousLine != null) {
          previousLine += line;
        } else {
          previousLine = line;
        }
      }
      else {
        if (previousLine != null) {
          line = previousLine + line;
          previousLine = null;
        }
        result.add(line);
      }
    }
    // A continuation on the last line is still emitted, without its backslash.
    if (previousLine != null) {
      result.add(previousLine);
    }
    return result;
  }

  private List<String> removeComments(final List<String> lines) {
    List<String> result = new ArrayList<>();
    for (String line : lines) {
      // Replace anything from a hash at line start or after white space to end of line
      line = COMMENT_PATTERN.matcher(line).replaceFirst("");

      // Add line to be evaluated for sensitive content
      result.add(line);
    }
    return result;
  }

  public PythonRequirement splitLine(String line) {
    PythonRequirement requirement = new PythonRequirement();

    // A line starting with '-' is all options and has no dependency.
    if (line.charAt(0) == '-') {
      // starts with option argument
      requirement.options = line;
    } else {
      // Options begin at the first " -" after position 0. For "foo==1.0 --no-binary x" the options
      // are "--no-binary x" and the dependency is "foo==1.0".
      int optionsAt = line.indexOf(" -");
      if (optionsAt > 0) {
        requirement.options = line.substring(optionsAt + 1);
        line = line.substring(0, optionsAt);
      }
      // Environment markers follow ';' and are kept verbatim; the dependency part before them is
      // trimmed.
      int markersAt = line.indexOf(';');
      if (markersAt > 0) {
        requirement.markers = line.substring(markersAt + 1);
        requirement.dependency = line.substring(0, markersAt).trim();
      } else {
        requirement.dependency = line;
      }
    }

    return requirement;
  }

  private List<String> splitOptions(String optionsString) {
    if (optionsString == null) {
      return Collections.emptyList();
    }
    List<String> options = new ArrayList<>();
    int optionAt = 0;
    // Splits from the right at each " -" and prepends each piece, so "--platform a --abi b" gives
    // ["--platform a", "--abi b"]. The remainder before the first split is always added.
    while ((optionAt = optionsString.lastIndexOf(" -")) > 0) {
      options.add(0, optionsString.substring(optionAt + 1));
      optionsString = optionsString.substring(0, optionAt);
    }
    // add first option
    options.add(0, optionsString);
    return options;
  }

  private static boolean throwTestErrors = false;

  public static void setThrowTestErrors(final boolean throwTestErrors) {
    PythonRequirementsProcessor.throwTestErrors = throwTestErrors;
  }

  public static final class PythonRequirement
  {
    public String dependency;

    public String markers;

    public String options;

    /**
     * Markers are ignored here, so a requirement with only markers counts as empty and its line is
     * dropped.
     */
    public boolean isEmpty() {
      return dependency == null && options == null;
    }

    @Override
    public String toString() {
      StringBuilder result = new StringBuilder();
      if (dependency != null) {
        result.append(dependency);
        if (markers != null) {
          result.append(';').append(markers);
        }
      }
      if (options != null) {
        if (result.length() > 0) {
          result.append(' ');
        }
        result.append(options);
      }
      return result.toString();
    }
  }

  public static final class PythonDependency
  {
    public String name;

    public String operator;

    public String version;

    public List<String> extras = new ArrayList<>();

    @Override
    public String toString() {
      StringBuilder result = new StringBuilder();
      if (name != null) {
        result.append(name);
        if (!extras.isEmpty()) {
          result.append('[');
          result.append(extras.get(0));
          for (int i = 1; i < extras.size(); i++ ) {
            result.append(',').append(extras.get(i));
          }
          result.append(']');
        }
        // Operator and version are written only as a pair, so a name with neither prints alone.
        if (operator != null && version != null) {
          result.append(operator).append(version);
        }
      }
      return result.toString();
    }
  }
}
