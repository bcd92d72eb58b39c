/*
 * Turns domain events into workstream activity messages and subscribes the acting person to the
 * item they created or commented on. Each handler is a Guava EventBus subscriber marked
 * @AllowConcurrentEvents, so the bus may call it from several threads at once. The class keeps no
 * mutable state of its own, only the injected services. A typical handler reads the event, calls
 * LikeService.subscribeToItems with the person's authorization context, builds an
 * ActivityWorkstreamMessage and hands it to addMessageToStream. For albums, images and comments, a
 * message is written only when the item's root item is an entity, as getEntityRoot decides.
 */
package de.braretix.onx.workstream.business.impl;

import com.google.common.collect.ImmutableSet;
import com.google.common.eventbus.AllowConcurrentEvents;
import com.google.common.eventbus.Subscribe;

import de.braretix.onx.album.business.events.AlbumCreatedEvent;
import de.braretix.onx.album.business.events.ImageCreatedEvent;
import de.braretix.onx.album.shared.model.AlbumImageId;
import de.braretix.onx.album.shared.model.DBAlbum;
import de.braretix.onx.album.shared.model.DBAlbumImage;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithLocale;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.business.AuthorizationContextProvider;
import de.braretix.onx.comments.business.events.CommentCreatedEvent;
import de.braretix.onx.comments.shared.model.db.DBComment;
import de.braretix.onx.common.business.InvalidIDException;
import de.braretix.onx.common.business.events.ServerEventHandler;
import de.braretix.onx.common.shared.model.EntityVersionClientModel;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.business.ItemService;
import de.braretix.onx.container.business.events.EntityCreatedEvent;
import de.braretix.onx.container.business.events.EntityDescriptionUpdatedEvent;
import de.braretix.onx.container.business.events.EntityParentsChangedByUserEvent;
import de.braretix.onx.container.business.events.EntityVersionPublishedEvent;
import de.braretix.onx.container.business.events.NewMembershipEvent;
import de.braretix.onx.container.shared.model.DefaultItemIdVisitor;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityVersionType;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.drive.business.DriveDocumentItemHandler;
import de.braretix.onx.drive.business.model.DriveDocumentItem;
import de.braretix.onx.drive.shared.model.DriveDocumentId;
import de.braretix.onx.like.business.LikeService;
import de.braretix.onx.survey.business.events.SurveyPublishedEvent;
import de.braretix.onx.survey.shared.model.DBSurvey;
import de.braretix.onx.wikieditor.business.events.NewWikiVersionEvent;
import de.braretix.onx.workstream.business.WorkstreamService;
import de.braretix.onx.workstream.business.event.MicroblogPostingSavedEvent;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;
import de.braretix.onx.workstream.shared.model.messages.ActivityWorkstreamMessage;
import de.braretix.onx.workstream.shared.model.messages.AlbumCreated;
import de.braretix.onx.workstream.shared.model.messages.AlbumImageCreated;
import de.braretix.onx.workstream.shared.model.messages.DriveDocumentComment;
import de.braretix.onx.workstream.shared.model.messages.EntityCreated;
import de.braretix.onx.workstream.shared.model.messages.EntityDescriptionUpdated;
import de.braretix.onx.workstream.shared.model.messages.EntityNewMembership;
import de.braretix.onx.workstream.shared.model.messages.EntityParentsChanged;
import de.braretix.onx.workstream.shared.model.messages.EntityVersionPublished;
import de.braretix.onx.workstream.shared.model.messages.ImageCommented;
import de.braretix.onx.workstream.shared.model.messages.SurveyPublished;
import de.braretix.onx.workstream.shared.model.messages.WikiVersionCreated;

import java.util.Optional;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Adds workstream messages for server events.
 * This class also subscribes the acting users to the items they created
 * if the subscriptions should be updated.
 */
@Service("feedService")
public class FeedServiceImpl implements ServerEventHandler {
    @Autowired
    private WorkstreamService _workstreamService;

    @Autowired
    private ItemService _itemService;

    /**
     * Used here only to subscribe a person to items, so that person follows the new album, image,
     * comment target, entity or posting.
     */
    @Autowired
    private LikeService _likeService;

    @Autowired
    private DriveDocumentItemHandler _driveDocumentService;

    @Autowired
    private AuthorizationContextProvider _authorizationContextProvider;

    @Autowired
    private EntityService _entityService;

    /**
     * Resolves the topmost item above id through ItemService and reports it only if that root is
     * an entity; a root of any other item type gives an empty Optional, and callers then write no
     * message.
     */
    @Nonnull
    private Optional<EntityId> getEntityRoot(@Nonnull ItemId id) throws InvalidIDException {
        Item<?> rootItem = _itemService.getRootItem(id);
        ItemId rootItemId = rootItem.getId();
        // The visitor dispatches on the concrete id type: an EntityId root is wrapped in
        // Optional.of, and every other id kind falls into visitDefault and gives Optional.empty().
        return rootItemId.accept(new DefaultItemIdVisitor<Optional<EntityId>>() {
            @Override
            public Optional<EntityId> visit(EntityId entityId) {
                return Optional.of(entityId);
            }

            @Override
            public Optional<EntityId> visitDefault(ItemId itemId) {
                return Optional.empty();
            }
        });
    }

