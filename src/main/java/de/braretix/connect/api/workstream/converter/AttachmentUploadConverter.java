package de.braretix.connect.api.workstream.converter;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import de.braretix.connect.api.workstream.model.ApiFile;
import de.braretix.connect.api.workstream.model.ApiMultipartFile;
import de.braretix.connect.api.workstream.model.TempFile;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.drive.business.DriveInternalApiConnector;
import de.braretix.onx.drive.business.model.DriveTempFile;
import de.braretix.onx.drive.shared.model.DriveTempId;
import de.braretix.onx.workstream.shared.model.attachments.DriveDocumentAttachment;

import java.net.URLConnection;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.multipart.MultipartFile;

/**
 * Handles conversion of uploads.
 * <p>
 * It collects all attachment upload candidates in {@link ImmutableList}.
 * Filters uploads that are images (indicated by mime type that starts with {@code image/}) and puts those in
 * {@link #_uploadsToPersist} which will be persisted in the drive module.
 * Attachments that are already {@link TempFile} are put in {@link #_documentAttachmentBuilder}
 * so no other traffic will be caused.
 * <p>
 * {@link #AttachmentUploadConverter(DriveInternalApiConnector)} should be used in a per request scope because it is
 * stateful. After all upload handling has been done, {@link #convertUploads(ItemId, AuthorizationCheckContextWithUserId)} should
 * be used to retrieve the converted attachment list, decide which files to persist and make internal api calls for
 * file persistence.
 * <p>
 * Within one accept call, {@link #convertUploads(ItemId, AuthorizationCheckContextWithUserId)} returns a list of converted attachments,
 * and afterwards
 * resets all builders to collect images for the next accept call.
 *
 * @see ApiMultipartFile
 * @see DriveInternalApiConnector
 */
@ParametersAreNonnullByDefault
public class AttachmentUploadConverter implements AttachmentUploadConverterVisitor {
    private static final String IMAGE_MIME_TYPE_PREFIX = "image/";
    private static final Logger LOG = LoggerFactory.getLogger(AttachmentUploadConverter.class);

    private final DriveInternalApiConnector _driveInternalApiConnector;

    /**
     * Both builders are replaced after each convertUploads call. Entries never leak into the next
     * conversion run done on the same instance.
     */
    private ImmutableList.Builder<DriveDocumentAttachment> _documentAttachmentBuilder = new ImmutableList.Builder<>();
    private ImmutableList.Builder<MultipartFile> _uploadsToPersist = new ImmutableList.Builder<>();

    public AttachmentUploadConverter(DriveInternalApiConnector driveInternalApiConnector) {
        _driveInternalApiConnector = driveInternalApiConnector;
    }

    /**
     * The MIME type is guessed only from the file name's extension, not from the content. A name
     * with no extension, or one unknown to the JDK table, gives null and so counts as not an
     * image.
     */
    private static boolean isImage(String filename) {
        String mimeType = URLConnection.guessContentTypeFromName(filename);
        return mimeType != null && mimeType.startsWith(IMAGE_MIME_TYPE_PREFIX);
    }

    /**
     * Temp files already exist in drive, so each one becomes an attachment directly. There is no
     * upload and no image filter.
     */
    @Override
    public void visit(TempFile tempFile) {
        _documentAttachmentBuilder.add(
                new DriveDocumentAttachment(tempFile.getTempId(), tempFile.getName(), tempFile.getMimeType()));
    }

    /**
     * Files that are not images are dropped silently and do not appear in the result.
     */
    @Override
    public void visit(ApiFile apiFile) {
        if (isImage(apiFile.getName())) {
            _uploadsToPersist.add(new ApiMultipartFile(apiFile)); //only persist files on drive service if they are images
        }
    }

    @Override
    public void visit(MultipartFile multipartFile) {
        // The original filename can be null for some multipart sources. The image check needs a
        // name, so such a file never counts as an image.
        if (multipartFile.getOriginalFilename() != null && isImage(multipartFile.getOriginalFilename())) {
            _uploadsToPersist.add(multipartFile);
        }
    }

    @Override
    @Nonnull
    public ImmutableList<DriveDocumentAttachment> convertUploads(ItemId workstreamId, AuthorizationCheckContextWithUserId authContext) {
        // Both lists are built before the reset. If an upload below fails, the collected state is
        // still cleared, so a retry starts with nothing collected.
        ImmutableList<MultipartFile> filesToPersist = _uploadsToPersist.build();
        ImmutableList<DriveDocumentAttachment> attachments = _documentAttachmentBuilder.build();
        resetBuilders();
        // Without image uploads, no authorization check and no drive call happen. Only the
        // temp-file attachments are returned.
        if (!filesToPersist.isEmpty()) {
            // The order is kept stable: temp-file attachments come first, then the uploaded images
            // in the order they were visited.
            return ImmutableList.<DriveDocumentAttachment>builder()
                    .addAll(attachments)
                    .addAll(persistAttachmentsToDrive(filesToPersist, workstreamId, authContext))
                    .build();
        }
        return attachments;
    }

    private void resetBuilders() {
        _uploadsToPersist = new ImmutableList.Builder<>();
        _documentAttachmentBuilder = new ImmutableList.Builder<>();
    }

    private ImmutableList<DriveDocumentAttachment> persistAttachmentsToDrive(ImmutableList<MultipartFile> attachments, ItemId workstreamId,
            AuthorizationCheckContextWithUserId authContext) {
        // Authorization runs before any bytes go to drive. A user who may not post to the
        // workstream uploads nothing.
        authContext.check(workstreamId, StaticAction.WORKSTREAM_POST);

        final List<DriveTempFile> uploadedImages;
        try {
            uploadedImages = uploadImagesToDrive(attachments, authContext);
        }catch (RuntimeException e) {
            // The error is logged here and then rethrown unchanged, so callers still see the
            // original exception.
            LOG.error(e.getMessage(), e);
            throw e;
        }

        // A partial upload fails the whole conversion rather than returning a shortened list. For
        // example, if 3 images are sent and drive returns 2, an exception is thrown.
        if (uploadedImages.size() != Iterables.size(attachments)) {
            throw new IllegalStateException("Could not upload all attachments to drive");
        } else {
            /* Convert DriveTempFile to attachment */
            return uploadedImages.stream().map(
                    file -> new DriveDocumentAttachment(DriveTempId.fromUUID(file.getId()), file.getFileName(),
                            file.getContentType())).collect(ImmutableList.toImmutableList());
        }
    }

    @Nonnull
    private List<DriveTempFile> uploadImagesToDrive(ImmutableList<MultipartFile> attachments,
            AuthorizationCheckContextWithUserId authContext) {
        return _driveInternalApiConnector.uploadTempFiles(authContext.getUserId(), attachments);
    }
}
