package de.braretix.onx.container.business.impl;
import com.ellebex.toro.common.shared.model.InvalidIdServiceException;
import com.ellebex.toro.common.shared.model.PermissionDeniedException;
import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.base.Objects;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Ordering;
import com.google.common.collect.Sets;

import de.braretix.common.clock.Clock;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithLocale;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.common.business.configfile.EntityConfigService;
import de.braretix.onx.common.business.events.JCEventBus;
import de.braretix.onx.common.business.events.ServerEventHandler;
import de.braretix.onx.common.business.events.util.CollectingServerEventCollector;
import de.braretix.onx.common.business.events.util.ImmediatelyFiringServerEventCollector;
import de.braretix.onx.common.business.events.util.ServerEventCollector;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.TimeZone;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.action.Actions;
import de.braretix.onx.common.shared.model.action.StaticEntityAction;
import de.braretix.onx.common.shared.model.attributes.DynamicAttributeEditModel;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.common.shared.util.Dates;
import de.braretix.onx.container.business.EntityAdministrationWorkflowService;
import de.braretix.onx.container.business.EntityMemberNotificationService;
import de.braretix.onx.container.business.EntityMemberService;
import de.braretix.onx.container.business.EntityReadWriteDataService;
import de.braretix.onx.container.business.TestEntityService;
import de.braretix.onx.container.business.events.EntityNameUpdatedEvent;
import de.braretix.onx.container.business.events.EntityParentsChangedByUserEvent;
import de.braretix.onx.container.server.model.DBPrivacySelection;
import de.braretix.onx.container.shared.i18n.EntityConstants;
import de.braretix.onx.container.shared.model.EntityBadge;
import de.braretix.onx.container.shared.model.EntityBaseData;
import de.braretix.onx.container.shared.model.EntityDurationTimeOption;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.container.shared.model.EntityMember;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.Identifiables;
import de.braretix.onx.container.shared.model.MemberChangeOptions;
import de.braretix.onx.container.shared.model.UpdateEntityResponse;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.container.shared.model.db.DBEntityLink;
import de.braretix.onx.container.shared.model.db.DBEntityLinkedEntityPrivacy;
import de.braretix.onx.container.shared.model.db.DBPrivacyType;
import de.braretix.onx.container.shared.model.util.EntityMemberUtil;
import de.braretix.onx.container.shared.model.validation.group.ServerGroup;
import de.braretix.onx.container.shared.server.model.EntityItem;
import de.braretix.onx.container.shared.server.model.EntityWithDynamicAttributes;
import de.braretix.onx.like.business.LikeService;
import de.braretix.onx.mail.business.GlobalMailTemplateKeys;
import de.braretix.onx.mail.business.MailTemplateContext;
import de.braretix.onx.mail.business.MailType;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.util.shared.NullPermeableFunction;
import de.braretix.onx.validation.JucoValidator;
import de.braretix.onx.validation.shared.model.JucoConstraintViolation;
import de.braretix.onx.validation.shared.model.JucoConstraintViolationException;
import java.util.List;
import java.util.Set;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.validation.groups.Default;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("entityService")
public class EntityServiceImpl implements ServerEventHandler, TestEntityService {

    private static final Logger LOG = LoggerFactory.getLogger(EntityServiceImpl.class);

    @Autowired
    private I18nService _i18nService;

    @Autowired
    private PersonService _personService;

    @Autowired
    private EntityMemberService _entityMemberService;

    @Autowired
    private EntityMemberNotificationService _entityNotificationService;

    @Autowired
    private EntityAdministrationWorkflowService _entityAdministrationService;

    @Autowired
    private TransactionHelper _transactionHelper;

    @Autowired
    private JCEventBus _eventBus;

    @Autowired
    private EntityConfigService _entityConfig;

    @Autowired
    private LikeService _likeService;

    @Autowired
    private EntityReadWriteDataService _entityDataService;

    @Autowired
    private JucoValidator _validator;

    @Autowired
    private Clock _clock;

    private static final class ParentInheritanceChanges {

        private final boolean _parentsChanged;
        private final boolean _adminInheritanceChanged;
        private final boolean _memberInheritanceChanged;

        private ParentInheritanceChanges(final boolean parentsChanged, final boolean adminInheritanceChanged,
                final boolean memberInheritanceChanged) {
            this._parentsChanged = parentsChanged;
            this._adminInheritanceChanged = adminInheritanceChanged;
            this._memberInheritanceChanged = memberInheritanceChanged;
        }
    }

