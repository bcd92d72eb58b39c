/*
 * Immutable API model of a named, typed profile section holding an ordered list of attribute
 * blocks, created by Jackson from JSON or converted to and from the business-model section. The
 * two static functions copy name and type directly and convert each block through
 * ProfileAttributeBlock's function of the same direction. This makes the class the middle level of
 * the profile tree, between ProfileAttributes and the blocks.
 */
package de.braretix.connect.api.person.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Function;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;

import de.braretix.onx.profile.model.ProfileSectionType;
import de.braretix.onx.util.shared.NullPermeableFunction;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class ProfileSection {
  public static final Function<de.braretix.onx.profile.model.ProfileSection, ProfileSection> FROM_BUSINESS_MODEL =
      new NullPermeableFunction<de.braretix.onx.profile.model.ProfileSection, ProfileSection>() {
        @Override
        protected ProfileSection applySafe(de.braretix.onx.profile.model.ProfileSection input) {
          // Blocks keep their input order, so blocks [b1, b2] become [b1', b2'], each converted
          // together with its own attributes.
          final ProfileSection section = new ProfileSection(input.getName(), input.getType(),
              FluentIterable.from(input.getAttributeBlocks()).transform(ProfileAttributeBlock.FROM_BUSINESS_MODEL).toList());
          return section;
        }
      };

  public static final Function<ProfileSection, de.braretix.onx.profile.model.ProfileSection> TO_BUSINESS_MODEL =
      new NullPermeableFunction<ProfileSection, de.braretix.onx.profile.model.ProfileSection>() {
        @Override
        protected de.braretix.onx.profile.model.ProfileSection applySafe(ProfileSection input) {
          // The mapping back mirrors the one above: name and type are copied and blocks are
          // converted in order, so FROM followed by TO keeps name, type and block order, as far as
          // the block and attribute functions map their parts back.
          final de.braretix.onx.profile.model.ProfileSection section = new de.braretix.onx.profile.model.ProfileSection(input.getName(),
              input.getType(), FluentIterable.from(input.getAttributeBlocks()).transform(ProfileAttributeBlock.TO_BUSINESS_MODEL).toList());
          return section;
        }
      };

  private final String _name;
  private final ProfileSectionType _type;
  private final ImmutableList<ProfileAttributeBlock> _attributeBlocks;

  @JsonCreator
  public ProfileSection(@JsonProperty(value = "name", required = true) String name,
      @JsonProperty(value = "type", required = true) ProfileSectionType type,
      @JsonProperty(value = "attributeBlocks", required = true) ImmutableList<ProfileAttributeBlock> attributeBlocks) {
    _name = name;
    _type = type;
    _attributeBlocks = attributeBlocks;

  }

  @Nonnull
  public String getName() {
    return _name;
  }

  @Nonnull
  public ProfileSectionType getType() {
    return _type;
  }

  @Nonnull
  public ImmutableList<ProfileAttributeBlock> getAttributeBlocks() {
    return _attributeBlocks;
  }
}
