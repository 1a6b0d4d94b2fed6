package com.telralix.insight.brain.model.successmetrics;

import org.joda.time.DateTimeFieldType;
import org.joda.time.DurationFieldType;
import org.joda.time.Period;

public enum TimePeriod
{
  WEEK, MONTH;

  /**
   * The duration field type associated with this period.
   */
  private DurationFieldType getDurationFieldType() {
    // Any value other than WEEK is treated as a month.
    if (this == WEEK) {
      return DurationFieldType.weeks();
    }
    return DurationFieldType.months();
  }

  /**
   * The joda datetime field type associated with this period.
   */
  public DateTimeFieldType getDateTimeFieldType() {
    // WEEK maps to day-of-week. Every other value maps to day-of-month.
    if (this == WEEK) {
      return DateTimeFieldType.dayOfWeek();
    }
    return DateTimeFieldType.dayOfMonth();
  }

  /**
   * Get a joda period object based on this period's length of
   * time and the provided value as count of time.
   */
  public Period getPeriod(final int value) {
    // For example, MONTH.getPeriod(3) is a three-month period. Negative values give a negative
    // period.
    return Period.ZERO.withField(getDurationFieldType(), value);
  }
}