    private void addUserAsAdmin(
            @Nonnull final CollectingServerEventCollector eventCollector,
            @Nonnull final PersonId admin,
            @Nonnull final EntityId entityId) {
        this._entityAdministrationService.grantMemberToAdmin(
                entityId,
                admin,
                MemberChangeOptions.builder()
                        .setEntityNewMembershipWorkstreamMessage(false)
                        .disableEmailNotification()
                        .setEntityCreation(true)
                        .build(),
                eventCollector);
    }

    @Override
    public EntityId createEntityForDifferentUser(
            final DBEntity entity,
            final PersonId personId,
            final ImmutableList<DBPrivacySelection> privacySettings,
            final ImmutableList<DBEntityLinkedEntityPrivacy> linkedPrivacySettings,
            final ImmutableList<DynamicAttributeEditModel> dynamicAttributeValues,
            final AuthorizationCheckContextWithUserId auth,
            final boolean sendNotifications) {
        // The person's existence is checked outside the transaction, so a missing person fails
        // before anything is written.
        if (this._personService.getPersonById(personId) == null) {
            throw new PermissionDeniedException("The specified person " + personId + " to create an entity for does not exist");
        }

        // Creation and the admin switch share one transaction, so a failed permission check rolls
        // back the newly created entity as well.
        return this._transactionHelper.doInTransaction(status -> {
            final var entityId = this.createEntity(entity, privacySettings, linkedPrivacySettings, dynamicAttributeValues, auth, sendNotifications);
            if (!Objects.equal(auth.getUserId(), personId)) {
                EntityServiceImpl.LOG.info("Creator {} and admin {} differ. Switch the entity admin.", auth.getUserId(), personId);
                // These checks run against the creator's context on the entity that was just
                // created. They require the creator to be allowed to make admins, manage members
                // and delete co-admins before ownership is handed over.
                auth.check(entityId, StaticEntityAction.ENTITY_MAKE_ADMIN);
                auth.check(entityId, StaticEntityAction.ENTITY_MANAGE_MEMBER);
                auth.check(entityId, StaticEntityAction.ENTITY_DELETE_COADMIN);
                final var changeOptions = MemberChangeOptions.builder()
                    .setEntityNewMembershipWorkstreamMessage(false)
                    .setEntityCreation(true)
                    .disableEmailNotification()
                    .build();
                // The new admin is granted first and the creator is removed afterwards. This order
                // keeps at least one admin on the entity at every step.
                this._entityAdministrationService.grantMemberToAdmin(entityId, personId, changeOptions);
                this._entityAdministrationService.deleteCoAdmins(entityId, ImmutableSet.of(auth.getUserId()));
            } else {
                // When the creator is also the admin and notifications are off, the creator is
                // subscribed to the entity directly.
                if (!sendNotifications) {
                    this._likeService.subscribeToItems(ImmutableSet.of(entityId), auth);
                }
            }
            return entityId;
        });
    }

    @Override
    public UpdateEntityResponse updateEntity(final AuthorizationCheckContextWithUserId authCtx, final DBEntity entity) {
        // Events are fired immediately rather than collected, and member notification mails are
        // not sent.
        return this.updateEntityInternal(authCtx, entity, false, false, new ImmediatelyFiringServerEventCollector(this._eventBus));
    }

