package de.braretix.onx.container.business.impl;
import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.ellebex.toro.common.shared.model.PermissionDeniedException;
import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import de.braretix.common.clock.Clock;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.common.business.AntiSamyService;
import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.common.business.configfile.EntityConfigService;
import de.braretix.onx.common.business.configfile.parser.ConfOption;
import de.braretix.onx.common.business.configfile.parser.ConfOptionsFor;
import de.braretix.onx.common.business.events.JCEventBus;
import de.braretix.onx.common.business.events.ServerEventHandler;
import de.braretix.onx.common.business.events.util.CollectingServerEventCollector;
import de.braretix.onx.common.business.events.util.DummyServerEventCollector;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.SaveCKResult;
import de.braretix.onx.common.shared.model.action.Actions;
import de.braretix.onx.common.shared.model.action.StaticEntityAction;
import de.braretix.onx.common.shared.model.attributes.DynamicAttributeEditModel;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.common.shared.util.ValueOfMap;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.business.EntityVersionService;
import de.braretix.onx.container.business.TestEntityService;
import de.braretix.onx.container.business.events.EntityCreatedEvent;
import de.braretix.onx.container.integration.persistence.EntityDAO;
import de.braretix.onx.container.server.model.DBPrivacySelection;
import de.braretix.onx.container.shared.i18n.EntityConstants;
import de.braretix.onx.container.shared.model.EntityBaseData;
import de.braretix.onx.container.shared.model.EntityDurationTimeOption;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityInheritValue;
import de.braretix.onx.container.shared.model.EntityMemberWorkflow;
import de.braretix.onx.container.shared.model.EntityStatus;
import de.braretix.onx.container.shared.model.EntityTab;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.LinkedEntityRecursionException;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.container.shared.model.UpdateEntityResponse;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.container.shared.model.db.DBEntityLink;
import de.braretix.onx.container.shared.model.db.DBEntityLinkedEntityPrivacy;
import de.braretix.onx.container.shared.model.db.DBPrivacyType;
import de.braretix.onx.container.shared.model.right.Rights;
import de.braretix.onx.container.shared.server.model.EntityItem;
import de.braretix.onx.container.shared.server.model.PseudoEntityItem;
import de.braretix.onx.events.EntityUpdateEvent;
import de.braretix.onx.events.business.UpdateEventHandler;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.annotation.Nonnull;

import org.apache.commons.lang.StringUtils;
import org.owasp.validator.html.CleanResults;
import org.owasp.validator.html.PolicyException;
import org.owasp.validator.html.ScanException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("entityService")
public class EntityServiceImpl implements ServerEventHandler, TestEntityService {

  private static final Logger LOG = LoggerFactory.getLogger(EntityServiceImpl.class);
  @Autowired
  private EntityDAO _entityDAO;

  @Autowired
  private AntiSamyService _antiSamyService;

  @Autowired
  private I18nService _i18nService;

  @Autowired
  private TransactionHelper _transactionHelper;

  @Autowired
  private JCEventBus _eventBus;

  @Autowired
  private EntityConfigService _entityConfig;

  @Autowired
  private UpdateEventHandler _updateHandler;

  @Autowired
  private EntityVersionService _entityVersionService;

  @Autowired
  private Clock _clock;

  private final class EntityCompontenConfigCache extends
      ValueOfMap<EntityType, ImmutableMap<ComponentType, EntityTypeAllowedComponent>> {

    @Override
    protected ImmutableMap<ComponentType, EntityTypeAllowedComponent> create(final EntityType key) {
      return getEntityComponentConfig(key);
    }

  }