    @Subscribe
    @AllowConcurrentEvents
    public void onAlbumCreated(@Nonnull AlbumCreatedEvent e) throws InvalidIDException {
        DBAlbum album = e.getAlbum();
        PersonId ownerId = album.getOwnerId();
        // An album without an owner gets no subscription. The feed message below is decided only
        // by the event flag and the root, so it is still built, with ownerId as read here.
        if (null != ownerId) {
            // subscribe to newly created albums
            _likeService.subscribeToItems(ImmutableSet.of(album.getId()), _authorizationContextProvider.getAuthorizationContextForUser(ownerId));
        }
        if (e.isGenerateFeedMessage()) {
            // The root is looked up from the album's parent id rather than the album's own id, so
            // an album placed under an entity resolves to that entity.
            Optional<EntityId> root = getEntityRoot(album.getParentId());
            if (root.isPresent()) {
                addMessageToStream(new AlbumCreated(album.getId(), ownerId, root.get()));
            }
        }
    }

    @Subscribe
    @AllowConcurrentEvents
    public void onImageCreated(@Nonnull ImageCreatedEvent e) throws InvalidIDException {
        DBAlbumImage image = e.getImage();

        // subscribe the image owner to the image
        _likeService.subscribeToItems(ImmutableSet.of(image.getId()),
                _authorizationContextProvider.getAuthorizationContextForUser(image.getOwnerId()));

        // The owner is subscribed even when no feed message is wanted. The message needs both the
        // event flag and an entity root, and it copies the album and image titles so the feed can
        // show them.
        if (e.isGenerateFeedMessage()) {
            // add workstream messages
            DBAlbum album = e.getAlbum();
            Optional<EntityId> root = getEntityRoot(album.getParentId());
            if (root.isPresent()) {
                AlbumImageCreated message = new AlbumImageCreated(image.getId(), album.getId(), image.getOwnerId(), root.get());
                message.setAlbumName(album.getTitle());
                message.setImageName(image.getTitle());
                addMessageToStream(message);
            }
        }
    }

    @Subscribe
    @AllowConcurrentEvents
    public void onAddComment(@Nonnull CommentCreatedEvent e) throws InvalidIDException {
        DBComment comment = e.getComment();
        PersonId authorId = comment.getAuthorId();
        ItemId parentId = comment.getParentId();
        // subscribe the author to the commented item
        AuthorizationContext authorizationContext = _authorizationContextProvider.getAuthorizationContextForUser(authorId);
        // The subscription happens before the root check, so the author of a comment on an item
        // without an entity root is still subscribed to it.
        _likeService.subscribeToItems(ImmutableSet.of(parentId), authorizationContext);

        // add messages
        Optional<EntityId> root = getEntityRoot(parentId);

        if (!root.isPresent()) {
            // no message for items without an entity root
            return;
        }
        // Only comments on album images and drive documents produce a message; any other parent id
        // type reaches visitDefault and adds nothing. The visitor's return values are ignored.
        parentId.accept(new DefaultItemIdVisitor<Object>() {
            // Posts the message and returns the visitor itself, just to satisfy the visitor's
            // Object return type.
            @Nonnull
            private Object msg(@Nonnull ActivityWorkstreamMessage message) {
                addMessageToStream(message);
                return this;
            }

            @Override
            public Object visit(AlbumImageId albumImageId) {
                return msg(new ImageCommented(authorId, albumImageId, root.get()));
            }

            @Override
            public Object visit(DriveDocumentId driveDocumentId) {
                // The document name comes from a separate getByIds lookup of this single id, done
                // for each comment, so the message can carry the name.
                return msg(new DriveDocumentComment(driveDocumentId, authorId, root.get(),
                        _driveDocumentService.getByIds(ImmutableSet.of(driveDocumentId)).get(driveDocumentId).getName()));
            }

            @Override
            public Object visitDefault(ItemId itemId) {
                return this;
            }
        });
    }

    /**
     * Subscribes the new member to the entity and adds a membership
     * activity message, as far as the event options ask for it.
     */
    @Subscribe
    @AllowConcurrentEvents
    public void onNewMembership(@Nonnull NewMembershipEvent e) {
        // If no entity exists for the id, the handler does nothing: there is no subscription and
        // no message.
        DBEntity entity = _entityService.getById(e.getEntityId());
        if (entity != null) {
            // The two options are checked independently, so an event can subscribe without a
            // message, write a message without subscribing, do both or do neither.
            if (e.getOptions().isUpdateSubscriptions()) {
                _likeService.subscribeToItems(ImmutableSet.of(e.getEntityId()),
                        _authorizationContextProvider.getAuthorizationContextForUser(e.getPersonId()));
            }
            if (e.getOptions().isEntityNewMembershipWorkstreamMessage()) {
                EntityNewMembership msg = new EntityNewMembership(e.getPersonId(), entity.getId(), entity.getName(), entity.getType());
                addMessageToStream(msg);
            }
        }
    }

