/*
 * Formats a past epoch-millisecond timestamp as a rough relative phrase such as "2 months ago".
 * Years are counted as 365 days and months as 30 days.
 */
package com.telralix.insight.ide.eclipse.internal.ui.component.model;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class TimeAgo
{
  private static final String LESS_THAN_A_DAY_AGO = "Less than a day ago";
  private static final String AGO = "ago";
  private static final String DAY = "day";
  private static final String MONTH = "month";
  private static final String YEAR = "year";
  private static final String DAYS = "days";
  private static final String MONTHS = "months";
  private static final String YEARS = "years";

  public static String toTimeAgo(final Long pastDate) {
    // Elapsed time is measured against the current clock. A future timestamp gives a negative
    // value, which falls through to the under-a-day text.
    final Long elapsedTime = new Date().getTime() - pastDate;

    Long value = 0L;
    String unit = "";

    final Long yearInMillis = TimeUnit.DAYS.toMillis(365);
    final Long monthInMillis = TimeUnit.DAYS.toMillis(30);
    final Long dayInMillis = TimeUnit.DAYS.toMillis(1);

    // The largest unit that fits is chosen, and division truncates. For example, 45 days gives "1
    // month ago" and 800 days gives "2 years ago".
    if (elapsedTime >= yearInMillis) {
      value = elapsedTime / yearInMillis;
      unit = value > 1 ? YEARS : YEAR;
    }
    else if (elapsedTime >= monthInMillis) {
      value = elapsedTime / monthInMillis;
      unit = value > 1 ? MONTHS : MONTH;
    }
    else if (elapsedTime >= dayInMillis) {
      value = elapsedTime / dayInMillis;
      unit = value > 1 ? DAYS : DAY;
    }
    else {
      // Reached for any elapsed time under 24 hours, including negative values.
      return LESS_THAN_A_DAY_AGO;
    }

    return String.format("%s %s %s", value, unit, AGO);
  }
}