  /**
   * Collects every base-data problem into one message and throws a single ServiceException if
   * there are any. Recursion in links is reported separately and immediately as
   * LinkedEntityRecursionException, before the other link checks. As a side effect the description
   * is replaced by its sanitized HTML. The response records whether the scan found errors.
   */
  @Nonnull
  private UpdateEntityResponse checkEntityBaseData(@Nonnull final DBEntity updatedEntity) {

    final EntityType entityType = updatedEntity.getType();
    final StringBuilder messages = new StringBuilder();

    if (StringUtils.isBlank(updatedEntity.getName())) {
      messages.append("Entity name must not be blank.\n");
    }

    if (entityType == null) {
      messages.append("Entity Type must not be null.\n");
    }

    if (!CollectionUtil.isEmpty(updatedEntity.getLinkedEntities())) {

      final Set<EntityId> linkedEntityIdSet = new HashSet<>();

      final Set<EntityId> recursionIds = new HashSet<>();

      for (final DBEntityLink link : updatedEntity.getLinkedEntities()) {
        // A duplicate link is reported once per repeat and is not searched or counted again. The
        // second loop below still iterates the raw links, though.
        if (linkedEntityIdSet.contains(link.getLinkedEntityId())) {
          messages.append(
              "Duplicate assingment of linked entity with id = " + link.getLinkedEntityId().getId() + "\n");
          continue;
        }

        linkedEntityIdSet.add(link.getLinkedEntityId());

        // A new entity has no id yet, so nothing can link back to it and the recursion search is
        // skipped.
        if (updatedEntity.getId() != null) {

          // Walks up from the linked entity's parents. It stops expanding at the entity being
          // saved and reports it as a hit. A hit means linking would create a cycle.
          final Iterator<DBEntity> recursionCheckIterator = searchParents(
              link.getLinkedEntityId(),
              new EntityService.SearchPredicates() {

                @Override
                public boolean isResult(final DBEntity e, final int depth, final EntityId childBefore) {
                  return e.getId().equals(updatedEntity.getId());
                }

                @Override
                public boolean expand(final DBEntity e, final int depth, final EntityId childBefore) {
                  return !e.getId().equals(updatedEntity.getId());
                }
              });
          if (recursionCheckIterator.hasNext()) {
            recursionIds.add(link.getLinkedEntityId());
          }
        }
      }
      if (!CollectionUtil.isEmpty(recursionIds)) {
        throw new LinkedEntityRecursionException(recursionIds);
      }

      Map<EntityType, List<DBEntity>> groupByType = Maps.newHashMap();

      // Parents are loaded in one batch. Ids that are not found come back absent and are reported
      // as nonexistent below.
      final Map<EntityId, DBEntity> parentEntities = getByIds(linkedEntityIdSet);

      for (DBEntityLink link : updatedEntity.getLinkedEntities()) {
        final DBEntity dbEntity = parentEntities.get(link.getLinkedEntityId());
        if (dbEntity == null) {
          messages.append(
              "Parent with entity id = " + link.getLinkedEntityId().getId() + " does not exist\n");
          continue;
        }

        List<DBEntity> list = groupByType.get(dbEntity.getType());
        if (list == null) {
          list = new ArrayList<>();
          groupByType.put(dbEntity.getType(), list);
        }
        list.add(dbEntity);

      }
      // Counts are checked against every configured type, not only the types that appear in the
      // links. This lets a minimum be enforced for a type with zero links. For example, if
      // minParentCount is 1 and no parent of that type is linked, size is 0 and "not reach" is
      // added.
      for (EntityType type : _entityConfig.getOrderedEntityTypes()) {
        List<DBEntity> list = groupByType.get(type);
        int size = list == null ? 0 : list.size();
        int maxParentCount = _entityConfig.maxParentCount(type, entityType);
        int minParentCount = _entityConfig.minParentCount(type, entityType);
        // A maximum of zero or less forbids the type outright. In that case "Too many" is also
        // reported for the same links.
        if (maxParentCount <= 0 && size > 0) {
          messages.append("Linked entity type " + type.getName() + " not allowed\n");
        }
        if (size < minParentCount) {
          messages.append("Minimum linked entity of type " + type.getName() + " not reach\n");
        }
        if (size > maxParentCount) {
          messages.append("Too many linked entities of type " + type.getName() + "\n");
        }
      }
    } else if (_entityConfig.linkedEntityRequired(entityType)) {
      messages.append("Linked entity must not be null or empty\n");
    }

    final UpdateEntityResponse result;
    if (!StringUtils.isBlank(updatedEntity.getDescription())) {
      final CleanResults cleanResults;
      try {
        cleanResults = _antiSamyService.scan(updatedEntity.getDescription());
      } catch (final ScanException e) {
        LOG.error(e.getMessage(), e);
        throw new ServiceException(e);
      } catch (final PolicyException e) {
        LOG.error(e.getMessage(), e);
        throw new ServiceException(e);
      }
      // The stored description becomes the scanned output, trimmed. Scan or policy failures abort
      // the whole save with a ServiceException.
      updatedEntity.setDescription(cleanResults.getCleanHTML().trim());
      result = new UpdateEntityResponse(new SaveCKResult(cleanResults.getNumberOfErrors() > 0));
    } else {
      result = new UpdateEntityResponse(new SaveCKResult(false));
    }
    // For any duration option other than OFF, both dates are required and start must not be after
    // end. Equal dates are allowed.
    if (_entityConfig.getDurationTimeOption(entityType) != EntityDurationTimeOption.OFF) {
      DateWithoutTimezone startAt = updatedEntity.getStartAt();
      DateWithoutTimezone endAt = updatedEntity.getEndAt();
      if (startAt == null || endAt == null) {
        messages.append("Start and end date required for entity of type " + entityType + "\n");
      } else if (startAt.after(endAt)) {
        messages.append("Start date after end date is not allowed\n");
      }
    }

    // A positive participant limit is valid only for the EVENT member workflow. A limit of 0 or
    // below is always accepted.
    if (_entityConfig.getEntityMemberWorkflow(
        entityType) != EntityMemberWorkflow.EVENT && updatedEntity.getParticipantLimit() > 0) {
      messages.append("Participant limit is only allowed for events");
    }

    final ImmutableList<EntityTab> availableTabs = _entityConfig.getEntityTabOrderForEntityType(
        entityType);
    final EntityTab selectedTab = updatedEntity.getDefaultTab();
    // A null default tab passes. A non-null tab must be one of the tabs configured for the entity
    // type.
    if (selectedTab != null && !availableTabs.contains(selectedTab)) {
      messages.append("Selected default entity tab " + selectedTab.getName()
          + " is unavailable for entity of type " + entityType + "\n");
    }

    final String errMsg = messages.toString();
    if (!StringUtils.isBlank(errMsg)) {
      throw new ServiceException(errMsg);
    }

    return result;
  }

