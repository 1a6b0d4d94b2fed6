/*
 * Treats a version as a point in time parsed from ISO-8601 instant text and orders versions
 * chronologically. Range boundaries may also be given as just a year, a year-month or a date.
 * These are widened to the first or last instant of that UTC period, depending on which side of
 * the range they bound and whether the bound is inclusive.
 */
package com.telralix.data.ecosystem.versions;

import java.time.Instant;
import java.time.LocalDate;
import java.time.Year;
import java.time.YearMonth;
import java.time.ZoneOffset;
import java.time.format.DateTimeParseException;
import java.util.Objects;

public class InstantVersion
    implements Version
{
  private final Instant instant;

  public InstantVersion(final String version) {
    try {
      this.instant = Instant.parse(version);
    }
    catch (DateTimeParseException e) {
      // Parse failures surface as IllegalArgumentException, not VersionFormatException.
      throw new IllegalArgumentException("Invalid InstantVersion. Could not parse:'" + version + "'");
    }
  }

  private InstantVersion(final Instant instant) {
    this.instant = instant;
  }

  public Instant getInstant() {
    return this.instant;
  }

  @Override
  public int compareTo(Version that) {
    Objects.requireNonNull(that);
    if (that instanceof InstantVersion) {
      InstantVersion other = (InstantVersion) that;
      return this.instant.compareTo(other.instant);
    }
    throw new IllegalArgumentException(that.getClass().getSimpleName() + " is not an InstantVersion");
  }


  public static InstantVersion createRangeBoundary(final VersionRangeBoundaryContext context) {
    // Rounds down for an inclusive lower or an exclusive upper bound. Otherwise the boundary moves
    // to the end of its period, so an exclusive lower bound excludes the whole period and an
    // inclusive upper bound includes it.
    boolean roundDown = ((context.isLower() && context.isInclusive()) || (!context.isLower() && !context.isInclusive()));
    try {
      return new InstantVersion(versionRangeBoundaryToInstant(
          context.versionRangeBoundary(),
          roundDown
      ));
    }
    catch (DateTimeParseException e) {
      throw new IllegalArgumentException(
          "Invalid InstantVersionBoundary. Could not parse:'" + context.versionRangeBoundary() + "'");
    }
  }

  private static Instant versionRangeBoundaryToInstant(String version, boolean roundDown) {
    Instant instant;
    // Dispatch is on length alone: 4 characters are read as a year, 7 as a year-month, 10 as a
    // date, and anything else as a full instant. Rounding up takes the start of the next period
    // minus one nanosecond, so year Y becomes its last representable instant at UTC.
    switch (version.length()) {
      case 4:
      case 7:
      case 10:
        LocalDate date;
        switch (version.length()) {
          case 4:
            Year year = Year.parse(version);
            date = roundDown ? year.atDay(1) : year.plusYears(1).atDay(1);
            break;
          case 7:
            YearMonth yearMonth = YearMonth.parse(version);
            date = roundDown ? yearMonth.atDay(1) : yearMonth.plusMonths(1).atDay(1);
            break;
          case 10:
            LocalDate yearMonthDay = LocalDate.parse(version);
            date = roundDown ? yearMonthDay : yearMonthDay.plusDays(1);
            break;
          default:
            throw new IllegalStateException("version: '" + version + "' should have 4, 7, or 10 characters");
        }

        Instant startOfDayInstant = date.atStartOfDay().toInstant(ZoneOffset.UTC);
        instant = roundDown ? startOfDayInstant : startOfDayInstant.minusNanos(1);

        break;
      default:
        instant = Instant.parse(version);
    }
    return instant;
  }
}
