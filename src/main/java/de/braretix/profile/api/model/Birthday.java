package de.braretix.profile.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.google.common.base.Function;

import de.braretix.onx.util.shared.NullPermeableFunction;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

/**
 * API form of a visible birthday: calendar day, month (1-12) and year; parts hidden by the
 * birthday visibility are null and left out of the JSON.
 */
public class Birthday {
   /**
    * Maps the business birthday, whose getters already give calendar values; a null birthday
    * gives null.
    */
   public static final Function<com.ellebex.toro.account.shared.model.settings.Birthday, Birthday> FROM_BUSINESS_MODEL =
         new NullPermeableFunction<com.ellebex.toro.account.shared.model.settings.Birthday, Birthday>() {
            @Override
            protected Birthday applySafe(final com.ellebex.toro.account.shared.model.settings.Birthday birthday) {
               return new Birthday(birthday.getDay(), birthday.getMonth(), birthday.getYear());
            }
         };

   private final Integer _day;
   private final Integer _month;
   private final Integer _year;

   public Birthday(@Nullable final Integer day, @Nullable final Integer month, @Nullable final Integer year) {
      _day = day;
      _month = month;
      _year = year;
   }

   @CheckForNull
   @JsonInclude(value = JsonInclude.Include.NON_NULL)
   public Integer getDay() {
      return _day;
   }

   @CheckForNull
   @JsonInclude(value = JsonInclude.Include.NON_NULL)
   public Integer getMonth() {
      return _month;
   }

   @CheckForNull
   @JsonInclude(value = JsonInclude.Include.NON_NULL)
   public Integer getYear() {
      return _year;
   }
}