  /**
   * The caller must ensure the name is non-null. Here that is guaranteed by the blank check in
   * checkEntityBaseData.
   */
  private void transformDataBeforeSave(final DBEntity entity) {

    entity.setName(entity.getName().trim());
  }

  /**
   * Adds an empty-selection entry for each allowed child type the DAO returned no privacy for.
   * Every entry, existing or new, then gets its list of selectable authorities from config.
   */
  private List<DBEntityLinkedEntityPrivacy> fillPrivacyWithAvailableAuthorityNames(
      @Nonnull final DBEntity entity,
      @Nonnull final List<DBEntityLinkedEntityPrivacy> privaciesFromDao) {
    final Set<EntityType> missingTypes = Sets.newHashSet(
        _entityConfig.getAllowedChildrenType(entity.getType()));
    final ArrayList<DBEntityLinkedEntityPrivacy> privacies = Lists.newArrayList(privaciesFromDao);
    for (DBEntityLinkedEntityPrivacy privacy : privacies) {
      missingTypes.remove(privacy.getEntityType());
    }
    // add default privacy for missing entity type
    for (EntityType entityType : missingTypes) {
      privacies.add(new DBEntityLinkedEntityPrivacy(entity.getId(), entityType, ImmutableSet.of()));
    }
    for (final DBEntityLinkedEntityPrivacy privacy : privacies) {
      privacy.setAvailableAuthorities(FluentIterable.from(
          _entityConfig.getEntityPrivacyOptions(
              entity.getType(),
              Rights.entityChangeParent(privacy.getEntityType())
          ).getOptions().values())
          .transform(ConfOption.GET_AUTHORITY_MODEL).toList());
    }
    return privacies;
  }

