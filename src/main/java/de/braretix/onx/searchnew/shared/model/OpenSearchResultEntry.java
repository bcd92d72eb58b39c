package de.braretix.onx.searchnew.shared.model;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * A hit of an external OpenSearch provider.
 */
public interface OpenSearchResultEntry extends FederatedSearchResultEntry {

  @Nonnull
  String getTitle();

  /**
   * The link of the hit at the provider; never null, unlike the description.
   */
  @Nonnull
  String getLink();

  @CheckForNull
  String getDescription();
}
