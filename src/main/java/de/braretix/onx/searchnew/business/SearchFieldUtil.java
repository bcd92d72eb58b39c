package de.braretix.onx.searchnew.business;

import de.braretix.onx.common.shared.model.attributes.DynamicAttributeId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.searchnew.shared.model.CommonSearchModel;
import de.braretix.onx.searchnew.shared.model.FilterType;
import de.braretix.onx.searchnew.shared.model.FilterTypes;
import de.braretix.onx.searchnew.shared.model.StaticFilterType;
import de.braretix.onx.searchnew.shared.server.model.DynamicEntityAttributeSearchFieldModel;
import de.braretix.onx.searchnew.shared.server.model.DynamicSearchFieldModel;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Resolves search fields by their Solr name.
 */
public final class SearchFieldUtil {

  private SearchFieldUtil() {
    // utility class
  }

  /**
   * The field of the given name: a common field, a dynamic profile attribute ("profile_dynamic_" + name, for
   * the profile filter type) or a dynamic attribute of the filter's entity type ("entity_dynamic_" + type +
   * "_" + attribute id); null for unknown names.
   */
  @CheckForNull
  public static SearchField getSearchFieldByName(@Nullable final String fieldName, @Nullable final FilterType filterType) {
    if (fieldName == null) {
      return null;
    }
    // Common fields are checked first, so a common field wins over a dynamic name spelled the
    // same.
    for (final CommonSearchFields field : CommonSearchFields.values()) {
      if (field.getFieldName().equals(fieldName)) {
        return field;
      }
    }
    // Profile attributes resolve only for the profile filter type. The length check rejects the
    // bare prefix, which would leave an empty attribute name.
    if (StaticFilterType.PROFILES.equals(filterType) && fieldName.startsWith(CommonSearchModel.PROFILE_DYNAMIC_PREFIX)
        && fieldName.length() > CommonSearchModel.PROFILE_DYNAMIC_PREFIX.length()) {
      return new DynamicSearchFieldModel(fieldName.substring(CommonSearchModel.PROFILE_DYNAMIC_PREFIX.length()));
    }
    // A filter type without an entity type ends the lookup with null.
    final EntityType entityType = FilterTypes.TO_ENTITY_TYPE.apply(filterType);
    if (entityType != null) {
      return getEntityAttributeSearchField(fieldName, entityType);
    }
    return null;
  }

  @CheckForNull
  private static SearchField getEntityAttributeSearchField(@Nonnull final String fieldName, @Nonnull final EntityType entityType) {
    // For entity type T the name entity_dynamic_T_abc yields attribute id abc. The trailing
    // underscore keeps one type name from matching as the start of a longer one.
    final String prefix = CommonSearchModel.ENTITY_DYNAMIC_PREFIX + entityType.name() + "_";
    if (fieldName.startsWith(prefix) && fieldName.length() > prefix.length()) {
      return new DynamicEntityAttributeSearchFieldModel(new DynamicAttributeId(fieldName.substring(prefix.length())), entityType);
    }
    return null;
  }
}
