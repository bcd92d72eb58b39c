/*
 * Builds display attachments for a mixed set of item ids by splitting the ids by their concrete id
 * type (album image, link, drive document) and loading each kind from its own service. Like and
 * comment counts are fetched once for all ids up front and handed to the image and drive loaders,
 * which fall back to zero for ids without a count; link attachments get no counts. The three
 * per-type maps are merged into one immutable map keyed by item id. Ids of other types, and ids
 * for which a service returns no item, do not appear in the result.
 */
package de.braretix.onx.workstream.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.google.common.base.Supplier;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;

import de.braretix.onx.album.business.AlbumService;
import de.braretix.onx.album.shared.model.AlbumImageId;
import de.braretix.onx.album.shared.model.DBAlbumImage;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithLocale;
import de.braretix.onx.comments.business.CommentsService;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.drive.business.DriveDocumentItemHandler;
import de.braretix.onx.drive.business.model.DriveDocumentItem;
import de.braretix.onx.drive.shared.model.DriveDocumentId;
import de.braretix.onx.like.business.LikeService;
import de.braretix.onx.link.business.LinkService;
import de.braretix.onx.link.shared.model.LinkId;
import de.braretix.onx.link.shared.server.model.LinkModel;
import de.braretix.onx.workstream.shared.model.attachments.Attachment;
import de.braretix.onx.workstream.shared.model.attachments.DriveDocumentAttachment;
import de.braretix.onx.workstream.shared.model.attachments.ImageAttachment;
import de.braretix.onx.workstream.shared.model.attachments.LinkAttachment;

import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("attachmentCreatorService")
public class AttachmentCreatorService
{
	@Autowired
	private AlbumService _albumService;

	@Autowired
	private Settings _settings;

	@Autowired
	private LikeService _likeService;

	@Autowired
	private CommentsService _commentsService;

	@Autowired
	private LinkService _linkService;

	@Autowired
	private DriveDocumentItemHandler _driveDocumentItemHandler;

	/**
	 * Reads the favicon URL from settings on each get() call rather than at construction, when the
	 * autowired _settings field is not yet injected.
	 */
	private final Supplier<String> _faviconSupplier = new Supplier<String>() {
		@Override
		public String get()
		{
			return _settings.getFavIconUrl();
		}
	};

	@Nonnull
	public ImmutableMap<ItemId, Attachment> loadAttachments(@Nonnull AuthorizationCheckContextWithLocale authCtx, @Nonnull Iterable<ItemId> attachmentIds)
	{
		// attachmentIds is iterated five times (two copies here, three filters below), so it must
		// be re-iterable; a one-shot iterable would leave the later passes empty.
		final Map<ItemId, Integer> likeCount = _likeService.getLikeCount(ImmutableSet.copyOf(attachmentIds), authCtx);
		final Map<ItemId, Integer> commentCount = _commentsService.getCommentsCounts(ImmutableSet.copyOf(attachmentIds));

		// The builder's build() throws on a key put twice, which is why each loader puts each id
		// at most once.
		ImmutableMap.Builder<ItemId, Attachment> attachmentBuilder = ImmutableMap.builder();

		// Iterables.filter yields a lazy view that may hold duplicates; loadImageAttachments
		// de-duplicates it itself, while link and drive ids are collected into sets on the next
		// lines.
		attachmentBuilder.putAll(loadImageAttachments(Iterables.filter(attachmentIds, AlbumImageId.class), likeCount, commentCount));
		// Links are loaded without the like and comment count maps.
		attachmentBuilder.putAll(loadLinkAttachments(FluentIterable.from(attachmentIds).filter(LinkId.class).toSet()));
		attachmentBuilder.putAll(loadDriveAttachments(FluentIterable.from(attachmentIds).filter(DriveDocumentId.class).toSet(), likeCount, commentCount));

		return attachmentBuilder.build();
	}

