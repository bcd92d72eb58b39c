/*
 * Immutable API-side view of a block of profile attributes: an optional order index plus an
 * ordered attribute list, built by Jackson from JSON or converted to and from the business-model
 * class of the same name. The two static functions mirror each other. Each copies the order index
 * as is and maps every attribute through ProfileAttribute's function of the same direction, so a
 * change to the attribute mapping affects both directions.
 */
package de.braretix.connect.api.person.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Function;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;

import de.braretix.onx.util.shared.NullPermeableFunction;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class ProfileAttributeBlock {
  public static final Function<de.braretix.onx.profile.model.ProfileAttributeBlock, ProfileAttributeBlock>
      FROM_BUSINESS_MODEL = new NullPermeableFunction<de.braretix.onx.profile.model.ProfileAttributeBlock, ProfileAttributeBlock>() {
        @Override
        protected ProfileAttributeBlock applySafe(de.braretix.onx.profile.model.ProfileAttributeBlock input) {
          // Attribute order is kept because FluentIterable transforms element by element and
          // toList yields an ImmutableList in the same order, so attributes [a, b] become [a',
          // b'].
          final ProfileAttributeBlock block =
              new ProfileAttributeBlock(input.getOrderIndex(),
                  FluentIterable.from(input.getAttributes()).transform(ProfileAttribute.FROM_BUSINESS_MODEL).toList());
          return block;
        }
      };

  public static final Function<ProfileAttributeBlock, de.braretix.onx.profile.model.ProfileAttributeBlock>
      TO_BUSINESS_MODEL = new NullPermeableFunction<ProfileAttributeBlock, de.braretix.onx.profile.model.ProfileAttributeBlock>() {
        @Override
        protected de.braretix.onx.profile.model.ProfileAttributeBlock applySafe(ProfileAttributeBlock input) {
          final de.braretix.onx.profile.model.ProfileAttributeBlock block =
              new de.braretix.onx.profile.model.ProfileAttributeBlock(input.getOrderIndex(),
                  FluentIterable.from(input.getAttributes()).transform(ProfileAttribute.TO_BUSINESS_MODEL).toList());
          return block;
        }
      };

  /**
   * Nullable, matching the optional orderIndex JSON property; a block sent without it holds null,
   * not zero.
   */
  private final Integer _orderIndex;
  private final ImmutableList<ProfileAttribute> _attributes;

  @JsonCreator
  public ProfileAttributeBlock(@JsonProperty(value = "orderIndex", required = false) @Nullable Integer orderIndex,
      @JsonProperty(value = "attributes", required = true) ImmutableList<ProfileAttribute> attributes) {
    _orderIndex = orderIndex;
    _attributes = attributes;
  }

  @CheckForNull
  public Integer getOrderIndex() {
    return _orderIndex;
  }


  @Nonnull
  public ImmutableList<ProfileAttribute> getAttributes() {
    return _attributes;
  }
}
