package de.braretix.onx.common.shared.i18n;

import de.braretix.gwt.i18n.dynamic.client.DynamicI18n;
import de.braretix.onx.common.shared.property.marker.DynamicPropertyMessages;
import de.braretix.propeye.property.Properties;
import javax.annotation.Nonnull;

/**
 * Basic texts used all over the client.
 */
@Properties.KeyPrefix("Common/Basic/Constants/")
@DynamicI18n.DynamicI18nDictionaryName("CommonBasicConstants")
public interface BasicConstants extends DynamicPropertyMessages {

    @Properties.DefaultValue("Add")
    @Nonnull
    String add();

    @Properties.DefaultValue("All")
    @Nonnull
    String all();

    @Properties.DefaultValue("Assignment")
    @Nonnull
    String assignment();

    @Properties.DefaultValue("Back")
    @Nonnull
    String back();

    @Properties.DefaultValue("Cancel")
    @Nonnull
    String cancel();

    @Properties.DefaultValue("Click to edit")
    @Nonnull
    String clickToEdit();

    @Properties.DefaultValue("Close")
    @Nonnull
    String close();

    @Properties.DefaultValue("Collapse teaser description")
    @Nonnull
    String collapseTeaserDescription();

    @Properties.DefaultValue("There are unsaved changes. Do you want to proceed?")
    @Nonnull
    String confirmProceedWithUnsavedChanges();

    @Properties.DefaultValue("Copy address to clipboard")
    @Nonnull
    String copyAddressToClipboard();

    @Properties.DefaultValue("Create")
    @Nonnull
    String create();

    @Properties.DefaultValue("Create item")
    @Nonnull
    String createItem();

    @Properties.DefaultValue("Address of this page")
    @Nonnull
    String currentPageAddress();

    @Properties.DefaultValue("Dashboard")
    @Nonnull
    String dashboard();

    /**
     * Pattern letters: MM is the two-digit month, dd the two-digit day and yyyy the four-digit
     * year. A translation may reorder them, for example as dd.MM.yyyy.
     */
    @Properties.DefaultValue("MM/dd/yyyy")
    @Nonnull
    String dateFormat();

    /**
     * The default equals dateFormat. Every field is zero-padded so that all formatted dates have
     * the same length, and a translation has to keep that.
     */
    @Properties.DefaultValue("MM/dd/yyyy")
    @Nonnull
    String dateFormatFixedWidth();

    /**
     * MMMM is the full month name, and d is the day without padding, so the length of the result
     * varies.
     */
    @Properties.DefaultValue("MMMM d, yyyy")
    @Nonnull
    String dateFormatFullMonth();

    /**
     * The same order as dateFormat without the year. A translation should reorder both in the same
     * way.
     */
    @Properties.DefaultValue("MM/dd")
    @Nonnull
    String dateFormatNoYear();

    /**
     * h is the 12-hour hour without padding and a is the AM/PM marker. Languages that use 24 hours
     * write HH and leave out a.
     */
    @Properties.DefaultValue("MM/dd/yyyy h:mm a")
    @Nonnull
    String dateTimeFormat();

    /**
     * A single character between the integer and fraction part of a number. Some translations use
     * a comma instead.
     */
    @Properties.DefaultValue(".")
    @Nonnull
    String decimalCharacter();

    @Properties.DefaultValue("Delete")
    @Nonnull
    String delete();

    @Properties.DefaultValue("Delete account")
    @Nonnull
    String deleteAccount();

    @Properties.DefaultValue("Your account and your data will be deleted. This cannot be undone.")
    @Nonnull
    String deleteAccountExplained();

    @Properties.DefaultValue("(deleted)")
    @Nonnull
    String deletedEntity();

    @Properties.DefaultValue("(deleted user)")
    @Nonnull
    String deletedUser();

    @Properties.DefaultValue("Description")
    @Nonnull
    String description();

    @Properties.DefaultValue("Deselect all")
    @Nonnull
    String deselectAll();

    @Properties.DefaultValue("Do not show this message again")
    @Nonnull
    String doNotShowThisMessageAgain();

    @Properties.DefaultValue("Edit")
    @Nonnull
    String edit();

    @Properties.DefaultValue("Edit all marked entries")
    @Nonnull
    String editAllMarkedEntries();

    @Properties.DefaultValue("Edit this entry")
    @Nonnull
    String editThisEntry();

    @Properties.DefaultValue("This cannot be edited while it is in review.")
    @Nonnull
    String editingForbiddenDuringReview();

