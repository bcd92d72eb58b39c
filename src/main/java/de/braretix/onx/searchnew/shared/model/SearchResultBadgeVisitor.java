/*
 * Turns a search result badge into a value of type T, with one method per badge model class, so
 * callers can handle each badge kind without instanceof checks. Adding a badge kind adds a method
 * here that every concrete implementing class must then provide.
 */
package de.braretix.onx.searchnew.shared.model;

import javax.annotation.Nonnull;

/**
 * Visitor over the badges of the built-in search.
 */
public interface SearchResultBadgeVisitor<T> {

  T visitPerson(@Nonnull PersonSearchResultBadgeModel person);

  T visitEntity(@Nonnull EntitySearchResultBadgeModel entity);

  T visitWorkstream(@Nonnull WorkstreamSearchResultBadgeModel workstream);

  T visitNewsPost(@Nonnull NewsPostSearchResultBadgeModel newsPost);

  T visitNewsChannel(@Nonnull NewsChannelSearchResultBadgeModel newsChannel);

  T visitChat(@Nonnull ChatSearchResultBadgeModel chat);

  T visitDriveDocument(@Nonnull DriveDocumentSearchResultBadgeModel driveDocument);

  T visitWiki(@Nonnull WikiSearchResultBadgeModel wiki);

  T visitChapter(@Nonnull ChapterSearchResultBadgeModel chapter);

  T visitArticle(@Nonnull ArticleSearchResultBadgeModel article);
}
