/*
 * Presents a link attachment of any of three kinds. Each typed constructor fixes the
 * AttachmentType for its source class and delegates to the general one. The general constructor
 * takes the id and URL from the LinkAttachment and keeps its raw title. The title is the only
 * field added to the base, and it may be null.
 */
package de.braretix.connect.api.workstream.model;

import com.ellebex.toro.common.shared.util.ObjectUtil;

import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.workstream.shared.model.attachments.ExternalLinkAttachment;
import de.braretix.onx.workstream.shared.model.attachments.InternalLinkAttachment;
import de.braretix.onx.workstream.shared.model.attachments.LinkAttachment;
import de.braretix.onx.workstream.shared.model.attachments.MailToLinkAttachment;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

public class WorkstreamLinkAttachment extends WorkstreamAttachment {

    private final String _title;

    public WorkstreamLinkAttachment(@Nonnull ExternalLinkAttachment externalLinkAttachment) {
        this(externalLinkAttachment, AttachmentType.EXTERNAL_LINK);
    }

    public WorkstreamLinkAttachment(@Nonnull InternalLinkAttachment internalLinkAttachment) {
        this(internalLinkAttachment, AttachmentType.INTERNAL_LINK);
    }

    public WorkstreamLinkAttachment(@Nonnull MailToLinkAttachment mailToLinkAttachment) {
        this(mailToLinkAttachment, AttachmentType.MAILTO_LINK);
    }

    /**
     * Public, so a caller can pair any LinkAttachment with any type; the typed constructors above
     * keep the two consistent.
     */
    public WorkstreamLinkAttachment(@Nonnull LinkAttachment linkAttachment, @Nonnull AttachmentType attachmentType) {
        super((ItemId) ObjectUtil.checkNotNull(linkAttachment.getId()), linkAttachment.getUrl(), attachmentType);

        _title = linkAttachment.getRawTitle();
    }

    @CheckForNull
    public String getTitle() {
        return _title;
    }

}
