/*
 * One method per message type, each returning a result of type T; the accept methods shown each
 * call the method for their own class, so a caller gets type-specific handling without instanceof
 * checks. DefaultWorkstreamMessageVisitor implements all of them as a fallback.
 */
package de.braretix.onx.workstream.shared.model.messages;

import javax.annotation.Nonnull;

/**
 * The visitor design pattern for {@link WorkstreamMessage}s.
 *
 * @param <T>
 *          the type of the result for the visits
 */
public interface MessageVisitor<T> {

    T visitEntityCreated(@Nonnull EntityCreated m);

    T visitEntityNewMembership(@Nonnull EntityNewMembership m);

    T visitMicroblogPosting(@Nonnull MicroblogPosting m);

    T visitAlbumCreated(@Nonnull AlbumCreated m);

    T visitAlbumImageCreated(@Nonnull AlbumImageCreated m);

    T visitWikiVersionCreated(@Nonnull WikiVersionCreated m);

    T visitDriveDocumentNewVersion(@Nonnull DriveDocumentNewVersion m);

    T visitDriveDocumentComment(@Nonnull DriveDocumentComment m);

    T visitImageCommented(@Nonnull ImageCommented m);

    T visitEntityDescriptionUpdated(@Nonnull EntityDescriptionUpdated m);

    T visitEntityVersionPublished(@Nonnull EntityVersionPublished m);

    /**
     * Called from EntityParentsChanged.accept under this overloaded name.
     */
    T visit(@Nonnull EntityParentsChanged m);

    T visitSurveyPublished(@Nonnull SurveyPublished m);
}