    /**
     * Adds a message that new parents have been added to the entity.
     */
    @Subscribe
    @AllowConcurrentEvents
    public void onEntityParentsChanged(@Nonnull EntityParentsChangedByUserEvent e) {
        // A message needs both the notification flag and at least one new parent; an event with an
        // empty parent set is ignored.
        if (e.isSendNotifications() && !e.getNewParents().isEmpty()) {
            DBEntity entity = e.getEntity();
            addMessageToStream(new EntityParentsChanged(e.getAuthorId(), entity.getId(), entity.getName(), entity.getType(), e.getNewParents()));
        }
    }

    @Subscribe
    @AllowConcurrentEvents
    public void onEntityCreate(@Nonnull EntityCreatedEvent e) {
        // Subscription and message are both gated by isSendNotifications here, unlike the album
        // and image handlers, which always subscribe.
        if (e.isSendNotifications()) {
            _likeService.subscribeToItems(ImmutableSet.of(e.getEntityId()),
                    _authorizationContextProvider.getAuthorizationContextForUser(e.getPersonId()));

            EntityCreated entry = new EntityCreated(e.getPersonId(), e.getEntityId());
            addMessageToStream(entry);
        }
    }

    @Subscribe
    @AllowConcurrentEvents
    public void onEntityDescriptionUpdated(@Nonnull EntityDescriptionUpdatedEvent e) {
        // Both the message and the entity it shows come from the event; no lookup is done.
        if (e.isGenerateFeedMessage()) {
            DBEntity entity = e.getEntity();
            addMessageToStream(new EntityDescriptionUpdated(e.getPersonId(), entity));
        }
    }

    @Subscribe
    @AllowConcurrentEvents
    public void onNewWikiVersion(@Nonnull NewWikiVersionEvent e) {
        if (e.isGenerateFeedMessage()) {
            addMessageToStream(new WikiVersionCreated(e.getAuthorId(), e.getParentEntityId(), e.getVersion()));
        }
    }

    @Subscribe
    @AllowConcurrentEvents
    public void onMicroblogPostingSaved(@Nonnull MicroblogPostingSavedEvent e) {
        PersonId authorId = e.getAuthorId();
        // Only the author's subscription to their own posting happens here; this handler adds no
        // activity message.
        _likeService.subscribeToItems(ImmutableSet.of(e.getWorkstreamMessageId()), _authorizationContextProvider.getAuthorizationContextForUser(authorId));
    }

    /**
     * Only major versions get an EntityVersionPublished message.
     */
    @Subscribe
    @AllowConcurrentEvents
    public void onEntityVersionPublished(@Nonnull EntityVersionPublishedEvent e) {
        // Only MAJOR versions produce a message. For any other version type the handler returns
        // without a lookup, while getByIdNotNull is used on the MAJOR path.
        if (EntityVersionType.MAJOR.equals(e.getVersion().getVersionType())) {
            DBEntity entity = _entityService.getByIdNotNull(e.getVersion().getEntityId());
            EntityVersionPublished evc = new EntityVersionPublished(new EntityVersionClientModel(e.getVersion()), entity,
                    e.getVersion().getAuthorId());
            addMessageToStream(evc);
        }
    }

    @Subscribe
    @AllowConcurrentEvents
    public void onSurveyPublished(@Nonnull SurveyPublishedEvent e) {
        DBSurvey survey = e.getSurvey();
        GlobalId parentId = survey.getParentId();
        // Note: Feed message is only generated for entities
        if (parentId instanceof EntityId) {
            SurveyPublished message = new SurveyPublished(survey.getOwnerId(), (EntityId) parentId, survey.getId());
            message.setSurveyTitle(survey.getTitle());
            addMessageToStream(message);
        }
    }

    @Nonnull
    private AuthorizationCheckContextWithLocale getOrCreateAuthorizationContext(@Nonnull PersonId authorId) {
        // Delegates to the provider on every call, so each message asks for its author's context
        // again.
        return _authorizationContextProvider.getAuthorizationContextForUser(authorId);
    }

    /**
     * Adds the message to the workstream in the name of its author.
     */
    @CheckForNull
    WorkstreamMessageId addMessageToStream(@Nonnull ActivityWorkstreamMessage message) {
        // The context belongs to the message's author, not to whoever raised the event. For
        // example, an EntityCreated message is written in the name of the event's person id.
        PersonId authorId = message.getAuthorId();
        return _workstreamService.addMessageToStream(message, getOrCreateAuthorizationContext(authorId));
    }
}
