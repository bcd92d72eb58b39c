package de.braretix.onx.container.business.impl;
import com.ellebex.toro.common.shared.model.InvalidIdServiceException;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterators;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.common.business.Command;
import de.braretix.onx.common.business.configfile.EntityConfigService;
import de.braretix.onx.common.business.events.ServerEventHandler;
import de.braretix.onx.common.shared.model.AuthorityModel;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.action.Actions;
import de.braretix.onx.common.shared.model.action.StaticEntityAction;
import de.braretix.onx.common.shared.model.action.TabNameForConfiguration;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.common.shared.util.ValueOfMap;
import de.braretix.onx.container.business.EntityReadWriteDataService;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.business.ObjectWithDepth;
import de.braretix.onx.container.business.TestEntityService;
import de.braretix.onx.container.integration.persistence.EntityDAO;
import de.braretix.onx.container.server.model.DBPrivacySelection;
import de.braretix.onx.container.shared.model.EditEntityHistoryTokenTabName;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.container.shared.model.db.DBEntityLink;
import de.braretix.onx.container.shared.model.db.DBEntityLinkedEntityPrivacy;
import de.braretix.onx.container.shared.model.db.DBPrivacyType;
import de.braretix.onx.container.shared.server.model.EntityItem;
import de.braretix.onx.searchnew.shared.model.ArticleSearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.ChapterSearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.ChatSearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.DriveDocumentSearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.EntitySearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.NewsChannelSearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.NewsPostSearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.PersonSearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.SearchResultBadgeVisitor;
import de.braretix.onx.searchnew.shared.model.WikiSearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.WorkstreamSearchResultBadgeModel;
import de.braretix.onx.tenant.business.TenantService;
import de.braretix.onx.tenant.integration.persistence.model.Tenant;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service(value = "entityService")
public class EntityServiceImpl implements ServerEventHandler, TestEntityService {

	@Autowired
	private EntityDAO _entityDAO;

	@Autowired
	private EntityConfigService _entityConfig;

	@Autowired
	private EntityReadWriteDataService _entityDataService;

	@Autowired
	private TenantService _tenantService;


	@Override
	@Nonnull
	public ImmutableSet<String> getPrivacySettings(@Nonnull final EntityId entityId,
												   @Nonnull final DBPrivacyType type,
												   @Nonnull final AuthorizationCheckContext authCtx) {
		// The id is checked before the entity is wrapped and the rights are checked. A missing
		// entity fails in InvalidIdServiceException.check, before any read check runs.
		final DBEntity entity = InvalidIdServiceException.check(this.getById(entityId));
		final EntityItem entityItem = new EntityItem(entity);
		// Read-details permission is required before any privacy data is returned.
		authCtx.check(entityItem, StaticEntityAction.ENTITY_READ_DETAILS);

		final ImmutableSet<String> rawRoleNames = getPrivacySelectedAuthorityNames(entityItem, type);
		final ImmutableList<AuthorityModel> availableRuleAuthNames = _entityConfig.getAvailableRuleAuthNames(entity.getType(), type);
		// The raw authority names are narrowed to those that getVisibleRoles allows among the
		// rules configured for this entity type and privacy type.
		return getVisibleRoles(rawRoleNames, availableRuleAuthNames);
	}

	@Override
	public void updateLastDriveChangeVersion(EntityId entityId, int newLastDriveChangeVersion) {
		_entityDataService.updateLastDriveChangeVersion(entityId, newLastDriveChangeVersion);
	}

    @Override
    public ImmutableSet<EditEntityHistoryTokenTabName> getVisibleEntityEditTabs(@Nonnull final EntityType type,
                                                                                @Nonnull final ImmutableSet<Action> tabPermissions,
                                                                                @Nonnull final ImmutableMap<EntityType, DBEntityLinkedEntityPrivacy> entityLinkedPrivacy) {
        return new VisibleEntityEditTabPredicate(type, tabPermissions, entityLinkedPrivacy).allVisible();
    }

    @Override
    public Set<EntityId> getAllForTenant(TenantId tId) {
        return _entityDAO.getAllForTenant(tId);
    }

