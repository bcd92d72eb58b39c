package de.braretix.connect.api.module.model;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

/**
 * One section of an entity wiki: headline (empty for the single-editor wiki) and HTML text.
 */
public class WikiSectionModel {

  private final String _headline;
  private final String _text;

  /**
   * Both parts may be null, and the getters return them unchanged, so clients must handle null.
   */
  public WikiSectionModel(@Nullable final String headline, @Nullable final String text) {
    _headline = headline;
    _text = text;
  }

  @CheckForNull
  public String getHeadline() {
    return _headline;
  }

  @CheckForNull
  public String getText() {
    return _text;
  }
}
