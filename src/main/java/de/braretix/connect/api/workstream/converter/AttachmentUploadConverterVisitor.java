package de.braretix.connect.api.workstream.converter;

import com.google.common.collect.ImmutableList;

import de.braretix.connect.api.workstream.model.ApiFile;
import de.braretix.connect.api.workstream.model.TempFile;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.workstream.shared.model.attachments.DriveDocumentAttachment;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.web.multipart.MultipartFile;

/**
 * The AttachmentUploadConverterVisitor is used for distinguishing what produces the {@link DriveDocumentAttachment}.
 * <p>
 * {@link TempFile} is per se already a {@link DriveDocumentAttachment} so that no further I/O is needed.
 * <p>
 * {@link ApiFile} and {@link MultipartFile} on the other hand should only be persisted if they contain images.
 * Therefore they should be collected and only then persisted via the appropriate api of the drive module, which in turn
 * produces the {@link DriveDocumentAttachment}
 * <p>
 * Note: Implementors are stateful and thus, the instances should only exists for the duration of a single request cycle
 */
@ParametersAreNonnullByDefault
public interface AttachmentUploadConverterVisitor {
    void visit(TempFile tempFile);

    void visit(ApiFile apiFile);

    void visit(MultipartFile multipartFile);

    @Nonnull
    ImmutableList<DriveDocumentAttachment> convertUploads(ItemId workstreamId, AuthorizationCheckContextWithUserId authContext);
}
