/*
 * Reads messages from the clm bundle, falling back to the default when the bundle or key is
 * missing, and applies MessageFormat only with parameters; ages are truncated whole days.
 */
package com.telralix.stubs.sonarqube;

import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.sonar.api.i18n.I18n;

/**
 * Stand-in for SonarQube's I18n service (part of the server, not served): reads the plug-in's l10n
 * bundle, org/sonar/l10n/clm.properties, and formats with the JDK.
 */
final class BundleI18n
    implements I18n
{
  private static final String BUNDLE = "org.sonar.l10n.clm";

  @Override
  public String message(final Locale locale, final String key, final String defaultValue, final Object... parameters) {
    String pattern;
    try {
      pattern = ResourceBundle.getBundle(BUNDLE, locale).getString(key);
    }
    catch (MissingResourceException e) {
      pattern = defaultValue;
    }
    return pattern == null || parameters.length == 0 ? pattern : MessageFormat.format(pattern, parameters);
  }

  @Override
  public String age(final Locale locale, final long durationInMillis) {
    return durationInMillis / 86_400_000L + " days";
  }

  @Override
  public String age(final Locale locale, final Date fromDate, final Date toDate) {
    return age(locale, toDate.getTime() - fromDate.getTime());
  }

  @Override
  public String ageFromNow(final Locale locale, final Date date) {
    return age(locale, date, new Date());
  }

  @Override
  public String formatDateTime(final Locale locale, final Date date) {
    return DateFormat.getDateTimeInstance(DateFormat.DEFAULT, DateFormat.SHORT, locale).format(date);
  }

  @Override
  public String formatDate(final Locale locale, final Date date) {
    return DateFormat.getDateInstance(DateFormat.DEFAULT, locale).format(date);
  }

  @Override
  public String formatDouble(final Locale locale, final Double value) {
    return NumberFormat.getNumberInstance(locale).format(value);
  }

  @Override
  public String formatInteger(final Locale locale, final Integer value) {
    return NumberFormat.getIntegerInstance(locale).format(value);
  }
}
