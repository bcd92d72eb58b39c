/*
 * API form of a profile attribute, with two Guava functions that convert to and from the business
 * model class of the same name. Both functions pass null through and copy name, type and values by
 * calling the other class's constructor. Going from API to business and back keeps all three
 * values, since the constructor only replaces null values.
 */
package de.braretix.connect.api.person.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;

import de.braretix.onx.profile.model.ProfileAttributeType;
import de.braretix.onx.util.shared.NullPermeableFunction;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * API form of one profile attribute: its configured name, its type and its values.
 */
@ParametersAreNonnullByDefault
public class ProfileAttribute {
  /**
   * Copies name, type and values of a business attribute; a null attribute gives null.
   */
  public static final Function<de.braretix.onx.profile.model.ProfileAttribute, ProfileAttribute> FROM_BUSINESS_MODEL =
      new NullPermeableFunction<de.braretix.onx.profile.model.ProfileAttribute, ProfileAttribute>() {
        @Override
        protected ProfileAttribute applySafe(de.braretix.onx.profile.model.ProfileAttribute input) {
          // The values are handed over as `getValues()` returns them; a null list from the
          // business model becomes an empty list here.
          return new ProfileAttribute(input.getName(), input.getType(), input.getValues());
        }
      };

  /**
   * Inverse of FROM_BUSINESS_MODEL.
   */
  public static final Function<ProfileAttribute, de.braretix.onx.profile.model.ProfileAttribute> TO_BUSINESS_MODEL =
      new NullPermeableFunction<ProfileAttribute, de.braretix.onx.profile.model.ProfileAttribute>() {
        @Override
        protected de.braretix.onx.profile.model.ProfileAttribute applySafe(ProfileAttribute input) {
          // `getValues()` on this class never returns null, so the business attribute always
          // receives a list, possibly an empty one.
          return new de.braretix.onx.profile.model.ProfileAttribute(input.getName(), input.getType(), input.getValues());
        }
      };

  private final String _name;
  private final ProfileAttributeType _type;
  private final ImmutableList<String> _values;

  /**
   * Name and type are required; missing values are read as an empty list.
   */
  @JsonCreator
  public ProfileAttribute(@JsonProperty(value = "name", required = true) String name,
      @JsonProperty(value = "type", required = true) ProfileAttributeType type,
      @JsonProperty(value = "values", required = false) ImmutableList<String> values) {
    // The `required` flags act only in JSON binding; a direct constructor call does not check name
    // or type for null.
    _name = name;
    _type = type;
    // For example, JSON with only name and type yields `ImmutableList.of()`, so `getValues()`
    // never returns null.
    _values = values == null ? ImmutableList.of() : values;
  }

  @Nonnull
  public String getName() {
    return _name;
  }

  @Nonnull
  public ProfileAttributeType getType() {
    return _type;
  }

  @Nonnull
  public ImmutableList<String> getValues() {
    return _values;
  }
}
