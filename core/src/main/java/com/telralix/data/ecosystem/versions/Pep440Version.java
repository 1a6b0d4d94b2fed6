package com.telralix.data.ecosystem.versions;

import java.util.Objects;

import org.eclipse.aether.util.version.GenericVersionScheme;

/**
 * Parses and compares versions as defined by:
 * https://www.python.org/dev/peps/pep-0440/
 */
public class Pep440Version
  extends Pep440VersionFields
  implements Version
{
  /**
   * Parsing into the inherited fields happens in the superclass constructor; what it rejects is
   * decided there.
   */
  public Pep440Version(final String version) {
    super(version);
  }

  private String postString() {
    if (this.post != null) {
      String postNumberFixed = canonicalizeNumber(StringUtils.isEmpty(this.postn1) ? this.postn2 : this.postn1);
      // Shifts the post number up by one so that any post release sorts above a version with no
      // post segment. For example, "post0" gives "1" while no post gives "0". Throws
      // NumberFormatException if the canonical number does not fit an int.
      return "" + (Integer.parseInt(postNumberFixed) + 1);
    }
    return "0";
  }

  private String preString() {
    return (this.pre != null) ? canonicalizePreL(this.prel) + canonicalizeNumber(this.pren) : "0";
  }

  private String devString() {
    if (this.dev == null) {
      // A release with no dev segment gets a high sentinel so it sorts after its dev releases. A
      // bare "dev" with no number counts as "0".
      return "99999999";
    }
    if (this.devn == null) {
      return "0";
    }
    return this.devn;
  }

  private String nonDevReleaseVersionString() {
    String currEpoch = (this.epoch != null) ? this.epoch : "0";
    // Only epoch and release, with the epoch defaulting to 0. For example, release "1.2" with no
    // epoch gives "0.1.2".
    return String.format("%s.%s", currEpoch, this.release);
  }

  private String nonDevPrePostReleaseVersionString() {
    String currEpoch = (this.epoch != null) ? this.epoch : "0";
    String localPostfix = (this.local != null) ? this.local : "0";
    // Pre, post and local default to "0". For example, "1.2" gives "0.1.2.0.0.0" and "1.2.post1"
    // gives "0.1.2.0.2.0".
    return String.format("%s.%s.%s.%s.%s", currEpoch, this.release, this.preString(), this.postString(), localPostfix);
  }

  /**
   * Compare releases only
   */
  private int compareReleases(final Pep440Version o) {
    final String thisReleaseVersionStr = this.nonDevReleaseVersionString();
    final String otherReleaseVersionStr = o.nonDevReleaseVersionString();
    return genericVersionCompare(thisReleaseVersionStr, otherReleaseVersionStr);
  }

  /**
   * Compare releases and pre/post
   */
  private int comparePrePostReleases(final Pep440Version o) {
    final String thisReleaseVersionStr = this.nonDevPrePostReleaseVersionString();
    final String otherReleaseVersionStr = o.nonDevPrePostReleaseVersionString();
    return genericVersionCompare(thisReleaseVersionStr, otherReleaseVersionStr);
  }

  /**
   * Compare all dev(.devn) releases
   */
  private int compareDevReleases(final Pep440Version o) {
    int ret;
    // Only reached with equal releases. Pre/post decides first when both sides or neither side
    // have a pre segment, or when the side without a pre segment has a post segment; otherwise
    // the dev strings alone decide.
    if ((this.pre == null) == (o.pre == null) || (this.pre == null ? this.post : o.post) != null) {
      ret = this.comparePrePostReleases(o);
      if (ret == 0) {
        ret = genericVersionCompare(this.devString(), o.devString());
      }
    } else {
      ret = genericVersionCompare(this.devString(), o.devString());
    }
    return ret;
  }

  @Override
  public int compareTo(final Version that) {
    Objects.requireNonNull(that);
    if (that instanceof Pep440Version) {
      final Pep440Version o = (Pep440Version) that;
      // At this heirarchical point, compare main release versions only
      int ret = compareReleases(o);

      // If neither is dev, then do normal comparison
      if (this.dev == null && o.dev == null) {
        // Pre, post and local break a tie between equal releases.
        if (0 == ret) {
          ret = this.comparePrePostReleases(o);
        }
      }
      else {
        if (0 == ret) {
          // At least one side is a dev release and the releases are equal.
          ret = this.compareDevReleases(o);
        }
      }
      return ret;
    }
    else {
      throw new IllegalArgumentException(that.getClass().getSimpleName() + " is not a Pep440Version");
    }
  }

  /**
   * Compare versions as generic versions
   */
  private static int genericVersionCompare(final String stringOne, final String stringTwo) {
    // Any parse failure is rethrown as VersionFormatException, so callers see one exception type.
    try {
      final org.eclipse.aether.version.Version v1 = new GenericVersionScheme().parseVersion(stringOne);
      final org.eclipse.aether.version.Version v2 = new GenericVersionScheme().parseVersion(stringTwo);
      return v1.compareTo(v2);
    } catch (final Exception e) {
      throw new VersionFormatException("Invalid version string", e);
    }
  }

  /**
   * Compare versions as generic versions
   */
  public static int compareGeneric(final String stringOne, final String stringTwo) {
    return genericVersionCompare(stringOne, stringTwo);
  }
}
