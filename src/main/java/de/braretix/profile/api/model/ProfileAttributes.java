package de.braretix.profile.api.model;

import com.google.common.base.Function;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.profile.model.ProfileModuleType;
import de.braretix.onx.util.shared.NullPermeableFunction;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * API form of the attributes of a profile: the enabled module types and the ordered sections.
 */
@ParametersAreNonnullByDefault
public class ProfileAttributes {
   /**
    * Passes the module types through and maps the sections in order; a null input (attributes the
    * caller may not read) gives null.
    */
   public static final Function<de.braretix.onx.profile.model.ProfileAttributes, ProfileAttributes> FROM_BUSINESS_MODEL =
         new NullPermeableFunction<de.braretix.onx.profile.model.ProfileAttributes, ProfileAttributes>() {
            @Override
            protected ProfileAttributes applySafe(final de.braretix.onx.profile.model.ProfileAttributes attributes) {
               // Sections keep their order; toList builds an immutable list, which refuses null,
               // so a null section in the source list makes this throw.
               return new ProfileAttributes(attributes.getModules(),
                     FluentIterable.from(attributes.getSections()).transform(ProfileSection.FROM_BUSINESS_MODEL).toList());
            }
         };

   private final ImmutableSet<ProfileModuleType> _modules;
   private final ImmutableList<ProfileSection> _sections;

   public ProfileAttributes(final ImmutableSet<ProfileModuleType> modules, final ImmutableList<ProfileSection> sections) {
      _modules = modules;
      _sections = sections;
   }

   @Nonnull
   public ImmutableSet<ProfileModuleType> getModules() {
      return _modules;
   }

   @Nonnull
   public ImmutableList<ProfileSection> getSections() {
      return _sections;
   }
}
