/*
 * Routes invitation actions for an entity to either the event workflow or the member workflow,
 * chosen by the workflow configured for the entity's type, and serves the current user's open
 * invitations. Invite and reject calls collect server events in a CollectingServerEventCollector
 * and fire them on the event bus only after the workflow or transaction call has returned, so a
 * call that throws fires none. invitePersons sorts the invitees by their current roles, applies
 * the role changes and stores invitation records in one transaction, and reports counts per
 * outcome. Both read methods keep only invitations whose entity also appears among the user's
 * memberships holding an invitation role.
 */
package de.braretix.onx.container.business.impl;

import com.google.common.base.Function;
import com.google.common.base.Predicates;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMultiset;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimaps;
import com.google.common.collect.Ordering;
import com.google.common.collect.Sets;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.common.business.configfile.EntityConfigService;
import de.braretix.onx.common.business.events.JCEventBus;
import de.braretix.onx.common.business.events.util.CollectingServerEventCollector;
import de.braretix.onx.common.business.events.util.ServerEventCollector;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.container.business.EntityEventWorkflowService;
import de.braretix.onx.container.business.EntityInvitationWorkflowService;
import de.braretix.onx.container.business.EntityMemberChangedCallback;
import de.braretix.onx.container.business.EntityMemberInvitationReadDataService;
import de.braretix.onx.container.business.EntityMemberInvitationWriteDataService;
import de.braretix.onx.container.business.EntityMemberReadDataService;
import de.braretix.onx.container.business.EntityMemberService;
import de.braretix.onx.container.business.EntityMemberWorkflowService;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.business.events.NewEntityMembershipInternalInvitationsEvent;
import de.braretix.onx.container.shared.model.EntityBadge;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityInvitationBadge;
import de.braretix.onx.container.shared.model.EntityMemberInternalInvitation;
import de.braretix.onx.container.shared.model.EntityMemberRole;
import de.braretix.onx.container.shared.model.EntityMemberRoles;
import de.braretix.onx.container.shared.model.EntityMemberWithEntityType;
import de.braretix.onx.container.shared.model.EntityMemberWithPerson;
import de.braretix.onx.container.shared.model.EntityMemberWorkflow;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.InvitationResultKey;
import de.braretix.onx.container.shared.model.MemberChangeOptions;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.container.shared.model.util.EntityMemberUtil;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.profile.business.ProfileTeaserService;
import de.braretix.onx.util.server.SecureRandomUtil;
import de.braretix.onx.util.shared.NullPermeableFunction;

import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;

/**
 * Dieser WorkflowService liegt oberhalb des {@link EntityMemberWorkflowService}
 * und {@link EntityEventWorkflowService} und routet je nachdem, ob die Entity
 * den Event- oder den Member-Workflow hat, entsprechend weiter an das
 * {@link EntityEventWorkflowService} oder {@link EntityMemberWorkflowService}.
 * Stellt außerdem Methoden zur Verfügung, die für beide (Entity Member +
 * Entity-Event) funktionieren.
 */