    @Properties.DefaultValue("The element does not exist.")
    @Nonnull
    String elementDoesNotExists();

    @Properties.DefaultValue("Email chat notifications")
    @Nonnull
    String emailChatNotifications();

    @Properties.DefaultValue("Email notification settings")
    @Nonnull
    String emailNotificationSettings();

    @Properties.DefaultValue("Email notifications")
    @Nonnull
    String emailNotifications();

    @Properties.DefaultValue("Email other notifications")
    @Nonnull
    String emailOtherNotifications();

    @Properties.DefaultValue("Expand teaser description")
    @Nonnull
    String expandTeaserDescription();

    @Properties.DefaultValue("Logging out from all mobile devices failed.")
    @Nonnull
    String failedToLoggedOutFromAllMobileDevices();

    @Properties.DefaultValue("From")
    @Nonnull
    String from();

    @Properties.DefaultValue("Fullscreen")
    @Nonnull
    String fullscreen();

    /**
     * A JSON list of regular expression and replacement pairs, where $1 is the captured name. The
     * default gives "Chris" -> "Chris'" and "Tom" -> "Tom's". The two patterns exclude each other,
     * and an empty string matches neither. Quotes inside a translation must stay escaped so the
     * JSON remains valid.
     */
    @Properties.DefaultValue("[{\"pattern\":\"^(.*[sSxXzZ])$\",\"replacement\":\"$1'\"},{\"pattern\":\"^(.*[^sSxXzZ])$\",\"replacement\":\"$1's\"}]")
    @Nonnull
    String genitiveRules();

    @Properties.DefaultValue("Hide")
    @Nonnull
    String hide();

    @Properties.DefaultValue("Hide menu")
    @Nonnull
    String hideMenu();

    @Properties.DefaultValue("Loading...")
    @Nonnull
    String htmlLoadingTextHint();

    @Properties.DefaultValue("The email address is not valid.")
    @Nonnull
    String invalidEmail();

    @Properties.DefaultValue("The invitation message is too long.")
    @Nonnull
    String invitationMessageLengthExceeded();

    @Properties.DefaultValue("Leave page")
    @Nonnull
    String leavePage();

    @Properties.DefaultValue("Terms of use")
    @Nonnull
    String legalAgreementHeader();

    @Properties.DefaultValue("Please accept the terms of use.")
    @Nonnull
    String legalAgreementText();

    @Properties.DefaultValue("Address")
    @Nonnull
    String linkHref();

    @Properties.DefaultValue("Link title")
    @Nonnull
    String linkTitle();

    @Properties.DefaultValue("This entry cannot be removed.")
    @Nonnull
    String listItemPanelRemoveNotPossibleText();

    @Properties.DefaultValue("Log out from all mobile devices")
    @Nonnull
    String logoutFromAllMobileDevicesButtonLabel();

    @Properties.DefaultValue("Logout from mobile devices")
    @Nonnull
    String logoutFromMobileDevices();

    @Properties.DefaultValue("Your changes will be lost.")
    @Nonnull
    String looseChanges();

    @Properties.DefaultValue("Mark all entries")
    @Nonnull
    String markAllEntries();

    @Properties.DefaultValue("More")
    @Nonnull
    String moreTabTitle();

    @Properties.DefaultValue("My contacts")
    @Nonnull
    String myContacts();

    @Properties.DefaultValue("My content")
    @Nonnull
    String myContent();

    @Properties.DefaultValue("My profile")
    @Nonnull
    String myProfil();

    @Properties.DefaultValue("My startpage")
    @Nonnull
    String myStartpage();

    @Properties.DefaultValue("My subscribed pages")
    @Nonnull
    String mySubscribedPages();

    @Properties.DefaultValue("Name")
    @Nonnull
    String name();

    @Properties.DefaultValue("Entity specific parts cannot be used when recommending several entities.")
    @Nonnull
    String noEntitySpecificComponentsWhenRecommendingMultipleEntities();

    @Properties.DefaultValue("No entries")
    @Nonnull
    String noEntries();

    @Properties.DefaultValue("No file selected to upload")
    @Nonnull
    String noFileSelectedToUpload();

    @Properties.DefaultValue("No permission")
    @Nonnull
    String noPermission();

    @Properties.DefaultValue("(no title)")
    @Nonnull
    String noTitle();

    @Properties.DefaultValue("Not a valid number")
    @Nonnull
    String notAValidNumber();