  private void fillDefaultDescription(DBEntity entity, EntityConstants i18nConstants) {
    // Only a null or empty description is replaced. A whitespace-only description is kept as it
    // is.
    if (StringUtils.isEmpty(entity.getDescription())) {
      entity.setDescription(i18nConstants.defaultDescriptionText());
    }
  }

  @Override
  public List<DBPrivacySelection> createPrivacySelection(final ImmutableSet<String> authorityNames,
      final DBPrivacyType type) {
    // The list order follows the iteration order of the given set, one selection per authority
    // name.
    final List<DBPrivacySelection> retval = new ArrayList<>(authorityNames.size());

    for (final String authName : authorityNames) {
      retval.add(new DBPrivacySelection(type, authName));
    }
    return retval;
  }

  /**
   * Produces one template entry per allowed child type. The entity id is left null, and the
   * selected authorities are those the config marks as pre-selected.
   */
  @Nonnull
  private ImmutableList<DBEntityLinkedEntityPrivacy> defaultLinkedEntityPrivacySettings(
      @Nonnull final EntityType type) {
    final ImmutableList.Builder<DBEntityLinkedEntityPrivacy> linkedPrivacy = ImmutableList.builder();
    for (final EntityType childType : _entityConfig.getAllowedChildrenType(type)) {
      final DBEntityLinkedEntityPrivacy defaultLinkedEntityPrivacy = new DBEntityLinkedEntityPrivacy();
      defaultLinkedEntityPrivacy.setEntityType(childType);
      defaultLinkedEntityPrivacy.setEntityId(null);
      final ConfOptionsFor privacyOptionsForRight = _entityConfig.getEntityPrivacyOptions(
          type, Rights.entityChangeParent(childType));
      defaultLinkedEntityPrivacy.setSelectedAuthorityNames(
          privacyOptionsForRight.getOptionNamesFiltered(ConfOption.IS_PRE_SELECTED));
      linkedPrivacy.add(defaultLinkedEntityPrivacy);
    }
    return linkedPrivacy.build();
  }

  @Nonnull
  private ImmutableList<DBPrivacySelection> defaultEntityPrivacySettings(
      @Nonnull final EntityType type) {

    final ImmutableList.Builder<DBPrivacySelection> privacy = ImmutableList.builder();

    privacy.addAll(createPrivacySelection(_entityConfig.getDefaultVisibilityRuleAuthNames(type),
        DBPrivacyType.VISIBILITY));
    privacy
        .addAll(createPrivacySelection(_entityConfig.getDefaultJoiningRuleAuthNames(type),
            DBPrivacyType.JOINING));
    privacy.addAll(createPrivacySelection(_entityConfig.getDefaultInvitingRuleAuthNames(type),
        DBPrivacyType.INVITING));
    privacy.addAll(
        createPrivacySelection(_entityConfig.getDefaultNewsletterRuleAuthNames(type),
            DBPrivacyType.NEWSLETTER));
    privacy
        .addAll(createPrivacySelection(_entityConfig.getDefaultEditEntityRuleAuthNames(type),
            DBPrivacyType.ENTITY_EDIT));
    return privacy.build();
  }