@Service
@ParametersAreNonnullByDefault
public class EntityInvitationWorkflowServiceImpl implements
    EntityInvitationWorkflowService {
  private static final Logger LOG = LoggerFactory.getLogger(EntityInvitationWorkflowServiceImpl.class); // NOSONAR

  private final EntityService _entityService;
  private final TransactionHelper _transactionHelper;
  private final ProfileTeaserService _profileTeaserService;
  private final JCEventBus _eventBus;
  private final EntityConfigService _entityConfig;
  private final EntityMemberReadDataService _entityMemberReadDataService;
  private final EntityMemberInvitationReadDataService _entityMemberInvitationReadDataService;
  private final EntityMemberInvitationWriteDataService _entityMemberInvitationWriteDataService;
  private final EntityMemberService _entityMemberService;
  private final EntityMemberWorkflowService _memberWorkflowService;
  private final EntityEventWorkflowService _eventWorkflowService;

  @Autowired
  public EntityInvitationWorkflowServiceImpl(final EntityService entityService,
      final TransactionHelper transactionHelper,
      final ProfileTeaserService profileTeaserService, final JCEventBus eventBus,
      final EntityConfigService entityConfig,
      final EntityMemberReadDataService entityMemberReadDataService,
      final EntityMemberInvitationReadDataService entityMemberInvitationReadDataService,
      final EntityMemberInvitationWriteDataService entityMemberInvitationWriteDataService,
      final EntityMemberService entityMemberService,
      final EntityMemberWorkflowService memberWorkflowService,
      final EntityEventWorkflowService eventWorkflowService) {
    _entityService = entityService;
    _transactionHelper = transactionHelper;
    _profileTeaserService = profileTeaserService;
    _eventBus = eventBus;
    _entityConfig = entityConfig;
    _entityMemberReadDataService = entityMemberReadDataService;
    _entityMemberInvitationReadDataService = entityMemberInvitationReadDataService;
    _entityMemberInvitationWriteDataService = entityMemberInvitationWriteDataService;
    _entityMemberService = entityMemberService;
    _memberWorkflowService = memberWorkflowService;
    _eventWorkflowService = eventWorkflowService;
  }

  @Override
  public void rejectInvitation(final EntityId entityId,
      final AuthorizationCheckContextWithUserId authCtx) {
    final PersonId inviteeId = authCtx.getUserId();

    // The collector gathers the events raised by the routed workflow call, and they reach the bus
    // only after that call returns; if it throws, nothing is fired.
    final CollectingServerEventCollector eventCollector = new CollectingServerEventCollector();
    rejectInvitationInternal(entityId, inviteeId, eventCollector, authCtx);

    eventCollector.fireEvents(_eventBus);
  }

  /**
   * Returns without doing anything when the person has no membership row for the entity or the row
   * carries neither a member nor an event invitation role, so a repeated or stale reject is a
   * no-op and fires no events.
   */
  private void rejectInvitationInternal(final EntityId entityId,
      final PersonId inviteeId,
      final ServerEventCollector eventCollector,
      final AuthorizationCheckContextWithUserId authCtx) {
    final EntityMemberWithEntityType entityMember =
        _entityMemberService.getMemberByPersonIdAndEntityId(inviteeId, entityId);

    if (entityMember == null) {
      return;
    }

    final boolean hasInvitation =
        EntityMemberRoles.hasInvitation(entityMember.getRoles());
    final boolean hasEventInvitation =
        EntityMemberRoles.hasEventInvitation(entityMember.getRoles());

    if (!hasInvitation && !hasEventInvitation) {
      return;
    }

    /*
     * Hier wird je nach Workflow an das Entity/Event WorkflowService geroutet.
     */
    final EntityMemberWorkflow workflow =
        _entityConfig.getEntityMemberWorkflow(entityMember.getEntityType());

    // Every workflow other than EVENT, MEMBER included, is routed to the member workflow service.
    if (workflow == EntityMemberWorkflow.EVENT) {
      _eventWorkflowService.rejectInvitationToEvent(entityId, eventCollector, authCtx);
    } else {
      _memberWorkflowService.rejectInvitationToEntity(entityId, eventCollector, authCtx);
    }
  }

  /**
   * Returns one invitation per entity id for the current user, across the configured ordered
   * entity types, limited to entities where the user's membership still holds an invitation role.
   */
  @Override
  public ImmutableMap<EntityId, EntityMemberInternalInvitation> getInvitationsForUser(
      final AuthorizationCheckContextWithUserId authorizationContext) {
    final PersonId currentUserId = authorizationContext.getUserId();
    // Invitations holen
    final ImmutableList<EntityMemberInternalInvitation> invitations =
        _entityMemberInvitationReadDataService
            .getInvitationsForUser(currentUserId, _entityConfig.getOrderedEntityTypes());
    // Member Entites mit Roles holen
    final ImmutableList<EntityMemberWithEntityType> entityMembersByPersonId =
        _entityMemberReadDataService.getEntityMembersByPersonId(currentUserId);
    // Intersects the entity ids of the invitation records with the ids of memberships holding an
    // invitation role; for example, invitations for A, B and C and invited memberships for B, C
    // and D give {B, C}, so A is dropped.
    final ImmutableSet<EntityId> invitedTo =
        ImmutableSet.copyOf(Sets.intersection(
            ImmutableSet.copyOf(
                Iterables.transform(invitations, EntityMemberInternalInvitation.GET_ENTITY_ID))
            , EntityMemberUtil.transformToEntityIdSet(
                EntityMemberUtil.filterByRoles(entityMembersByPersonId, EntityMemberRoles.HAS_INVITATION)
            )));
    // Null entries are skipped before the id lookup so that they cannot cause a
    // NullPointerException.
    final Iterable<EntityMemberInternalInvitation> filter =
        Iterables.filter(invitations, invitation -> null != invitation && invitedTo.contains(invitation.getEntityId()));
    // Maps.uniqueIndex throws IllegalArgumentException on a repeated key, so at most one kept
    // invitation may exist per entity id.
    return Maps.uniqueIndex(filter, EntityMemberInternalInvitation.GET_ENTITY_ID);
  }

  @Nonnull
  private ImmutableMap<String, String> createNewHashes(final Set<String> nonExistingMails) {
    return ImmutableMap.copyOf(Maps.asMap(nonExistingMails,
        new NullPermeableFunction<String, String>() {
          @Override
          protected String applySafe(final String input) {
            return SecureRandomUtil.randomHex();
          }
        }));
  }

  /**
   * Returns a multiset whose counts per InvitationResultKey describe the outcome for the given
   * persons; persons are de-duplicated by the Set and by the ImmutableSet builders.
   */
  @Override
  public ImmutableMultiset<InvitationResultKey> invitePersons(
      final AuthorizationCheckContextWithUserId authCtx,
      final Set<PersonId> invitedPersonIds, final EntityId entityId,
      final String inviteMessage, final Set<? extends ComponentType> selectedComponentTypes) {
    // Loading the entity first means an unknown id fails before any roles are read or written.
    final DBEntity entity = _entityService.getByIdNotNull(entityId); // errorhandling irgendwoanders
    // "MAPPING" dieses Service: Aus den Entity/Event-Typen auf den Member-Workflow mappen
    final EntityMemberWorkflow workflow = _entityConfig.getEntityMemberWorkflow(entity.getType());

    // Kriterien nach denen sich der Workflow richtet:
    // 1. Hat der Invitee einen Member Request eingereicht:
    //   Wird direkt in Member überführt
    // 2. Ist der Invitee bereits Member oder wurde bereits eingeladen:
    //   Wird übersprungen
    // 3. Ansonsten wird der Invitee direkt eingeladen

    final Map<PersonId, EntityMemberWithPerson> currentMembers =
        _entityMemberService.getEntityMembersMappedByEntityId(entityId);

    // Each invitee lands in exactly one of these builders, or in none when the workflow is neither
    // EVENT nor MEMBER.
    final ImmutableSet.Builder<PersonId> invitable = ImmutableSet.builder();
    final ImmutableSet.Builder<PersonId> alreadyInvited = ImmutableSet.builder();
    final ImmutableSet.Builder<PersonId> sendJoinRequest = ImmutableSet.builder();
    for (final PersonId inviteeId : invitedPersonIds) {
      final EntityMemberWithPerson member = currentMembers.get(inviteeId);
      // A person without a membership row is treated as having no roles, so in either workflow
      // they end up invitable.
      final ImmutableSet<EntityMemberRole> roles =
          null != member ? member.getRoles() : EntityMemberRoles.EMPTY;

      // For any workflow other than EVENT or MEMBER nobody is classified, so all counts stay zero
      // and the later transaction writes nothing and raises no event.
      switch (workflow) {
      case EVENT:
        collectEventInvitationStatus(inviteeId, roles, invitable, alreadyInvited);
        break;
      case MEMBER:
        collectMemberInvitationStatus(inviteeId, roles, invitable, alreadyInvited, sendJoinRequest);
      default:
        break;
      }
    }
    final ImmutableSet<PersonId> invitablePersons = invitable.build();
    final ImmutableSet<PersonId> skipPersons = alreadyInvited.build();
    final ImmutableSet<PersonId> newMemberPersons = sendJoinRequest.build();

    final ImmutableMultiset.Builder<InvitationResultKey> result = ImmutableMultiset.builder();
    // Example: five invitees to an event, two of whom already have an event status, give
    // ALREADY_INVITED_INTERNAL twice here and INVITED_INTERNAL three times further down.
    result.addCopies(InvitationResultKey.ALREADY_INVITED_INTERNAL, skipPersons.size());
    result.addCopies(InvitationResultKey.GRANT_TO_MEMBER, newMemberPersons.size());

    final CollectingServerEventCollector eventCollector = new CollectingServerEventCollector();

    // Join requesters are promoted and the others invited inside one transaction; the events it
    // collects are fired right afterwards.
    invitePersonsInternal(workflow, entity.getId(), newMemberPersons, invitablePersons,
        authCtx.getUserId(), inviteMessage, eventCollector);

    eventCollector.fireEvents(_eventBus);

    // Added only after the transaction and the event firing succeeded, so an exception there
    // returns no result at all.
    result.addCopies(InvitationResultKey.INVITED_INTERNAL, invitablePersons.size());

    return result.build();
  }

  private void collectMemberInvitationStatus(final PersonId inviteeId,
      final ImmutableSet<EntityMemberRole> roles,
      ImmutableSet.Builder<PersonId> invitable, ImmutableSet.Builder<PersonId> alreadyInvited,
      ImmutableSet.Builder<PersonId> sendJoinRequest) {
    // A pending join request is checked first, so such a person is promoted even if they also hold
    // other roles.
    if (EntityMemberRoles.hasSentJoinRequest(roles)) {
      // Persons die schon Joinrequests haben als MEmber behandeln
      sendJoinRequest.add(inviteeId);

    } else if (EntityMemberRoles.hasAnyRoleOf(roles,  EntityMemberRoles.ALL_MEMBER_STATUS)
        || EntityMemberRoles.hasAnyRoleOf(roles, EntityMemberRoles.HAS_MEMBER_RIGHTS)) {
      // Persons die bereits Member Status haben oder Member-Rechte erhalten haben
      // werden übersprungen
      alreadyInvited.add(inviteeId);
    } else {
      // Alle anderen werden eingeladen
      invitable.add(inviteeId);
    }
  }

  private void collectEventInvitationStatus(final PersonId inviteeId,
      final ImmutableSet<EntityMemberRole> roles,
      ImmutableSet.Builder<PersonId> invitable, ImmutableSet.Builder<PersonId> alreadyInvited) {

    // Any role from ALL_EVENT_STATUS, such as an existing invitation or a reply, makes the person
    // skipped instead of invited again.
    if (!EntityMemberRoles.hasAnyRoleOf(roles, EntityMemberRoles.ALL_EVENT_STATUS)) {
      invitable.add(inviteeId);
    } else {
      // Persons die bereits EventStatus haben sollte rausgefitlert
      alreadyInvited.add(inviteeId);
    }
  }

  /**
   * Applies the role changes and stores invitation records in one transaction; events are only
   * added to the collector, and the caller fires them after this method returns.
   */
  private void invitePersonsInternal(final EntityMemberWorkflow workflow,
      final EntityId entityId, final Set<PersonId> makeMemberPersonIds,
      final Set<PersonId> invitePersonIds, final PersonId inviterId,
      final String invitationMessage, final ServerEventCollector eventCollector) {

    // Role updates, invitation rows and event collection run in one transaction, so a failure in
    // any step leaves none of the role changes or invitation rows committed.
    _transactionHelper.doInTransactionWithoutResult(new TransactionCallbackWithoutResult() {

      @Override
      protected void doInTransactionWithoutResult(final TransactionStatus status) {
        switch (workflow) {
        case EVENT:
          // Event: Persons, die noch keinen Status hatten erhalten "IS_Invited"
          _entityMemberService.updateMemberRoles(entityId, invitePersonIds,
              EntityMemberRoles.EMPTY,
              ImmutableSet.of(EntityMemberRole.EVENT_IS_INVITED), eventCollector,
              MemberChangeOptions
                  .buildDefaultWith(inviterId),
              EntityMemberChangedCallback.NOTHING);
          break;
        case MEMBER:
          // Members wurden zuvor als Member request geführt - die werden nun als
          // Member geführt
          _entityMemberService.updateMemberRoles(entityId, makeMemberPersonIds,
              ImmutableSet.of(EntityMemberRole.HAS_SENT_JOINREQUEST),
              ImmutableSet.of(EntityMemberRole.MEMBER), eventCollector,
              MemberChangeOptions
                  .buildDefaultWith(inviterId),
              EntityMemberChangedCallback.NOTHING);

          // Persons, die noch keinen Status hatten erhalten "IS_Invited"
          _entityMemberService.updateMemberRoles(entityId, invitePersonIds,
              EntityMemberRoles.EMPTY,
              ImmutableSet.of(EntityMemberRole.HAS_INVITATION), eventCollector,
              MemberChangeOptions
                  .buildDefaultWith(inviterId),
              EntityMemberChangedCallback.NOTHING);

        default:
          break;
        }

        // An invitation record with the inviter and the message is stored for each invitee in both
        // workflows, while joined-up requesters get none.
        for (final PersonId personId : invitePersonIds) {
          // Invite anlegen
          _entityMemberInvitationWriteDataService
              .persistInternalInvitation(entityId, personId, inviterId, invitationMessage);
        }

        // One event covers all invitees together, and none is raised when nobody was invited.
        if (!invitePersonIds.isEmpty()) {
          eventCollector.add(new NewEntityMembershipInternalInvitationsEvent(inviterId,
              invitePersonIds, entityId, invitationMessage));
        }
      }
    });
  }

  /**
   * Builds invitation badges for the given entity types, sorted by entity name and grouped by
   * entity type.
   */
  @Override
  public ImmutableListMultimap<EntityType, EntityInvitationBadge>
      getInvitationsForUser(final ImmutableSet<EntityType> entityTypes,
          final AuthorizationCheckContextWithUserId authorizationContext) {
    // An empty or missing type set returns an empty multimap without any data access.
    if (CollectionUtil.isEmpty(entityTypes)) {
      return ImmutableListMultimap.of();
    }
    // Invitations holen
    final PersonId currentUserId = authorizationContext.getUserId();
    final ImmutableList<EntityMemberInternalInvitation> invitations =
        _entityMemberInvitationReadDataService.getInvitationsForUser(currentUserId, entityTypes);
    // Member Entites mit Roles holen
    final ImmutableList<EntityMemberWithEntityType> entityMembersByPersonId =
        _entityMemberReadDataService.getEntityMembersByPersonId(currentUserId);
    final ImmutableSet<EntityId> invitedTo =
        ImmutableSet.copyOf(Sets.intersection(
            ImmutableSet.copyOf(
                Iterables.transform(invitations, EntityMemberInternalInvitation.GET_ENTITY_ID))
            , EntityMemberUtil.transformToEntityIdSet(
                EntityMemberUtil.filterByRoles(entityMembersByPersonId, EntityMemberRoles.HAS_INVITATION)
            )));
    // Only the inviters of the kept invitations are collected, so profile teasers are loaded just
    // for them.
    final ImmutableSet<PersonId> personIds =
        ImmutableSet.copyOf(Iterables.transform(Iterables.filter(invitations,
            input -> null != input && invitedTo.contains(input.getEntityId())),
            EntityMemberInternalInvitation.GET_INVITER_ID));

    final Map<PersonId, PersonTeaserModel> inviters =
        _profileTeaserService.getPersonTeasersByIds(personIds, authorizationContext);
    // Badges are loaded only for the ids in invitedTo, and the converter below relies on this
    // lookup to drop every other invitation.
    final Map<EntityId, EntityBadge> entityBadges =
        _entityService.getBadgesByIds(invitedTo, authorizationContext);

    // All invitations are converted, but those without a badge, including every one outside
    // invitedTo, convert to null and are removed here.
    final Iterable<EntityInvitationBadge> invitationBadges = Iterables.filter(
        Iterables.transform(invitations, new EntityInvitationBadgeConverterFunction(entityBadges, inviters)),
        Predicates.notNull());
    // The list is sorted by entity name before indexing, and Multimaps.index keeps that order
    // inside each type, so each type's list is name-ordered.
    return ImmutableListMultimap
        .copyOf(
            Multimaps.index(
                Ordering.natural().onResultOf(EntityInvitationBadge.GET_ENTITY_NAME_NONNULL)
                    .sortedCopy(invitationBadges),
                EntityInvitationBadge.GET_TYPE));
  }

  /**
   * Turns an invitation into a badge from the preloaded entity badge and inviter teaser maps, with
   * no data access of its own.
   */
  private static class EntityInvitationBadgeConverterFunction implements
      Function<EntityMemberInternalInvitation, EntityInvitationBadge> {
    private final Map<EntityId, EntityBadge> _entityBadges;
    private final Map<PersonId, PersonTeaserModel> _inviters;

    @ParametersAreNonnullByDefault
    public EntityInvitationBadgeConverterFunction(final Map<EntityId, EntityBadge> entityBadges,
        final Map<PersonId, PersonTeaserModel> inviters) {
      _entityBadges = entityBadges;
      _inviters = inviters;
    }

    @Override
    public EntityInvitationBadge apply(final EntityMemberInternalInvitation invitation) {
      if (null != invitation) {
        final EntityBadge entityBadge = _entityBadges.get(invitation.getEntityId());
        // When the entity has no badge the method returns null; a missing inviter teaser, however,
        // still gives a badge, with null passed for the inviter.
        if (null != entityBadge) {
          return new EntityInvitationBadge(entityBadge, _inviters.get(invitation.getInviterId()),
              invitation.getInviteMessage());
        }
      }

      return null;
    }
  }
}
