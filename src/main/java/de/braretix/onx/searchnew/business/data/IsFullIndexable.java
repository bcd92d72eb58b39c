/*
 * Classifies a SearchableId by its kind through the id's visitor. Person, entity and workstream
 * message ids answer TRUE. Chat, drive document, wiki, chapter, article, news post and news
 * channel ids answer FALSE. The static isFullIndexable dispatches the id to the singleton through
 * accept and unboxes the answer, so callers get a plain boolean.
 */
package de.braretix.onx.searchnew.business.data;

import de.braretix.onx.chat.shared.model.ChatId;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.NewsChannelId;
import de.braretix.onx.container.shared.model.NewsPostId;
import de.braretix.onx.container.shared.model.SearchableId;
import de.braretix.onx.drive.shared.model.DriveDocumentId;
import de.braretix.onx.wiki.shared.model.ArticleId;
import de.braretix.onx.wiki.shared.model.ChapterId;
import de.braretix.onx.wiki.shared.model.WikiId;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;

import javax.annotation.Nonnull;

/**
 * Whether this application writes the whole document of an item (profiles, entities, workstream messages)
 * or only updates single fields of a document another application writes (chats, drive documents, wiki and
 * news items).
 */
public enum IsFullIndexable implements SearchableId.Visitor<Boolean> {

  /**
   * A stateless singleton that every call to isFullIndexable shares.
   */
  INSTANCE;

  public static boolean isFullIndexable(@Nonnull final SearchableId id) {
    // A null id fails here with a NullPointerException before any visit method runs, so callers
    // must pass a non-null id.
    return id.accept(INSTANCE).booleanValue();
  }

  @Override
  public Boolean visit(final PersonId id) {
    return Boolean.TRUE;
  }

  @Override
  public Boolean visit(final EntityId id) {
    return Boolean.TRUE;
  }

  @Override
  public Boolean visit(final WorkstreamMessageId id) {
    return Boolean.TRUE;
  }

  /**
   * Chat ids and each kind below answer FALSE, so isFullIndexable returns false for them.
   */
  @Override
  public Boolean visit(final ChatId id) {
    return Boolean.FALSE;
  }

  @Override
  public Boolean visit(final DriveDocumentId id) {
    return Boolean.FALSE;
  }

  @Override
  public Boolean visit(final WikiId wikiId) {
    return Boolean.FALSE;
  }

  @Override
  public Boolean visit(final ChapterId chapterId) {
    return Boolean.FALSE;
  }

  @Override
  public Boolean visit(final ArticleId articleId) {
    return Boolean.FALSE;
  }

  @Override
  public Boolean visit(final NewsPostId id) {
    return Boolean.FALSE;
  }

  @Override
  public Boolean visit(final NewsChannelId id) {
    return Boolean.FALSE;
  }
}
