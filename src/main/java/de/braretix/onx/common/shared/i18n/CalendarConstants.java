/*
 * Declares the calendar's texts as one interface whose methods each return a string; each method
 * carries its annotated default text, and the keys share the prefix Calendar/Constants/ in the
 * CalendarConstants dictionary.
 */
package de.braretix.onx.common.shared.i18n;

import de.braretix.gwt.i18n.dynamic.client.DynamicI18n;
import de.braretix.onx.common.shared.property.marker.DynamicPropertyMessages;
import de.braretix.propeye.property.Properties;
import javax.annotation.Nonnull;

/**
 * Texts of the calendar.
 */
@Properties.KeyPrefix("Calendar/Constants/")
@DynamicI18n.DynamicI18nDictionaryName("CalendarConstants")
public interface CalendarConstants extends DynamicPropertyMessages {

    /**
     * The short month names are listed in alphabetical order of their methods, not calendar order,
     * so their position here says nothing about the month number.
     */
    @Properties.DefaultValue("Apr")
    @Nonnull
    String aprilShort();

    @Properties.DefaultValue("Aug")
    @Nonnull
    String augustShort();

    @Properties.DefaultValue("Dec")
    @Nonnull
    String decemberShort();

    @Properties.DefaultValue("Feb")
    @Nonnull
    String februarShort();

    /**
     * The first day of the week is returned as text, so a caller has to parse it before using it
     * as a number.
     */
    @Properties.DefaultValue("1")
    @Nonnull
    String firstDayOfWeek();

    @Properties.DefaultValue("Jan")
    @Nonnull
    String januarShort();

    @Properties.DefaultValue("Jul")
    @Nonnull
    String julyShort();

    @Properties.DefaultValue("Jun")
    @Nonnull
    String juneShort();

    @Properties.DefaultValue("Mar")
    @Nonnull
    String marchShort();

    @Properties.DefaultValue("May")
    @Nonnull
    String mayShort();

    @Properties.DefaultValue("Nov")
    @Nonnull
    String novemberShort();

    @Properties.DefaultValue("Oct")
    @Nonnull
    String octoberShort();

    @Properties.DefaultValue("Sep")
    @Nonnull
    String septemberShort();


}