    @CheckForNull
    @Override
    public String getTenantName(@Nullable final TenantId tenantId) {
        // A null tenant id gives null without asking the tenant service. An unknown tenant also
        // gives null.
        if (tenantId == null) {
            return null;
        }
        final java.util.Optional<Tenant> tenant = _tenantService.getTenantById(tenantId);
        return tenant.map(Tenant::getName).orElse(null);
    }

	private static final class ParentInheritanceChanges {
		private final boolean _parentsChanged;
		private final boolean _adminInheritanceChanged;
		private final boolean _memberInheritanceChanged;

		private ParentInheritanceChanges(final boolean parentsChanged, final boolean adminInheritanceChanged,
										 final boolean memberInheritanceChanged) {
			super();
			_parentsChanged = parentsChanged;
			_adminInheritanceChanged = adminInheritanceChanged;
			_memberInheritanceChanged = memberInheritanceChanged;
		}

	}

	/**
	 * Receives problems found while assigning entities. NOTHING ignores all of them, for callers
	 * that do not need a report.
	 */
	interface AssignmentErrorCollector {
		AssignmentErrorCollector NOTHING = new AssignmentErrorCollector() {

			@Override
			public void addInvalidEntitySelectionOccur(@Nonnull final DBEntity entity, @Nonnull final EntityType entityType) {
				// do nothing
			}

			@Override
			public void addAssignedTypeNotAllowed(@Nonnull final DBEntity entity, @Nonnull final EntityType entityType) {
				// do nothing
			}

			@Override
			public void addElementDoesNotExist(@Nonnull final EntityId entityId) {
				// do nothing
			}
		};
		void addElementDoesNotExist(@Nonnull final EntityId entityId);
		void addAssignedTypeNotAllowed(@Nonnull final DBEntity entity, @Nonnull final EntityType entityType);
		void addInvalidEntitySelectionOccur(@Nonnull final DBEntity entity, @Nonnull final EntityType entityType);
	}

	/**
	 * Caches the component config per entity type. create runs through ValueOfMap, which calls
	 * getEntityComponentConfig for each key.
	 */
	private final class EntityCompontenConfigCache extends ValueOfMap<EntityType, ImmutableMap<ComponentType, EntityTypeAllowedComponent>> {

		@Override
		protected ImmutableMap<ComponentType, EntityTypeAllowedComponent> create(final EntityType key) {
			return getEntityComponentConfig(key);
		}
	}

	/**
	 * Decides which entities a parent search expands into and reports. Each entity it sees is
	 * stored by id, so a later step can look up the child it came from. That only works because
	 * the search handles a child before its parents.
	 */
	private class ParentSearchPredicates implements EntityService.SearchPredicates {
		private final Map<EntityId, DBEntity> _entities = new HashMap<>();
		private final boolean _includeStartPointInResult;
		private final EntityService.SearchDepth _searchDepth;
		private final EntityId _id;

		public ParentSearchPredicates(
				@Nonnull final EntityId id,
				@Nonnull final EntityService.SearchDepth searchDepth,
				final boolean includeStartPointInResult) {
			_includeStartPointInResult = includeStartPointInResult;
			_searchDepth = searchDepth;
			_id = id;
		}

		@Override
		public boolean expand(final DBEntity e, final int depth, final EntityId childBefore) {
			switch (_searchDepth) {
				case DIRECT_AND_INDIRECT_ADMIN_PARENTS:
					return checkInheritsAdminMemberExpand(e, childBefore, new CheckInheritsHandler() {

						@Override
						public boolean check(final DBEntityLink entityLink, final DBEntity parentEnttiy, final DBEntity childEntity) {
							return entityLink.isInheritsAdmins() && _entityConfig.inheritsAdminEnabled(parentEnttiy.getType(), childEntity.getType());
						}
					});
				case DIRECT_AND_INDIRECT_MEMBER_PARENTS:
					return checkInheritsAdminMemberExpand(e, childBefore, new CheckInheritsHandler() {

						@Override
						public boolean check(final DBEntityLink entityLink, final DBEntity parentEnttiy, final DBEntity childEntity) {
							return entityLink.isInheritsMembers() && _entityConfig.inheritsMemberEnabled(parentEnttiy.getType(), childEntity.getType());
						}
					});
				default:
					return true;
			}
		}

