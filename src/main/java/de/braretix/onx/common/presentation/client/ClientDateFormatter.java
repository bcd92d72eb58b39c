/*
 * Formats dates on the client with four JCDateTimeFormat instances, one per output style, each
 * built once per formatter from the locale pattern constants in I18nMediator.BASIC_CONSTANTS.
 */
package de.braretix.onx.common.presentation.client;

import com.ellebex.toro.client.mediator.I18nMediator;

import de.braretix.onx.common.shared.i18n.DateFormatter;

import java.util.Date;

/**
 * Client implementation of a {@link DateFormatter}.
 */
public class ClientDateFormatter implements DateFormatter {

  /**
   * Each pattern string is read when the formatter is constructed, so every later format call
   * reuses the same parsed format.
   */
  private final JCDateTimeFormat _timeFormat = JCDateTimeFormat
      .forPattern(I18nMediator.BASIC_CONSTANTS.timeFormat());
  private final JCDateTimeFormat _dateTimeFormat = JCDateTimeFormat
      .forPattern(I18nMediator.BASIC_CONSTANTS.dateTimeFormat());
  private final JCDateTimeFormat _dateFormat = JCDateTimeFormat
      .forPattern(I18nMediator.BASIC_CONSTANTS.dateFormat());
  private final JCDateTimeFormat _dateNoYearFormat = JCDateTimeFormat
      .forPattern(I18nMediator.BASIC_CONSTANTS.dateFormatNoYear());

  @Override
  public String formatDate(final Date date) {
    return _dateFormat.format(date);
  }

  @Override
  public String formatTime(final Date date) {
    return _timeFormat.format(date);
  }

  @Override
  public String formatDateTime(final Date date) {
    return _dateTimeFormat.format(date);
  }

  /**
   * This method is not part of DateFormatter, so callers need the ClientDateFormatter type to
   * reach it.
   */
  public String formatDateNoYear(final Date date) {
    return _dateNoYearFormat.format(date);
  }
}
