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
import us.springett.parsers.cpe.util.Status;
import us.springett.parsers.cpe.util.Validate;
import us.springett.parsers.cpe.values.LogicalValue;
import us.springett.parsers.cpe.values.Part;

/**
 * <p>CPE identifier abstraction</p>
 */
public class CPEIdentifier {

  /**
   * CPE version enumeration
   */
  public enum CpeVersion {
    /**
     * Each constant carries the version text that getVersion returns, for example V2_2 gives
     * "2.2".
     */
    V2_2("2.2"),
    V2_3("2.3");
    private final String version;

    CpeVersion(final String version) {
      this.version = version;
    }

    /**
     * <p>Get CPE version enumeration from the given CPE string</p>
     *
     * @param cpeString the CPE string
     * @return CPE version enumeration
     * (<b>cpe:/</b> corresponds to version 2.2, and <b>cpe:2.3:</b> corresponds to version 2.3)
     * @throws IllegalArgumentException if unknown CPE format found
     */
    public static CpeVersion fromCpe(final String cpeString) {
      if (cpeString == null) {
        throw new IllegalArgumentException("Invalid CPE String");
      }
      // The version is chosen only by prefix, so "cpe:/a:vendor:product" gives V2_2 and
      // "cpe:2.3:a:vendor:product" gives V2_3. Any other start, including an empty string, throws
      // IllegalArgumentException.
      if (cpeString.regionMatches(0, "cpe:/", 0, "cpe:/".length())) {
        return V2_2;
      } else if (cpeString.regionMatches(0, "cpe:2.3:", 0, "cpe:2.3:".length())) {
        return V2_3;
      } else {
        throw new IllegalArgumentException("Invalid CPE String");
      }
    }

    /**
     * <p>Get version identifier</p>
     *
     * @return the version of the CPE
     */
    public String getVersion() {
      return version;
    }
  }

  /**
   * Property name constant for <CPE 2.3 attribute> = <part> ... or common CPE item attribute name
   */
  public static final String PROP_PART = "part";

  /**
   * Property name constant for <CPE 2.3 attribute> = <vendor> ... or common CPE item attribute name
   */
  public static final String PROP_VENDOR = "vendor";

  /**
   * Property name constant for <CPE 2.3 attribute> = <product> ... or common CPE item attribute name
   */
  public static final String PROP_PRODUCT = "product";

  /**
   * Property name constant for <CPE 2.3 attribute> = <version> ... or common CPE item attribute name
   */
  public static final String PROP_VERSION = "version";

  /**
   * Property name constant for <CPE 2.3 attribute> = <update> ... or common CPE item attribute name
   */
  public static final String PROP_UPDATE = "update";

  /**
   * Property name constant for <CPE 2.3 attribute> = <edition> ... or common CPE item attribute name
   */
  public static final String PROP_EDITION = "edition";

  /**
   * Property name constant for <CPE 2.3 attribute> = <language> ... or common CPE item attribute name
   */
  public static final String PROP_LANGUAGE = "language";

  /**
   * Property name constant for <CPE 2.3 attribute> = <sw_edition> ... or common CPE item attribute name
   */
  public static final String PROP_SW_EDITION = "sw_edition";

  /**
   * Property name constant for <CPE 2.3 attribute> = <target_sw> ... or common CPE item attribute name
   */
  public static final String PROP_TARGET_SW = "target_sw";

  /**
   * Property name constant for <CPE 2.3 attribute> = <target_hw> ... or common CPE item attribute name
   */
  public static final String PROP_TARGET_HW = "target_hw";

  /**
   * Property name constant for <CPE 2.3 attribute> = <other> ... or common CPE item attribute name
   */
  public static final String PROP_OTHER = "other";

  /**
   * The CPE object
   */
  private final Cpe cpe;

  /**
   * The version of the CPE
   */
  private final CpeVersion cpeVersion;

