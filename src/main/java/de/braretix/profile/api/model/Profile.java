/*
 * Immutable API view of one profile, filled once through a single constructor and read through
 * getters that Jackson turns into the JSON properties. Names, image URL, attributes, birthday,
 * birthday visibility and time zone may be null, while the id and both string sets are annotated
 * non-null. Of the nullable properties, only the attributes are annotated to be left out of the
 * JSON when null.
 */
package de.braretix.profile.api.model;

import com.ellebex.toro.account.shared.model.settings.BirthdayVisibility;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.common.shared.model.TimeZone;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * API form of a profile: names, image, role and action names, account state, and the attributes,
 * birthday and time zone, which are null when the caller may not read them.
 */
@ParametersAreNonnullByDefault
public class Profile {
   private final ProfileId _id;
   private final String _fullName;
   private final String _title;
   private final String _firstName;
   private final String _lastName;
   private final String _additionalTitle;
   private final String _imageUrl;
   /**
    * Stored as passed without copying; ImmutableSet already forbids later changes.
    */
   private final ImmutableSet<String> _roles;
   private final boolean _active;
   private final boolean _blocked;
   private final boolean _deleted;
   private final boolean _visible;
   private final ImmutableSet<String> _allowedActions;
   /**
    * Null when the caller may not read the attributes; then it is omitted from the JSON.
    */
   private final ProfileAttributes _profileAttributes;
   private final boolean _usesDefaultImage;
   /**
    * May be null as a whole, and each of its day, month and year may be null on its own.
    */
   private final Birthday _birthday;
   private final BirthdayVisibility _birthdayVisibility;
   private final TimeZone _timezone;
   private final boolean _acceptedProfileImageLegalTerms;

   /**
    * Nineteen positional parameters with four adjacent booleans (active, blocked, deleted,
    * visible); a swapped pair compiles and silently changes the account state, so callers must
    * keep this order.
    */
   public Profile(
         final ProfileId id,
         @Nullable final String fullName,
         @Nullable final String title,
         @Nullable final String firstName,
         @Nullable final String lastName,
         @Nullable final String additionalTitle,
         @Nullable final String imageUrl,
         final ImmutableSet<String> roles,
         final boolean active,
         final boolean blocked,
         final boolean deleted,
         final boolean visible,
         final ImmutableSet<String> allowedActions,
         @Nullable final ProfileAttributes profileAttributes,
         final boolean usesDefaultImage,
         @Nullable final Birthday birthday,
         @Nullable final BirthdayVisibility birthdayVisibility,
         @Nullable final TimeZone timezone,
         final boolean acceptedProfileImageLegalTerms) {
      _id = id;
      _fullName = fullName;
      _title = title;
      _firstName = firstName;
      _lastName = lastName;
      _additionalTitle = additionalTitle;
      _imageUrl = imageUrl;
      _roles = roles;
      _active = active;
      _blocked = blocked;
      _deleted = deleted;
      _visible = visible;
      _allowedActions = allowedActions;
      _profileAttributes = profileAttributes;
      _usesDefaultImage = usesDefaultImage;
      _birthday = birthday;
      _birthdayVisibility = birthdayVisibility;
      _timezone = timezone;
      _acceptedProfileImageLegalTerms = acceptedProfileImageLegalTerms;
   }

   @Nonnull
   public ProfileId getId() {
      return _id;
   }

   @CheckForNull
   public String getFullName() {
      return _fullName;
   }

   @CheckForNull
   public String getTitle() {
      return _title;
   }

   @CheckForNull
   public String getFirstName() {
      return _firstName;
   }

   @CheckForNull
   public String getLastName() {
      return _lastName;
   }

   @CheckForNull
   public String getAdditionalTitle() {
      return _additionalTitle;
   }

   @CheckForNull
   public String getImageUrl() {
      return _imageUrl;
   }

   @Nonnull
   public ImmutableSet<String> getRoles() {
      return _roles;
   }

   public boolean isActive() {
      return _active;
   }

   public boolean isBlocked() {
      return _blocked;
   }

   public boolean isDeleted() {
      return _deleted;
   }

   public boolean isVisible() {
      return _visible;
   }

   @Nonnull
   public ImmutableSet<String> getAllowedActions() {
      return _allowedActions;
   }

   /**
    * The NON_NULL inclusion applies to this property alone; the other nullable getters carry no
    * such annotation.
    */
   @CheckForNull
   @JsonInclude(value = JsonInclude.Include.NON_NULL)
   public ProfileAttributes getProfileAttributes() {
      return _profileAttributes;
   }

   /**
    * As an is-getter, Jackson names this property usesDefaultImage, without the is prefix.
    */
   public boolean isUsesDefaultImage() {
      return _usesDefaultImage;
   }

   @CheckForNull
   public Birthday getBirthday() {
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

   /**
    * Jackson names this property acceptedProfileImageLegalTerms, without the is prefix.
    */
   public boolean isAcceptedProfileImageLegalTerms() {
      return _acceptedProfileImageLegalTerms;
   }
}
