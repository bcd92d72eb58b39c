/*
 * Declares one result-producing callback per WorkstreamMessageType constant, and
 * WorkstreamMessageType.accept calls exactly one of them for a given type.
 */
package de.braretix.onx.workstream.shared.model;

import javax.annotation.Nonnull;

public interface WorkstreamMessageTypeVisitor<T> {

    @Nonnull
    T visitAlbumCreated();

    @Nonnull
    T visitAlbumImageCommented();

    @Nonnull
    T visitAlbumImageCreated();

    @Nonnull
    T visitDriveDocumentNewVersion();

    @Nonnull
    T visitDriveDocumentComment();

    @Nonnull
    T visitEntityCreated();

    @Nonnull
    T visitEntityNewMembership();

    @Nonnull
    T visitEntityDescriptionUpdated();

    @Nonnull
    T visitMicroblogPosting();

    @Nonnull
    T visitWikiVersionCreated();

    @Nonnull
    T visitEntityVersionPublished();

    @Nonnull
    T visitEntityParentsChanged();

    @Nonnull
    T visitSurveyPublished();

    /**
     * Called for DOCUMENT_COMMENT, the only constant left out of supportedValues and the only one
     * without a dedicated method here.
     */
    @Nonnull
    T visitUnsupportedType();

}