		private boolean checkInheritsAdminMemberExpand(
				@Nonnull final DBEntity parentEntity,
				@Nullable final EntityId childEntityId,
				@Nonnull final CheckInheritsHandler handler) {
			// The entity is stored before the child lookup, so its own parents can find it later
			// in the walk.
			_entities.put(parentEntity.getId(), parentEntity);
			final DBEntity childEntity = _entities.get(childEntityId);
			// With no known child (the start point, or a null child id), the walk always goes on.
			if (childEntity == null) {
				return true;
			}
			for (final DBEntityLink l : childEntity.getLinkedEntities()) {
				// Only the child's link to this parent decides the outcome. If the child has no
				// such link, expansion stops.
				if (l.getLinkedEntityId().equals(parentEntity.getId())) {
					return handler.check(l, parentEntity, childEntity);
				}
			}
			return false;
		}

		@Override
		public boolean isResult(final DBEntity e, final int depth, final EntityId childBefore) {
			// The start point is left out of the result only when asked. Its links are still
			// followed, because expand is called on its own.
			if (!_includeStartPointInResult && _id.equals(e.getId())) {
				return false;
			}
			return expand(e, depth, childBefore);
		}
	}

	private interface CheckInheritsHandler {

		boolean check(
				@Nonnull final DBEntityLink entityLink,
				@Nonnull final DBEntity parentEntity,
				@Nonnull final DBEntity childEntity);
	}

	/**
	 * Breadth-first walk over entity links starting from the given ids at depth 0. Entities are
	 * loaded in batches: every id queued at one point is fetched with a single getByIds call. The
	 * queue is refilled only when it runs dry.
	 */
	private static class SearchIterator implements Iterator<ObjectWithDepth<DBEntity>> {
		private ObjectWithDepth<DBEntity> _nextResult = null;
		private final Queue<ObjectWithDepth<DBEntity>> _queue = Lists.newLinkedList();
		private final List<ObjectWithDepth<EntityId>> _idList = Lists.newLinkedList();
		/**
		 * The start ids are marked visited at once, so with skipDuplicates a link back to a start
		 * point is never queued again. Without skipDuplicates, a cyclic link graph keeps producing
		 * entries for as long as expand allows it.
		 */
		private final Set<EntityId> _visitedIds = Sets.newHashSet();
		private final EntityService.SearchPredicates _pred;
		private final EntityService _entityService;
		private final boolean _skipDuplicates;

		SearchIterator(Collection<EntityId> starts, EntityService.SearchPredicates pred, EntityService entityService, boolean skipDuplicates) {
			_pred = pred;
			for (EntityId s: starts) {
				_idList.add(new ObjectWithDepth<>(s, 0, null));
			}
			_visitedIds.addAll(starts);
			_entityService = entityService;
			_skipDuplicates = skipDuplicates;
		}

		private void fillQueue() {
			final ImmutableSet.Builder<EntityId> ids = ImmutableSet.builder();
			for (final ObjectWithDepth<EntityId> dId : _idList) {
				ids.add(dId.getObject());
			}
			// Ids that getByIds does not return are dropped silently, so a link to a missing
			// entity ends that branch and yields no result.
			final Map<EntityId, DBEntity> entities = _entityService.getByIds(ids.build());
			for (final ObjectWithDepth<EntityId> dId : _idList) {
				final DBEntity entity = entities.get(dId.getObject());
				if (entity != null) {
					_queue.add(new ObjectWithDepth<>(entity, dId.getDepth(), dId.getChildEntityId()));
				}
			}
			// The list must be cleared after loading, or the next refill would fetch and enqueue
			// the same ids again.
			_idList.clear();
		}

		private ObjectWithDepth<DBEntity> nextFromQueue() {
			ObjectWithDepth<DBEntity> e = _queue.poll();
			if (e == null) {
				fillQueue();
				return _queue.poll();
			}
			return e;
		}

