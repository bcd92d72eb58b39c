/*
 * Declares the shared argument-free texts of the client under one key prefix and dictionary name.
 * These include button and dialog labels, pager words, password rule texts and two format
 * patterns. Each method is one entry with an English default and is marked non-null. Entries are
 * sorted alphabetically by method name.
 */
package com.ellebex.toro.common.shared.i18n;

import de.braretix.gwt.i18n.dynamic.client.DynamicI18n;
import de.braretix.onx.common.shared.property.marker.DynamicPropertyMessages;
import de.braretix.propeye.property.Properties;
import javax.annotation.Nonnull;

/**
 * Basic texts used all over the client.
 */
@Properties.KeyPrefix("Basic/Constants/")
@DynamicI18n.DynamicI18nDictionaryName("BasicConstants")
public interface BasicConstants extends DynamicPropertyMessages {

    @Properties.DefaultValue("Cancel")
    @Nonnull
    String abbrechen();

    @Properties.DefaultValue("Send")
    @Nonnull
    String absenden();

    @Properties.DefaultValue("Subject")
    @Nonnull
    String betreff();

    @Properties.DefaultValue("until")
    @Nonnull
    String bis();

    @Properties.DefaultValue("Close")
    @Nonnull
    String close();

    @Properties.DefaultValue("Current picture")
    @Nonnull
    String currentPicture();

    /**
     * The default is a date pattern rather than display text. Whatever formats dates with it reads
     * letter codes such as dd and yyyy, so a translation must stay a valid pattern.
     */
    @Properties.DefaultValue("dd.MM.yyyy")
    @Nonnull
    String datumsFormat();

    @Properties.DefaultValue("Days")
    @Nonnull
    String days();

    /**
     * The default is a single character, so a translated value is expected to be exactly one
     * separator character as well.
     */
    @Properties.DefaultValue(".")
    @Nonnull
    String decimalCharacter();

    @Properties.DefaultValue("Recipients")
    @Nonnull
    String empfaenger();

    @Properties.DefaultValue("End at")
    @Nonnull
    String endAt();

    /**
     * errorDialogTitle, infoDialogTitle, questionDialogTitle, successDialogTitle and
     * warningDialogTitle form one set of dialog titles spread through the sorted list.
     */
    @Properties.DefaultValue("Error")
    @Nonnull
    String errorDialogTitle();

    /**
     * Shares its default "Question" with questionDialogTitle, but the two are separate keys and
     * can be translated differently.
     */
    @Properties.DefaultValue("Question")
    @Nonnull
    String frage();

    @Properties.DefaultValue("I have the right to publish this picture.")
    @Nonnull
    String haveAcceptPictureTermOfUse();

    @Properties.DefaultValue("Hours")
    @Nonnull
    String hours();

    @Properties.DefaultValue("Info")
    @Nonnull
    String info();

    /**
     * Same default as info above; keeping two keys lets the dialog title diverge from the plain
     * label.
     */
    @Properties.DefaultValue("Info")
    @Nonnull
    String infoDialogTitle();

    @Properties.DefaultValue("Invalid link")
    @Nonnull
    String invalidLink();

    /**
     * ja and nein carry the defaults "Yes" and "No" for confirmation buttons; ok and close are
     * further separate entries.
     */
    @Properties.DefaultValue("Yes")
    @Nonnull
    String ja();

    @Properties.DefaultValue("Delete")
    @Nonnull
    String loeschen();

    @Properties.DefaultValue("Your changes will be lost.")
    @Nonnull
    String looseChanges();

    @Properties.DefaultValue("Your changes will be lost when you close this.")
    @Nonnull
    String looseChangesOnClose();

    @Properties.DefaultValue("Message")
    @Nonnull
    String message();

    @Properties.DefaultValue("Minutes")
    @Nonnull
    String minutes();

    @Properties.DefaultValue("Your message has been sent.")
    @Nonnull
    String nachrichtGesendet();

    @Properties.DefaultValue("No")
    @Nonnull
    String nein();

    @Properties.DefaultValue("No entries")
    @Nonnull
    String noEntries();

    @Properties.DefaultValue("OK")
    @Nonnull
    String ok();

    /**
     * pagerVor and pagerZurueck are the next and previous labels of the pager; the numbered page
     * text lives in BasicMessages.page.
     */
    @Properties.DefaultValue("Next")
    @Nonnull
    String pagerVor();

    @Properties.DefaultValue("Previous")
    @Nonnull
    String pagerZurueck();

    /**
     * The four passwd entries only state rules as text. The figure 8 in passwdTooShort is part of
     * the default string, and nothing in this interface checks a password.
     */
    @Properties.DefaultValue("The password is not secure.")
    @Nonnull
    String passwdInsecure();

    @Properties.DefaultValue("The password has to contain a letter.")
    @Nonnull
    String passwdNoLetter();

    @Properties.DefaultValue("The password has to contain a character that is not a letter.")
    @Nonnull
    String passwdOnlyLetters();

    @Properties.DefaultValue("The password has to have at least 8 characters.")
    @Nonnull
    String passwdTooShort();

    @Properties.DefaultValue("Pick")
    @Nonnull
    String pick();

    @Properties.DefaultValue("Pick color")
    @Nonnull
    String pickColor();

    @Properties.DefaultValue("Picture uploaded success")
    @Nonnull
    String pictureUploadedSuccess();

    @Properties.DefaultValue("Question")
    @Nonnull
    String questionDialogTitle();

    @Properties.DefaultValue("Remove picture")
    @Nonnull
    String removePicture();

    @Properties.DefaultValue("Remove profile picture")
    @Nonnull
    String removeProfilePicture();

    @Properties.DefaultValue("Empty messages cannot be sent.")
    @Nonnull
    String sendingEmptyMessagesNotPossible();

    @Properties.DefaultValue("Start at")
    @Nonnull
    String startAt();

    @Properties.DefaultValue("Success")
    @Nonnull
    String successDialogTitle();

    @Properties.DefaultValue("To start page")
    @Nonnull
    String toStartPage();

    @Properties.DefaultValue("This file type is not supported.")
    @Nonnull
    String uploadFileTypeNotSupported();

    @Properties.DefaultValue("Upload picture")
    @Nonnull
    String uploadPicture();

    @Properties.DefaultValue("Upload pictures")
    @Nonnull
    String uploadPictures();

    @Properties.DefaultValue("Warning")
    @Nonnull
    String warningDialogTitle();

    @Properties.DefaultValue("Continue writing")
    @Nonnull
    String weiterschreiben();

    @Properties.DefaultValue("Whole day")
    @Nonnull
    String wholeDay();

    @Properties.DefaultValue("Loading...")
    @Nonnull
    String wirdGeladen();

    /**
     * Like datumsFormat, the default is a time pattern, where HH and mm are pattern letters, so a
     * replacement must remain a valid pattern.
     */
    @Properties.DefaultValue("HH:mm")
    @Nonnull
    String zeitFormat();


}
