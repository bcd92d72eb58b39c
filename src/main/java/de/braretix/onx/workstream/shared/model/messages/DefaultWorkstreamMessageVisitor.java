/*
 * Lets a visitor react to a few message types and send every other one to a single fallback: each
 * visit method here calls handleDefault with the message widened to WorkstreamMessage, so the
 * fallback sees only base-type members unless it casts. A subclass overrides the visit methods it
 * cares about and implements handleDefault for the rest. Because the class is abstract, a method
 * added to MessageVisitor without a forwarding override here must instead be implemented by every
 * concrete subclass.
 */
package de.braretix.onx.workstream.shared.model.messages;

import javax.annotation.Nonnull;

/**
 * A {@link MessageVisitor} that handles every message in {@link #handleDefault(WorkstreamMessage)}
 * unless a visit method is overridden.
 *
 * @param <T>
 *          the type of the result for the visits
 */
public abstract class DefaultWorkstreamMessageVisitor<T> implements MessageVisitor<T> {

    /**
     * Handles the messages whose visit method is not overridden.
     */
    protected abstract T handleDefault(@Nonnull WorkstreamMessage m);

    /**
     * The result of handleDefault is returned unchanged, so the fallback alone decides the value
     * for every type not overridden.
     */
    @Override
    public T visitEntityCreated(@Nonnull final EntityCreated m) {
        return handleDefault(m);
    }

    @Override
    public T visitEntityNewMembership(@Nonnull final EntityNewMembership m) {
        return handleDefault(m);
    }

    @Override
    public T visitMicroblogPosting(@Nonnull final MicroblogPosting m) {
        return handleDefault(m);
    }

    @Override
    public T visitAlbumCreated(@Nonnull final AlbumCreated m) {
        return handleDefault(m);
    }

    @Override
    public T visitAlbumImageCreated(@Nonnull final AlbumImageCreated m) {
        return handleDefault(m);
    }

    @Override
    public T visitWikiVersionCreated(@Nonnull final WikiVersionCreated m) {
        return handleDefault(m);
    }

    @Override
    public T visitDriveDocumentNewVersion(@Nonnull final DriveDocumentNewVersion m) {
        return handleDefault(m);
    }

    @Override
    public T visitDriveDocumentComment(@Nonnull final DriveDocumentComment m) {
        return handleDefault(m);
    }

    @Override
    public T visitImageCommented(@Nonnull final ImageCommented m) {
        return handleDefault(m);
    }

    @Override
    public T visitEntityDescriptionUpdated(@Nonnull final EntityDescriptionUpdated m) {
        return handleDefault(m);
    }

    @Override
    public T visitEntityVersionPublished(@Nonnull final EntityVersionPublished m) {
        return handleDefault(m);
    }

    /**
     * Named visit rather than visitEntityParentsChanged, matching the interface; an override must
     * use this name.
     */
    @Override
    public T visit(@Nonnull final EntityParentsChanged m) {
        return handleDefault(m);
    }

    @Override
    public T visitSurveyPublished(@Nonnull final SurveyPublished m) {
        return handleDefault(m);
    }
}