		private void fillNextResult() {
			ObjectWithDepth<DBEntity> e = null;
			// Children of an entity are queued whenever expand accepts it, even if isResult
			// rejects it. So a node that is not a result can still lead the walk on to nodes that
			// are. The loop stops at the first result, or when both queue and id list are empty.
			do {
				e = nextFromQueue();
				if (e != null) {
					if (_pred.expand(e.getObject(), e.getDepth(), e.getChildEntityId())) {
						for (final DBEntityLink l : e.getObject().getLinkedEntities()) {
							if (_skipDuplicates && _visitedIds.contains(l.getLinkedEntityId())) {
								continue;
							}
							// The depth is one more than the parent's, and the parent's id is
							// recorded as the child id. The predicates use that id to find the
							// link that was followed. For example, start A at depth 0, its link B
							// at depth 1 with child A.
							_idList.add(new ObjectWithDepth<>(l.getLinkedEntityId(), e.getDepth() + 1, e.getObject().getId()));
							// An id is marked visited when it is queued, not when it is loaded. So
							// two parents at the same level that both link to one entity queue it
							// only once.
							_visitedIds.add(l.getLinkedEntityId());
						}
					}
				}
			} while (e != null && !_pred.isResult(e.getObject(), e.getDepth(), e.getChildEntityId()));
			_nextResult = e;
		}


		/**
		 * A null _nextResult means nothing has been looked up yet, and also that the walk is over.
		 * After the end, every hasNext call runs fillNextResult again, which finds nothing and
		 * stays null.
		 */
		private ObjectWithDepth<DBEntity> peekNext() {
			if (_nextResult == null) {
				fillNextResult();
			}
			return _nextResult;
		}

		@Override
		public boolean hasNext() {
			return peekNext() != null;
		}

		@Override
		public ObjectWithDepth<DBEntity> next() {
			final ObjectWithDepth<DBEntity> e = peekNext();
			// Clearing the field makes the next hasNext or next call move on. Calling next without
			// hasNext still works, because peekNext fills the field itself.
			_nextResult = null; // reset
			return e;
		}


		@Override
		public void remove() {
			throw new UnsupportedOperationException("remove not implemented");
		}
	}

	/**
	 * Only generic entity badges map to an EntityInfo. Every other badge kind maps to null, so
	 * callers must skip null results.
	 */
	@ParametersAreNonnullByDefault
	private static final class BadgeModelToEntityInfoVisitor implements SearchResultBadgeVisitor<EntityInfo>
	{

		@Override
		public EntityInfo visitPerson(final PersonSearchResultBadgeModel person)
		{
			return null;
		}

		@Override
		public EntityInfo visitEntity(final EntitySearchResultBadgeModel entity)
		{
			return entity;
		}

		@Override
		public EntityInfo visitWorkstream(final WorkstreamSearchResultBadgeModel workstream)
		{
			return null;
		}

		@Override
		public EntityInfo visitNewsPost(final NewsPostSearchResultBadgeModel workstream)
		{
			return null;
		}

		@Override
		public EntityInfo visitNewsChannel(NewsChannelSearchResultBadgeModel model)
		{
			return null;
		}

		@Override
		public EntityInfo visitChat(final ChatSearchResultBadgeModel chat)
		{
			return null;
		}

		@Override
		public EntityInfo visitDriveDocument(final DriveDocumentSearchResultBadgeModel driveDocument) {
			return null;
		}

		@Override
		public EntityInfo visitWiki(final WikiSearchResultBadgeModel wiki)
		{
			return null;
		}

		@Override
		public EntityInfo visitChapter(final ChapterSearchResultBadgeModel chapter)
		{
			return null;
		}

		@Override
		public EntityInfo visitArticle(final ArticleSearchResultBadgeModel article)
		{
			return null;
		}
	}

	private abstract class PrivacyModifyCommand implements Command<ImmutableList<DBPrivacySelection>> {

