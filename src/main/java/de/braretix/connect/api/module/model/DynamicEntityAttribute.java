package de.braretix.connect.api.module.model;

import com.google.common.collect.ImmutableList;

import de.braretix.connect.api.person.model.PersonTeaser;
import de.braretix.onx.container.shared.model.EntityType;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * API form of one dynamic attribute of an entity: its name, raw values, the entity type (needed to
 * translate TRANSLATED_VALUE values), how to read the values, and for PERSON_ID attributes the
 * teasers of the persons (empty otherwise).
 */
@ParametersAreNonnullByDefault
public class DynamicEntityAttribute {

  private final String _name;
  private final ImmutableList<String> _values;
  private final EntityType _entityType;
  private final DynamicEntityAttributeType _type;
  private final ImmutableList<PersonTeaser> _persons;

  public DynamicEntityAttribute(final String name, final Iterable<String> values, final EntityType entityType,
      final DynamicEntityAttributeType type, final ImmutableList<PersonTeaser> persons) {
    _name = name;
    // The values are copied into an immutable list, so later changes to the caller's iterable do
    // not show here. A null element fails with NullPointerException.
    _values = ImmutableList.copyOf(values);
    _entityType = entityType;
    _type = type;
    // The persons list is stored as passed. The constructor does not check that it is empty for
    // types other than PERSON_ID.
    _persons = persons;
  }

  @Nonnull
  public String getName() {
    return _name;
  }

  @Nonnull
  public ImmutableList<String> getValues() {
    return _values;
  }

  @Nonnull
  public EntityType getEntityType() {
    return _entityType;
  }

  @Nonnull
  public DynamicEntityAttributeType getType() {
    return _type;
  }

  @Nonnull
  public ImmutableList<PersonTeaser> getPersons() {
    return _persons;
  }
}
