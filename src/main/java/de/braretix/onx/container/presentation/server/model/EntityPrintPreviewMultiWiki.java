/*
 * Holds the sections of a multi-wiki print preview together with an optional viewed-as string. The
 * section list is stored exactly as passed, with no replacement for null.
 */
package de.braretix.onx.container.presentation.server.model;

import com.google.common.collect.ImmutableList;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class EntityPrintPreviewMultiWiki {

  private final String _viewedAs;

  private final ImmutableList<EntityPrintPreviewMultiWikiSection> _sections;

  public EntityPrintPreviewMultiWiki(
    @Nullable final String viewedAs,
    final ImmutableList<EntityPrintPreviewMultiWikiSection> sections) {
    _viewedAs = viewedAs;
    _sections = sections;
  }

  @CheckForNull
  public String getViewedAs() {
    return _viewedAs;
  }

  @Nonnull
  public ImmutableList<EntityPrintPreviewMultiWikiSection> getSections() {
    return _sections;
  }

}
