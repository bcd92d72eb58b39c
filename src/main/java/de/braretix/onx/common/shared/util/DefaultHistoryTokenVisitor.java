/*
 * Adapts HistoryToken.Visitor so that its visit methods, with one exception, all forward to a
 * single abstract visitDefault. A subclass supplies a common result once and overrides only the
 * tokens that need their own handling. visitSuperAdminFunctions is not overridden here, so every
 * concrete subclass must implement it as well as visitDefault.
 */
package de.braretix.onx.common.shared.util;

import javax.annotation.Nonnull;

public abstract class DefaultHistoryTokenVisitor<T> implements HistoryToken.Visitor<T> {

  /**
   * Receives the token itself, so a shared implementation can still branch on it or read its token
   * string; it must not return null, which matches the Visitor contract.
   */
  @Nonnull
  public abstract T visitDefault(@Nonnull HistoryToken historyToken);

  /**
   * Each override below differs only in which Visitor method it satisfies; overriding one of them
   * in a subclass takes that token out of the default path.
   */
  @Override
  public T visitSettings(final HistoryToken historyToken) {
    return visitDefault(historyToken);
  }

  @Override
  public T visitMyDraftEntities(final HistoryToken historyToken) {
    return visitDefault(historyToken);
  }

  @Override
  public T visitHome(final HistoryToken historyToken) {
    return visitDefault(historyToken);
  }

  @Override
  public T visitWorkstreamItem(final HistoryToken historyToken) {
    return visitDefault(historyToken);
  }

  @Override
  public T visitWikiEditorVersions(final HistoryToken historyToken) {
    return visitDefault(historyToken);
  }

  @Override
  public T visitEntity(final HistoryToken historyToken) {
    return visitDefault(historyToken);
  }

  @Override
  public T visitEntityVersionCompare(final HistoryToken historyToken) {
    return visitDefault(historyToken);
  }

  @Override
  public T visitSurvey(final HistoryToken historyToken) {
    return visitDefault(historyToken);
  }

  @Override
  public T visitConfigSurvey(final HistoryToken historyToken) {
    return visitDefault(historyToken);
  }

  @Override
  public T visitSearchText(final HistoryToken historyToken) {
    return visitDefault(historyToken);
  }

  @Override
  public T visitProfile(final HistoryToken historyToken) {
    return visitDefault(historyToken);
  }

  @Override
  public T visitStart(final HistoryToken historyToken) {
    return visitDefault(historyToken);
  }

  @Override
  public T visitFriends(final HistoryToken historyToken) {
    return visitDefault(historyToken);
  }

  @Override
  public T visitInfo(final HistoryToken historyToken) {
    return visitDefault(historyToken);
  }

  @Override
  public T visitConfigEntity(final HistoryToken historyToken) {
    return visitDefault(historyToken);
  }

  @Override
  public T visitMdlImage(final HistoryToken historyToken) {
    return visitDefault(historyToken);
  }

  @Override
  public T visitMdlAlbum(final HistoryToken historyToken) {
    return visitDefault(historyToken);
  }

  @Override
  public T visitMdlDocument(final HistoryToken historyToken) {
    return visitDefault(historyToken);
  }

  @Override
  public T visitAlbums(final HistoryToken historyToken) {
    return visitDefault(historyToken);
  }

  @Override
  public T visitModifyDefaultEntityDesign(final HistoryToken historyToken) {
    return visitDefault(historyToken);
  }

  @Override
  public T visitDrivePreview(final HistoryToken historyToken) {
    return visitDefault(historyToken);
  }

  /**
   * Handles ALL_ENTITIES, whose token string is listing, so this method name does not match the
   * string.
   */
  @Override
  public T visitAllEntities(final HistoryToken historyToken) {
    return visitDefault(historyToken);
  }

}
