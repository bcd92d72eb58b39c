/*
 * Immutable API model of a person's profile attributes: a set of module types and an ordered list
 * of sections, created by Jackson from JSON or from the business model. FROM_BUSINESS_MODEL hands
 * the module set over unchanged and converts each section through ProfileSection's function, which
 * in turn converts blocks and their attributes, so one call maps the whole tree.
 */
package de.braretix.connect.api.person.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Function;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.profile.model.ProfileModuleType;
import de.braretix.onx.util.shared.NullPermeableFunction;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class ProfileAttributes {
  public static final Function<de.braretix.onx.profile.model.ProfileAttributes, ProfileAttributes>
      FROM_BUSINESS_MODEL = new NullPermeableFunction<de.braretix.onx.profile.model.ProfileAttributes, ProfileAttributes>() {
        @Override
        protected ProfileAttributes applySafe(de.braretix.onx.profile.model.ProfileAttributes input) {
          // Unlike sections and blocks, this class declares only the business-to-API direction; no
          // TO_BUSINESS_MODEL function exists here.
          final ProfileAttributes profileAttributes = new ProfileAttributes(input.getModules(),
              FluentIterable.from(input.getSections()).transform(ProfileSection.FROM_BUSINESS_MODEL).toList());
          return profileAttributes;
        }
      };

  private final ImmutableSet<ProfileModuleType> _modules;
  private final ImmutableList<ProfileSection> _sections;

  @JsonCreator
  public ProfileAttributes(@JsonProperty(value = "modules", required = true) ImmutableSet<ProfileModuleType> modules,
      @JsonProperty(value = "sections", required = true) ImmutableList<ProfileSection> sections) {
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
