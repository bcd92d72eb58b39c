package de.braretix.onx.searchnew.shared.model;

import de.braretix.onx.common.shared.model.StringId;

import javax.annotation.Nonnull;

/**
 * Id of a search provider; the built-in Solr search has {@link #JUCO_ID}, external providers the id they
 * are configured with.
 */
public class SearchProviderId extends StringId {

  private static final long serialVersionUID = 1L;

  /**
   * Id of the built-in search over the platform's own Solr index.
   */
  public static final SearchProviderId JUCO_ID = new SearchProviderId("juco");

  /**
   * For GWT serialization only.
   */
  @Deprecated
  SearchProviderId() {
    super();
  }

  /**
   * External providers pass their configured id here. The token parser also builds one from the
   * provider parameter of the history token.
   */
  public SearchProviderId(@Nonnull final String id) {
    super(id);
  }
}