    @Properties.DefaultValue("Open print preview")
    @Nonnull
    String openPrintPreview();

    @Properties.DefaultValue("Page not found")
    @Nonnull
    String pageTitle404();

    /**
     * Same default text as back, but under its own key, so a language can word the pager
     * differently.
     */
    @Properties.DefaultValue("Back")
    @Nonnull
    String pagerBack();

    @Properties.DefaultValue("Earlier")
    @Nonnull
    String pagerEarlier();

    @Properties.DefaultValue("Forward")
    @Nonnull
    String pagerForward();

    @Properties.DefaultValue("Later")
    @Nonnull
    String pagerLater();

    @Properties.DefaultValue("The password is not secure.")
    @Nonnull
    String passwdInsecure();

    @Properties.DefaultValue("The password has to contain a letter.")
    @Nonnull
    String passwdNoLetter();

    @Properties.DefaultValue("The password has to contain a character that is not a letter.")
    @Nonnull
    String passwdOnlyLetters();

    /**
     * The minimum length is written into the text rather than passed in. Changing it means editing
     * this text and every translation.
     */
    @Properties.DefaultValue("The password has to have at least 8 characters.")
    @Nonnull
    String passwdTooShort();

    @Properties.DefaultValue("Password")
    @Nonnull
    String password();

    @Properties.DefaultValue("Past")
    @Nonnull
    String past();

    @Properties.DefaultValue("Please select a suggested item")
    @Nonnull
    String pleaseSelectASuggestedItem();

    @Properties.DefaultValue("Please select at least one person.")
    @Nonnull
    String pleaseSelectAtLeastOnePerson();

    @Properties.DefaultValue("Profile")
    @Nonnull
    String profile();

    @Properties.DefaultValue("The recommendation message is too long.")
    @Nonnull
    String recommendationMessageLengthExceeded();

    @Properties.DefaultValue("Remove")
    @Nonnull
    String remove();

    @Properties.DefaultValue("Roles")
    @Nonnull
    String roleTitlePlural();

    @Properties.DefaultValue("Role")
    @Nonnull
    String roleTitleSingular();

    @Properties.DefaultValue("Save")
    @Nonnull
    String save();

    @Properties.DefaultValue("Saved")
    @Nonnull
    String saved();

    @Properties.DefaultValue("(secret)")
    @Nonnull
    String secretItem();

    @Properties.DefaultValue("Separate tags with a comma")
    @Nonnull
    String seperateTagsWithComma();

    @Properties.DefaultValue("Show")
    @Nonnull
    String show();

    @Properties.DefaultValue("Show menu")
    @Nonnull
    String showMenu();

    @Properties.DefaultValue("Stay on page")
    @Nonnull
    String stayOnPage();

    @Properties.DefaultValue("The subdomain may only contain letters, digits and hyphens.")
    @Nonnull
    String subdomainMayOnlyContain();

    @Properties.DefaultValue("Tags")
    @Nonnull
    String tags();

    /**
     * Unpadded hour, so times before ten are one character shorter.
     */
    @Properties.DefaultValue("h:mm a")
    @Nonnull
    String timeFormat();

    /**
     * hh pads the hour to two digits, which keeps every formatted time the same width.
     */
    @Properties.DefaultValue("hh:mm a")
    @Nonnull
    String timeFormatFixedWidth();

    /**
     * Like timeFormatFixedWidth, with ss adding two-digit seconds.
     */
    @Properties.DefaultValue("hh:mm:ss a")
    @Nonnull
    String timeFormatFixedWidthWithSeconds();

    @Properties.DefaultValue("Today")
    @Nonnull
    String today();

    @Properties.DefaultValue("Unmark all entries")
    @Nonnull
    String unmarkAllEntries();

    @Properties.DefaultValue("Unsaved changes")
    @Nonnull
    String unsavedChanges();

    @Properties.DefaultValue("Upcoming")
    @Nonnull
    String upcoming();

    @Properties.DefaultValue("User data")
    @Nonnull
    String userData();

    @Properties.DefaultValue("You do not have connected mobile devices")
    @Nonnull
    String youDoNotHaveConnectedMobileDevices();

    @Properties.DefaultValue("You still have connected mobile devices")
    @Nonnull
    String youStillHaveConnectedMobileDevices();

    @Properties.DefaultValue("You have been logged out from all mobile devices.")
    @Nonnull
    String yourAreLoggedOutFromAllMobileDevices();


}
