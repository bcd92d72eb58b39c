/*
 * Pairs a provider id with its capabilities, set once by the constructor and only read afterwards;
 * JUCO_PROVIDER couples JUCO_ID with the JUCO type, whose capabilities allow sorting and
 * filtering.
 */
package de.braretix.onx.searchnew.shared.model;

import com.google.common.base.MoreObjects;

import java.io.Serializable;

import javax.annotation.Nonnull;

/**
 * A search provider: its id and capabilities. Equal when the ids are equal.
 */
public class SearchProvider implements Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * The built-in search over the platform's own Solr index.
   */
  public static final SearchProvider JUCO_PROVIDER = new SearchProvider(SearchProviderId.JUCO_ID, SearchProviderType.JUCO);

  private SearchProviderId _id;

  private SearchProviderCapabilities _capabilities;

  /**
   * For GWT serialization only.
   */
  @Deprecated
  SearchProvider() {
    super();
  }

  /**
   * Both arguments are stored as given, without checks; a null id makes hashCode and equals throw
   * a NullPointerException later.
   */
  public SearchProvider(@Nonnull final SearchProviderId id, @Nonnull final SearchProviderCapabilities capabilities) {
    _id = id;
    _capabilities = capabilities;
  }

  @Nonnull
  public SearchProviderId getId() {
    return _id;
  }

  @Nonnull
  public SearchProviderCapabilities getCapabilities() {
    return _capabilities;
  }

  @Override
  public int hashCode() {
    return _id.hashCode();
  }

  @Override
  public boolean equals(final Object obj) {
    // Capabilities are not compared, so a provider with the same id but other capabilities still
    // counts as equal, which matches hashCode using only the id.
    return this == obj || obj instanceof SearchProvider && _id.equals(((SearchProvider) obj)._id);
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this).add("id", _id).add("capabilities", _capabilities).toString();
  }
}