  /**
   * Invite and newsletter settings may be copied from the parent. All other privacy types come
   * straight from the base data.
   */
  @Override
  public EntityId createInheritingEntity(
      final EntityBaseData entityBaseData,
      final EntityId parentId,
      final AuthorizationCheckContextWithUserId auth) {

    final DBEntity entity = entityBaseData.getEntity();
    final EntityType entityType = entity.getType();

    final DBEntity parent = getById(parentId);

    final ImmutableSet<EntityInheritValue> inheritSettings;
    final ImmutableList<DBEntityLinkedEntityPrivacy> linkedPrivacy;

    // When inheriting is not permitted, nothing is taken from the parent: the inherit set is empty
    // and linked privacy is null, so createEntity falls back to defaults.
    if (canInherit(entityType, parentId, auth)) {
      inheritSettings = _entityConfig.entityInhertitSettings(parent.getType(), entity.getType());
      // Null when child-entity settings are not inherited, which makes createEntity use the
      // configured defaults.
      linkedPrivacy = inheritSettings
          .contains(EntityInheritValue.CHILD_ENTITY_SETTINGS) ? getEntityLinkedEntityPrivacies(
              ImmutableMap.of(parentId, parent)).get(parentId) : null;
    } else {
      inheritSettings = ImmutableSet.of();
      linkedPrivacy = null;
    }

    final ImmutableList.Builder<DBPrivacySelection> privacy = ImmutableList.builder();

    privacy.addAll(createPrivacySelection(entityBaseData.getVisibility(), DBPrivacyType.VISIBILITY));
    privacy.addAll(createPrivacySelection(entityBaseData.getJoinOption(), DBPrivacyType.JOINING));
    privacy.addAll(
        createPrivacySelection(entityBaseData.getJoinRequestOption(), DBPrivacyType.JOIN_REQUEST));
    privacy.addAll(createPrivacySelection(entityBaseData.getModifyTitleRoles(),
        DBPrivacyType.MODIFY_TITLE));
    privacy.addAll(createPrivacySelection(entityBaseData.getEntityEditRoles(),
        DBPrivacyType.ENTITY_EDIT));

    final ImmutableSet<String> inviteSetting = inheritPrivacySettings(EntityItem.of(parent),
        DBPrivacyType.INVITING,
        _entityConfig.getDefaultInvitingRuleAuthNames(entityType),
        inheritSettings.contains(EntityInheritValue.INVITE_SETTING));

    final ImmutableSet<String> newsletterSettig = inheritPrivacySettings(EntityItem.of(parent),
        DBPrivacyType.NEWSLETTER,
        _entityConfig.getDefaultNewsletterRuleAuthNames(entityType),
        inheritSettings.contains(EntityInheritValue.NEWSLETTER_SETTING));

    privacy.addAll(createPrivacySelection(inviteSetting, DBPrivacyType.INVITING));
    privacy.addAll(createPrivacySelection(newsletterSettig, DBPrivacyType.NEWSLETTER));

    return createEntity(
        entity, privacy.build(), linkedPrivacy, entityBaseData.getDynamicAttributes(), auth,
        true);
  }