		@Nonnull
		protected ImmutableList<DBPrivacySelection> setPrivacySettingsForType(
				@Nonnull ImmutableList<DBPrivacySelection> destination, @Nonnull final DBPrivacyType type,
				@Nullable final Collection<String> newSetting, @Nonnull final EntityType entityType) {
			// A null setting means "leave this privacy type alone". That differs from an empty
			// collection, which replaces the type's entries with only the forced authority names.
			if (newSetting == null) {
				return destination;
			}
			// Forced authority names for the type's right are always merged in, so callers cannot
			// drop them.
			final ImmutableSet<String> privacySettings =
				joinWithForcedAuthorityNamesForRight(newSetting, entityType, type.getRight());

			final ImmutableList.Builder<DBPrivacySelection> result = ImmutableList.builder();

			// All existing selections of this privacy type are removed and the new ones are
			// appended. Entries of other types keep their relative order ahead of them.
			for (final DBPrivacySelection privacySelection : destination) {
				if (!type.equals(privacySelection.getPrivacyType())) {
					result.add(privacySelection);
				}
			}

			result.addAll(createPrivacySelection(privacySettings, type));
			return result.build();
		}

        @Nonnull
        protected ImmutableList<DBPrivacySelection> setPrivacySettingsForType(
            @Nonnull ImmutableList<DBPrivacySelection> origin,
            @Nonnull final Map<DBPrivacyType, Collection<String>> newSettings,
            @Nonnull final EntityType entityType) {
            if (newSettings.isEmpty()) {
                return origin;
            }
            // The types are applied one after another, each on the previous result. Since each
            // call only touches its own type, the map order does not change the outcome.
            ImmutableList<DBPrivacySelection> result = origin;
            for (final Map.Entry<DBPrivacyType, Collection<String>> entry : newSettings.entrySet()) {
                result = setPrivacySettingsForType(result, entry.getKey(), entry.getValue(), entityType);
            }
            return result;
        }

	}

	@ParametersAreNonnullByDefault
	private class VisibleEntityEditTabPredicate implements Predicate<EditEntityHistoryTokenTabName>, EditEntityHistoryTokenTabName.Visitor<Boolean> {

		private final Set<? extends Action> _permissions;
		private final ImmutableMap<EntityType, DBEntityLinkedEntityPrivacy> _entityLinkedPrivacy;
		private final EntityType _entityType;

		public VisibleEntityEditTabPredicate(final EntityType entityType, final Set<? extends Action> permissions,
			final ImmutableMap<EntityType, DBEntityLinkedEntityPrivacy> entityLinkedPrivacy) {
			_entityType = entityType;
            _permissions = permissions;
            _entityLinkedPrivacy = entityLinkedPrivacy;
        }

		@Override
        public boolean apply(@Nullable final EditEntityHistoryTokenTabName input)
		{
			// A null tab is never visible. Otherwise the tab's visitor method decides.
			return input != null && input.accept(this);
		}

		@Override
		public Boolean visitBase() {
			// The base tab is always visible, whatever the permissions.
			return true;
		}

		@Override
		public Boolean visitSettings() {
			return _permissions.contains(Actions.entityModifyTab(TabNameForConfiguration.SETTINGS));
		}

		@Override
		public Boolean visitMembers() {
			return _permissions.contains(Actions.entityModifyTab(TabNameForConfiguration.MEMBERS));
		}

		@Override
		public Boolean visitImage() {
			return _permissions.contains(Actions.entityModifyTab(TabNameForConfiguration.IMAGE))
				&& (_entityConfig.logoActivated(_entityType) || _entityConfig.iconActivated(_entityType));
		}

		@Override
		public Boolean visitPrivacy() {
			// The privacy tab needs the modify permission and something to edit. That means at
			// least one visible inviting or newsletter rule authority, or any entry in the
			// linked-entity privacy map.
			return _permissions.contains(Actions.entityModifyTab(TabNameForConfiguration.PRIVACY))
				&& (FluentIterable.from(_entityConfig.getAvailableInvitingRuleAuthNames(_entityType))
					.append(_entityConfig.getAvailableNewsletterRuleAuthNames(_entityType))
					.anyMatch(AuthorityModel.IS_VISIBLE)
				|| (!_entityLinkedPrivacy.isEmpty()));
		}

		@Nonnull
		public ImmutableSet<EditEntityHistoryTokenTabName> allVisible() {
			// Tabs are checked in the order of values(), and ImmutableSet keeps that order.
			return ImmutableSet.copyOf(
				Iterators.filter(Iterators.forArray(EditEntityHistoryTokenTabName.values()), this));
		}
	}

}
