/*
 * Declares the titles and bodies of the footer pages. Each page has a title entry and one or more
 * text entries. Only some pages have non-empty defaults, and several longer texts are split over
 * numbered part entries. Entries are sorted by method name.
 */
package com.ellebex.toro.common.shared.i18n;

import de.braretix.gwt.i18n.dynamic.client.DynamicI18n;
import de.braretix.onx.common.shared.property.marker.DynamicPropertyMessages;
import de.braretix.propeye.property.Properties;
import javax.annotation.Nonnull;

/**
 * Titles and texts of the footer pages (terms, privacy, imprint, ...).
 */
@Properties.KeyPrefix("Footerpages/Constants/")
@DynamicI18n.DynamicI18nDictionaryName("FooterpagesConstants")
public interface FooterpagesConstants extends DynamicPropertyMessages {

    @Properties.DefaultValue("Terms of use")
    @Nonnull
    String agb();

    /**
     * The terms text spans agbTextPart1 to agbTextPart7. Only part 1 has a non-empty default, and
     * parts 2 to 7 default to empty strings.
     */
    @Properties.DefaultValue("This text has not been configured yet.")
    @Nonnull
    String agbTextPart1();

    @Properties.DefaultValue("")
    @Nonnull
    String agbTextPart2();

    @Properties.DefaultValue("")
    @Nonnull
    String agbTextPart3();

    @Properties.DefaultValue("")
    @Nonnull
    String agbTextPart4();

    @Properties.DefaultValue("")
    @Nonnull
    String agbTextPart5();

    @Properties.DefaultValue("")
    @Nonnull
    String agbTextPart6();

    @Properties.DefaultValue("")
    @Nonnull
    String agbTextPart7();

    /**
     * Both the title and the text of articlesOfAssociation default to empty strings, unlike the
     * terms, privacy, help and imprint titles.
     */
    @Properties.DefaultValue("")
    @Nonnull
    String articlesOfAssociation();

    @Properties.DefaultValue("")
    @Nonnull
    String articlesOfAssociationText();

    @Properties.DefaultValue("Privacy")
    @Nonnull
    String datenschutz();

    /**
     * The privacy text is split over four parts, and only the first part has a non-empty default.
     */
    @Properties.DefaultValue("This text has not been configured yet.")
    @Nonnull
    String datenschutzTextPart1();

    @Properties.DefaultValue("")
    @Nonnull
    String datenschutzTextPart2();

    @Properties.DefaultValue("")
    @Nonnull
    String datenschutzTextPart3();

    @Properties.DefaultValue("")
    @Nonnull
    String datenschutzTextPart4();

    @Properties.DefaultValue("Help")
    @Nonnull
    String hilfe();

    /**
     * Help and imprint each have a single text entry instead of numbered parts.
     */
    @Properties.DefaultValue("This text has not been configured yet.")
    @Nonnull
    String hilfeText();

    @Properties.DefaultValue("Imprint")
    @Nonnull
    String impressum();

    @Properties.DefaultValue("This text has not been configured yet.")
    @Nonnull
    String impressumText();

    /**
     * presse and presseText both default to empty strings.
     */
    @Properties.DefaultValue("")
    @Nonnull
    String presse();

    @Properties.DefaultValue("")
    @Nonnull
    String presseText();

    @Properties.DefaultValue("")
    @Nonnull
    String uebertoro();

    /**
     * The first part of this text is named uebertoroText, without a part number, and continues
     * with uebertoroTextPart2 and uebertoroTextPart3.
     */
    @Properties.DefaultValue("")
    @Nonnull
    String uebertoroText();

    @Properties.DefaultValue("")
    @Nonnull
    String uebertoroTextPart2();

    @Properties.DefaultValue("")
    @Nonnull
    String uebertoroTextPart3();


}