  @Override
  public EntityId createEntity(
      DBEntity entity, ImmutableList<DBPrivacySelection> privacySettings,
      ImmutableList<DBEntityLinkedEntityPrivacy> linkedPrivacySettigns,
      ImmutableList<DynamicAttributeEditModel> dynamicAttributeValues,
      AuthorizationCheckContextWithUserId auth, boolean sendNotifications) {

    EntityType entityType = entity.getType();
    checkEntityTypeAllowed(auth, entityType);

    // Setting a default tab needs a separate right, checked against the type rather than an
    // existing entity.
    if (entity.getDefaultTab() != null
        && !auth.may(new PseudoEntityItem(entityType), StaticEntityAction.ENTITY_MODIFY_TAB_SETTINGS)) {
      throw new PermissionDeniedException(
          "You are not allowed to set a default entity tab for this entity");
    }

    // Validation runs before the default description is filled in. That way the default text is
    // not sent through the HTML scan.
    checkEntityBaseData(entity);

    fillDefaultDescription(entity,
        _i18nService.getEntityConstantsByEntityType(entityType, auth.getLocale()));
    // Trimming happens after validation, which already rejected blank names, so getName() is
    // non-null here.
    transformDataBeforeSave(entity);

    // the server events are collected here and will be fired after the new entity has been
    // finally saved
    final CollectingServerEventCollector eventCollector = new CollectingServerEventCollector();

    // Everything that writes to the database runs in one transaction. The returned callback runs
    // only after commit, so listeners and the update handler never see an entity that could still
    // be rolled back.
    return _transactionHelper.doInTransaction(transactionStatus -> {
      TenantId tenantId = auth.getTenantId();
      entity.setTenantId(tenantId);
      // The parent assignment check runs inside the transaction, after the tenant id is set. An
      // empty set is passed as the previous link ids, since a new entity has none.
      checkParentEntityAssignmentAllowed(entity.getType(), entity.getLinkedEntityIds(),
          tenantId, Set.of(), auth);
      PersonId admin = auth.getUserId();

      // Create and modify dates share one clock reading, so a new entity always has equal
      // timestamps.
      Date nowDate = _clock.nowDate();
      entity.setModifyDate(nowDate);
      entity.setCreateDate(nowDate);

      // The DAO is expected to assign the id on the passed entity. Every later step keys on
      // savedId and would fail with a null id.
      _entityDAO.insertEntity(entity);
      EntityId savedId = entity.getId();

      EntityStatus entityStatus = _entityConfig.getDefaultStatusForEntityType(entityType);
      _entityVersionService.createInitialEntityVersion(savedId, admin, entityStatus, eventCollector);

      addUserAsAdmin(eventCollector, admin, savedId);
      // Privacy selections are saved with a dummy collector, so saving them raises no server
      // events for a freshly created entity. A null list means the configured defaults for the
      // type are used; an empty list stores no selections.
      savePrivacySelectedAuthorities(savedId, privacySettings == null ?
              defaultEntityPrivacySettings(entityType) : privacySettings, DummyServerEventCollector.INSTANCE);

      // Null falls back to one default entry per allowed child type. A non-null list, even an
      // empty one, is stored as given.
      _entityDAO.saveEntityLinkedEntityPrivacy(savedId,
          linkedPrivacySettigns == null ?
          defaultLinkedEntityPrivacySettings(entityType) : linkedPrivacySettigns);

      // Dynamic attributes are converted only after insert, because they need the new id. They are
      // checked before being written.
      entity.setDynamicAttributes(transform(savedId, dynamicAttributeValues));
      checkDynamicAttributes(auth, entity);
      updateDynamicAttributes(savedId, entityType, entity.getDynamicAttributes());
      // A fresh component config cache is used per creation, so config lookups are shared only
      // within this call.
      buildMissingComponents(new EntityCompontenConfigCache(), ImmutableMap.of(savedId, entity),
          eventCollector);
      eventCollector
          .add(new EntityCreatedEvent(savedId, admin, entity.getName(), entityType,
              sendNotifications));
      // The update notification fires before the collected server events. An id is returned to the
      // caller only once both have been dispatched after the commit.
      return () -> {
        // first the notification event for updates is fired
        _updateHandler.onChange(new EntityUpdateEvent(savedId));

        // afterwards we send the events collected through eventCollector
        eventCollector.fireEvents(_eventBus);
        return savedId;
      };
    }).afterCommit();
  }

  /**
   * The checks run in order: type defined, type activated, then user right. Each failure throws a
   * PermissionDeniedException with its own message.
   */
  private void checkEntityTypeAllowed(final AuthorizationCheckContextWithUserId auth,
      final EntityType type) {
    if (!_entityConfig.getOrderedEntityTypes().contains(type)) {
      throw new PermissionDeniedException("Entity of type " + type + " are not defined");
    }
    if (!_entityConfig.entityTypeActivated(type)) {
      throw new PermissionDeniedException("Entity of type " + type + " are not activated");
    }
    if (!auth.may(Actions.entityCreate(type))) {
      throw new PermissionDeniedException(
          "You are not allowed to create an entity of type " + type.getName());
    }
  }
}
