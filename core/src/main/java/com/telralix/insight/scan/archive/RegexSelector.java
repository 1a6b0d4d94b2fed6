/*
 * Compiles its non-blank expressions once, in the constructor. A path is deselected if any of them
 * matches it, and every other path is selected, including every path when no expression was given.
 */
package com.telralix.insight.scan.archive;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Deselects every path that one of its regular expressions finds a match in.
 */
public class RegexSelector
    implements Selector
{
  private final List<Pattern> patterns = new ArrayList<>();

  public RegexSelector(final Collection<String> regexes) {
    if (regexes != null) {
      for (final String regex : regexes) {
        if (regex != null && !regex.trim().isEmpty()) {
          // Pattern.compile throws PatternSyntaxException on a malformed expression, so one bad
          // entry fails construction.
          patterns.add(Pattern.compile(regex.trim()));
        }
      }
    }
  }

  public static RegexSelector forProprietaryRegexes(final Collection<String> regexes) {
    return new RegexSelector(regexes);
  }

  @Override
  public Selection isSelected(final String pathname) {
    for (final Pattern pattern : patterns) {
      // find() rather than matches(): the expression "test/" deselects "src/test/A.java" as well.
      if (pattern.matcher(pathname).find()) {
        return Selection.DESELECTED;
      }
    }
    return Selection.SELECTED;
  }

  @Override
  public String toString() {
    return "regexes" + patterns;
  }
}
