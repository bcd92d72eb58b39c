package de.braretix.onx.workstream.shared.model.attachments;

import javax.annotation.Nonnull;

/**
 * The visitor design pattern for {@link Attachment}s.
 *
 * @param <T>
 *          the type of the result for the visits
 */
public interface AttachmentVisitor<T> {

    /**
     * One method per concrete attachment class. A new subclass needs a method here and in every
     * visitor.
     */
    T visit(@Nonnull ImageAttachment attachment);

    T visit(@Nonnull InternalLinkAttachment linkAttachment);

    T visit(@Nonnull ExternalLinkAttachment linkAttachment);

    T visit(@Nonnull MailToLinkAttachment mailToLinkAttachment);

    T visit(@Nonnull DriveDocumentAttachment attachment);
}
