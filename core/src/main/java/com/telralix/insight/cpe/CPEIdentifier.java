/*
 * Wraps a parsed CPE together with the CPE version its source text used. It is built either from a
 * CPE string, which is validated and then parsed, or from a package URL, which always yields 2.3.
 * It converts to a generic package URL, to a ComponentIdentifier by way of that package URL, and
 * to 2.2 URI or 2.3 formatted strings. getProperty reads single attributes by the PROP_ names, and
 * toString renders in the recorded version.
 */
package com.telralix.insight.cpe;

import com.github.packageurl.MalformedPackageURLException;
import com.github.packageurl.PackageURL;
import com.github.packageurl.PackageURLBuilder;
import com.telralix.clm.dto.model.component.ComponentIdentifier;
import com.telralix.insight.SbomIdentityUtils;
import com.telralix.insight.purl.PackageUrlIdentifier;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import us.springett.parsers.cpe.Cpe;
import us.springett.parsers.cpe.CpeParser;
import us.springett.parsers.cpe.exceptions.CpeEncodingException;
import us.springett.parsers.cpe.exceptions.CpeParsingException;
import us.springett.parsers.cpe.exceptions.CpeValidationException;
import us.springett.parsers.cpe.util.Convert;
import us.springett.parsers.cpe.util.Status;
import us.springett.parsers.cpe.util.Validate;
import us.springett.parsers.cpe.values.LogicalValue;
import us.springett.parsers.cpe.values.Part;

public class CPEIdentifier {

  /**
   * The PROP_ values are the keys getProperty accepts and the package URL qualifier names that
   * fromPackageUrlIdentifier reads; toPackageUrlIdentifier writes the same names as literals.
   */
  public static final String PROP_PART = "part";

  public static final String PROP_VENDOR = "vendor";

  public static final String PROP_PRODUCT = "product";

  public static final String PROP_VERSION = "version";

  public static final String PROP_UPDATE = "update";

  public static final String PROP_EDITION = "edition";

  public static final String PROP_LANGUAGE = "language";

  public static final String PROP_SW_EDITION = "sw_edition";

  public static final String PROP_TARGET_SW = "target_sw";

  public static final String PROP_TARGET_HW = "target_hw";

  public static final String PROP_OTHER = "other";

  private final Cpe cpe;

  /**
   * Records the form the CPE came from, so that toString renders it back in that form.
   */
  private final CpeVersion cpeVersion;

  public enum CpeVersion {
    V2_2("2.2"),
    V2_3("2.3");

    private final String version;

    CpeVersion(String version) {
      this.version = version;
    }

    /**
     * Decides by prefix alone: "cpe:/a:apache:tomcat" gives V2_2 and "cpe:2.3:a:apache:tomcat"
     * gives V2_3. Null, or any other start, throws IllegalArgumentException.
     */
    public static CpeVersion fromCpe(String cpeString) {
      if (cpeString == null) {
        throw new IllegalArgumentException("Invalid CPE String");
      }
      if (cpeString.regionMatches(0, "cpe:/", 0, 5)) {
        return V2_2;
      }
      if (cpeString.regionMatches(0, "cpe:2.3:", 0, 8)) {
        return V2_3;
      }
      throw new IllegalArgumentException("Invalid CPE String");
    }

    public String getVersion() {
      return version;
    }
  }

  private CPEIdentifier(Cpe cpe, CpeVersion cpeVersion) {
    this.cpe = cpe;
    this.cpeVersion = cpeVersion;
  }

  public static CPEIdentifier fromCpeString(String cpeString) {
    if (StringUtils.isEmpty(cpeString)) {
      throw new InvalidCPEIdentifierException("cpe string is null/empty");
    }
    // The validator runs before the parser, so malformed input is reported with the validator's
    // message rather than as a parse failure.
    Status valid = Validate.cpe(cpeString);
    if (!valid.isValid()) {
      throw new InvalidCPEIdentifierException("invalid cpe string: " + valid.getMessage());
    }
    try {
      Cpe parsed = CpeParser.parse(cpeString);
      return new CPEIdentifier(parsed, CpeVersion.fromCpe(cpeString));
    } catch (CpeParsingException e) {
      throw new InvalidCPEIdentifierException("unable to parse cpe string", e);
    }
  }

