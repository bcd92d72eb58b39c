/*
 * Turns internal workstream messages into the public API message model. The Spring component holds
 * the injected collaborators, and converter() builds a converter bound to likes, comment counts
 * and optional comments that the caller has already loaded. The converter is both a Function and a
 * MessageVisitor: apply() calls accept(), which sends each message to the visit method for its
 * concrete type. Each visit method combines the shared common data (ids, timestamps, author,
 * permissions, visibility) with a type-specific data object and wraps both in the matching API
 * class. Microblog postings also read the bound maps by message id, and album image messages call
 * AlbumService and UrlService once per message.
 */
package de.braretix.connect.api.workstream.converter;

import com.ellebex.toro.common.shared.util.ImageType;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.connect.api.comment.converter.CommentConverterFactory;
import de.braretix.connect.api.comment.model.Comment;
import de.braretix.connect.api.common.model.ListSection;
import de.braretix.connect.api.common.model.ResourceAction;
import de.braretix.connect.api.like.converter.LikeConverterFactory;
import de.braretix.connect.api.like.model.Like;
import de.braretix.connect.api.person.converter.PersonConverterFactory;
import de.braretix.connect.api.person.model.Person;
import de.braretix.connect.api.workstream.model.WorkstreamAlbumCreated;
import de.braretix.connect.api.workstream.model.WorkstreamAlbumImageGeneric;
import de.braretix.connect.api.workstream.model.WorkstreamAttachment;
import de.braretix.connect.api.workstream.model.WorkstreamDriveDocumentComment;
import de.braretix.connect.api.workstream.model.WorkstreamDriveDocumentNewVersion;
import de.braretix.connect.api.workstream.model.WorkstreamEntityGeneric;
import de.braretix.connect.api.workstream.model.WorkstreamEntityParentsChanged;
import de.braretix.connect.api.workstream.model.WorkstreamEntityVersionPublished;
import de.braretix.connect.api.workstream.model.WorkstreamMessageVisibility;
import de.braretix.connect.api.workstream.model.WorkstreamMicroblogMessage;
import de.braretix.connect.api.workstream.model.WorkstreamSurveyPublished;
import de.braretix.connect.api.workstream.model.WorkstreamWikiVersionCreated;
import de.braretix.onx.album.business.AlbumService;
import de.braretix.onx.album.shared.model.DBAlbumImage;
import de.braretix.onx.comments.shared.model.GenericComment;
import de.braretix.onx.common.service.UrlService;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.common.shared.util.Numbers;
import de.braretix.onx.common.shared.util.StringUtil;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.like.shared.model.LikeStatus;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageType;
import de.braretix.onx.workstream.shared.model.attachments.Attachment;
import de.braretix.onx.workstream.shared.model.messages.AlbumCreated;
import de.braretix.onx.workstream.shared.model.messages.AlbumImageCreated;
import de.braretix.onx.workstream.shared.model.messages.DriveDocumentComment;
import de.braretix.onx.workstream.shared.model.messages.DriveDocumentNewVersion;
import de.braretix.onx.workstream.shared.model.messages.EntityCreated;
import de.braretix.onx.workstream.shared.model.messages.EntityDescriptionUpdated;
import de.braretix.onx.workstream.shared.model.messages.EntityNewMembership;
import de.braretix.onx.workstream.shared.model.messages.EntityParentsChanged;
import de.braretix.onx.workstream.shared.model.messages.EntityVersionPublished;
import de.braretix.onx.workstream.shared.model.messages.ImageCommented;
import de.braretix.onx.workstream.shared.model.messages.MessageVisitor;
import de.braretix.onx.workstream.shared.model.messages.MicroblogPosting;
import de.braretix.onx.workstream.shared.model.messages.SurveyPublished;
import de.braretix.onx.workstream.shared.model.messages.WikiVersionCreated;
import de.braretix.onx.workstream.shared.model.messages.WorkstreamMessage;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class WorkstreamMessageConverterFactory {

	@Autowired
	private WorkstreamAttachmentConverterFactory _workstreamAttachmentConverterFactory;

	@Autowired
	private CommentConverterFactory _commentConverterFactory;

	@Autowired
	private LikeConverterFactory _likeConverterFactory;

	@Autowired
	private UrlService _urlService;

	@Autowired
	private AlbumService _albumService;

	@Autowired
	private PersonConverterFactory _personConverterFactory;

	/**
	 * Creates one converter per batch of messages. The caller must load the maps first, because
	 * the converter only reads them and never fetches missing entries. Passing null for comments
	 * means no comment bodies are included, but counts are still reported.
	 */
	@Nonnull
	public WorkstreamMessageConverter converter(@Nonnull Map<? extends ItemId, LikeStatus> likes,
			@Nonnull Map<ItemId, Integer> commentCounts, @Nullable Map<ItemId, ListAndCount<GenericComment>> comments) {
		return new WorkstreamMessageConverter(likes, commentCounts, comments);
	}

	/**
	 * This is a non-static inner class, so it uses the outer component's injected services. That
	 * is why it can only be created through converter() on a fully injected factory.
	 */
	@ParametersAreNonnullByDefault
	public final class WorkstreamMessageConverter
			implements Function<WorkstreamMessage, de.braretix.connect.api.workstream.model.WorkstreamMessage>,
			MessageVisitor<de.braretix.connect.api.workstream.model.WorkstreamMessage> {

		/**
		 * Keyed by item id and used for postings here, and also handed to the comment converter,
		 * so one map supplies likes for both messages and comments.
		 */
		private final Map<? extends ItemId, LikeStatus> _likes;
		/**
		 * Total comment count per message id, reported even when the comment list itself is empty
		 * or absent.
		 */
		private final Map<ItemId, Integer> _totalCommentCounts;
		/**
		 * May be null. convertComments then returns an empty list instead of looking anything up.
		 */
		private final Map<ItemId, ListAndCount<GenericComment>> _comments;
		/**
		 * Fetched once in the constructor and reused for every posting.
		 */
		private final Function<LikeStatus, Like> _likeConverter;
		// internal actions that are exposed as API actions; all others are dropped
		private final ImmutableMap<Action, de.braretix.connect.api.common.model.Action> _supportedPermissions;

		/**
		 * The constructor is private, so only the enclosing factory can build instances. It reads
		 * _likeConverterFactory at once, so the outer fields must already be injected.
		 */
		private WorkstreamMessageConverter(Map<? extends ItemId, LikeStatus> likes, Map<ItemId, Integer> totalCommentCounts,
				@Nullable Map<ItemId, ListAndCount<GenericComment>> comments) {
			super();
			_likes = likes;
			_totalCommentCounts = totalCommentCounts;
			_comments = comments;
			_likeConverter = _likeConverterFactory.converter();
			// The key order here does not matter. Lookups are by action, and any internal action
			// missing from this map yields null, which convertMayPermissions drops.
			_supportedPermissions = ImmutableMap.<Action, de.braretix.connect.api.common.model.Action>of(
					StaticAction.WORKSTREAM_DELETE, ResourceAction.DELETE,
					StaticAction.WORKSTREAM_EDIT, ResourceAction.EDIT,
					StaticAction.COMMENT_CREATE, ResourceAction.COMMENT);
		}

		/**
		 * A null message yields null rather than an exception, so the converter can be mapped over
		 * lists that hold nulls.
		 */
		@Override
		public de.braretix.connect.api.workstream.model.WorkstreamMessage apply(@Nullable WorkstreamMessage message) {
			if (message == null) {
				return null;
			}
			// Double dispatch: the message's accept() calls back the visit method for its own
			// subtype, which returns the API object.
			return message.accept(this);
		}

		/**
		 * Every visit method calls this to fill the fields shared by all message kinds.
		 */
		@Nonnull
		private WorkstreamMessageCommonData convertBasicWorkstreamMessage(WorkstreamMessage message) {
			Person author = convertAuthor(message);
			ImmutableSet<de.braretix.connect.api.common.model.Action> may = convertMayPermissions(message);
			WorkstreamMessageVisibility visibility = convertIsPubliclyVisible(message);
			// Published and modified dates go straight into the Joda constructor, which reads a
			// null instant as the current time. Edited dates instead pass through
			// convertToDateTime, which keeps null as null.
			return new WorkstreamMessageCommonData(
					message.getId(),
					message.getOriginId(),
					message.getOriginName(),
					new DateTime(message.getPublishedAt()),
					new DateTime(message.getModifiedAt()),
					author,
					may,
					visibility);
		}

		@CheckForNull
		private DateTime convertToDateTime(@Nullable Date date) {
			if (date == null) {
				return null;
			}
			return new DateTime(date);
		}

		@Nonnull
		private Person convertAuthor(WorkstreamMessage message) {
			return _personConverterFactory.convert(message.getAuthor());
		}

		/**
		 * Maps internal permissions to API actions and keeps only the supported ones. For example,
		 * {WORKSTREAM_DELETE, COMMENT_CREATE, some other action} becomes {DELETE, COMMENT}. A null
		 * set gives an empty set, so callers never see null.
		 */
		@Nonnull
		private ImmutableSet<de.braretix.connect.api.common.model.Action> convertMayPermissions(WorkstreamMessage message) {
			ImmutableSet<Action> mayPermissions = message.getMay();
			if (mayPermissions == null) {
				return ImmutableSet.of();
			}
			// Unmapped actions return null from the map lookup, and the filter removes them before
			// collecting.
			return mayPermissions.stream()
					.map(_supportedPermissions::get)
					.filter(Objects::nonNull)
					.collect(ImmutableSet.toImmutableSet());
		}

		/**
		 * Maps the three-state Boolean to three states: null becomes UNDEFINED, true becomes
		 * PUBLIC and false becomes RESTRICTED. It does not collapse null into false.
		 */
		@Nonnull
		private WorkstreamMessageVisibility convertIsPubliclyVisible(WorkstreamMessage message) {
			Boolean isPubliclyVisible = message.isPubliclyVisible();
			if (isPubliclyVisible == null) {
				return WorkstreamMessageVisibility.UNDEFINED;
			}
			return isPubliclyVisible ? WorkstreamMessageVisibility.PUBLIC : WorkstreamMessageVisibility.RESTRICTED;
		}

		@Override
		public de.braretix.connect.api.workstream.model.WorkstreamMessage visitEntityCreated(EntityCreated message) {
			WorkstreamMessageCommonData messageData = convertBasicWorkstreamMessage(message);
			// The created, new-membership and description-updated visitors all build the same
			// EntityGenericData and WorkstreamEntityGeneric. Only the WorkstreamMessageType tag
			// tells them apart.
			EntityGenericData entityGenericData = new EntityGenericData(message.getEntityType().getName(), message.getEntityName(),
					WorkstreamMessageType.ENTITY_CREATED);
			return new WorkstreamEntityGeneric(messageData, entityGenericData);
		}

		@Override
		public de.braretix.connect.api.workstream.model.WorkstreamMessage visitEntityNewMembership(EntityNewMembership message) {
			WorkstreamMessageCommonData messageData = convertBasicWorkstreamMessage(message);
			EntityGenericData entityGenericData = new EntityGenericData(message.getEntityType().getName(), message.getEntityName(),
					WorkstreamMessageType.ENTITY_NEW_MEMBERSHIP);
			return new WorkstreamEntityGeneric(messageData, entityGenericData);
		}

		@Override
		public de.braretix.connect.api.workstream.model.WorkstreamMessage visitMicroblogPosting(MicroblogPosting posting) {
			// Only postings carry attachments, comments, likes and an edit time. The other message
			// kinds get none of these.
			List<WorkstreamAttachment> attachments = convertAttachments(posting.getAttachments());
			ListSection<Comment> comments = getComments(posting);
			Like likes = findLikeByMessage(posting);
			WorkstreamMessageCommonData messageData = convertBasicWorkstreamMessage(posting);
			MicroblogPostingData microblogPostingData = new MicroblogPostingData(
					posting.getText(),
					posting.getQuillDelta(),
					attachments,
					likes,
					comments,
					convertToDateTime(posting.getEditedAt()));
			return new WorkstreamMicroblogMessage(messageData, microblogPostingData);
		}

		/**
		 * Builds the comment section for a posting. The total comes from the counts map and the
		 * list from the comments map, so the two can differ. For example, with a count of 5 and a
		 * null comments map, the section holds an empty list with total 5.
		 */
		@Nonnull
		private ListSection<Comment> getComments(MicroblogPosting posting) {
			// The id may be absent from the counts map, so the looked-up Integer is passed through
			// Numbers.intValue rather than unboxed directly.
			int totalCommentCount = Numbers.intValue(_totalCommentCounts.get(posting.getId()));
			List<Comment> comments = convertComments(posting.getId());
			return new ListSection<>(comments, totalCommentCount);
		}

		@Nonnull
		private List<Comment> convertComments(WorkstreamMessageId workstreamMessageId) {
			// A null comments map means comments were not requested, and the result is an empty
			// immutable list.
			if (_comments == null) {
				return ImmutableList.of();
			}
			// A message with no entry gets an empty list. Otherwise each comment is converted with
			// the shared likes map, keeping the order of the loaded ListAndCount.
			ListAndCount<GenericComment> genericComments = _comments.get(workstreamMessageId);
			return genericComments == null ? ImmutableList.of() :
					genericComments.stream()
							.map(_commentConverterFactory.converter(_likes))
							.collect(Collectors.toList());
		}

		/**
		 * Looks up the posting's like status by message id. A missing entry gives Like.EMPTY
		 * instead of null, so the posting always has a like object.
		 */
		@Nonnull
		private Like findLikeByMessage(WorkstreamMessage message) {
			LikeStatus likeStatus = _likes.get(message.getId());
			if (likeStatus == null) {
				return Like.EMPTY;
			}
			return _likeConverter.apply(likeStatus);
		}

		/**
		 * The attachments list must not be null, because it is iterated directly. One attachment
		 * converter serves the whole list.
		 */
		@Nonnull
		private ImmutableList<WorkstreamAttachment> convertAttachments(ImmutableList<? extends Attachment> attachments) {
			WorkstreamAttachmentConverterFactory.WorkstreamAttachmentConverter converter = _workstreamAttachmentConverterFactory.converter();
			ImmutableList.Builder<WorkstreamAttachment> attachmentBuilder = ImmutableList.builder();
			for (Attachment attachment : attachments) {
				// The attachment visitor returns an Optional. Empty results are skipped, so the
				// output can be shorter than the input.
				Optional<? extends WorkstreamAttachment> workstreamAttachment = attachment.accept(converter);
				workstreamAttachment.ifPresent(attachmentBuilder::add);
			}
			return attachmentBuilder.build();
		}

		@Override
		public de.braretix.connect.api.workstream.model.WorkstreamMessage visitAlbumCreated(AlbumCreated message) {
			AlbumCreatedData albumCreatedData = new AlbumCreatedData(message.getAlbumId(), message.getAlbumTitle());
			return new WorkstreamAlbumCreated(convertBasicWorkstreamMessage(message), albumCreatedData);
		}

		/**
		 * Album image created and image commented build identical data and differ only in the type
		 * tag. Both look up the image once and derive a URL and a URL pattern from its filename.
		 */
		@Override
		public de.braretix.connect.api.workstream.model.WorkstreamMessage visitAlbumImageCreated(AlbumImageCreated message) {
			// This call runs once for each album image message converted.
			DBAlbumImage image = _albumService.getDBImageById(message.getImageId());
			String imageUrl = getUrlForImage(image);
			String imageUrlPattern = getUrlPatternForImage(image);
			AlbumImageGenericData albumImageGenericData = new AlbumImageGenericData(
					message.getAlbumId(),
					message.getAlbumName(),
					message.getImageId(),
					imageUrl,
					imageUrlPattern,
					message.getImageName(),
					WorkstreamMessageType.ALBUM_IMAGE_CREATED);
			return new WorkstreamAlbumImageGeneric(convertBasicWorkstreamMessage(message), albumImageGenericData);
		}

		/**
		 * Returns null for a missing image or a blank filename, which makes both derived URLs null
		 * as well.
		 */
		@CheckForNull
		private String getImageFilename(@Nullable DBAlbumImage image) {
			if (image == null) {
				return null;
			}
			String filename = image.getFilename();
			if (StringUtil.isBlank(filename)) {
				return null;
			}
			return filename;
		}

		/**
		 * Returns a download URL for the image's filename at the album image size, or null when
		 * there is no usable filename.
		 */
		@CheckForNull
		private String getUrlForImage(@Nullable DBAlbumImage image) {
			String filename = getImageFilename(image);
			if (filename == null) {
				return null;
			}
			return _urlService.getImageDownloadUrl(filename, ImageType.MDL_ALBUM_IMAGE);
		}

		/**
		 * Same null rule as getUrlForImage, but asks UrlService for the URL pattern form.
		 */
		@CheckForNull
		private String getUrlPatternForImage(@Nullable DBAlbumImage image) {
			String filename = getImageFilename(image);
			if (filename == null) {
				return null;
			}
			return _urlService.getImageDownloadUrlPattern(filename, ImageType.MDL_ALBUM_IMAGE);
		}

		@Override
		public de.braretix.connect.api.workstream.model.WorkstreamMessage visitWikiVersionCreated(WikiVersionCreated message) {
			WikiVersionCreatedData versionCreatedData = new WikiVersionCreatedData(
					message.getEntityType().getName(),
					message.getEntityName(),
					message.getVersion());
			return new WorkstreamWikiVersionCreated(convertBasicWorkstreamMessage(message), versionCreatedData);
		}

		@Override
		public de.braretix.connect.api.workstream.model.WorkstreamMessage visitDriveDocumentNewVersion(DriveDocumentNewVersion message) {
			DriveDocumentNewVersionData documentNewVersionData = new DriveDocumentNewVersionData(
					message.getDocumentId(),
					message.getVersion(),
					message.getDocumentName());
			return new WorkstreamDriveDocumentNewVersion(convertBasicWorkstreamMessage(message), documentNewVersionData);
		}

		@Override
		public de.braretix.connect.api.workstream.model.WorkstreamMessage visitDriveDocumentComment(DriveDocumentComment message) {
			DriveDocumentCommentData documentCommentData = new DriveDocumentCommentData(
					message.getDocumentId(),
					message.getDocumentName());
			return new WorkstreamDriveDocumentComment(convertBasicWorkstreamMessage(message), documentCommentData);
		}

		/**
		 * Mirrors visitAlbumImageCreated, tagging the result as ALBUM_IMAGE_COMMENTED.
		 */
		@Override
		public de.braretix.connect.api.workstream.model.WorkstreamMessage visitImageCommented(ImageCommented message) {
			DBAlbumImage image = _albumService.getDBImageById(message.getImageId());
			String imageUrl = getUrlForImage(image);
			String imageUrlPattern = getUrlPatternForImage(image);
			AlbumImageGenericData albumImageGenericData = new AlbumImageGenericData(
					message.getAlbumId(),
					message.getAlbumName(),
					message.getImageId(),
					imageUrl,
					imageUrlPattern,
					message.getImageName(),
					WorkstreamMessageType.ALBUM_IMAGE_COMMENTED);
			return new WorkstreamAlbumImageGeneric(convertBasicWorkstreamMessage(message), albumImageGenericData);
		}

		@Override
		public de.braretix.connect.api.workstream.model.WorkstreamMessage visitEntityDescriptionUpdated(EntityDescriptionUpdated message) {
			WorkstreamMessageCommonData messageData = convertBasicWorkstreamMessage(message);
			EntityGenericData entityGenericData = new EntityGenericData(message.getEntityType().getName(), message.getEntityName(),
					WorkstreamMessageType.ENTITY_DESCRIPTION_UPDATED);
			return new WorkstreamEntityGeneric(messageData, entityGenericData);
		}

		/**
		 * Takes the version string from the message and the change message from its version
		 * object, so getVersion() is dereferenced here.
		 */
		@Override
		public de.braretix.connect.api.workstream.model.WorkstreamMessage visitEntityVersionPublished(EntityVersionPublished message) {
			EntityVersionPublishedData entityVersionPublishedData = new EntityVersionPublishedData(
					message.getEntityType().getName(),
					message.getEntityName(),
					message.getVersionString(),
					message.getVersion().getChangeMessage()
			);
			return new WorkstreamEntityVersionPublished(convertBasicWorkstreamMessage(message), entityVersionPublishedData);
		}

		/**
		 * Passes the new parents through unchanged. The previous parents are not part of the API
		 * data.
		 */
		@Override
		public de.braretix.connect.api.workstream.model.WorkstreamMessage visit(EntityParentsChanged message) {
			EntityParentsChangedData entityParentsChangedData = new EntityParentsChangedData(
					message.getEntityType().getName(),
					message.getEntityName(),
					message.getNewParents()
			);
			return new WorkstreamEntityParentsChanged(convertBasicWorkstreamMessage(message), entityParentsChangedData);
		}

		/**
		 * Only the survey id and title are carried over, alongside the common message data.
		 */
		@Override
		public de.braretix.connect.api.workstream.model.WorkstreamMessage visitSurveyPublished(SurveyPublished message) {
			SurveyPublishedData surveyPublishedData = new SurveyPublishedData(
				message.getSurveyId(),
				message.getSurveyTitle()
			);
			return new WorkstreamSurveyPublished(convertBasicWorkstreamMessage(message), surveyPublishedData);
		}
	}
}
