package com.telralix.data.ecosystem.versions;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The segments of a PEP 440 version as written: each field holds the text its part of the version
 * matched, or null when that part is absent.
 *
 * @see <a href="https://peps.python.org/pep-0440/">PEP 440</a>
 */
public abstract class Pep440VersionFields
{
  /**
   * Case-insensitive, with an optional leading "v" and surrounding whitespace allowed; the group
   * names are those of the fields below.
   */
  private static final Pattern PEP440_VERSION_PATTERN = Pattern.compile(
      "^\\s*v?" +
          "(?:(?<epoch>[0-9]+)!)?" +
          "(?<release>[0-9]+(?:\\.[0-9]+)*)" +
          "(?<pre>[-_.]?(?<prel>a|b|c|rc|alpha|beta|pre|preview)[-_.]?(?<pren>[0-9]+)?)?" +
          "(?<post>(?:-(?<postn1>[0-9]+))|(?:[-_.]?(?:post|rev|r)[-_.]?(?<postn2>[0-9]+)?))?" +
          "(?<dev>[-_.]?dev[-_.]?(?<devn>[0-9]+)?)?" +
          "(?:\\+(?<local>[a-z0-9]+(?:[-_.][a-z0-9]+)*))?" +
          "\\s*$",
      Pattern.CASE_INSENSITIVE);

  private static final Pattern LOCAL_SEPARATORS_PATTERN = Pattern.compile("[-_.]");

  protected final String epoch;

  protected final String release;

  protected final String pre;

  protected final String prel;

  protected final String pren;

  protected final String post;

  protected final String postn1;

  protected final String postn2;

  protected final String dev;

  protected final String devn;

  protected final String local;

  protected Pep440VersionFields(final String version) {
    final Matcher matcher = version == null ? null : PEP440_VERSION_PATTERN.matcher(version);
    if (matcher == null || !matcher.matches()) {
      throw new VersionFormatException("Invalid PEP 440 version: " + version);
    }
    this.epoch = matcher.group("epoch");
    this.release = matcher.group("release");
    this.pre = matcher.group("pre");
    this.prel = matcher.group("prel");
    this.pren = matcher.group("pren");
    this.post = matcher.group("post");
    this.postn1 = matcher.group("postn1");
    this.postn2 = matcher.group("postn2");
    this.dev = matcher.group("dev");
    this.devn = matcher.group("devn");
    this.local = matcher.group("local");
  }

  /**
   * Drops leading zeros; a missing number is "0", as PEP 440 implies for "1.0a" or "1.0.post".
   */
  protected static String canonicalizeNumber(final String number) {
    final String stripped = StringUtils.stripStart(number, '0');
    return StringUtils.isEmpty(stripped) ? "0" : stripped;
  }

  /**
   * Maps a pre-release spelling to its canonical letter: "alpha" to "a", "beta" to "b", and "c",
   * "pre" and "preview" to "rc".
   */
  protected static String canonicalizePreL(final String preL) {
    final String lower = preL.toLowerCase(Locale.ROOT);
    switch (lower) {
      case "alpha":
        return "a";
      case "beta":
        return "b";
      case "c":
      case "pre":
      case "preview":
        return "rc";
      default:
        return lower;
    }
  }

  /**
   * The normalized form of PEP 440, e.g. "v1!01.2-ALPHA_3-4.DEV+Ubuntu_1" gives
   * "1!1.2a3.post4.dev0+ubuntu.1"; a zero epoch is left out.
   */
  public String toCanonicalString() {
    final StringBuilder sb = new StringBuilder();
    final String canonicalEpoch = canonicalizeNumber(this.epoch);
    if (!"0".equals(canonicalEpoch)) {
      sb.append(canonicalEpoch).append('!');
    }
    final String[] releaseParts = this.release.split("\\.");
    for (int i = 0; i < releaseParts.length; i++) {
      if (i > 0) {
        sb.append('.');
      }
      sb.append(canonicalizeNumber(releaseParts[i]));
    }
    if (this.pre != null) {
      sb.append(canonicalizePreL(this.prel)).append(canonicalizeNumber(this.pren));
    }
    if (this.post != null) {
      sb.append(".post").append(canonicalizeNumber(this.postn1 != null ? this.postn1 : this.postn2));
    }
    if (this.dev != null) {
      sb.append(".dev").append(canonicalizeNumber(this.devn));
    }
    if (this.local != null) {
      sb.append('+').append(LOCAL_SEPARATORS_PATTERN.matcher(this.local.toLowerCase(Locale.ROOT)).replaceAll("."));
    }
    return sb.toString();
  }
}
