/*
 * Moves a profile's birthday, birthday visibility and time zone between JSON and the business
 * model. Jackson builds it from a request through the constructor, and every property is optional.
 * The two static functions copy the three values across in the same order, each calling the other
 * type's three-argument constructor. No value is checked or converted, so a part that is null on
 * one side stays null on the other.
 */
package de.braretix.profile.api.model;

import com.ellebex.toro.account.shared.model.settings.BirthdayVisibility;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Function;

import de.braretix.onx.common.shared.model.TimeZone;
import de.braretix.onx.util.shared.NullPermeableFunction;

import java.util.Date;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * API form of the personal data of a profile: birthday, its visibility and the time zone; every
 * part may be null.
 */
@ParametersAreNonnullByDefault
public class ProfilePersonalData {
   /**
    * Maps the business model field by field; a null input gives null.
    */
   public static final Function<de.braretix.onx.profile.model.ProfilePersonalData, ProfilePersonalData> FROM_BUSINESS_MODEL =
         new NullPermeableFunction<de.braretix.onx.profile.model.ProfilePersonalData, ProfilePersonalData>() {
            @Override
            protected ProfilePersonalData applySafe(final de.braretix.onx.profile.model.ProfilePersonalData data) {
               // Each part is passed on as it is, so a business object holding only a time zone
               // gives an API object whose birthday and visibility are null.
               return new ProfilePersonalData(data.getBirthday(), data.getBirthdayVisibility(), data.getTimezone());
            }
         };

   /**
    * Reverse mapping into the business model; a null input gives null.
    */
   public static final Function<ProfilePersonalData, de.braretix.onx.profile.model.ProfilePersonalData> TO_BUSINESS_MODEL =
         new NullPermeableFunction<ProfilePersonalData, de.braretix.onx.profile.model.ProfilePersonalData>() {
            @Override
            protected de.braretix.onx.profile.model.ProfilePersonalData applySafe(final ProfilePersonalData data) {
               // A request carrying only "timezone" reaches the business model with birthday and
               // visibility null; nothing here fills them in.
               return new de.braretix.onx.profile.model.ProfilePersonalData(
                     data.getBirthday(), data.getBirthdayVisibility(), data.getTimezone());
            }
         };

   /**
    * How the birthday is read from and written to JSON depends on the ObjectMapper's date
    * settings, because this class fixes no format.
    */
   private final Date _birthday;
   private final BirthdayVisibility _birthdayVisibility;
   private final TimeZone _timezone;

   /**
    * None of the three properties is required, so an empty body {} is accepted and gives an object
    * whose three getters return null.
    */
   @JsonCreator
   public ProfilePersonalData(
         @JsonProperty("birthday") @Nullable final Date birthday,
         @JsonProperty("birthdayVisibility") @Nullable final BirthdayVisibility birthdayVisibility,
         @JsonProperty("timezone") @Nullable final TimeZone timezone) {
      _birthday = birthday;
      _birthdayVisibility = birthdayVisibility;
      _timezone = timezone;
   }

   @CheckForNull
   public Date getBirthday() {
      return _birthday;
   }

   @CheckForNull
   public BirthdayVisibility getBirthdayVisibility() {
      return _birthdayVisibility;
   }

   @CheckForNull
   public TimeZone getTimezone() {
      return _timezone;
   }
}
