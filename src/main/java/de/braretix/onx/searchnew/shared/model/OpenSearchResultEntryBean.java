/*
 * Stores one hit of an external OpenSearch provider as a title, a link and an optional
 * description, all set only in the constructor. Visitors reach it through invite, which calls
 * visitOpenSearchResultEntry, so visitors built on JucoOnlySearchResultVisitor return null for it.
 */
package de.braretix.onx.searchnew.shared.model;

import com.google.common.base.MoreObjects;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Plain {@link OpenSearchResultEntry}: title, link and an optional description.
 */
public class OpenSearchResultEntryBean implements OpenSearchResultEntry {

  private static final long serialVersionUID = 1L;

  private String _title;

  private String _link;

  private String _description;

  /**
   * For GWT serialization only.
   */
  @Deprecated
  OpenSearchResultEntryBean() {
    super();
  }

  /**
   * The annotations state that title and link must not be null; the constructor itself does no
   * check.
   */
  public OpenSearchResultEntryBean(@Nonnull final String title, @Nonnull final String link, @Nullable final String description) {
    _title = title;
    _link = link;
    _description = description;
  }

  @Override
  public String getTitle() {
    return _title;
  }

  @Override
  public String getLink() {
    return _link;
  }

  @Override
  @CheckForNull
  public String getDescription() {
    return _description;
  }

  @Override
  public <T> T invite(final FederatedSearchResultEntryVisitor<T> visitor) {
    // Named invite rather than accept because FederatedSearchResultEntry declares the dispatch
    // method under that name.
    return visitor.visitOpenSearchResultEntry(this);
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this).add("title", _title).add("link", _link).add("description", _description)
        .toString();
  }
}
