/*
 * Turns incoming workstream posting create and edit models into the microblog create and edit
 * models handed on for persistence. The factory holds one attachment visitor, and
 * converter(authCtx) pairs it with an authorization context in an inner converter. Each conversion
 * first feeds every attachment to the visitor through accept, then calls convertUploads once to
 * collect the resulting drive attachments; in AttachmentUploadConverter that call also resets the
 * collected state. The visitor is stateful and shared by all converters from one factory, so
 * conversions must run one after another, never interleaved.
 */
package de.braretix.connect.api.workstream.converter;

import com.google.common.collect.ImmutableList;

import de.braretix.connect.api.workstream.model.ConvertibleAttachmentUpload;
import de.braretix.connect.api.workstream.model.WorkstreamPostingCreateModel;
import de.braretix.connect.api.workstream.model.WorkstreamPostingEditModel;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;
import de.braretix.onx.workstream.shared.model.attachments.DriveDocumentAttachment;
import de.braretix.onx.workstream.shared.model.messages.MicroblogPostingCreateModel;
import de.braretix.onx.workstream.shared.model.messages.MicroblogPostingEditModel;

import java.util.Optional;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The MicroblogPostingModelConverterFactory is used for converting the {@link WorkstreamPostingCreateModel} and {@link WorkstreamPostingEditModel} to
 * their persistence-ready equivalents {@link MicroblogPostingCreateModel} and {@link MicroblogPostingEditModel}.
 * In the process, {@link AttachmentUploadConverter} is used to differentiate between images and store them using {@link DriveInternalApiConnector}
 *
 * @see DriveInternalApiConnector
 * @see AttachmentUploadConverter
 * @see WorkstreamPostingCreateModel
 * @see WorkstreamPostingEditModel
 * @see MicroblogPostingCreateModel
 * @see MicroblogPostingEditModel
 */
@ParametersAreNonnullByDefault
public class MicroblogPostingModelConverterFactory {
    /**
     * The same visitor instance is used by every converter this factory creates, so the uploads it
     * has collected are shared among them.
     */
    private final AttachmentUploadConverterVisitor _attachmentUploadConverter;

    /**
     * A non-static inner class, so it can reach the factory's visitor; its constructor is private,
     * so instances come only from converter().
     */
    public final class MicroblogPostingModelConverter {
        private final AuthorizationCheckContextWithUserId _authContext;

        private MicroblogPostingModelConverter(AuthorizationCheckContextWithUserId authContext) {
            _authContext = authContext;
        }

        /**
         * Maps null to the empty string; for example, a posting with attachments but no text
         * yields text "" rather than null.
         */
        @Nonnull
        private String safeString(@Nullable String unsafeValue) {
            return Optional.ofNullable(unsafeValue).orElse("");
        }

        @Nonnull
        public <A extends ConvertibleAttachmentUpload> MicroblogPostingCreateModel workstreamCreateModelToMicroblogCreateModel(
                ItemId workstreamId, WorkstreamPostingCreateModel<A> createModel) {

            // All attachments must be visited before convertUploads is called. Each accept hands
            // its attachment to the visitor, which queues it.
            createModel.getAttachments().forEach(attachment -> attachment.accept(_attachmentUploadConverter));
            // Returns the collected drive attachments. For AttachmentUploadConverter this step may
            // check posting rights on this workstream, upload images to the drive, and empty the
            // visitor for the next call.
            ImmutableList<DriveDocumentAttachment> convertedAttachments =
                    _attachmentUploadConverter.convertUploads(workstreamId, _authContext);
            return new MicroblogPostingCreateModel(workstreamId, safeString(createModel.getText()),
                    safeString(createModel.getQuillDelta()), convertedAttachments);
        }

        @Nonnull
        public <A extends ConvertibleAttachmentUpload> MicroblogPostingEditModel workstreamEditModelToMicroblogEditModel(
                ItemId workstreamId, WorkstreamMessageId messageId, WorkstreamPostingEditModel<A> editModel) {

            // A null list of attachments to add is treated as empty, so convertUploads then
            // returns only what was already queued in the visitor.
            Optional.ofNullable(editModel.getAttachmentsToAdd()).orElse(ImmutableList.of())
                    .forEach(newAttachment -> newAttachment.accept(_attachmentUploadConverter));

            ImmutableList<DriveDocumentAttachment> convertedAddedAttachments =
                    _attachmentUploadConverter.convertUploads(workstreamId, _authContext);

            // A null delete list also becomes an empty list, and null text or delta become empty
            // strings. The workstream id is used only for upload conversion; the edit model
            // receives just the message id.
            return new MicroblogPostingEditModel(messageId, safeString(editModel.getText()),
                    safeString(editModel.getQuillDelta()), convertedAddedAttachments,
                    Optional.ofNullable(editModel.getAttachmentsToDelete()).orElse(ImmutableList.of()));
        }
    }

    public MicroblogPostingModelConverterFactory(
            AttachmentUploadConverterVisitor attachmentUploadConverter) {
        _attachmentUploadConverter = attachmentUploadConverter;
    }

    /**
     * Each call returns a new converter bound to the given auth context but sharing this factory's
     * visitor.
     */
    public MicroblogPostingModelConverter converter(AuthorizationCheckContextWithUserId authCtx) {
        return new MicroblogPostingModelConverter(authCtx);
    }
}
