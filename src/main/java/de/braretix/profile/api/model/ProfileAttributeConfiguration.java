/*
 * Describes one profile attribute for the API as an immutable JSON object and converts it to and
 * from the business-model class of the same name. FROM_BUSINESS_MODEL and TO_BUSINESS_MODEL copy
 * field by field, while FROM_BUSINESS_MODEL_FOR_PROFILE also takes whether the viewer is a manager
 * and forces the read-only flag to false for managers. Every converter passes flags through
 * ObjectUtil.falseToNull, the search type through ProfileAttributeSearchType.offToNull and the
 * collections through CollectionUtil.emptyToNull before construction. Getters for optional fields
 * are marked NON_NULL, so Jackson leaves a field out of the output when it is null.
 */
package de.braretix.profile.api.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ellebex.toro.common.shared.util.ObjectUtil;
import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.profile.model.ProfileAttributeSearchType;
import de.braretix.onx.profile.model.ProfileAttributeType;
import de.braretix.onx.util.shared.NullPermeableFunction;

import java.util.function.BiFunction;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class ProfileAttributeConfiguration {
   /**
    * Called by ProfileSectionConfiguration.FROM_BUSINESS_MODEL_FOR_PROFILE for each attribute of a
    * section; the Boolean argument is the manager flag.
    */
   public static final BiFunction<
         de.braretix.onx.profile.model.ProfileAttributeConfiguration, Boolean, ProfileAttributeConfiguration
         > FROM_BUSINESS_MODEL_FOR_PROFILE =
            (attribute, isManager) -> {
               // Managers never see an attribute as read-only. With isManager true the result is
               // false whatever the attribute says. With isManager false and isReadOnly TRUE it
               // gives true, and with null or FALSE it gives false, since Boolean.TRUE.equals
               // treats null as not true. isManager must not be null, because ! unboxes it and
               // would throw NullPointerException.
               final boolean isReadOnly = !isManager && Boolean.TRUE.equals(attribute.isReadOnly());
               // Apart from the read-only flag, the arguments match FROM_BUSINESS_MODEL. A change
               // to the field list therefore has to be made here, in FROM_BUSINESS_MODEL and in
               // TO_BUSINESS_MODEL.
               return new ProfileAttributeConfiguration(
                     attribute.getType(),
                     attribute.getName(),
                     ObjectUtil.falseToNull(isReadOnly),
                     ObjectUtil.falseToNull(attribute.isRequired()),
                     ObjectUtil.falseToNull(attribute.isVisibleOnBadge()),
                     ProfileAttributeSearchType.offToNull(attribute.getSearchable()),
                     ObjectUtil.falseToNull(attribute.isClickable()),
                     ObjectUtil.falseToNull(attribute.isMultiple()),
                     ObjectUtil.falseToNull(attribute.isPhoneNumber()),
                     CollectionUtil.emptyToNull(attribute.getValues()),
                     attribute.getMaxLength(),
                     CollectionUtil.emptyToNull(attribute.getVisibleFor()),
                     CollectionUtil.emptyToNull(attribute.getAvailableFor()));
            };

   /**
    * Plain conversion with no viewer context, so the business model's read-only flag is kept as
    * stored. As a Guava Function it can be handed to FluentIterable.transform, which is how
    * ProfileSectionConfiguration.FROM_BUSINESS_MODEL uses it.
    */
   public static final Function<
         de.braretix.onx.profile.model.ProfileAttributeConfiguration, ProfileAttributeConfiguration
         > FROM_BUSINESS_MODEL =
            new NullPermeableFunction<
                  de.braretix.onx.profile.model.ProfileAttributeConfiguration, ProfileAttributeConfiguration
                  >() {
               @Override
               protected ProfileAttributeConfiguration applySafe(
                     final de.braretix.onx.profile.model.ProfileAttributeConfiguration attribute) {
                  // maxLength is the one optional field copied unchanged, without a normalising
                  // helper, here and in the other two converters.
                  return new ProfileAttributeConfiguration(
                        attribute.getType(),
                        attribute.getName(),
                        ObjectUtil.falseToNull(attribute.isReadOnly()),
                        ObjectUtil.falseToNull(attribute.isRequired()),
                        ObjectUtil.falseToNull(attribute.isVisibleOnBadge()),
                        ProfileAttributeSearchType.offToNull(attribute.getSearchable()),
                        ObjectUtil.falseToNull(attribute.isClickable()),
                        ObjectUtil.falseToNull(attribute.isMultiple()),
                        ObjectUtil.falseToNull(attribute.isPhoneNumber()),
                        CollectionUtil.emptyToNull(attribute.getValues()),
                        attribute.getMaxLength(),
                        CollectionUtil.emptyToNull(attribute.getVisibleFor()),
                        CollectionUtil.emptyToNull(attribute.getAvailableFor()));
               }
            };
   /**
    * Reverse direction, used by ProfileSectionConfiguration.TO_BUSINESS_MODEL. It applies the same
    * helpers, so a value read from JSON is normalised the same way before reaching the business
    * model as one coming from it.
    */
   public static final Function<
         ProfileAttributeConfiguration, de.braretix.onx.profile.model.ProfileAttributeConfiguration
         > TO_BUSINESS_MODEL =
            new NullPermeableFunction<
                  ProfileAttributeConfiguration, de.braretix.onx.profile.model.ProfileAttributeConfiguration
                  >() {
               @Override
               protected de.braretix.onx.profile.model.ProfileAttributeConfiguration applySafe(
                     final ProfileAttributeConfiguration attribute) {
                  return new de.braretix.onx.profile.model.ProfileAttributeConfiguration(
                        attribute.getType(),
                        attribute.getName(),
                        ObjectUtil.falseToNull(attribute.isReadOnly()),
                        ObjectUtil.falseToNull(attribute.isRequired()),
                        ObjectUtil.falseToNull(attribute.isVisibleOnBadge()),
                        ProfileAttributeSearchType.offToNull(attribute.getSearchable()),
                        ObjectUtil.falseToNull(attribute.isClickable()),
                        ObjectUtil.falseToNull(attribute.isMultiple()),
                        ObjectUtil.falseToNull(attribute.isPhoneNumber()),
                        CollectionUtil.emptyToNull(attribute.getValues()),
                        attribute.getMaxLength(),
                        CollectionUtil.emptyToNull(attribute.getVisibleFor()),
                        CollectionUtil.emptyToNull(attribute.getAvailableFor()));
               }
            };

   /**
    * Immutable once constructed; type and name are required, and every other field is optional and
    * may be null.
    */
   private final ProfileAttributeType _type;
   private final String _name;
   private final Boolean _readOnly;
   private final Boolean _required;
   private final Boolean _visibleOnBadge;
   private final ProfileAttributeSearchType _searchable;
   private final Boolean _clickable;
   private final Boolean _multiple;
   private final Boolean _phoneNumber;
   /**
    * values is an ImmutableList and so keeps order and repeats, while visibleFor and availableFor
    * are ImmutableSets without duplicates.
    */
   private final ImmutableList<String> _values;
   private final ImmutableSet<String> _visibleFor;
   private final ImmutableSet<String> _availableFor;
   private final Integer _maxLength;

   /**
    * Jackson calls this constructor when reading JSON and requires type and name. It stores every
    * argument without checks, so nulls and empty collections from JSON are kept as received rather
    * than passed through the converters' helpers.
    */
   @JsonCreator
   public ProfileAttributeConfiguration(
         @JsonProperty(value = "type", required = true) final ProfileAttributeType type,
         @JsonProperty(value = "name", required = true) final String name,
         @JsonProperty(value = "readOnly", required = false) @Nullable final Boolean readOnly,
         @JsonProperty(value = "required", required = false) @Nullable final Boolean required,
         @JsonProperty(value = "visibleOnBadge", required = false) @Nullable final Boolean visibleOnBadge,
         @JsonProperty(value = "searchable", required = false) @Nullable final ProfileAttributeSearchType searchable,
         @JsonProperty(value = "clickable", required = false) @Nullable final Boolean clickable,
         @JsonProperty(value = "multiple", required = false) @Nullable final Boolean multiple,
         @JsonProperty(value = "phoneNumber", required = false) @Nullable final Boolean phoneNumber,
         @JsonProperty(value = "values", required = false) @Nullable final ImmutableList<String> values,
         @JsonProperty(value = "maxLength", required = false) @Nullable final Integer maxLength,
         @JsonProperty(value = "visibleFor", required = false) @Nullable final ImmutableSet<String> visibleFor,
         @JsonProperty(value = "availableFor", required = false) @Nullable final ImmutableSet<String> availableFor) {
      _type = type;
      _name = name;
      _readOnly = readOnly;
      _required = required;
      _visibleOnBadge = visibleOnBadge;
      _searchable = searchable;
      _clickable = clickable;
      _multiple = multiple;
      _phoneNumber = phoneNumber;
      _values = values;
      _maxLength = maxLength;
      _visibleFor = visibleFor;
      _availableFor = availableFor;
   }

   @Nonnull
   public ProfileAttributeType getType() {
      return _type;
   }

   @Nonnull
   public String getName() {
      return _name;
   }

   /**
    * Null means the flag is absent, and the NON_NULL setting then omits readOnly from the output;
    * the other optional getters below work the same way.
    */
   @CheckForNull
   @JsonInclude(value = JsonInclude.Include.NON_NULL)
   public Boolean isReadOnly() {
      return _readOnly;
   }

   @CheckForNull
   @JsonInclude(value = JsonInclude.Include.NON_NULL)
   public Boolean isRequired() {
      return _required;
   }

   @CheckForNull
   @JsonInclude(value = JsonInclude.Include.NON_NULL)
   public Boolean isVisibleOnBadge() {
      return _visibleOnBadge;
   }

   @CheckForNull
   @JsonInclude(value = JsonInclude.Include.NON_NULL)
   public ProfileAttributeSearchType getSearchable() {
      return _searchable;
   }

   @CheckForNull
   @JsonInclude(value = JsonInclude.Include.NON_NULL)
   public Boolean isClickable() {
      return _clickable;
   }

   @CheckForNull
   @JsonInclude(value = JsonInclude.Include.NON_NULL)
   public Boolean isMultiple() {
      return _multiple;
   }

   @CheckForNull
   @JsonInclude(value = JsonInclude.Include.NON_NULL)
   public Boolean isPhoneNumber() {
      return _phoneNumber;
   }

   @CheckForNull
   @JsonInclude(value = JsonInclude.Include.NON_NULL)
   public ImmutableList<String> getValues() {
      return _values;
   }

   @CheckForNull
   @JsonInclude(value = JsonInclude.Include.NON_NULL)
   public ImmutableSet<String> getVisibleFor() {
      return _visibleFor;
   }

   @CheckForNull
   @JsonInclude(value = JsonInclude.Include.NON_NULL)
   public ImmutableSet<String> getAvailableFor() {
      return _availableFor;
   }

   /**
    * Kept as a boxed Integer so that a missing maxLength can be null and be omitted.
    */
   @CheckForNull
   @JsonInclude(value = JsonInclude.Include.NON_NULL)
   public Integer getMaxLength() {
      return _maxLength;
   }
}
