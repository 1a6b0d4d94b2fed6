package com.telralix.nexus.git.utils;

import com.telralix.clm.dto.model.component.ComponentDisplayName;
import com.telralix.clm.dto.model.component.ComponentDisplayNamePart;
import com.telralix.clm.dto.model.component.ComponentDisplayNameUtil;
import com.telralix.clm.dto.model.component.ComponentIdentifier;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.ClassUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;

/**
 * Version Remediation Title Generator inspects a Component Identifier to extract the relevant
 * bits from its {@code ComponentDisplayName}.
 */
public class VersionRemediationTitleGenerator
{
  // default maximum length of each sanitized part
  private static final int PART_MAX_LEN = 50;

  // default maximum length of the generated title
  private static final int TITLE_MAX_LEN = 243;

  /**
   * Example: prefix "fix", parts "org" and "lib", version "1.2" give "fix/org/lib-to-1.2".
   */
  private static final String DELIM = "/";

  private static final String REMEDIATION_DELIM = "-to-";

  static final String[] BANNED = ArrayUtils.toArray(
      "?",
      "*",
      "\\",
      "~",
      "^",
      ":",
      "@{",
      "[",
      "..", //Double-dot is prohibited
      "//", //Double-slash is prohibited
      ".lock",
      "./"
  );

  static {
    // every banned sequence is replaced with an empty string
    final String[] replacements = new String[BANNED.length];
    Arrays.fill(replacements, "");

    // Assigning a blank final above its declaration is legal here. replaceEach needs REPLACEMENTS
    // to be as long as BANNED.
    REPLACEMENTS = replacements;
  }

  private static final String[] REPLACEMENTS;

  private final int maxPartLength;

  private final int maxTotalLength;

  public VersionRemediationTitleGenerator() {
    this(PART_MAX_LEN, TITLE_MAX_LEN);
  }

  /**
   * maxPartLength must be positive for getAbbreviatedName. If a title is over maxTotalLength,
   * abbreviate with "_" needs maxTotalLength of at least 2.
   */
  public VersionRemediationTitleGenerator(int maxPartLength, int maxTotalLength) {
    this.maxPartLength = maxPartLength;
    this.maxTotalLength = maxTotalLength;
  }

  /**
   * Given a {@link ComponentIdentifier} this method will extract the {@link ComponentDisplayNamePart}s and
   * build up a {@code prefix / (namespace|name|qualifier) -to- version} string. The order of the namespace, name, and
   * qualifiers are deterministic as the parts are ordered. Each part is sanitized and the result is abbreviated
   * to the maximum total length.
   */
  public String generateBranchNameForVersionRemediation(final String prefix, final ComponentIdentifier from, String version) {
    Validate.notNull(from, "ComponentIdentifier is required");
    from.validate();

    Validate.notEmpty(version, "Version is required");

    List<String> namedParts = new ArrayList<>();

    // A null or empty prefix adds neither a segment nor a leading delimiter.
    if (!StringUtils.isEmpty(prefix)) {
      namedParts.add(sanitize(prefix));
    }

    ComponentDisplayName componentDisplayName = ComponentDisplayNameUtil.fromIdentifier(from);

    // keep the order that is provided
    namedParts.addAll(componentDisplayName.parts.stream()
        .filter(p -> p.field != null) // skip parts without a field
        .map(p -> sanitize(p.value))
        .collect(Collectors.toList())
    );

    StringBuilder builder = new StringBuilder();

    builder.append(StringUtils.join(namedParts, DELIM))
        .append(REMEDIATION_DELIM)
        .append(sanitize(version));

    // Titles longer than the limit keep their first limit-1 characters plus "_". With 243, that is
    // 242 characters then "_". Shorter titles are returned unchanged.
    return StringUtils.abbreviate(builder.toString(),"_",this.maxTotalLength);
  }

  /**
   * Returns the maximum length of the title generated during remediation
   *
   * @return maximum length
   */
  public int getMaxTotalLength() {
    return this.maxTotalLength;
  }

  // Removes control characters and banned sequences, strips a leading and trailing slash,
  // trims whitespace and abbreviates the result to the maximum part length.
  private String sanitize(final String source) {
    // getAbbreviatedName shortens dot-separated segments to their first letter and keeps the last
    // one whole. With a limit of 10, "org.apache.commons" becomes "o.a.commons". A value without
    // dots is never shortened, so maxPartLength is a hint, not a hard cap.
    return ClassUtils.getAbbreviatedName(
        StringUtils.trim(
            StringUtils.removeEnd(
                StringUtils.removeStart(
                    StringUtils.replaceEach(removeControlCharacters(source), BANNED, REPLACEMENTS), "/"), "/"
        )), this.maxPartLength);
  }

  private String removeControlCharacters(final String source) {
    // Works on code points, so surrogate pairs for characters outside the BMP stay intact.
    return source.codePoints()
        .filter(c -> c >= 0x20 && c != 0x7F) // drop ASCII control characters 0x00-0x1f and 0x7f
        .collect(
            StringBuilder::new,
            StringBuilder::appendCodePoint, StringBuilder::append)
        .toString();
  }
}
