/*
 * Translates badge field names and select option keys using a map that is read from the host
 * properties once, when the enum's single constant is created. Every lookup falls back to the
 * given key when the map has no entry for it. Translated fields are returned as new BadgeField
 * objects of type VALUES.
 */
package de.braretix.onx.person.presentation.client;

import com.ellebex.toro.util.client.HostPropertiesMediator;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import de.braretix.onx.common.presentation.client.FieldNameResolver;
import de.braretix.onx.common.shared.model.BadgeField;
import de.braretix.onx.common.shared.model.BadgeFieldType;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public enum ProfileFieldNameTranslator implements FieldNameResolver {
  INSTANCE;
  private final ImmutableMap<String, String> _translation;

  private ProfileFieldNameTranslator() {
    _translation =
        HostPropertiesMediator.getHostPropertiesBean().getProfileBadgeFieldTranslation();
  }

  @Override
  public String resolveFieldName(final BadgeField field) {
    return translateName(field.getName());
  }

  @Nonnull
  private String translateName(final String fieldName) {
    // Example: with a map entry from "a" to "b", the key "a" becomes "b", while a key with no
    // entry comes back unchanged.
    return MoreObjects.firstNonNull(_translation.get(fieldName), fieldName);
  }

  @Nonnull
  public ImmutableList<BadgeField> translateValues(
      final Iterable<BadgeField> fields) {
    // This overload keeps each field's original name and only translates its values; translate
    // converts the name as well.
    final ImmutableList.Builder<BadgeField> builder = ImmutableList.builder();
    for (BadgeField field : fields) {
      builder.add(new BadgeField(field.getName(), BadgeFieldType.VALUES,
          translateValues(field.getType(), field.getContentList())));
    }
    return builder.build();
  }

  @Nonnull
  public BadgeField translate(final BadgeField field) {
    return new BadgeField(
        translateName(field.getName()), BadgeFieldType.VALUES,
        translateValues(field.getType(), field.getContentList()));
  }

  @Nonnull
  private ImmutableList<String> translateValues(
      final BadgeFieldType type,
      final ImmutableList<String> values) {
    // Only SELECT_VALUES content is translated, key by key; any other type gets back the same list
    // it was given. A null type throws NullPointerException at the switch.
    switch (type) {
      case SELECT_VALUES:
        return translateSelectValues(values);
      default:
    }
    return values;
  }

  @Nonnull
  private ImmutableList<String> translateSelectValues(
      final Iterable<String> values) {
    final ImmutableList.Builder<String> builder = ImmutableList.builder();
    for (String valueKey : values) {
      builder.add(translateName(valueKey));
    }
    return builder.build();
  }
}
