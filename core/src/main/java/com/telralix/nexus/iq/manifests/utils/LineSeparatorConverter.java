/*
 * Makes transformed text follow the input's line-separator style. restoreFileEndings adds back a
 * final separator that the transform dropped. restoreLineEndings converts all separators to LF
 * when the input has no CRLF, or to CRLF when every input LF is part of a CRLF. Input that mixes
 * both styles leaves the text as it is.
 */
package com.telralix.nexus.iq.manifests.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class LineSeparatorConverter {

  public String restoreFileEndings(final String input, final String transformed) {
    if (input.endsWith("\n") && !transformed.endsWith("\n")) {
      // For example, input "a\r\n" with transformed "a" gives "a\r\n".
      return input.endsWith("\r\n") ? transformed + "\r\n" : transformed + "\n";
    }
    return transformed;
  }

  public String restoreLineEndings(final String input, String transformed) {
    if (hasOnlyUnixLineEndings(input)) {
      transformed = windowsToUnix(transformed);
    }
    else if (hasOnlyWindowsLineEndings(input)) {
      transformed = unixToWindows(transformed);
    }
    return transformed;
  }

  private String windowsToUnix(final String input) {
    return input.replaceAll("\r\n", "\n");
  }

  private String unixToWindows(final String input) {
    Pattern lineFeedOnly = Pattern.compile("\n");
    Matcher matcher = lineFeedOnly.matcher(input);
    var output = new StringBuffer();
    while (matcher.find()) {
      // An LF that already follows a CR is kept as it is, so "a\r\nb\nc" becomes "a\r\nb\r\nc" and
      // never "\r\r\n". Neither replacement holds '$' or '\\', so appendReplacement inserts them
      // as literal text.
      boolean precededByCarriageReturn = matcher.start() > 0 && input.charAt(matcher.start() - 1) == '\r';
      var replacement = precededByCarriageReturn ? "\n" : "\r\n";
      matcher.appendReplacement(output, replacement);
    }
    matcher.appendTail(output);
    return output.toString();
  }

  private boolean hasOnlyWindowsLineEndings(final String s) {
    var windowsLineEndings = StringUtils.countMatches(s, "\r\n");
    var unixLineEndings = StringUtils.countMatches(s, "\n");
    // The counts are equal only when every "\n" belongs to a "\r\n"; "a\r\nb\n" gives 1 against 2,
    // so it is false.
    return windowsLineEndings == unixLineEndings;
  }

  private boolean hasOnlyUnixLineEndings(final String s) {
    return s.indexOf("\r\n") < 0;
  }
}