  /**
   * @param purl the PackageURL to convert
   * @return CPEIdentifier in the cpe 2.3 format
   */
  public static CPEIdentifier fromPackageUrlIdentifier(final PackageUrlIdentifier purl) {
    // A null package URL gives null rather than an exception.
    if (purl == null) {
      return null;
    }

    try {
      Map<String, String> qualifiers = purl.getQualifiers();
      String product = Convert.toWellFormed(purl.getName());
      // A missing namespace becomes the CPE logical value NA ("-") and a missing version becomes
      // ANY ("*"), so a purl with no version matches every version.
      String vendor = purl.getNamespace() == null ? LogicalValue.NA.getAbbreviation() : Convert.toWellFormed(purl.getNamespace());
      String version = purl.getVersion() == null ? LogicalValue.ANY.getAbbreviation() : Convert.toWellFormed(purl.getVersion());
      // Reads the part from the "part" qualifier; if it is absent the part is ANY, and an unknown
      // value throws InvalidCPEIdentifierException.
      Part part = resolvePart(qualifiers.get(PROP_PART));

      // The Cpe constructor validates every attribute, and a CpeValidationException from it is
      // rethrown below as InvalidCPEIdentifierException.
      Cpe cpe = new Cpe(part,
          vendor,
          product,
          version,
          toPartValue(qualifiers.get(PROP_UPDATE)),
          toPartValue(qualifiers.get(PROP_EDITION)),
          toPartValue(qualifiers.get(PROP_LANGUAGE)),
          toPartValue(qualifiers.get(PROP_SW_EDITION)),
          toPartValue(qualifiers.get(PROP_TARGET_SW)),
          toPartValue(qualifiers.get(PROP_TARGET_HW)),
          toPartValue(qualifiers.get(PROP_OTHER)));

      return new CPEIdentifier(cpe, CpeVersion.V2_3);
    } catch (CpeValidationException e) {
      throw new InvalidCPEIdentifierException("Unable to parse PackageUrl to CPE", e);
    }
  }

  /**
   * An absent qualifier becomes NA, not ANY, so the remaining attributes default differently from
   * the version.
   */
  private static String toPartValue(final String qualifier) {
    return qualifier == null ? LogicalValue.NA.getAbbreviation() : Convert.toWellFormed(qualifier);
  }

  private static Part resolvePart(final String partString) {
    try {
      return partString != null ? Part.getEnum(partString) : Part.ANY;
    } catch (CpeParsingException e) {
      throw new InvalidCPEIdentifierException("Invalid part name", e);
    }
  }

  /**
   * CPE representation of a component as a PackageUrlIdentifier. Truncates componentName and version.
   *
   * @return PackageUrlIdentifier of this CPE.
   */
  public PackageUrlIdentifier toPackageUrlIdentifier() {
    // Builds a "generic" package URL that carries only concrete attributes. Product and version
    // are URL-decoded and truncated, the vendor is only decoded, and the part and remaining
    // attributes are copied raw as qualifiers. The result is canonicalised before it is wrapped,
    // and builder or decoding failures become InvalidCPEIdentifierException.
    try {
      PackageURLBuilder packageURLBuilder = PackageURLBuilder.aPackageURL();
      packageURLBuilder.withType("generic");

      if (isCpeQualifierValid(cpe.getProduct())) {
        packageURLBuilder.withName(SbomIdentityUtils.getTruncatedName(urlDecode(cpe.getProduct())));
      }

      // Uses the looser version check, so an NA version "-" is still written while ANY "*" is
      // dropped.
      if (isCpeVersionValid(cpe.getVersion())) {
        packageURLBuilder.withVersion(SbomIdentityUtils.getTruncatedVersion(urlDecode(cpe.getVersion())));
      }

      if (isCpeQualifierValid(cpe.getVendor())) {
        packageURLBuilder.withNamespace(urlDecode(cpe.getVendor()));
      }

      // A part of ANY has abbreviation "*" and is left out, so only concrete parts such as "a"
      // reach the qualifiers.
      if (isCpeQualifierValid(cpe.getPart().getAbbreviation())) {
        packageURLBuilder.withQualifier("part", cpe.getPart().getAbbreviation());
      }

      if (isCpeQualifierValid(cpe.getUpdate())) {
        packageURLBuilder.withQualifier("update", cpe.getUpdate());
      }

      if (isCpeQualifierValid(cpe.getEdition())) {
        packageURLBuilder.withQualifier("edition", cpe.getEdition());
      }

      if (isCpeQualifierValid(cpe.getLanguage())) {
        packageURLBuilder.withQualifier("language", cpe.getLanguage());
      }

      if (isCpeQualifierValid(cpe.getSwEdition())) {
        packageURLBuilder.withQualifier("sw_edition", cpe.getSwEdition());
      }

      if (isCpeQualifierValid(cpe.getTargetSw())) {
        packageURLBuilder.withQualifier("target_sw", cpe.getTargetSw());
      }

      if (isCpeQualifierValid(cpe.getTargetHw())) {
        packageURLBuilder.withQualifier("target_hw", cpe.getTargetHw());
      }

      if (isCpeQualifierValid(cpe.getOther())) {
        packageURLBuilder.withQualifier("other", cpe.getOther());
      }

      PackageURL packageUrl = packageURLBuilder.build();
      return new PackageUrlIdentifier(packageUrl.canonicalize());
    } catch (MalformedPackageURLException | UnsupportedEncodingException e) {
      throw new InvalidCPEIdentifierException(e.getMessage(), e);
    }
  }

