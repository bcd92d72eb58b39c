package de.braretix.onx.searchnew.shared.server.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;

import de.braretix.onx.searchnew.business.SearchField;
import de.braretix.onx.searchnew.business.SearchFieldVisitor;
import de.braretix.onx.searchnew.shared.model.CommonSearchModel;

import javax.annotation.Nonnull;

/**
 * The search field holding the multi-wiki sections one role may read ("multiwiki_for_role_" + role name).
 */
public final class MultiWikiSearchFieldModel implements SearchField {

  /**
   * Weighs more than the dynamic attribute fields, which use 5.
   */
  private static final Float BOOST_FACTOR = Float.valueOf(7f);

  private final String _role;

  public MultiWikiSearchFieldModel(@Nonnull final String role) {
    _role = role;
  }

  /**
   * The multi-wiki fields of the given roles, i.e. the multi-wiki content these roles may read.
   */
  @Nonnull
  public static ImmutableList<MultiWikiSearchFieldModel> createMultiwikiSearchFields(@Nonnull final Iterable<String> roles) {
    // One field per role, in the roles' order. Duplicate roles give duplicate fields, and no roles
    // give an empty list.
    final ImmutableList.Builder<MultiWikiSearchFieldModel> result = ImmutableList.builder();
    for (final String role : roles) {
      result.add(new MultiWikiSearchFieldModel(role));
    }
    return result.build();
  }

  /**
   * Role names such as "tenant:&lt;uuid&gt;" hold characters that a Solr field name (and the qf parameter, which
   * reads "field^boost") cannot take, so every character other than a letter, digit or underscore becomes '_'.
   */
  @Nonnull
  public static String fieldNameFromRole(@Nonnull final String role) {
    // "tenant:abc-1" gives "multiwiki_for_role_tenant_abc_1". Roles that differ only in replaced
    // characters, such as "a:b" and "a-b", map to the same field name.
    return CommonSearchModel.MULTIWIKI_FOR_ROLE_PREFIX + role.replaceAll("[^A-Za-z0-9_]", "_");
  }

  @Nonnull
  public String getRole() {
    return _role;
  }

  @Override
  public String getFieldName() {
    return fieldNameFromRole(_role);
  }

  @Override
  public boolean isQueryField() {
    return true;
  }

  @Override
  public Float getBoostFactor() {
    return BOOST_FACTOR;
  }

  @Override
  public <T> T accept(final SearchFieldVisitor<T> visitor) {
    return visitor.visitMultiWikiSection(this);
  }

  @Override
  public int hashCode() {
    // Equality uses the raw role, so two roles that map to one field name still give unequal
    // models.
    return _role.hashCode();
  }

  @Override
  public boolean equals(final Object obj) {
    return this == obj || obj instanceof MultiWikiSearchFieldModel && _role.equals(((MultiWikiSearchFieldModel) obj)._role);
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this).add("role", _role).toString();
  }
}