    @Nonnull
    private UpdateEntityResponse updateEntityInternal(
            @Nonnull final AuthorizationCheckContextWithUserId authCtx,
            @Nonnull final DBEntity entity,
            final boolean notifyMemberDataChange,
            final boolean sendNotifications,
            @Nonnull final ServerEventCollector eventCollector) {
        final var userId = authCtx.getUserId();
        final var fromDB = this.getByIdNotNull(entity.getId());
        // The inheritance changes and the new parents are computed before transformDataBeforeSave
        // runs, so they reflect the links as the caller submitted them.
        final var changes = this.createInheritanceInformation(fromDB.getLinkedEntities(), entity.getLinkedEntities());
        final var newParents = this.getDifferingParents(fromDB.getLinkedEntities(), entity.getLinkedEntities());
        this.transformDataBeforeSave(entity);

        final EntityType type = fromDB.getType();
        // The type is compared before any permission check or write. A type change therefore never
        // reaches the data service.
        if (!type.equals(entity.getType())) {
            throw new ServiceException("Changing the entity type during a update is not allowed!");
        }
        this.checkModificationPermissions(fromDB, entity, authCtx);
        final UpdateEntityResponse result = this.checkEntityBaseData(entity);

        this.checkDynamicAttributes(authCtx, entity);
        this.updateDynamicAttributes(entity.getId(), type, entity.getDynamicAttributes());

        // The modify date is set only after base data and dynamic attribute validation have
        // passed. A failed validation leaves the stored entity unchanged.
        entity.setModifyDate(this._clock.nowDate());
        this._entityDataService.updateEntity(entity);
        // fromDB still holds the stored state from before the update. Every comparison after this
        // point is against the old values.
        this.notifyEntityUpdate(fromDB, entity);

        if (notifyMemberDataChange) {
            this.notifyMembersAboutEntityDataChangedIfNessary(fromDB, entity, this._personService.getPersonById(userId));
        }
        // A single event carries all three flags. It is added only when at least one of them
        // changed, so an update that leaves the links untouched emits no parents event.
        if (changes._parentsChanged || changes._adminInheritanceChanged || changes._memberInheritanceChanged) {
            eventCollector.add(new EntityParentsChangedByUserEvent(
                    userId,
                    entity,
                    changes._parentsChanged,
                    changes._adminInheritanceChanged,
                    changes._memberInheritanceChanged,
                    newParents,
                    sendNotifications));
        }

        // Objects.equal treats two null names as equal, so a null-to-null update emits no name
        // event.
        if (!Objects.equal(entity.getName(), fromDB.getName())) {
            eventCollector.add(new EntityNameUpdatedEvent(entity.getId(), entity.getName(), entity.getType()));
        }

        return result;
    }

    @Override
    public boolean visibleForAllPersons(@Nonnull final DBEntity entity) {
        // The entity counts as visible to everyone only when the LOGGED_IN authority is among its
        // selected visibility authorities.
        return this.getPrivacySelectedAuthorityNames(EntityItem.of(entity), DBPrivacyType.VISIBILITY).contains("LOGGED_IN");
    }

    private void checkModificationPermissions(@Nonnull final DBEntity fromDB, @Nonnull final DBEntity toSave,
            @Nonnull final AuthorizationCheckContextWithUserId authCtx) {
        final var entityItem = new EntityItem(fromDB);
        // The names are compared with equals on fromDB's name, so this line requires the stored
        // name to be non-null.
        if (!fromDB.getName().equals(toSave.getName())) {
            authCtx.check(entityItem, StaticEntityAction.ENTITY_MODIFY_TITLE);
        }
        final var newDefaultTab = toSave.getDefaultTab();
        // A null default tab in the incoming entity is treated as "no change" and needs no
        // permission.
        if (newDefaultTab != null && !newDefaultTab.equals(fromDB.getDefaultTab())) {
            authCtx.check(entityItem, StaticEntityAction.ENTITY_MODIFY_TAB_SETTINGS);
        }
        // A parent is checked when it is added, removed or has its inheritance flags toggled,
        // because diffLinkedEntities covers all three. One action per parent type is collected and
        // checked in a single call. A parent id that getByIds does not return fails through
        // InvalidIdServiceException.
        final var parentEntityIdsToCheck = EntityServiceImpl.diffLinkedEntities(fromDB, toSave).toSet();
        final var changedParents = this.getByIds(parentEntityIdsToCheck);
        final var actions = ImmutableSet.<Action>builder();
        for (final var id : parentEntityIdsToCheck) {
            final var parent = InvalidIdServiceException.check(changedParents.get(id));
            actions.add(Actions.entityModifyParent(parent.getType()));
        }
        authCtx.check(entityItem, actions.build());
    }

    @Override
    public void updateTitle(final EntityId entityId, final String newTitle, final AuthorizationCheckContextWithUserId authCtx) {
        final var entity = this.getByIdNotNull(entityId);
        entity.setName(newTitle);
        this.updateEntity(authCtx, entity);
    }

    @Nonnull
    private static FluentIterable<EntityId> diffLinkedEntities(@Nullable final DBEntity entity1, @Nullable final DBEntity entity2) {
        final List<DBEntityLink> linkedEntities1 = (entity1 != null ? entity1.getLinkedEntities() : null);
        final List<DBEntityLink> linkedEntities2 = (entity2 != null ? entity2.getLinkedEntities() : null);

        // The symmetric difference is taken three times: over all links, over links that inherit
        // admins, and over links that inherit members. An id therefore appears once for each of
        // these properties in which the two entities differ. For example, a parent that is newly
        // linked with admin inheritance appears twice. Callers that need each id once must call
        // toSet().
        return
                FluentIterable.from(ImmutableList.of(Predicates.alwaysTrue(), DBEntityLink.INHERITS_ADMIN, DBEntityLink.INHERITS_MEMBERS))
                        .transformAndConcat(new NullPermeableFunction<Predicate<DBEntityLink>, Set<EntityId>>() {

                            @Override
                            protected Set<EntityId> applySafe(final Predicate<DBEntityLink> predicate) {
                                return Sets.symmetricDifference(
                                        EntityServiceImpl.linkedEntitiesToSet(linkedEntities1, predicate),
                                        EntityServiceImpl.linkedEntitiesToSet(linkedEntities2, predicate));
                            }
                        });
    }

