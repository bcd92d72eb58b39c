/*
 * Declares error texts that name the offending field or value through placeholders. Each method's
 * String parameters fill the numbered placeholders by position.
 */
package com.ellebex.toro.common.shared.i18n;

import de.braretix.gwt.i18n.dynamic.client.DynamicI18n;
import de.braretix.onx.common.shared.property.marker.DynamicPropertyMessages;
import de.braretix.propeye.property.Properties;
import javax.annotation.Nonnull;

/**
 * Parameterized error texts.
 */
@Properties.KeyPrefix("Exception/Messages/")
@DynamicI18n.DynamicI18nDictionaryName("ExceptionMessages")
public interface ExceptionMessages extends DynamicPropertyMessages {

    /**
     * The length limit is a String parameter, not an int, so callers pass it already formatted.
     */
    @Properties.DefaultValue("{0} may have at most {1} characters.")
    @Nonnull
    String exceedingLength(String arg0, String arg1);

    /**
     * The long form also shows the required pattern as {1}; illegalEmailShort omits it and takes
     * only the address.
     */
    @Properties.DefaultValue("{0} is not an allowed email address, it has to match {1}.")
    @Nonnull
    String illegalEmail(String arg0, String arg1);

    @Properties.DefaultValue("{0} is not an allowed email address.")
    @Nonnull
    String illegalEmailShort(String arg0);

    @Properties.DefaultValue("{0} is invalid.")
    @Nonnull
    String isInvalid(String arg0);

    @Properties.DefaultValue("{0} is mandatory.")
    @Nonnull
    String isMandatory(String arg0);

    @Properties.DefaultValue("Unable to load the person {0}.")
    @Nonnull
    String unableToLoadPerson(String arg0);

    @Properties.DefaultValue("You are not allowed to save {0}.")
    @Nonnull
    String yourAreNotAllowedToSaveThis(String arg0);


}
