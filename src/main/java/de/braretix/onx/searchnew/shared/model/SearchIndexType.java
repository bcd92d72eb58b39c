/*
 * Groups search type names into index categories, and each constant lists the type strings it
 * covers; for example, DRIVE covers DRIVE_SHARE, DRIVE_FOLDER and DRIVE_FILE.
 */
package de.braretix.onx.searchnew.shared.model;

import com.google.common.collect.ImmutableList;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public enum SearchIndexType {
  PEOPLE("PROFILE", "USER_GROUP"),

  NEWS("NEWS_CHANNEL", "NEWS_POST"),

  CHAT("CHAT"),

  DRIVE("DRIVE_SHARE", "DRIVE_FOLDER", "DRIVE_FILE"),

  WIKI("WIKI_WIKI", "WIKI_CHAPTER", "WIKI_ARTICLE");

  private final List<String> _searchTypes;

  SearchIndexType(final String... searchTypes) {
    // The list is copied into an ImmutableList, so callers of getSearchTypes cannot modify it.
    _searchTypes = ImmutableList.copyOf(searchTypes);
  }

  @Nonnull
  public List<String> getSearchTypes() {
    return _searchTypes;
  }
}
