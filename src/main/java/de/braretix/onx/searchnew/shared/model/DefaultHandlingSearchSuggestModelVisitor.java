/*
 * Base visitor that routes each of its ten suggest kinds (entity, person, workstream, news post,
 * news channel, chat, drive document, wiki, chapter, article) to one abstract handler and returns
 * what that handler returns. Subclasses override only the kinds that need special treatment.
 */
package de.braretix.onx.searchnew.shared.model;

import javax.annotation.Nonnull;

/**
 * Suggest visitor whose visit methods fall back to {@link #handleDefault(SuggestModel)} unless overridden.
 */
public abstract class DefaultHandlingSearchSuggestModelVisitor<T> implements SearchSuggestModelVisitor<T> {

  /**
   * Receives every suggest not handled by an override; the argument is the visited suggest itself,
   * so its concrete type is still available for instanceof checks.
   */
  protected abstract T handleDefault(@Nonnull SuggestModel<?, ?> suggestModel);

  @Override
  public T visitEntity(final EntitySuggest entity) {
    return handleDefault(entity);
  }

  @Override
  public T visitPerson(final PersonSuggest person) {
    return handleDefault(person);
  }

  @Override
  public T visitWorkstream(final WorkstreamSuggest workstream) {
    return handleDefault(workstream);
  }

  @Override
  public T visitNewsPost(final NewsPostSuggest newsPost) {
    return handleDefault(newsPost);
  }

  @Override
  public T visitNewsChannel(final NewsChannelSuggest newsChannel) {
    return handleDefault(newsChannel);
  }

  @Override
  public T visitChat(final ChatSuggest chat) {
    return handleDefault(chat);
  }

  @Override
  public T visitDriveDocument(final DriveDocumentSuggest driveDocument) {
    return handleDefault(driveDocument);
  }

  @Override
  public T visitWiki(final WikiSuggest wiki) {
    return handleDefault(wiki);
  }

  @Override
  public T visitChapter(final ChapterSuggest chapter) {
    return handleDefault(chapter);
  }

  @Override
  public T visitArticle(final ArticleSuggest article) {
    return handleDefault(article);
  }
}
