/*
 * Persists the attachments of one message, one visit method per attachment type, and returns each
 * attachment with the id assigned by storage filled in. Images are inserted into the parent's
 * default album inside a transaction; internal, external and mail-to links all go through the
 * shared link save; drive documents are created from an uploaded temp file and attached to the
 * message. The uploader, parent and message id are fixed per instance, so a visitor serves the
 * attachments of a single message. Each visit mutates the attachment passed in and returns that
 * same object.
 */
package de.braretix.onx.workstream.business.impl;

import com.ellebex.toro.common.shared.model.InvalidIdServiceException;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.album.business.AlbumService;
import de.braretix.onx.album.shared.model.AlbumId;
import de.braretix.onx.common.business.InvalidIDException;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.drive.shared.model.DriveDocumentId;
import de.braretix.onx.drive.shared.model.DriveTempId;
import de.braretix.onx.link.business.LinkService;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;
import de.braretix.onx.workstream.shared.model.attachments.Attachment;
import de.braretix.onx.workstream.shared.model.attachments.AttachmentVisitor;
import de.braretix.onx.workstream.shared.model.attachments.DriveDocumentAttachment;
import de.braretix.onx.workstream.shared.model.attachments.ExternalLinkAttachment;
import de.braretix.onx.workstream.shared.model.attachments.ImageAttachment;
import de.braretix.onx.workstream.shared.model.attachments.InternalLinkAttachment;
import de.braretix.onx.workstream.shared.model.attachments.LinkAttachment;
import de.braretix.onx.workstream.shared.model.attachments.MailToLinkAttachment;

import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.TransactionStatus;

public class AttachmentSavingVisitor implements AttachmentVisitor<Attachment>
{
	private static final Logger LOGGER = LoggerFactory.getLogger(AttachmentSavingVisitor.class);
	private final AlbumService _albumService;
	private final LinkService _linkService;
	private final PersonId _uploader;
	private final ItemId _parentId;
	private final WorkstreamMessageId _messageId;
	private final TransactionHelper _transactionHelper;
	private final DriveDocumentAttachmentCreator _driveAttachmentCreator;

	@ParametersAreNonnullByDefault
	/* package */ AttachmentSavingVisitor(
			WorkstreamMessageId messageId,
			AlbumService albumService,
			LinkService linkService,
			PersonId uploader,
			@Nullable ItemId parentId,
			TransactionHelper transactionHelper,
			DriveDocumentAttachmentCreator driveAttachmentCreator)
	{
		_albumService = albumService;
		_linkService = linkService;
		_uploader = uploader;
		// May be null; passed unchanged to the album lookup and to the drive attachment creator.
		_parentId = parentId;
		_messageId = messageId;
		_transactionHelper = transactionHelper;
		_driveAttachmentCreator = driveAttachmentCreator;
	}

	@Override
	public ImageAttachment visit(final ImageAttachment attachment)
	{
		// The default-album lookup-or-create and the image insert run together inside the
		// transaction opened by the helper.
		return _transactionHelper.doInTransaction((final TransactionStatus status) ->
		{
			try
			{
				final AlbumId albumId = _albumService.getOrCreateDefaultAlbum(_parentId).getId();
				// The attachment's URL is stored as the image, and the id returned by the insert
				// replaces the attachment's id.
				attachment.setId(_albumService.insertDBImage(albumId, "", attachment.getUrl(), _uploader, false));
				return attachment;
			}
			catch (InvalidIDException e)
			{
				// Rethrows with only the message text; the original exception is not kept as
				// cause.
				throw new InvalidIdServiceException(e.getMessage());
			}
		});
	}

	@Override
	public InternalLinkAttachment visit(InternalLinkAttachment linkAttachment)
	{
		return visitLinkAttachment(linkAttachment);
	}

	@Override
	public ExternalLinkAttachment visit(ExternalLinkAttachment linkAttachment)
	{
		return visitLinkAttachment(linkAttachment);
	}

	@Override
	public MailToLinkAttachment visit(MailToLinkAttachment mailToLinkAttachment)
	{
		return visitLinkAttachment(mailToLinkAttachment);
	}

	/**
	 * Generic so each link visit returns its own concrete link type without a cast.
	 */
	@Nonnull
	private <L extends LinkAttachment> L visitLinkAttachment(@Nonnull L link)
	{
		// Unlike the image insert, the link save is not wrapped in a transaction here.
		link.setId(_linkService.saveLink(link.getUrl(), link.getRawTitle()));
		return link;
	}

	@Override
	public DriveDocumentAttachment visit(final DriveDocumentAttachment driveAttachment)
	{
		final DriveTempId tempId = driveAttachment.getTempId();
		// Without a temp id, an attachment that already has an id counts as saved and is returned
		// unchanged; one with neither is rejected.
		if (tempId == null)
		{
			if (driveAttachment.getId() != null)
			{
				// already saved
				return driveAttachment;
			}
			throw new IllegalArgumentException("missing tempId for drive attachment");
		}
		final UUID tempUUID = tempId.getUUID();
		// The creator works on a set of temp UUIDs; here it is always called with this single
		// upload.
		final ImmutableMap<UUID, DriveDocumentId> resultMap =
				_driveAttachmentCreator.attachTempFilesToWorkstreamItem(ImmutableSet.of(tempUUID), _messageId, _uploader, _parentId);
		final DriveDocumentId driveDocumentId = resultMap.get(tempUUID);
		// If the result holds no entry for the temp UUID, the attachment is returned without an id
		// and no error is raised.
		if (driveDocumentId != null)
		{
			driveAttachment.setId(driveDocumentId);
		}
		return driveAttachment;
	}
}