  /**
   * Parameterized constructor
   *
   * @param cpeObj     the CPE Object
   * @param cpeVersion CPE version enumeration
   */
  private CPEIdentifier(final Cpe cpeObj, final CpeVersion cpeVersion) {
    this.cpe = cpeObj;
    this.cpeVersion = cpeVersion;
  }

  /**
   * Static method to create CPEIdentifier instance from given CPE string (version 2.2 or 2.3)
   *
   * @param cpeString the CPE string (Version 2.2 (cpe:/..) or 2.3 (cpe:2.3:..))
   * @return CPEIdentifier instance for the given CPE string
   * @throws InvalidCPEIdentifierException in case of invalid CPE string format
   */
  public static CPEIdentifier fromCpeString(final String cpeString) {
    // Null and "" are rejected here, before they reach Validate.cpe.
    if (StringUtils.isEmpty(cpeString)) {
      throw new InvalidCPEIdentifierException("cpe string is null/empty");
    }

    // Validation runs before parsing so the caller gets the validator's own message. Parse
    // failures are still wrapped below.
    Status status = Validate.cpe(cpeString);
    if (!status.isValid()) {
      throw new InvalidCPEIdentifierException("invalid cpe string: " + status.getMessage());
    }

    Cpe cpeObj;
    try {
      cpeObj = CpeParser.parse(cpeString);
    } catch (CpeParsingException e) {
      throw new InvalidCPEIdentifierException("unable to parse cpe string", e);
    }

    // The version comes from the prefix of the original string, so toString writes the instance
    // back in the same format it was read in.
    return new CPEIdentifier(cpeObj, CpeVersion.fromCpe(cpeString));
  }

  /**
   * <p>Convert given PURL to CPE</p>
   *
   * @param purl the purl
   * @return the CPEIdentifier instance
   * @throws InvalidCPEIdentifierException in case of errors during conversion
   */
  public static CPEIdentifier fromPackageUrlIdentifier(final PackageUrlIdentifier purl) {
    // A null purl gives null rather than an exception.
    if (purl == null) {
      return null;
    }
    // Only a missing format or "generic" is accepted. Every other format throws.
    if (purl.getFormat() != null && !"generic".equals(purl.getFormat())) {
      throw new InvalidCPEIdentifierException("CPE conversion not supported for format: " + purl.getFormat());
    }
    try {
      Map<String, String> qualifiers = purl.getQualifiers();
      String product = purl.getName(); // mandatory
      // A missing namespace becomes NA, but a missing version becomes ANY. Both are dropped again
      // by toPackageUrlIdentifier.
      String vendor = purl.getNamespace() == null ? LogicalValue.NA.getAbbreviation() : purl.getNamespace();
      String version = purl.getVersion() == null ? LogicalValue.ANY.getAbbreviation() : purl.getVersion();

      // A missing part qualifier means ANY. An unknown part name throws
      // InvalidCPEIdentifierException.
      Part part = resolvePart(qualifiers.get(PROP_PART));

      // Any value the Cpe constructor rejects, including a null name, surfaces as
      // CpeValidationException and is wrapped below.
      Cpe cpe23 = new Cpe(
          part,
          vendor,
          product,
          version,
          toPartValue(qualifiers.get(PROP_UPDATE)),
          toPartValue(qualifiers.get(PROP_EDITION)),
          toPartValue(qualifiers.get(PROP_LANGUAGE)),
          toPartValue(qualifiers.get(PROP_SW_EDITION)),
          toPartValue(qualifiers.get(PROP_TARGET_SW)),
          toPartValue(qualifiers.get(PROP_TARGET_HW)),
          toPartValue(qualifiers.get(PROP_OTHER))
      );

      return new CPEIdentifier(cpe23, CpeVersion.V2_3);
    } catch (CpeValidationException e) {
      throw new InvalidCPEIdentifierException("Unable to parse PackageUrl to CPE", e);
    }
  }

