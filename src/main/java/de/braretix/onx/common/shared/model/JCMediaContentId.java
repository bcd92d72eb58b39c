package de.braretix.onx.common.shared.model;

import com.google.common.collect.Ordering;

import de.braretix.onx.album.shared.model.AlbumImageId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.drive.shared.model.DriveDocumentId;
import de.braretix.onx.workstream.shared.model.attachments.AttachmentType;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * An ID for a media content that can be attached to certain content.
 */
public interface JCMediaContentId extends ItemId {
    /**
     * Visitor to map a {@link JCMediaContentId} to its {@link AttachmentType}.
     */
    public static final Visitor<AttachmentType> TO_ATTACHMENT_TYPE = new Visitor<AttachmentType>() {
        // Image IDs from albums are reported as photo attachments. Each new ID type needs a new
        // visit method here as well as in Visitor.
        @Override
        public AttachmentType visit(AlbumImageId albumImageId) {
            // This value decides where album images fall in DEFAULT_ORDERING, since that ordering
            // compares only attachment types.
            return AttachmentType.PHOTO;
        }

        // Drive documents map one-to-one to their own attachment type.
        @Override
        public AttachmentType visit(DriveDocumentId driveDocumentId) {
            // Changing this constant moves every drive document within DEFAULT_ORDERING relative
            // to photos.
            return AttachmentType.DRIVE_DOCUMENT;
        }
    };

    /**
     * Default {@link Ordering} for {@link JCMediaContentId}s, ordering them by their {@link AttachmentType}
     * using {@link AttachmentType#DEFAULT_ORDERING}.
     */
    Ordering<JCMediaContentId> DEFAULT_ORDERING = AttachmentType.DEFAULT_ORDERING
            .onResultOf(id -> id.accept(TO_ATTACHMENT_TYPE));

    /**
     * The visitor design pattern.
     *
     * @param <T>
     *          the type of the result for the visits
     */
    @ParametersAreNonnullByDefault
    public interface Visitor<T> {
        /**
         * Visits an {@link AlbumImageId}.
         */
        @Nonnull T visit(AlbumImageId albumImageId);

        /**
         * Visits a {@link DriveDocumentId}.
         */
        @Nonnull T visit(DriveDocumentId driveDocumentId);
    }

    /**
     * The Visitor design pattern.
     *
     * @param v
     *          a visitor
     * @return the result of the visitor
     */
    @Nonnull <T> T accept(@Nonnull Visitor<T> v);
}
