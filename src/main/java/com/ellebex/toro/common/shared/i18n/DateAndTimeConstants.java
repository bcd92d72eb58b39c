/*
 * Declares the names of months, weekdays, time units and AM/PM markers as argument-free entries.
 * Each entry has an English default and is marked non-null. Months come in full, short and narrow
 * forms, while weekdays come only in short and narrow forms. Entries are sorted by method name, so
 * the forms of one month stand together.
 */
package com.ellebex.toro.common.shared.i18n;

import de.braretix.gwt.i18n.dynamic.client.DynamicI18n;
import de.braretix.onx.common.shared.property.marker.DynamicPropertyMessages;
import de.braretix.propeye.property.Properties;
import javax.annotation.Nonnull;

/**
 * Names of months, days and time units.
 */
@Properties.KeyPrefix("DateAndTime/Constants/")
@DynamicI18n.DynamicI18nDictionaryName("DateAndTimeConstants")
public interface DateAndTimeConstants extends DynamicPropertyMessages {

    /**
     * am and pm are the only day-period markers here, each its own entry.
     */
    @Properties.DefaultValue("AM")
    @Nonnull
    String am();

    @Properties.DefaultValue("April")
    @Nonnull
    String april();

    /**
     * Narrow forms are single letters, and several months share one: April and August are both
     * "A", so narrow names cannot tell months apart.
     */
    @Properties.DefaultValue("A")
    @Nonnull
    String aprilNarrow();

    @Properties.DefaultValue("Apr")
    @Nonnull
    String aprilShort();

    @Properties.DefaultValue("August")
    @Nonnull
    String august();

    @Properties.DefaultValue("A")
    @Nonnull
    String augustNarrow();

    @Properties.DefaultValue("Aug")
    @Nonnull
    String augustShort();

    @Properties.DefaultValue("December")
    @Nonnull
    String december();

    @Properties.DefaultValue("D")
    @Nonnull
    String decemberNarrow();

    @Properties.DefaultValue("Dec")
    @Nonnull
    String decemberShort();

    @Properties.DefaultValue("February")
    @Nonnull
    String february();

    @Properties.DefaultValue("F")
    @Nonnull
    String februaryNarrow();

    @Properties.DefaultValue("Feb")
    @Nonnull
    String februaryShort();

    @Properties.DefaultValue("F")
    @Nonnull
    String fridayNarrow();

    @Properties.DefaultValue("Fri")
    @Nonnull
    String fridayShort();

    @Properties.DefaultValue("January")
    @Nonnull
    String january();

    /**
     * January, June and July all default to "J" in narrow form.
     */
    @Properties.DefaultValue("J")
    @Nonnull
    String januaryNarrow();

    @Properties.DefaultValue("Jan")
    @Nonnull
    String januaryShort();

    @Properties.DefaultValue("July")
    @Nonnull
    String july();

    @Properties.DefaultValue("J")
    @Nonnull
    String julyNarrow();

    @Properties.DefaultValue("Jul")
    @Nonnull
    String julyShort();

    @Properties.DefaultValue("June")
    @Nonnull
    String june();

    @Properties.DefaultValue("J")
    @Nonnull
    String juneNarrow();

    @Properties.DefaultValue("Jun")
    @Nonnull
    String juneShort();

    @Properties.DefaultValue("March")
    @Nonnull
    String march();

    @Properties.DefaultValue("M")
    @Nonnull
    String marchNarrow();

    @Properties.DefaultValue("Mar")
    @Nonnull
    String marchShort();

    /**
     * For May, the full and short defaults are both "May", yet they are three separate entries
     * that may be translated differently.
     */
    @Properties.DefaultValue("May")
    @Nonnull
    String may();

    @Properties.DefaultValue("M")
    @Nonnull
    String mayNarrow();

    @Properties.DefaultValue("May")
    @Nonnull
    String mayShort();

    /**
     * Weekdays have no full-name methods; only short and narrow forms such as mondayShort and
     * mondayNarrow exist.
     */
    @Properties.DefaultValue("M")
    @Nonnull
    String mondayNarrow();

    @Properties.DefaultValue("Mon")
    @Nonnull
    String mondayShort();

    /**
     * months is the only plural month unit, with no singular month entry, whereas year and years
     * both exist.
     */
    @Properties.DefaultValue("Months")
    @Nonnull
    String months();

    @Properties.DefaultValue("November")
    @Nonnull
    String november();

    @Properties.DefaultValue("N")
    @Nonnull
    String novemberNarrow();

    @Properties.DefaultValue("Nov")
    @Nonnull
    String novemberShort();

    @Properties.DefaultValue("October")
    @Nonnull
    String october();

    @Properties.DefaultValue("O")
    @Nonnull
    String octoberNarrow();

    @Properties.DefaultValue("Oct")
    @Nonnull
    String octoberShort();

    @Properties.DefaultValue("PM")
    @Nonnull
    String pm();

    @Properties.DefaultValue("S")
    @Nonnull
    String saturdayNarrow();

    @Properties.DefaultValue("Sat")
    @Nonnull
    String saturdayShort();

    @Properties.DefaultValue("September")
    @Nonnull
    String september();

    @Properties.DefaultValue("S")
    @Nonnull
    String septemberNarrow();

    @Properties.DefaultValue("Sep")
    @Nonnull
    String septemberShort();

    /**
     * Saturday and Sunday both default to "S" narrow, as Tuesday and Thursday both default to "T".
     */
    @Properties.DefaultValue("S")
    @Nonnull
    String sundayNarrow();

    @Properties.DefaultValue("Sun")
    @Nonnull
    String sundayShort();

    @Properties.DefaultValue("T")
    @Nonnull
    String thursdayNarrow();

    @Properties.DefaultValue("Thu")
    @Nonnull
    String thursdayShort();

    @Properties.DefaultValue("T")
    @Nonnull
    String tuesdayNarrow();

    @Properties.DefaultValue("Tue")
    @Nonnull
    String tuesdayShort();

    @Properties.DefaultValue("W")
    @Nonnull
    String wednesdayNarrow();

    @Properties.DefaultValue("Wed")
    @Nonnull
    String wednesdayShort();

    /**
     * year and years hold singular and plural as separate entries; nothing here chooses between
     * them.
     */
    @Properties.DefaultValue("Year")
    @Nonnull
    String year();

    @Properties.DefaultValue("Years")
    @Nonnull
    String years();


}