  /**
   * Missing optional qualifiers become NA. This differs from part and version, which default to
   * ANY.
   */
  private static String toPartValue(String qualifier) {
    return qualifier == null ? LogicalValue.NA.getAbbreviation() : qualifier;
  }

  private static Part resolvePart(String partString) {
    try {
      return partString != null ? Part.getEnum(partString) : Part.ANY;
    } catch (CpeParsingException e) {
      throw new InvalidCPEIdentifierException("Invalid part name", e);
    }
  }

  /**
   * <p>Convert the CPE to purl</p>
   *
   * @return the purl instance
   * @throws InvalidCPEIdentifierException for conversion errors during or after the conversion (invalid PURL formats)
   */
  public PackageUrlIdentifier toPackageUrlIdentifier() {
    try {
      PackageURLBuilder packageURLBuilder = PackageURLBuilder.aPackageURL();
      packageURLBuilder.withType("generic");
      // Attributes that are empty, ANY or NA are left out of the purl entirely. As a result, a
      // purl built from a CPE holding only logical values carries only its type.
      if (isCpeQualifierValid(cpe.getProduct())) {
        // Only product, version and vendor are URL-decoded. Product and version are also
        // truncated. The other attributes are copied as stored.
        packageURLBuilder.withName(SbomIdentityUtils.getTruncatedName(urlDecode(cpe.getProduct())));
      }

      if (isCpeQualifierValid(cpe.getVersion())) {
        packageURLBuilder.withVersion(SbomIdentityUtils.getTruncatedVersion(urlDecode(cpe.getVersion())));
      }

      if (isCpeQualifierValid(cpe.getVendor())) {
        packageURLBuilder.withNamespace(urlDecode(cpe.getVendor()));
      }

      if (isCpeQualifierValid(cpe.getPart().getAbbreviation())) {
        packageURLBuilder.withQualifier(PROP_PART, cpe.getPart().getAbbreviation());
      }

      if (isCpeQualifierValid(cpe.getUpdate())) {
        packageURLBuilder.withQualifier(PROP_UPDATE, cpe.getUpdate());
      }

      if (isCpeQualifierValid(cpe.getEdition())) {
        packageURLBuilder.withQualifier(PROP_EDITION, cpe.getEdition());
      }

      if (isCpeQualifierValid(cpe.getLanguage())) {
        packageURLBuilder.withQualifier(PROP_LANGUAGE, cpe.getLanguage());
      }

      if (isCpeQualifierValid(cpe.getSwEdition())) {
        packageURLBuilder.withQualifier(PROP_SW_EDITION, cpe.getSwEdition());
      }

      if (isCpeQualifierValid(cpe.getTargetSw())) {
        packageURLBuilder.withQualifier(PROP_TARGET_SW, cpe.getTargetSw());
      }

      if (isCpeQualifierValid(cpe.getTargetHw())) {
        packageURLBuilder.withQualifier(PROP_TARGET_HW, cpe.getTargetHw());
      }

      if (isCpeQualifierValid(cpe.getOther())) {
        packageURLBuilder.withQualifier(PROP_OTHER, cpe.getOther());
      }

      PackageURL packageUrl = packageURLBuilder.build();
      // The purl is canonicalized before wrapping, so equal inputs give the same string.
      return new PackageUrlIdentifier(packageUrl.canonicalize());
    } catch (MalformedPackageURLException | UnsupportedEncodingException e) {
      throw new InvalidCPEIdentifierException(e.getMessage(), e);
    }
  }

  /**
   * <p>Getter method for CPE version</p>
   *
   * @return {@link CpeVersion}
   */
  public CpeVersion getCpeVersion() {
    return cpeVersion;
  }

  /**
   * Getter method for ComponentIdentifier
   *
   * @return {@link ComponentIdentifier}
   * @throws InvalidCPEIdentifierException when invalid PURL is found for the conversion
   */
  public ComponentIdentifier toComponentIdentifier() {
    // This fails with the same exceptions as toPackageUrlIdentifier.
    PackageUrlIdentifier packageUrlIdentifier = toPackageUrlIdentifier();
    return packageUrlIdentifier.toComponentIdentifier();
  }

