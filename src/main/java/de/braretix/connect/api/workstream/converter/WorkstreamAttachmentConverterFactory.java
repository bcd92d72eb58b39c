/*
 * Turns workstream attachments into API attachment models. The factory is a Spring component that
 * holds the injected services, and each call to converter() returns a new visitor that uses those
 * services. Each visit method wraps its result in an Optional, and an empty result means there is
 * nothing to show for that attachment. Link attachments are wrapped as they are. Images and drive
 * documents need generated URLs first, and documents also need an access token.
 */
package de.braretix.connect.api.workstream.converter;

import com.ellebex.toro.common.shared.util.ImageType;
import com.google.common.base.Preconditions;

import de.braretix.connect.api.workstream.model.WorkstreamAttachment;
import de.braretix.connect.api.workstream.model.WorkstreamDocumentAttachment;
import de.braretix.connect.api.workstream.model.WorkstreamImageAttachment;
import de.braretix.connect.api.workstream.model.WorkstreamLinkAttachment;
import de.braretix.onx.common.service.UrlService;
import de.braretix.onx.common.shared.util.StringUtil;
import de.braretix.onx.document.business.DocumentService;
import de.braretix.onx.document.server.model.DocumentAccessTokenId;
import de.braretix.onx.drive.shared.model.DriveDocumentId;
import de.braretix.onx.profile.business.ProfileService;
import de.braretix.onx.thumbor.business.ThumborService;
import de.braretix.onx.workstream.shared.model.attachments.AttachmentVisitor;
import de.braretix.onx.workstream.shared.model.attachments.DriveDocumentAttachment;
import de.braretix.onx.workstream.shared.model.attachments.ExternalLinkAttachment;
import de.braretix.onx.workstream.shared.model.attachments.ImageAttachment;
import de.braretix.onx.workstream.shared.model.attachments.InternalLinkAttachment;
import de.braretix.onx.workstream.shared.model.attachments.MailToLinkAttachment;

import java.util.Optional;

import javax.annotation.Nonnull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class WorkstreamAttachmentConverterFactory {
    @Nonnull
    public WorkstreamAttachmentConverter converter() {
        return new WorkstreamAttachmentConverter();
    }

    /**
     * This is a non-static inner class, so it reads the enclosing factory's injected fields. Get
     * instances through converter() on the Spring-managed factory; one built from a factory whose
     * fields were never injected would hit null services.
     */
    public final class WorkstreamAttachmentConverter implements AttachmentVisitor<Optional<? extends WorkstreamAttachment>> {

        @Override
        public Optional<? extends WorkstreamAttachment> visit(ImageAttachment attachment) {
            String attachmentUrl = attachment.getUrl();
            // A blank image URL gives no download URL, so the attachment becomes empty and is not
            // converted.
            if (StringUtil.isBlank(attachmentUrl)) {
                return Optional.empty();
            }

            // The download URL and the URL pattern are both built from the same source URL and the
            // same fixed image type.
            String downloadUrl = _urlService.getImageDownloadUrl(attachmentUrl, ImageType.MDL_ALBUM_IMAGE);
            String downloadUrlPattern = _urlService.getImageDownloadUrlPattern(attachmentUrl, ImageType.MDL_ALBUM_IMAGE);
            return Optional.of(new WorkstreamImageAttachment(attachment, downloadUrl, downloadUrlPattern));
        }

        @Override
        public Optional<? extends WorkstreamAttachment> visit(InternalLinkAttachment linkAttachment) {
            return Optional.of(new WorkstreamLinkAttachment(linkAttachment));
        }

        @Override
        public Optional<? extends WorkstreamAttachment> visit(ExternalLinkAttachment linkAttachment) {
            return Optional.of(new WorkstreamLinkAttachment(linkAttachment));
        }

        @Override
        public Optional<? extends WorkstreamAttachment> visit(MailToLinkAttachment mailToLinkAttachment) {
            return Optional.of(new WorkstreamLinkAttachment(mailToLinkAttachment));
        }

        @Override
        public Optional<? extends WorkstreamAttachment> visit(DriveDocumentAttachment attachment) {
            // A missing id throws NullPointerException here, which aborts the whole conversion
            // instead of returning empty.
            DriveDocumentId documentId = Preconditions.checkNotNull(attachment.getId());
            final DocumentAccessTokenId accessToken = _documentService.createDocumentAccessToken(documentId);
            // No access token means no URL can be built, so the document yields empty.
            if (accessToken == null) {
                return Optional.empty();
            }

            final String mimeType = attachment.getMimeType();
            // The extension comes from the file name, not the MIME type. The returned file type is
            // used directly, with no null check.
            final String extension = _documentService.getFileTypeByFileName(attachment.getName()).getExtension();
            // A preview URL is built only when a MIME type is present and the thumbnail service
            // accepts it. Only in that case is true passed as the download URL's last argument.
            // Otherwise false is passed and the attachment has no preview.
            if (mimeType != null && _thumborService.thumbnailAvailable(mimeType)) {
                String previewUrl = _urlService.getDocumentThumbnailUrl(documentId, accessToken);
                String documentUrl = _urlService.getDocumentDownloadUrl(documentId, accessToken, true);
                return Optional.of(new WorkstreamDocumentAttachment(attachment, documentUrl, previewUrl, extension));
            }

            String documentUrl = _urlService.getDocumentDownloadUrl(documentId, accessToken, false);
            return Optional.of(new WorkstreamDocumentAttachment(attachment, documentUrl, extension));
        }
    }

    /**
     * These are field-injected by Spring. The inner converter reaches them through its enclosing
     * factory instance.
     */
    @Autowired
    private UrlService _urlService;

    @Autowired
    private DocumentService _documentService;

    @Autowired
    private ThumborService _thumborService;

    @Autowired
    private ProfileService _profileService;
}
