package de.braretix.onx.searchnew.shared.model;

import java.io.Serializable;

import javax.annotation.Nonnull;

/**
 * A restriction of a search on top of the filter type and the search context.
 */
public interface SubFilter extends Serializable {

  <T> T accept(@Nonnull SubFilterVisitor<T> visitor);
}
