/*
 * Computes a value of type T for a suggestion, with one method per suggestion class.
 * SuggestModel's abstract visit method takes this visitor, so a caller gets a T from any
 * SuggestModel without casting.
 */
package de.braretix.onx.searchnew.shared.model;

import javax.annotation.Nonnull;

/**
 * Visitor over the suggestions of the built-in search.
 */
public interface SearchSuggestModelVisitor<T> {

  T visitEntity(@Nonnull EntitySuggest entity);

  T visitPerson(@Nonnull PersonSuggest person);

  T visitWorkstream(@Nonnull WorkstreamSuggest workstream);

  T visitNewsPost(@Nonnull NewsPostSuggest newsPost);

  T visitNewsChannel(@Nonnull NewsChannelSuggest newsChannel);

  T visitChat(@Nonnull ChatSuggest chat);

  T visitDriveDocument(@Nonnull DriveDocumentSuggest driveDocument);

  T visitWiki(@Nonnull WikiSuggest wiki);

  T visitChapter(@Nonnull ChapterSuggest chapter);

  T visitArticle(@Nonnull ArticleSuggest article);
}