    @Nonnull
    private static ImmutableSet<EntityId> linkedEntitiesToSet(
            @Nullable final List<DBEntityLink> linkedEntities,
            @Nonnull final Predicate<DBEntityLink> predicate) {

        if (CollectionUtil.isEmpty(linkedEntities)) {
            return ImmutableSet.of();
        }

        return
                FluentIterable.from(linkedEntities)
                        .filter(predicate)
                        .transform(DBEntityLink::getLinkedEntityId)
                        .toSet();
    }

    @Override
    public ImmutableSet<JucoConstraintViolation> validateEntityBaseData(
            final EntityBaseData baseData,
            final AuthorizationCheckContextWithUserId authCtx) {

        final DBEntity baseDataEntity = baseData.getEntity();
        final EntityId id = baseDataEntity.getId();
        // A new entity has no id, so its own data serves as the base for validation.
        final DBEntity originalEntity = (id != null ? this.getByIdNotNull(id) : baseDataEntity);

        final DBEntity toValidate = this.enrichEntityWithNewBaseData(originalEntity, baseData);

        return this.validateDynamicAttributes(authCtx, toValidate);
    }

    private void checkDynamicAttributes(
            @Nonnull final AuthorizationCheckContextWithUserId authCtx,
            @Nonnull final DBEntity entity)
            throws JucoConstraintViolationException {

        // Throws when the validator returns any violation.
        JucoConstraintViolationException.check(this.validateDynamicAttributes(authCtx, entity));
    }

    @Nonnull
    private ImmutableSet<JucoConstraintViolation> validateDynamicAttributes(
            @Nonnull final AuthorizationCheckContextWithUserId authCtx,
            @Nonnull final DBEntity entity) {

        // The check runs against both the Default group and the ServerGroup.
        return this._validator.validate(authCtx, new EntityWithDynamicAttributes(entity), Default.class, ServerGroup.class);
    }

    private void notifyMembersAboutEntityDataChangedIfNessary(final DBEntity oldEntity, final DBEntity newEntity, final DBPerson triggeringUser) {

        /* if a entity is located in the past, no one cares about any data changes.
         * No mail will be sent
         */
        if (this.isEntityInThePast(newEntity) && this.isEntityInThePast(oldEntity)) {
            return;
        }

        // Null locations map to "---" so they can be compared and shown in the mail. Locations are
        // trimmed and lower-cased, so changes in case or whitespace do not count as a change.
        final String oldLocation = (oldEntity.getLocation() == null ? "---" : oldEntity.getLocation().trim().toLowerCase());
        final String newLocation = (newEntity.getLocation() == null ? "---" : newEntity.getLocation().trim().toLowerCase());
        final boolean isLocationChanged = !Objects.equal(oldLocation, newLocation);
        // Any difference in start, end or time zone counts as a duration change, even when the
        // time zone is not shown for this type.
        final boolean isDurationChanged =
                !(Objects.equal(oldEntity.getStartAt(), newEntity.getStartAt()) && Objects.equal(oldEntity.getEndAt(), newEntity.getEndAt())
                        && Objects.equal(oldEntity.getTimeZone(), newEntity.getTimeZone()));

        // Each kind of change triggers the mail only when it is enabled in the configuration for
        // the entity type.
        if ((this._entityConfig.notifyMemberOnLocationChangeActivated(newEntity.getType()) && isLocationChanged)
                || (this._entityConfig.notifyMemberOnDurationTimeChangeActivated(newEntity.getType()) && isDurationChanged)) {
            final var receivers = ImmutableSet.<PersonId>builder();
            // collect all receiver
            final var allEntityMembers = this._entityMemberService.getEntityMembersByEntityId(newEntity.getId());
            for (final EntityMember member : allEntityMembers) {
                // Only members with member rights receive the mail.
                if (EntityMemberUtil.hasMemberRights(member)) {
                    receivers.add(member.getPersonId());
                }
            }

            final MailTemplateContext context = new MailTemplateContext();
            this._entityNotificationService.sendMembersNotifyMail(context, triggeringUser, newEntity, receivers.build(),
                    MailType.ENTITY_DATA_CHANGED, new EntityMemberNotificationService.MailI18nResolver() {

                        @Override
                        public String getSubject(final String locale) {
                            // The subject uses the old name, so receivers can recognise the entity
                            // even if it was renamed in the same update.
                            return EntityServiceImpl.this._i18nService.getEntityMailsByEntityType(oldEntity.getType(), locale)
                                    .mailSubjectEntityDataChanged(oldEntity.getName());
                        }

                        @Override
                        public void addI18nDependedContextAttribute(final String locale, final MailTemplateContext ctx) {
                            final EntityConstants entityConstants = EntityServiceImpl.this._i18nService.getEntityConstantsByEntityType(newEntity.getType(),
                                    locale);
                            final StringBuffer oldData = new StringBuffer();
                            final StringBuffer newData = new StringBuffer();
                            if (isLocationChanged) {
                                oldData.append(entityConstants.location()).append(": ").append(oldLocation).append("\n");
                                newData.append(entityConstants.location()).append(": ").append(newLocation).append("\n");
                            }
                            if (isDurationChanged) {
                                oldData.append(entityConstants.duration()).append(": ").append(EntityServiceImpl.this.getLocalizedDurationString(oldEntity, locale))
                                        .append("\n");
                                newData.append(entityConstants.duration()).append(": ").append(EntityServiceImpl.this.getLocalizedDurationString(newEntity, locale))
                                        .append("\n");
                            }
                            ctx.put(GlobalMailTemplateKeys.ENTITY_OLD_DATA, oldData.toString());
                            ctx.put(GlobalMailTemplateKeys.ENTITY_NEW_DATA, newData.toString());
                        }
                    });

        }
    }

