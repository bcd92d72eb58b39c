/*
 * Describes one profile section and its ordered attribute list for the API, mirroring
 * ProfileAttributeConfiguration one level up. Each of its three converters copies type and name
 * and calls the matching attribute converter on every attribute. Each also normalises visibleFor
 * and availableFor through CollectionUtil.emptyToNull and the multiple flag through
 * ObjectUtil.falseToNull. FROM_BUSINESS_MODEL_FOR_PROFILE carries the manager flag down to each
 * attribute, so the whole section is built for one viewer.
 */
package de.braretix.profile.api.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ellebex.toro.common.shared.util.ObjectUtil;
import com.google.common.base.Function;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.profile.model.ProfileSectionType;
import de.braretix.onx.util.shared.NullPermeableFunction;

import java.util.function.BiFunction;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class ProfileSectionConfiguration {
   /**
    * Each attribute is mapped by toProfileAttributeConfiguration with the same isManager, so for a
    * manager every attribute's read-only flag is computed as false. toList builds the
    * ImmutableList at once, so the lazy transform is not kept. FluentIterable.from needs a
    * non-null attribute list.
    */
   public static final BiFunction<
         de.braretix.onx.profile.model.ProfileSectionConfiguration, Boolean, ProfileSectionConfiguration
         > FROM_BUSINESS_MODEL_FOR_PROFILE =
            (section, isManager) -> new ProfileSectionConfiguration(
                  section.getType(),
                  section.getName(),
                  FluentIterable.from(section.getAttributes()).transform(
                        attribute -> toProfileAttributeConfiguration(isManager, attribute)).toList(),
                  CollectionUtil.emptyToNull(section.getVisibleFor()),
                  CollectionUtil.emptyToNull(section.getAvailableFor()),
                  ObjectUtil.falseToNull(section.isMultiple()));
   /**
    * Viewer-independent variant: attributes go through
    * ProfileAttributeConfiguration.FROM_BUSINESS_MODEL, so read-only flags stay as stored.
    */
   public static final Function<
         de.braretix.onx.profile.model.ProfileSectionConfiguration, ProfileSectionConfiguration
         > FROM_BUSINESS_MODEL =
            new NullPermeableFunction<
                  de.braretix.onx.profile.model.ProfileSectionConfiguration, ProfileSectionConfiguration
                  >() {
               @Override
               protected ProfileSectionConfiguration applySafe(
                     final de.braretix.onx.profile.model.ProfileSectionConfiguration section) {
                  return new ProfileSectionConfiguration(
                        section.getType(),
                        section.getName(),
                        FluentIterable.from(section.getAttributes()).transform(ProfileAttributeConfiguration.FROM_BUSINESS_MODEL).toList(),
                        CollectionUtil.emptyToNull(section.getVisibleFor()),
                        CollectionUtil.emptyToNull(section.getAvailableFor()),
                        ObjectUtil.falseToNull(section.isMultiple()));
               }
            };
   /**
    * Maps back to the business model with ProfileAttributeConfiguration.TO_BUSINESS_MODEL for each
    * attribute; the section fields get the same normalising helpers as in the forward converters.
    */
   public static final Function<
         ProfileSectionConfiguration, de.braretix.onx.profile.model.ProfileSectionConfiguration
         > TO_BUSINESS_MODEL =
            new NullPermeableFunction<
                  ProfileSectionConfiguration, de.braretix.onx.profile.model.ProfileSectionConfiguration
                  >() {
               @Override
               protected de.braretix.onx.profile.model.ProfileSectionConfiguration applySafe(
                     final ProfileSectionConfiguration section) {
                  // Attribute order is kept, because transform maps elements one by one and toList
                  // copies them in iteration order.
                  return new de.braretix.onx.profile.model.ProfileSectionConfiguration(
                        section.getType(),
                        section.getName(),
                        FluentIterable.from(section.getAttributes()).transform(ProfileAttributeConfiguration.TO_BUSINESS_MODEL).toList(),
                        CollectionUtil.emptyToNull(section.getVisibleFor()),
                        CollectionUtil.emptyToNull(section.getAvailableFor()),
                        ObjectUtil.falseToNull(section.isMultiple()));
               }
            };
   /**
    * Immutable after construction. attributes is required and, unlike visibleFor and availableFor,
    * is never passed through a normalising helper.
    */
   private final ProfileSectionType _type;
   private final String _name;
   private final ImmutableList<ProfileAttributeConfiguration> _attributes;
   private final ImmutableSet<String> _visibleFor;
   private final ImmutableSet<String> _availableFor;
   private final Boolean _multiple;

   /**
    * Jackson entry point: type, name and attributes are required and the rest are optional. Every
    * argument is stored as received, without null or emptiness checks.
    */
   @JsonCreator
   public ProfileSectionConfiguration(
         @JsonProperty(value = "type", required = true) final ProfileSectionType type,
         @JsonProperty(value = "name", required = true) final String name,
         @JsonProperty(value = "attributes", required = true) final ImmutableList<ProfileAttributeConfiguration> attributes,
         @JsonProperty(value = "visibleFor", required = false) @Nullable final ImmutableSet<String> visibleFor,
         @JsonProperty(value = "availableFor", required = false) @Nullable final ImmutableSet<String> availableFor,
         @JsonProperty(value = "multiple", required = false) @Nullable final Boolean multiple) {
      _type = type;
      _name = name;
      _attributes = attributes;
      _visibleFor = visibleFor;
      _availableFor = availableFor;
      _multiple = multiple;
   }

   @Nonnull
   public ProfileSectionType getType() {
      return _type;
   }

   @Nonnull
   public String getName() {
      return _name;
   }

   @Nonnull
   public ImmutableList<ProfileAttributeConfiguration> getAttributes() {
      return _attributes;
   }

   /**
    * NON_NULL on this getter and the following ones leaves null fields out of the JSON.
    */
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

   @CheckForNull
   @JsonInclude(value = JsonInclude.Include.NON_NULL)
   public Boolean isMultiple() {
      return _multiple;
   }

   /**
    * Adapter that puts the arguments in the order the BiFunction expects, attribute first and
    * isManager second, so the lambda in FROM_BUSINESS_MODEL_FOR_PROFILE can close over isManager.
    */
   private static ProfileAttributeConfiguration toProfileAttributeConfiguration(
         final Boolean isManager,
         final de.braretix.onx.profile.model.ProfileAttributeConfiguration attributeConfiguration) {
      return ProfileAttributeConfiguration.FROM_BUSINESS_MODEL_FOR_PROFILE.apply(attributeConfiguration, isManager);
   }
}
