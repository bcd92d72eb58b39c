/*
 * Maps each workstream message type to the Spring bean that handles it, using a visitor.
 * getHandler passes this service to the type's accept method, and the visit method that the type
 * picks returns the matching injected handler. Types without a dedicated handler get a built-in
 * fallback that supplies no attributes and converts nothing.
 */
package de.braretix.onx.workstream.business.impl;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.album.business.AlbumCreatedStreamHandler;
import de.braretix.onx.album.business.AlbumImageCreatedStreamHandler;
import de.braretix.onx.album.business.ImageCommentedStreamHandler;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithLocale;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.container.business.DriveDocumentCommentStreamHandler;
import de.braretix.onx.container.business.DriveDocumentNewVersionStreamHandler;
import de.braretix.onx.container.business.EntityCreatedStreamHandler;
import de.braretix.onx.container.business.EntityDescriptionUpdatedHandler;
import de.braretix.onx.container.business.EntityNewMembershipHandler;
import de.braretix.onx.container.business.EntityParentsChangedStreamHandler;
import de.braretix.onx.container.business.EntityVersionPublishedStreamHandler;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.survey.business.SurveyPublishedStreamHandler;
import de.braretix.onx.wikieditor.business.WikiNewVersionStreamHandler;
import de.braretix.onx.workstream.business.MicroblogPostingHandler;
import de.braretix.onx.workstream.business.WorkstreamHandlerForTypeService;
import de.braretix.onx.workstream.business.WorkstreamMessageHandler;
import de.braretix.onx.workstream.shared.model.DBWorkstreamMessage;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageType;
import de.braretix.onx.workstream.shared.model.messages.WorkstreamMessage;

import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("workstreamHandlerForTypeService")
public class WorkstreamHandlerForTypeServiceImpl implements WorkstreamHandlerForTypeService {

	/**
	 * The wildcard return lets callers receive handlers for different message classes through one
	 * method; the concrete handler depends entirely on which visit method the type's accept calls.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public WorkstreamMessageHandler<?> getHandler(final WorkstreamMessageType type) {
		return type.accept(this);
	}

	/**
	 * Fallback shared by all unsupported types, holding no state. It asks for no attributes to be
	 * deleted, keeps messages that have no attachments, and converts any input to an empty map, so
	 * such messages produce no output.
	 */
	private static final WorkstreamMessageHandler<WorkstreamMessage> UNSUPPORTED_TYPE_HANDLER =
			new WorkstreamMessageHandler<WorkstreamMessage>() {
				@Override
				public ImmutableSetMultimap<String, String> attributesToDelete(final Set<? extends ItemId> itemIds) {
					return ImmutableSetMultimap.of();
				}
				// Returning true means a message of an unsupported type is kept even when it has
				// no attachments.
				@Override
				public boolean keepMessageWithNoAttachments() {
					return true;
				}
				// Ignores all inputs, including permissions and the authorization context, and
				// always returns an empty map.
				@Override
				public ImmutableMap<WorkstreamMessageId, WorkstreamMessage> convert(final Iterable<DBWorkstreamMessage> messages, final Map<PersonId, PersonTeaserModel> personTeasers,
						final ImmutableSetMultimap<Optional<WorkstreamMessageId>, Action> workstreamPermissions,
						AuthorizationCheckContextWithLocale authorizationContext) {
					return ImmutableMap.of();
				}
			};

	/**
	 * Spring fills these fields after construction, so getHandler must not be called before
	 * injection has finished; until then every visit method except visitUnsupportedType would
	 * return null.
	 */
	@Autowired
	private AlbumCreatedStreamHandler _albumCreatedStreamHandler;
	@Autowired
	private AlbumImageCreatedStreamHandler _albumImageCreatedStreamHandler;
	@Autowired
	private EntityCreatedStreamHandler _entityCreatedStreamHandler;
	@Autowired
	private EntityNewMembershipHandler _entityNewMembershipHandler;
	@Autowired
	private ImageCommentedStreamHandler _imageCommentedStreamHandler;
	@Autowired
	private MicroblogPostingHandler _microblogPostingHandler;
	@Autowired
	private WikiNewVersionStreamHandler _wikiNewVersionStreamHandler;
	@Autowired
	private EntityDescriptionUpdatedHandler _entityDescriptionUpadtedHandler;
	@Autowired
	private EntityVersionPublishedStreamHandler _entityVersionPublishedHandler;
	@Autowired
	private EntityParentsChangedStreamHandler _entityParentsChangedHandler;
	@Autowired
	private SurveyPublishedStreamHandler _surveyPublishedStreamHandler;
	@Autowired
	private DriveDocumentNewVersionStreamHandler _driveDocumentNewVersionStreamHandler;
	@Autowired
	private DriveDocumentCommentStreamHandler _driveDocumentCommentStreamHandler;

	@Override
	public AlbumCreatedStreamHandler visitAlbumCreated() {
		return _albumCreatedStreamHandler;
	}

	@Override
	public ImageCommentedStreamHandler visitAlbumImageCommented() {
		return _imageCommentedStreamHandler;
	}

	@Override
	public AlbumImageCreatedStreamHandler visitAlbumImageCreated() {
		return _albumImageCreatedStreamHandler;
	}

	@Override
	public DriveDocumentNewVersionStreamHandler visitDriveDocumentNewVersion() {
		return _driveDocumentNewVersionStreamHandler;
	}

	/**
	 * Declared with the wider WorkstreamMessageHandler<?> return type, unlike most visit methods,
	 * which return the concrete handler class.
	 */
	@Override
	public WorkstreamMessageHandler<?> visitDriveDocumentComment() {
		return _driveDocumentCommentStreamHandler;
	}

	@Override
	public EntityCreatedStreamHandler visitEntityCreated() {
		return _entityCreatedStreamHandler;
	}

	@Override
	public EntityNewMembershipHandler visitEntityNewMembership() {
		return _entityNewMembershipHandler;
	}

	@Override
	public MicroblogPostingHandler visitMicroblogPosting() {
		return _microblogPostingHandler;
	}

	@Override
	public WikiNewVersionStreamHandler visitWikiVersionCreated() {
		return _wikiNewVersionStreamHandler;
	}

	@Override
	public EntityDescriptionUpdatedHandler visitEntityDescriptionUpdated() {
		return _entityDescriptionUpadtedHandler;
	}

	@Override
	public EntityVersionPublishedStreamHandler visitEntityVersionPublished() {
		return _entityVersionPublishedHandler;
	}

	@Override
	public EntityParentsChangedStreamHandler visitEntityParentsChanged() {
		return _entityParentsChangedHandler;
	}

	@Override
	public WorkstreamMessageHandler<?> visitSurveyPublished() {
		return _surveyPublishedStreamHandler;
	}

	/**
	 * The only visit method that returns no injected bean; it hands back the shared fallback
	 * instead.
	 */
	@Override
	public WorkstreamMessageHandler<?> visitUnsupportedType() {
		return UNSUPPORTED_TYPE_HANDLER;
	}
}