  /**
   * Getter method for CPE 2.2 URI
   *
   * @return cpe string
   * @throws InvalidCPEIdentifierException encoding or other errors if the CPE object is corrupted
   */
  public String toV22String() {
    try {
      // Encoding to the 2.2 URI can fail for values that have no 2.2 form. The checked error is
      // rethrown unchecked.
      return cpe.toCpe22Uri();
    } catch (CpeEncodingException e) {
      throw new InvalidCPEIdentifierException(e.getMessage(), e);
    }
  }

  /**
   * Getter method for CPE 2.3 formatted string
   *
   * @return cpe string
   */
  public String toV23String() {
    return cpe.toCpe23FS();
  }

  /**
   * <p>Get the attribute value from the cpe</p>
   *
   * @param propertyName the name of CPE 2.3 attribute or common CPE item attribute name
   * @return attribute value, or null if the property name is blank
   * @throws IllegalArgumentException if invalid property name is given
   */
  public String getProperty(final String propertyName) {
    // Null or blank names give null. Unknown names throw instead.
    if (StringUtils.isBlank(propertyName)) {
      return null;
    }

    switch (propertyName) {
      case PROP_PART:
        Part part = cpe.getPart();
        // The part is guarded for null, while the other getters are returned as they are.
        return (part == null) ? null : part.getAbbreviation();
      case PROP_VENDOR:
        return cpe.getVendor();
      case PROP_PRODUCT:
        return cpe.getProduct();
      case PROP_VERSION:
        return cpe.getVersion();
      case PROP_UPDATE:
        return cpe.getUpdate();
      case PROP_EDITION:
        return cpe.getEdition();
      case PROP_LANGUAGE:
        return cpe.getLanguage();
      case PROP_SW_EDITION:
        return cpe.getSwEdition();
      case PROP_TARGET_SW:
        return cpe.getTargetSw();
      case PROP_TARGET_HW:
        return cpe.getTargetHw();
      case PROP_OTHER:
        return cpe.getOther();
      default:
        throw new IllegalArgumentException("Unknown CPE property name: " + propertyName);
    }
  }

  /**
   * <p>Validate if a cpe qualifier value is valid or not</p>
   *
   * @param cpeQualifier any of the CPE 2.3 attribute values/ CPE item attribute
   * @return <b>true</b> if it is a valid qualifier. Returns <b>false</b> if null or empty or LogicalValue.NA or LogicalValue.ANY
   */
  private boolean isCpeQualifierValid(final String cpeQualifier) {
    // ANY and NA are treated like an empty value, so they never appear in a generated purl.
    return (StringUtils.isNotEmpty(cpeQualifier) && !LogicalValue.ANY.getAbbreviation().equals(cpeQualifier)
        && !LogicalValue.NA.getAbbreviation().equals(cpeQualifier));
  }

  /**
   * Null and "" are returned unchanged. URLDecoder also turns '+' into a space, so "a+b%21"
   * becomes "a b!".
   */
  private String urlDecode(final String input) throws UnsupportedEncodingException {
    if (StringUtils.isEmpty(input)) {
      return input;
    }
    return URLDecoder.decode(input, StandardCharsets.UTF_8.name());
  }

  /**
   * <p>Gets cpe string based on the cpe version</p>
   *
   * @return v2.2: cpe:/… format; v2.3: cpe:2.3:… format
   */
  @Override
  public String toString() {
    // An encoding failure yields "" rather than an exception, so toString never throws on a bad
    // 2.2 value.
    try {
      if (cpeVersion == CpeVersion.V2_2) {
        return cpe.toCpe22Uri();
      }
      return cpe.toCpe23FS();
    } catch (CpeEncodingException e) {
      return "";
    }
  }
}
