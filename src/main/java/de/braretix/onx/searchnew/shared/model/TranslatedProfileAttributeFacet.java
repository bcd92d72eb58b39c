package de.braretix.onx.searchnew.shared.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableMap;

import java.io.Serializable;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * A facetable profile attribute with its translated name and the translations of its values (keyed by the
 * lower-case value), as shipped to the client.
 */
public class TranslatedProfileAttributeFacet implements Serializable {

  private static final long serialVersionUID = 1L;

  private String _name;

  private String _i18nName;

  private ImmutableMap<String, String> _i18nValues;

  private boolean _searchInSelectionSupported;

  /**
   * For GWT serialization only.
   */
  @Deprecated
  TranslatedProfileAttributeFacet() {
    super();
  }

  public TranslatedProfileAttributeFacet(@Nonnull final String name, @Nonnull final String i18nName,
      @Nonnull final Map<String, String> i18nValues, final boolean searchInSelectionSupported) {
    _name = name;
    _i18nName = i18nName;
    // The map is copied, so later changes by the caller do not show here. Null keys or values are
    // rejected.
    _i18nValues = ImmutableMap.copyOf(i18nValues);
    _searchInSelectionSupported = searchInSelectionSupported;
  }

  @Nonnull
  public String getName() {
    return _name;
  }

  @Nonnull
  public String getI18nName() {
    return _i18nName;
  }

  /**
   * Translation of the given value; the value itself if it has none.
   */
  @Nonnull
  public String getI18nValue(@Nonnull final String value) {
    // Lookup uses the lower-cased value, so the map keys must be lower case. "Berlin" finds the
    // key "berlin", and a miss returns "Berlin" unchanged.
    final String translation = _i18nValues.get(value.toLowerCase());
    return translation != null ? translation : value;
  }

  /**
   * True if the user may search within the values of this facet (attributes without predefined values).
   */
  public boolean isSearchInSelectionSupported() {
    return _searchInSelectionSupported;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this).add("name", _name).add("i18nName", _i18nName).toString();
  }
}