	@Nonnull
	private Map<DriveDocumentId,DriveDocumentAttachment> loadDriveAttachments(
			@Nonnull final ImmutableSet<DriveDocumentId> driveDocumentIds,
			@Nonnull final Map<ItemId, Integer> likeCountMap,
			@Nonnull final Map<ItemId, Integer> commentCountMap)
	{
		// Iterates what the handler returns, so requested ids with no drive item are skipped; the
		// map key is stored, while counts are looked up by item.getId().
		final Map<DriveDocumentId, DriveDocumentItem> itemsById = _driveDocumentItemHandler.getByIds(driveDocumentIds);
		ImmutableMap.Builder<DriveDocumentId, DriveDocumentAttachment> attachmentBuilder = ImmutableMap.builder();
		for (Map.Entry<DriveDocumentId, DriveDocumentItem> entry : itemsById.entrySet())
		{
			final DriveDocumentItem item = entry.getValue();
			// Example: if likeCountMap has no entry for this document, likeCount is 0.
			final int likeCount = getCountFromMap(likeCountMap, item.getId(), 0);
			final int commentCount = getCountFromMap(commentCountMap, item.getId(), 0);
			final DriveDocumentAttachment driveAttachment = new DriveDocumentAttachment(item.getId(), item.getName(), item.getFileSize(),
					item.getMimeType(), likeCount, commentCount);
			attachmentBuilder.put(entry.getKey(), driveAttachment);
		}
		return attachmentBuilder.build();
	}

	@Nonnull
	private Map<LinkId, LinkAttachment> loadLinkAttachments(@Nonnull Set<LinkId> linkIds)
	{
		final Map<LinkId, LinkModel> linkMap = _linkService.getByIds(linkIds);
		// transformValues gives a lazy view that runs LinkAttachmentConverter on each value read;
		// the putAll in loadAttachments reads every value once when copying into the immutable
		// builder.
		return Maps.transformValues(linkMap, new LinkAttachmentConverter());
	}

	@Nonnull
	private ImmutableMap<AlbumImageId, Attachment> loadImageAttachments(@Nonnull Iterable<AlbumImageId> albumImageIds,
			@Nonnull final Map<ItemId, Integer> likeCountMap,
			@Nonnull final Map<ItemId, Integer> commentCountMap)
	{
		ImmutableMap.Builder<AlbumImageId, Attachment> mapBuilder = ImmutableMap.builder();
		// An empty input returns an empty map without calling the album service.
		if (Iterables.isEmpty(albumImageIds))
		{
			return mapBuilder.build();
		}
		final Map<AlbumImageId, DBAlbumImage> imageMap = _albumService.getDBImagesByIds(ImmutableSet.copyOf(albumImageIds));

		// Iterates the caller's ids, de-duplicated, rather than imageMap, so each id is put at most
		// once.
		for (AlbumImageId albumImageId : ImmutableSet.copyOf(albumImageIds))
		{
			final DBAlbumImage image = imageMap.get(albumImageId);
			if (image == null)
			{
				// invalid image id
				continue;
			}

			final int likeCount = getCountFromMap(likeCountMap, image.getId(), 0);
			final int commentCount = getCountFromMap(commentCountMap, image.getId(), 0);
			// The entry is keyed by the loaded image's id, not by the requested albumImageId.
			mapBuilder.put(image.getId(), new ImageAttachment(image.getId(), image.getFilename(), image.getTitle(), likeCount, commentCount));
		}
		return mapBuilder.build();
	}

	/**
	 * Returns defaultValue when the key is absent or mapped to null; e.g. with {A→3}, key B and
	 * default 0 the result is 0, and key A gives 3.
	 */
	private static int getCountFromMap(@Nonnull Map<? extends ItemId, Integer> countMap, @Nonnull ItemId keyId, int defaultValue)
	{
		final Integer count = countMap.get(keyId);
		return count != null ? count : defaultValue;
	}
}
