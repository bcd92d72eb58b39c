/*
 * Declares one callback per kind of component, each returning a non-null result of type R.
 * Component types call the matching callback from their accept method, so a new kind needs a
 * method here and in each implementing class.
 */
package de.braretix.onx.common.shared.model.component;

import de.braretix.onx.container.shared.model.EntityType;

import javax.annotation.Nonnull;

public interface ComponentTypeVisitor<R> {

  @Nonnull
  R visitAlbum();

  @Nonnull
  R visitDocument();

  /**
   * The only callback that receives an argument, the entity type of the child entities.
   */
  @Nonnull
  R visitChildEntities(@Nonnull EntityType entityType);

  @Nonnull
  R visitWorkstream();

  @Nonnull
  R visitProfileFriends();

  @Nonnull
  R visitLogo();

  @Nonnull
  R visitCalendarSheet();

  @Nonnull
  R visitRandomMembers();

  @Nonnull
  R visitAdminList();

  @Nonnull
  R visitWikiEditor();

  @Nonnull
  R visitInfoWidget();

  @Nonnull
  R visitSurvey();

  @Nonnull
  R visitRawEditor1();

  @Nonnull
  R visitRawEditor2();

  @Nonnull
  R visitRawEditor3();

  @Nonnull
  R visitRawEditor4();

  @Nonnull
  R visitMultiWiki();

  @Nonnull
  R visitHierarchy();

  @Nonnull
  R visitContentButtons();

  @Nonnull
  R visitTopNews();

  @Nonnull
  R visitTempDocument();
}
