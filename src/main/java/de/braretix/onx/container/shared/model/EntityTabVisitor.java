package de.braretix.onx.container.shared.model;

import javax.annotation.Nonnull;

/**
 * Visitor over the {@link EntityTab}s.
 */
public interface EntityTabVisitor<T> {

    /**
     * One method per static tab: a new static tab needs a method here and one in every visitor.
     */
    T visitDashboard();

    T visitInformation();

    T visitMember();

    T visitHierarchy();

    T visitArchivedContent();

    T visitPictures();

    T visitSurveys();

    T visitDocuments();

    T visitSeparator();

    T visitPrintPreview();

    /**
     * The tab of the child entities of the given type.
     */
    T visitChildEntities(@Nonnull EntityType entityType);
}