    @Override
    public String getLocalizedDurationString(final DBEntity entity, final String locale) {
        final var startDate = entity.getStartAt();
        final var endDate = entity.getEndAt();
        if (startDate != null && endDate != null) {
            // The time zone is passed to the formatter only for types configured with a time zone.
            // Otherwise null is passed.
            final boolean hasTimeZone = (this._entityConfig.getDurationTimeOption(entity.getType()) == EntityDurationTimeOption.WITH_TIME_ZONE);
            final TimeZone timeZone = (hasTimeZone) ? entity.getTimeZone() : null;
            return Dates.formatDuration(this._i18nService.dateFormatter(locale), startDate, endDate, timeZone);
        }

        // Returns null unless both the start and the end are set.
        return null;
    }

    @Override
    public EntityInfo getInfoById(final EntityId id, final AuthorizationCheckContextWithLocale authorizationContext) {
        // Null when the id is not found in the map built from the lookup.
        return this.getInfoMapByIds(ImmutableSet.of(id), authorizationContext).get(id);
    }

    @Override
    public ImmutableMap<EntityId, EntityInfo> getInfoMapByIds(final Set<EntityId> ids, final AuthorizationCheckContextWithLocale authorizationContext) {
        // Empty or null ids return an empty map without a lookup.
        if (CollectionUtil.isEmpty(ids)) {
            return ImmutableMap.of();
        }
        return this.createInfos(this.getByIds(ids).values(), authorizationContext);
    }

    @Override
    public ImmutableList<EntityInfo> getInfosByIdsOrdered(final Iterable<EntityId> ids, final AuthorizationCheckContextWithLocale authorizationContext) {
        final var idSet = ImmutableSet.copyOf(ids);
        final var result = this.getInfosByIdSet(idSet, authorizationContext);
        // Orders the infos by the position of their ids in the given iterable. Duplicate ids are
        // dropped first by ImmutableSet.copyOf, so each info appears once, at the position of that
        // id's first occurrence. Ordering.explicit throws if an info carries an id that is not in
        // idSet.
        return Ordering.explicit(idSet.asList())
                .onResultOf(Identifiables.toId())
                .immutableSortedCopy(result);
    }

    @Nonnull
    private Iterable<EntityInfo> getInfosByIdSet(@Nullable final Set<EntityId> ids, @Nonnull final AuthorizationCheckContextWithLocale authorizationContext) {
        if (CollectionUtil.isEmpty(ids)) {
            return ImmutableList.of();
        } else {
            return this.createInfos(this.getByIds(ids).values(), authorizationContext).values();
        }
    }

    @Override
    public EntityBadge getBadgeById(final EntityId id, final AuthorizationCheckContextWithUserId authorizationContext) {
        return this.getBadgesByIds(ImmutableSet.of(id), authorizationContext).get(id);
    }
}
