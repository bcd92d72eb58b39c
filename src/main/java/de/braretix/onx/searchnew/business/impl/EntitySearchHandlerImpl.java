/*
 * Builds per-hit view models for entity search results: badge models for result lists and suggest
 * models for autocomplete. Both paths take the search hits, load the matching database entities by
 * id in one batch, then gather the extra data for all hits at once (parents, versions, teasers,
 * permissions, child counts). Each hit is then mapped to a model keyed by CompoundId. Hits without
 * a database row are logged and dropped. Permission checks go through the passed authorization
 * context, so what a model shows depends on the requesting user.
 */
package de.braretix.onx.searchnew.business.impl;

import com.google.common.base.Function;
import com.google.common.base.Functions;
import com.google.common.base.Joiner;
import com.google.common.base.Optional;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimaps;

import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithLocale;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.business.SearchAuthorizationCheckContext;
import de.braretix.onx.common.business.configfile.EntityConfigService;
import de.braretix.onx.common.shared.model.EntityVersionClientModel;
import de.braretix.onx.common.shared.model.Type;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.action.Actions;
import de.braretix.onx.common.shared.model.action.DynamicActionCreator;
import de.braretix.onx.common.shared.model.action.StaticEntityAction;
import de.braretix.onx.common.shared.model.attributes.DynamicAttributeConfig;
import de.braretix.onx.common.shared.model.attributes.EntityDynamicAttributesUtil;
import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.container.business.EntityChildrenService;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.business.EntityTeaserService;
import de.braretix.onx.container.business.EntityVersionService;
import de.braretix.onx.container.business.model.EntityVersion;
import de.braretix.onx.container.shared.model.EntityDurationTimeOption;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.container.shared.model.db.DBEntityLink;
import de.braretix.onx.container.shared.model.teasers.StaticTeaser;
import de.braretix.onx.container.shared.server.model.EntityItem;
import de.braretix.onx.searchnew.business.AdditionalData;
import de.braretix.onx.searchnew.business.AdditionalSuggestData;
import de.braretix.onx.searchnew.business.EntitySearchHandler;
import de.braretix.onx.searchnew.business.model.CompoundId;
import de.braretix.onx.searchnew.shared.model.ArchiveSubFilter;
import de.braretix.onx.searchnew.shared.model.CommonSearchResultModel;
import de.braretix.onx.searchnew.shared.model.EntitySearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.EntitySuggest;
import de.braretix.onx.searchnew.shared.model.FilterType;
import de.braretix.onx.searchnew.shared.model.SubFilter;
import de.braretix.onx.searchnew.shared.server.model.MultiWikiSearchFieldModel;
import de.braretix.onx.util.shared.NullIsFalsePredicate;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class EntitySearchHandlerImpl extends AbstractSearchHandler<EntityId, EntityType>
		implements EntitySearchHandler {

	private static final Logger LOG = LoggerFactory.getLogger(EntitySearchHandlerImpl.class);

	@Autowired
	private EntityService _entityService;

	@Autowired
	private EntityConfigService _entityConfig;

	@Autowired
	private EntityTeaserService _entityTeaserService;

	@Autowired
	private EntityVersionService _entityVersionService;

	@Autowired
	private EntityChildrenService _entityChildrenService;

	@Override
	public ImmutableMap<CompoundId, EntitySearchResultBadgeModel> createSearchResultBadgeModel(
			Iterable<? extends CommonSearchResultModel> searchResultModel, boolean isNavigatorSearch,
			EntityType navigatorRootEntityType, SearchAuthorizationCheckContext authorizationContext) {
		// Empty input returns an empty map before any service or database call.
		if (Iterables.isEmpty(searchResultModel)) {
			return ImmutableMap.of();
		}

		// All extra data is loaded once for the whole batch, so the loop below only does map
		// lookups per hit.
		AdditionalData.AdditionalEntityData additionalData = loadBadgeData(searchResultModel, isNavigatorSearch,
				navigatorRootEntityType, authorizationContext);

		ImmutableMap.Builder<CompoundId, EntitySearchResultBadgeModel> result = ImmutableMap.builder();
		for (CommonSearchResultModel model : searchResultModel) {
			EntitySearchResultBadgeModel badge = createSearchResultBadgeModel(model, additionalData,
					authorizationContext);
			if (badge != null) {
				// The key comes from the badge's entity id; if two hits end up with the same key,
				// ImmutableMap.Builder.build() throws IllegalArgumentException.
				result.put(CompoundId.of(badge.getId()), badge);
			}
		}
		return result.build();
	}

	@CheckForNull
	private EntitySearchResultBadgeModel createSearchResultBadgeModel(@Nonnull CommonSearchResultModel searchResultModel,
			@Nonnull AdditionalData.AdditionalEntityData additionalData,
			@Nonnull SearchAuthorizationCheckContext authorizationContext) {
		// A hit finds its row only if CompoundId.of(hit) equals the key built in loadSuggestData
		// from the entity id and the ENTITY item type name.
		DBEntity dbBean = additionalData.getDBBeans().get(CompoundId.of(searchResultModel));

		if (dbBean == null) {
			LOG.warn("No db data found for " + searchResultModel.getId() + ". Skip it!");
			return null;
		} else {
			EntitySearchResultBadgeModel result = new EntitySearchResultBadgeModel();
			initDBData(result, dbBean, additionalData);

			// The displayed name is taken from the search hit, not from the database row as in the
			// suggest model.
			result.setName(searchResultModel.getNameSubstring());

			result.setModifyDate(searchResultModel.getModifyDate());
			result.setPublicationDate(searchResultModel.getPublicationDate());
			result.setExpirationDate(searchResultModel.getExpirationDate());

			// The permission multimap is keyed by Optional of the entity id; an absent key gives
			// an empty set, so found-in snippets are added only for users granted
			// ENTITY_READ_DETAILS.
			if (additionalData.getMay().get(Optional.of(dbBean.getId())).contains(StaticEntityAction.ENTITY_READ_DETAILS)) {
				String delimiter = "... ";
				addFoundInData(result, searchResultModel, delimiter, authorizationContext);
			}

			result.setMemberWorkflow(_entityConfig.getEntityMemberWorkflow(dbBean.getType()));

			return result;
		}
	}

	private void initDBData(@Nonnull EntitySearchResultBadgeModel result, @Nonnull DBEntity dbBean,
			@Nonnull AdditionalData.AdditionalEntityData additionalEntityData) {
		EntityType entityType = dbBean.getType();
		EntityId entityId = dbBean.getId();
		result.setId(entityId);

		result.setLogo(dbBean.getLogo());
		result.setIcon(dbBean.getIcon());
		result.setType(dbBean.getType());
		result.setDescription(dbBean.getDescription());

		EntityDurationTimeOption durationTimeOption = _entityConfig.getDurationTimeOption(entityType);
		// OFF clears start, end and time zone; any other option copies the dates, and the zone
		// only with WITH_TIME_ZONE, so the model never shows a zone without dates.
		if (durationTimeOption != EntityDurationTimeOption.OFF) {
			result.setEndAt(dbBean.getEndAt());
			result.setStartAt(dbBean.getStartAt());
			if (durationTimeOption == EntityDurationTimeOption.WITH_TIME_ZONE) {
				result.setTimeZone(dbBean.getTimeZone());
			} else {
				result.setTimeZone(null);
			}
		} else {
			result.setEndAt(null);
			result.setStartAt(null);
			result.setTimeZone(null);
		}

		// Location is copied only for types with free-text location switched on; otherwise it is
		// explicitly nulled.
		if (_entityConfig.freetextLocationActivated(entityType)) {
			result.setLocation(dbBean.getLocation());
		} else {
			result.setLocation(null);
		}

		result.setTeaserText(additionalEntityData.getTeaserTexts().get(entityId));

		result.setLinkedEntities(getVisibleParents(additionalEntityData.getParentInfos(), dbBean.getLinkedEntities()));

		// Entities outside the release process have no entry in the version maps, so both version
		// fields become null.
		result.setVersion(additionalEntityData.getVersions().get(entityId));
		result.setLastPublicVersion(additionalEntityData.getPublicVersions().get(entityId));

		result.setApp(CoreApp.SOCIAL);

		// Counts exist only for navigator searches; without one, hasChildren keeps the model's
		// default. A count of 3 gives true, a count of 0 gives false.
		Long childrenCount = additionalEntityData.getChildrenCountMap().get(entityId);
		if (childrenCount != null) {
			result.setHasChildren(childrenCount > 0);
		}
	}

	/**
	 * Maps each parent link to its loaded info; forMap with a null default turns parents missing
	 * from parentInfos into null. Only infos passing EntityInfo.IS_VISIBLE are kept. A null or
	 * empty link list gives an empty list.
	 */
	@Nonnull
	private static ImmutableList<EntityInfo> getVisibleParents(@Nonnull ImmutableMap<EntityId, EntityInfo> parentInfos,
			@Nullable List<DBEntityLink> parentLinks) {
		if (CollectionUtil.isEmpty(parentLinks)) {
			return ImmutableList.of();
		} else {
			Iterable<EntityInfo> result = Iterables.transform(parentLinks,
					Functions.compose(Functions.forMap(parentInfos, null), DBEntityLink::getLinkedEntityId));
			// Iterables.transform is lazy; copyOf evaluates the mapping and filter once.
			return ImmutableList.copyOf(Iterables.filter(result, EntityInfo.IS_VISIBLE));
		}
	}

	private void addFoundInData(@Nonnull EntitySearchResultBadgeModel searchResultBadgeModel,
			@Nonnull CommonSearchResultModel searchResultModel, @Nonnull String delimiter,
			@Nonnull SearchAuthorizationCheckContext authorizationContext) {
		Map<String, List<String>> highlightedFields = searchResultModel.getHighlightedFields();
		// Without highlighting data, no found-in entries are added at all.
		if (highlightedFields == null) {
			return;
		}
		// The fixed fields are checked first, in this order, then the role-specific multiwiki
		// field, then the type's searchable dynamic attributes.
		addFoundInField("description", searchResultBadgeModel, searchResultModel, delimiter);
		addFoundInField("content", searchResultBadgeModel, searchResultModel, delimiter);
		addFoundInField("tags", searchResultBadgeModel, searchResultModel, delimiter);
		addFoundInField("location", searchResultBadgeModel, searchResultModel, delimiter);
		Set<String> personRoles = authorizationContext.getStaticUserRolesForSearchQuery();
		// Only the first role whose field has highlights contributes, with its snippets joined by
		// ", " (["a", "b"] becomes "a, b"); which role wins depends on the set's iteration order.
		for (String role : personRoles) {
			String fieldName = MultiWikiSearchFieldModel.fieldNameFromRole(role);
			List<String> values = highlightedFields.get(fieldName);

			if (!CollectionUtil.isEmpty(values)) {
				addFoundInField("Multiwiki", Joiner.on(", ").join(values), searchResultBadgeModel, true);
				break;
			}
		}

		// Each searchable dynamic attribute configured for the result's entity type is checked
		// under the search field name derived from its id and that type.
		for (DynamicAttributeConfig attribConfig : _entityConfig
				.getSearchableDynamicAttributes().get(searchResultBadgeModel.getType())) {
			String fieldName = EntityDynamicAttributesUtil.toSearchFieldName(attribConfig.getId(),
					searchResultBadgeModel.getType());
			addFoundInField(fieldName, searchResultBadgeModel, searchResultModel, delimiter);
		}
	}

	@Nonnull
	private AdditionalData.AdditionalEntityData loadBadgeData(
			@Nonnull Iterable<? extends CommonSearchResultModel> searchResultList, boolean isNavigatorSearch,
			@Nullable EntityType navigatorRootEntityType, @Nonnull SearchAuthorizationCheckContext authCtx) {
		// load contents
		AdditionalSuggestData.AdditionalEntitySuggestData loadSuggestData = loadSuggestData(searchResultList, authCtx);
		Map<CompoundId, DBEntity> entities = loadSuggestData.getDBBeans();
		
		if (entities.isEmpty()) {
			return AdditionalData.AdditionalEntityData.EMPTY;
		}

		// load versions
		ImmutableSet<EntityId> versionedEntities = FluentIterable.from(entities.values())
				.filter(new NullIsFalsePredicate<DBEntity>() {
					@Override
					public boolean applySafe(DBEntity input) {
						return _entityConfig.releaseProcessMandatory(input.getType());
					}
				}).transform(DBEntity.TO_ENTITY_ID).toSet();
		
		// transformValues applies this conversion lazily; the ImmutableMap.copyOf calls below run
		// it once per entry.
		Function<EntityVersion, EntityVersionClientModel> toClientModel = new Function<EntityVersion, EntityVersionClientModel>() {
			@Override
			public EntityVersionClientModel apply(EntityVersion input) {
				return new EntityVersionClientModel(input);
			}
		};
		
		// Current and public versions are fetched only for entities whose type makes the release
		// process mandatory.
		ImmutableMap<EntityId, EntityVersionClientModel> versions = ImmutableMap
				.copyOf(Maps.transformValues(_entityVersionService.getCurrentEntityVersions(versionedEntities, authCtx),
						toClientModel));
		ImmutableMap<EntityId, EntityVersionClientModel> publicVersions = ImmutableMap
				.copyOf(Maps.transformValues(_entityVersionService.getPublicVersions(versionedEntities, authCtx),
						toClientModel));

		// load teasers
		ImmutableMap<EntityType, Collection<DBEntity>> byTypes = Multimaps
				.index(entities.values(), DBEntity.TO_ENTITY_TYPE).asMap();

		// Entities are grouped by type so the teaser setting is read once per type; only types set
		// to show their description in the badge get teaser texts.
		ImmutableMap.Builder<EntityId, DBEntity> teaserEntities = ImmutableMap.builder();

		for (Map.Entry<EntityType, Collection<DBEntity>> entry : byTypes.entrySet()) {
			if (_entityConfig.showDescriptionInSearchBadge(entry.getKey())) {
				teaserEntities.putAll(Maps.uniqueIndex(entry.getValue(), DBEntity.TO_ENTITY_ID));
			}
		}

		ImmutableMap<EntityId, String> teasers = _entityTeaserService
				.getTeaserTexts(StaticTeaser.SEARCH_RESULT_WITH_TEASER_TEXT, teaserEntities.build(), authCtx);

		// load parents
		ImmutableMap<EntityId, EntityInfo> parentInfos = loadParentInfos(entities.values(), authCtx);

		// load rights
		Iterable<EntityItem> entityItems = Iterables.transform(entities.values(), EntityItem.FROM_DBENTITY);
		// Only ENTITY_READ_DETAILS is checked, the single action the badge path needs.
		ImmutableSetMultimap<Optional<EntityId>, StaticEntityAction> may = authCtx.may(entityItems,
				ImmutableSet.of(StaticEntityAction.ENTITY_READ_DETAILS));

		// load children if navigator result
		ImmutableMap<EntityId, Long> childrenCountMap = ImmutableMap.of();
		// Child counts are computed only for navigator searches with a root type; the filter types
		// come from that root type's hierarchy config, and only non-archived children count.
		if (isNavigatorSearch && (navigatorRootEntityType != null)) {
			ImmutableSet<FilterType> filterTypes = _entityConfig.getHierarchyFilterTypes(navigatorRootEntityType);
			ImmutableList<SubFilter> subFilter = ImmutableList.<SubFilter>of(ArchiveSubFilter.NON_ARCHIVED);
			childrenCountMap = _entityChildrenService.getVisibleChildrenCountsMappedByEntityId(authCtx,
					FluentIterable.from(entities.values()).transform(DBEntity.TO_ENTITY_ID).toSet(), true, filterTypes,
					subFilter);
		}

		// The suggest data is embedded, so the badge path reads its database rows through the same
		// getDBBeans map.
		return new AdditionalData.AdditionalEntityData(loadSuggestData, teasers, parentInfos, may, versions,
				publicVersions, childrenCountMap);
	}

	@Nonnull
	private ImmutableMap<EntityId, EntityInfo> loadParentInfos(@Nonnull Iterable<DBEntity> entities,
			@Nonnull AuthorizationCheckContextWithLocale authCtx) {
		// Flattens the links of all entities; the ImmutableSet removes duplicates, so a parent
		// shared by two entities (say both link to id 7) is looked up once.
		Iterable<DBEntityLink> parentLinks = Iterables.concat(Iterables.transform(entities, DBEntity.GET_LINKED_ENTITIES));
		ImmutableSet<EntityId> parentIds = ImmutableSet.copyOf(Iterables.transform(parentLinks, DBEntityLink::getLinkedEntityId));
		return _entityService.getInfoMapByIds(parentIds, authCtx);
	}

	@Override
	protected final EntityId createId(String stringId) {
		// The string id is parsed as a long by CompoundId.parseLongId and wrapped as an EntityId.
		return new EntityId(CompoundId.parseLongId(stringId));
	}

	@Override
	protected boolean canHandle(Type type) {
		// Any EntityType is accepted; all other types are left to other handlers.
		return (type instanceof EntityType);
	}

	@Override
	public ImmutableMap<CompoundId, EntitySuggest> createSearchResultSuggestModel(
			Iterable<? extends CommonSearchResultModel> searchResultModel,
			AuthorizationCheckContextWithUserId authorizationContext) {
		if (Iterables.isEmpty(searchResultModel)) {
			return ImmutableMap.of();
		}

		AdditionalSuggestData.AdditionalEntitySuggestData additionalData = loadSuggestData(searchResultModel,
				authorizationContext);

		// The suggest permissions are checked in one call for all loaded entities against the
		// action set from getCheckActions.
		ImmutableSetMultimap<Optional<EntityId>, Action> suggestMay = authorizationContext
				.may(Iterables.transform(additionalData.getDBBeans().values(), EntityItem.FROM_DBENTITY), getCheckActions());

		ImmutableMap.Builder<CompoundId, EntitySuggest> result = ImmutableMap.builder();
		for (CommonSearchResultModel model : searchResultModel) {
			EntitySuggest suggest = createSearchResultSuggestModel(model, additionalData, suggestMay);
			if (suggest != null) {
				result.put(CompoundId.of(suggest.getId()), suggest);
			}
		}
		return result.build();
	}

	@CheckForNull
	private EntitySuggest createSearchResultSuggestModel(@Nonnull CommonSearchResultModel searchResultModel,
			@Nonnull AdditionalSuggestData.AdditionalEntitySuggestData additionalEntityData,
			@Nonnull ImmutableSetMultimap<Optional<EntityId>, Action> suggestMay) {
		DBEntity dbEntity = additionalEntityData.getDBBeans().get(CompoundId.of(searchResultModel));

		if (dbEntity == null) {
			LOG.warn("No db data found for " + searchResultModel.getId() + ". Skip it!");
			return null;
		} else {
			EntitySuggest suggest = new EntitySuggest();
			EntityType type = dbEntity.getType();
			applySearchData(searchResultModel, type, suggest);
			// Unlike the badge, the suggest name and dates come from the database row rather than
			// the search hit.
			suggest.setName(dbEntity.getName());
			suggest.setEntityType(type);
			suggest.setLogo(dbEntity.getLogo());
			suggest.setModifyDate(dbEntity.getModifyDate());
			suggest.setStartAt(dbEntity.getStartAt());
			suggest.setEndAt(dbEntity.getEndAt());
			suggest.setTimeZone(dbEntity.getTimeZone());
			// The logo area is shown when logos are enabled for the type or when the type shows
			// durations.
			suggest.setShowLogo(_entityConfig.logoActivated(type)
					|| _entityConfig.getDurationTimeOption(type) != EntityDurationTimeOption.OFF);
			suggest.setExpirationDate(searchResultModel.getExpirationDate());
			suggest.setLinkedEntities(
					getVisibleParents(additionalEntityData.getParentInfos(), dbEntity.getLinkedEntities()));
			suggest.setApp(CoreApp.SOCIAL);
			// An entity without granted actions gets an empty set, not null, from the multimap.
			suggest.setMay(suggestMay.get(Optional.of(dbEntity.getId())));
			return suggest;
		}
	}

	@Nonnull
	private ImmutableSet<Action> getCheckActions() {
		// One select-parent action per entity type in configured order, plus four fixed invite and
		// recommend actions.
		return ImmutableSet.<Action> builder()
				.addAll(Actions.createEntityTypeBasedAction(DynamicActionCreator.ENTITY_SELECT_PARENT,
						_entityConfig.getOrderedEntityTypes()))
				.add(StaticEntityAction.ENTITY_MEMBER_ADD_TO_INVITEE_LIST,
						StaticEntityAction.ENTITY_INVITE,
						StaticEntityAction.ENTITY_RECOMMEND,
						StaticEntityAction.ENTITY_MEMBER_ADD_TO_RECOMMEND_LIST)
				.build();
	}

	@Nonnull
	private AdditionalSuggestData.AdditionalEntitySuggestData loadSuggestData(
			@Nonnull Iterable<? extends CommonSearchResultModel> searchResultList,
			@Nonnull AuthorizationCheckContextWithUserId authorizationContext) {
		// Converts each hit to an id with _getId; the ImmutableSet drops duplicate hits for the
		// same entity.
		ImmutableSet<EntityId> ids = ImmutableSet.copyOf(Iterables.transform(searchResultList, _getId));
		if (Iterables.isEmpty(ids)) {
			return AdditionalSuggestData.AdditionalEntitySuggestData.EMPTY;
		}
		Map<EntityId, DBEntity> entities = _entityService.getByIds(ids);

		// A null or empty result is treated like no ids and yields EMPTY.
		if ((entities == null) || entities.isEmpty()) {
			return AdditionalSuggestData.AdditionalEntitySuggestData.EMPTY;
		}

		Map<CompoundId, DBEntity> loadDBBeans = Maps.newHashMap();

		for (Map.Entry<EntityId, DBEntity> entityEntry : entities.entrySet()) {
			DBEntity entity = entityEntry.getValue();
			// Keys combine the numeric id with the ENTITY item type name; ids missing from the
			// database simply have no key, and their hits are skipped later.
			CompoundId compoundId = new CompoundId(entity.getId().getId(), ItemType.ENTITY.name());
			loadDBBeans.put(compoundId, entity);
		}

		return new AdditionalSuggestData.AdditionalEntitySuggestData(loadDBBeans,
				loadParentInfos(entities.values(), authorizationContext));
	}
}
