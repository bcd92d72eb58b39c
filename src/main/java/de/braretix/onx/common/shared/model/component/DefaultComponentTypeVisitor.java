/*
 * An abstract visitor base in which every callback of ComponentTypeVisitor forwards to
 * visitDefault. Subclasses implement visitDefault for the common answer. They then override only
 * the callbacks whose kinds need a different result, instead of writing all of them.
 */
package de.braretix.onx.common.shared.model.component;

import de.braretix.onx.container.shared.model.EntityType;

import javax.annotation.Nonnull;

/**
 * A callback added to the interface but not here would have to be written by every concrete
 * subclass.
 */
public abstract class DefaultComponentTypeVisitor<T> implements ComponentTypeVisitor<T> {

  @Override
  public T visitAlbum() {
    return visitDefault();
  }

  @Override
  public T visitDocument() {
    return visitDefault();
  }

  /**
   * The entity type is ignored here, so a subclass must override this callback to use it.
   */
  @Override
  public T visitChildEntities(@Nonnull final EntityType entityType) {
    return visitDefault();
  }

  @Override
  public T visitWorkstream() {
    return visitDefault();
  }

  @Override
  public T visitProfileFriends() {
    return visitDefault();
  }

  @Override
  public T visitLogo() {
    return visitDefault();
  }

  @Override
  public T visitCalendarSheet() {
    return visitDefault();
  }

  @Override
  public T visitRandomMembers() {
    return visitDefault();
  }

  @Override
  public T visitAdminList() {
    return visitDefault();
  }

  @Override
  public T visitWikiEditor() {
    return visitDefault();
  }

  @Override
  public T visitInfoWidget() {
    return visitDefault();
  }

  @Override
  public T visitSurvey() {
    return visitDefault();
  }

  @Override
  public T visitRawEditor1() {
    return visitDefault();
  }

  @Override
  public T visitRawEditor2() {
    return visitDefault();
  }

  @Override
  public T visitRawEditor3() {
    return visitDefault();
  }

  @Override
  public T visitRawEditor4() {
    return visitDefault();
  }

  @Override
  public T visitMultiWiki() {
    return visitDefault();
  }

  @Override
  public T visitTempDocument() {
    return visitDefault();
  }

  @Override
  public T visitHierarchy() {
    return visitDefault();
  }

  @Override
  public T visitContentButtons() {
    return visitDefault();
  }

  @Override
  public T visitTopNews() {
    return visitDefault();
  }

  /**
   * The fallback for any callback that is not overridden; it must return a non-null value to keep
   * the interface's Nonnull contract.
   */
  @Nonnull
  protected abstract T visitDefault();
}
