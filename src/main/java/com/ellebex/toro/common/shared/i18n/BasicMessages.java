/*
 * Declares the shared client texts that take arguments, such as validation errors, paging,
 * relative times, counters and upload errors. Each default uses numbered placeholders that match
 * the method's parameters by position. Parameter types are String, int or Number, according to
 * what the caller inserts. Entries are sorted by method name.
 */
package com.ellebex.toro.common.shared.i18n;

import de.braretix.gwt.i18n.dynamic.client.DynamicI18n;
import de.braretix.onx.common.shared.property.marker.DynamicPropertyMessages;
import de.braretix.propeye.property.Properties;
import javax.annotation.Nonnull;

/**
 * Basic parameterized texts used all over the client.
 */
@Properties.KeyPrefix("Basic/Messages/")
@DynamicI18n.DynamicI18nDictionaryName("BasicMessages")
public interface BasicMessages extends DynamicPropertyMessages {

    /**
     * Three placeholders are used in order: {0} is the field, {1} the lower bound and {2} the
     * upper bound, all passed as already formatted strings.
     */
    @Properties.DefaultValue("The date of {0} has to be between {1} and {2}.")
    @Nonnull
    String dateNotBetweenXAndY(String arg0, String arg1, String arg2);

    @Properties.DefaultValue("Delete {0}")
    @Nonnull
    String delete(String arg0);

    @Properties.DefaultValue("The date and time entered in {0} are not valid.")
    @Nonnull
    String enteredDateAndTimeInvalid(String arg0);

    @Properties.DefaultValue("The date entered in {0} is not valid.")
    @Nonnull
    String enteredDateInvalid(String arg0);

    @Properties.DefaultValue("The time entered in {0} is not valid.")
    @Nonnull
    String enteredTimeInvalid(String arg0);

    @Properties.DefaultValue("The field {0} contains invalid data.")
    @Nonnull
    String fieldInvalidData(String arg0);

    /**
     * Both bounds are int values; with 1024 and 768, the default reads "The image is too large, it
     * may have at most 1024 x 768 pixels."
     */
    @Properties.DefaultValue("The image is too large, it may have at most {0} x {1} pixels.")
    @Nonnull
    String fileExceedsImageDimensionRestrictions(int arg0, int arg1);

    @Properties.DefaultValue("Please fill in the field {0}.")
    @Nonnull
    String fillFieldx(String arg0);

    /**
     * The limit is an int, so a byte count above Integer.MAX_VALUE cannot be passed to this entry.
     */
    @Properties.DefaultValue("The image is too large, it may have at most {0} bytes.")
    @Nonnull
    String imageSizeUnacceptable(int arg0);

    @Properties.DefaultValue("Loading {0}, please wait...")
    @Nonnull
    String loadingApplicationXPleaseWait(String arg0);

    @Properties.DefaultValue("The message is too long, it may have at most {0} characters.")
    @Nonnull
    String messageTextTooLong(int arg0);

    /**
     * The default is just "{0}", so without a translation the result equals the argument
     * unchanged.
     */
    @Properties.DefaultValue("{0}")
    @Nonnull
    String myRootEntityHierarchy(String arg0);

    @Properties.DefaultValue("{0} is not a number.")
    @Nonnull
    String notANumber(String arg0);

    /**
     * The bounds are typed Number, so callers can pass integer or decimal limits without
     * converting them to strings first.
     */
    @Properties.DefaultValue("{0} has to be between {1} and {2}.")
    @Nonnull
    String numberRangeNotAllowed(String arg0, Number arg1, Number arg2);

    @Properties.DefaultValue("Page {0}")
    @Nonnull
    String page(int arg0);

    /**
     * {0} is the current position and {1} the total; for example, 3 and 10 give "3 of 10".
     */
    @Properties.DefaultValue("{0} of {1}")
    @Nonnull
    String positionXOfY(int arg0, int arg1);

    @Properties.DefaultValue("{0} h ago")
    @Nonnull
    String relativeTimeHoursAgo(int arg0);

    /**
     * Unlike the other relativeTime entries, this one takes no argument.
     */
    @Properties.DefaultValue("just now")
    @Nonnull
    String relativeTimeJustNow();

    @Properties.DefaultValue("{0} min. ago")
    @Nonnull
    String relativeTimeMinutesAgo(int arg0);

    /**
     * relativeTimeToday and relativeTimeYesterday receive an already formatted time string, while
     * the hours and minutes variants receive int counts.
     */
    @Properties.DefaultValue("today, {0}")
    @Nonnull
    String relativeTimeToday(String arg0);

    @Properties.DefaultValue("yesterday, {0}")
    @Nonnull
    String relativeTimeYesterday(String arg0);

    /**
     * The first argument is the number still available and the second the maximum; for example, 40
     * and 140 give "40 of 140 characters left".
     */
    @Properties.DefaultValue("{0} of {1} characters left")
    @Nonnull
    String remaining(int arg0, int arg1);

    @Properties.DefaultValue("Download {0} as iCalendar file")
    @Nonnull
    String retrieveICS(String arg0);

    @Properties.DefaultValue("The start of {0} is after its end.")
    @Nonnull
    String startAfterEndTime(String arg0);

    @Properties.DefaultValue("Do you really want to send the message without {0}?")
    @Nonnull
    String sureYouWantToSendMsgWithout(String arg0);

    @Properties.DefaultValue("{0} is too long.")
    @Nonnull
    String tooLong(String arg0);

    @Properties.DefaultValue("Upload {0}")
    @Nonnull
    String upload(String arg0);

    @Properties.DefaultValue("The file {0} has a type that cannot be uploaded.")
    @Nonnull
    String uploadErrorInvalidFiletype(String arg0);

    @Properties.DefaultValue("Visible for: {0}")
    @Nonnull
    String visibleForRoles(String arg0);

    /**
     * Takes only the count of further items; for example, 5 gives "5 more".
     */
    @Properties.DefaultValue("{0} more")
    @Nonnull
    String xMore(int arg0);

    @Properties.DefaultValue("You are not an administrator of {0}.")
    @Nonnull
    String youAreNotAdminOfX(String arg0);


}
