/*
 * Lets a visitor over entity tabs handle only some tab kinds: every visit method forwards to the
 * one abstract fallback. A subclass overrides the tabs it cares about and gives one shared answer
 * for all the others.
 */
package de.braretix.onx.container.shared.model;

import javax.annotation.Nonnull;

/**
 * An {@link EntityTabVisitor} that answers {@link #visitDefault()} for every tab it does not
 * override.
 */
public abstract class DefaultEntityTabVisitor<T> implements EntityTabVisitor<T> {

    protected abstract T visitDefault();

    @Override
    public T visitDashboard() {
        return visitDefault();
    }

    @Override
    public T visitInformation() {
        return visitDefault();
    }

    @Override
    public T visitMember() {
        return visitDefault();
    }

    @Override
    public T visitHierarchy() {
        return visitDefault();
    }

    @Override
    public T visitArchivedContent() {
        return visitDefault();
    }

    @Override
    public T visitPictures() {
        return visitDefault();
    }

    @Override
    public T visitSurveys() {
        return visitDefault();
    }

    @Override
    public T visitDocuments() {
        return visitDefault();
    }

    @Override
    public T visitSeparator() {
        return visitDefault();
    }

    @Override
    public T visitPrintPreview() {
        return visitDefault();
    }

    /**
     * The entity type is dropped here; a subclass that needs it must override this method.
     */
    @Override
    public T visitChildEntities(@Nonnull final EntityType entityType) {
        return visitDefault();
    }
}
