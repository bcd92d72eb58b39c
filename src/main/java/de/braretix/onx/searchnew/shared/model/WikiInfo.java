/*
 * Serializable pair of a wiki id and its optional display name, carried with a search result.
 */
package de.braretix.onx.searchnew.shared.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.wiki.shared.model.WikiId;

import java.io.Serializable;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Id and name of the wiki a chapter or article belongs to.
 */
public class WikiInfo implements Serializable {

  private static final long serialVersionUID = 1L;

  private WikiId _wikiId;

  /**
   * May be null, since the constructor accepts a null name and the getter is marked CheckForNull.
   */
  private String _wikiName;

  /**
   * For GWT serialization only.
   */
  @Deprecated
  WikiInfo() {
    super();
  }

  public WikiInfo(@Nonnull final WikiId wikiId, @Nullable final String wikiName) {
    _wikiId = wikiId;
    _wikiName = wikiName;
  }

  @Nonnull
  public WikiId getWikiId() {
    return _wikiId;
  }

  @CheckForNull
  public String getWikiName() {
    return _wikiName;
  }

  @Override
  public String toString() {
    // Prints both fields, and wikiName appears as null when the wiki has no name.
    return MoreObjects.toStringHelper(this).add("wikiId", _wikiId).add("wikiName", _wikiName).toString();
  }
}
