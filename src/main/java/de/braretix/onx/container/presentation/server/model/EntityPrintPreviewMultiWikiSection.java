package de.braretix.onx.container.presentation.server.model;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Preview data for one section of a multi-wiki: headline, html text and the note naming the roles
 * that may read it (null when no note is shown).
 */
@ParametersAreNonnullByDefault
public class EntityPrintPreviewMultiWikiSection {

  /**
   * The fields are final and there are no setters, so a section never changes after construction.
   */
  private final String _headline;

  private final String _text;

  private final String _roles;

  /**
   * All three values are stored exactly as given and may be null, so callers must check each
   * getter's result.
   */
  public EntityPrintPreviewMultiWikiSection(@Nullable final String headline, @Nullable final String text,
    @Nullable final String roles) {
    _headline = headline;
    _text = text;
    _roles = roles;
  }

  @CheckForNull
  public String getHeadline() {
    return _headline;
  }

  @CheckForNull
  public String getText() {
    return _text;
  }

  @CheckForNull
  public String getRoles() {
    return _roles;
  }

}