  public CpeVersion getCpeVersion() {
    return cpeVersion;
  }

  public ComponentIdentifier toComponentIdentifier() {
    return toPackageUrlIdentifier().toComponentIdentifier();
  }

  public String toV22String() {
    try {
      // The 2.2 URI holds only the attributes up to language, and encoding failures are wrapped as
      // InvalidCPEIdentifierException.
      return cpe.toCpe22Uri();
    } catch (CpeEncodingException e) {
      throw new InvalidCPEIdentifierException(e.getMessage(), e);
    }
  }

  // v2.2 format is 'cpe:/{part}:{vendor}:{product}:{version}:{update}:{edition}:{language}'
  // v2.3 format is 'cpe:2.3:{part}:{vendor}:{product}:{version}:{update}:{edition}:{language}:{sw_edition}:{target_sw}:{target_hw}:{other}'
  public String toV23String() {
    return cpe.toCpe23FS();
  }

  /**
   * Returns the raw attribute as the parsed CPE holds it, including logical values such as "*". A
   * blank name gives null, and any name that is not exactly one of the PROP_ values throws
   * IllegalArgumentException.
   */
  public String getProperty(final String propertyName) {
    if (StringUtils.isBlank(propertyName)) {
      return null;
    }

    String result;
    switch (propertyName) {
      case PROP_PART:
        Part part = cpe.getPart();
        result = part == null ? null : part.getAbbreviation();
        break;
      case PROP_VENDOR:
        result = cpe.getVendor();
        break;
      case PROP_PRODUCT:
        result = cpe.getProduct();
        break;
      case PROP_VERSION:
        result = cpe.getVersion();
        break;
      case PROP_UPDATE:
        result = cpe.getUpdate();
        break;
      case PROP_EDITION:
        result = cpe.getEdition();
        break;
      case PROP_LANGUAGE:
        result = cpe.getLanguage();
        break;
      case PROP_SW_EDITION:
        result = cpe.getSwEdition();
        break;
      case PROP_TARGET_SW:
        result = cpe.getTargetSw();
        break;
      case PROP_TARGET_HW:
        result = cpe.getTargetHw();
        break;
      case PROP_OTHER:
        result = cpe.getOther();
        break;
      default:
        throw new IllegalArgumentException("Unknown CPE property name: " + propertyName);
    }

    return result;
  }

  /**
   * True only for a concrete value: "", "*" and "-" give false, "tomcat" gives true.
   */
  private boolean isCpeQualifierValid(final String cpeQualifier) {
    return StringUtils.isNotEmpty(cpeQualifier) && !LogicalValue.ANY.getAbbreviation().equals(cpeQualifier)
        && !LogicalValue.NA.getAbbreviation().equals(cpeQualifier);
  }

  /**
   * Unlike isCpeQualifierValid, this accepts NA "-", so only an empty value or ANY "*" is
   * rejected.
   */
  private boolean isCpeVersionValid(final String cpeVersion) {
    return StringUtils.isNotEmpty(cpeVersion) && !LogicalValue.ANY.getAbbreviation().equals(cpeVersion);
  }

  private String urlDecode(final String input) throws UnsupportedEncodingException {
    // Empty or null input is returned as is; only %-escapes are decoded, so "gtk+" keeps its plus.
    if (StringUtils.isEmpty(input)) {
      return input;
    }
    // URLDecoder would turn a bare plus into a space, so each plus is first escaped to "%2B", and
    // "gtk+" decodes back to "gtk+".
    return URLDecoder.decode(input.replace("+", "%2B"), StandardCharsets.UTF_8.name());
  }

  @Override
  public String toString() {
    try {
      if (cpeVersion == CpeVersion.V2_2) {
        return cpe.toCpe22Uri();
      } else {
        return cpe.toCpe23FS();
      }
    } catch (CpeEncodingException e) {
      // Returns an empty string when the 2.2 encoding fails, so toString never throws.
      return "";
    }
  }
}
