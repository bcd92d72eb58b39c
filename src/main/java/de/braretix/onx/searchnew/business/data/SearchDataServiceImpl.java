/*
 * Builds one search-index document per requested id in a single batch. load turns each id's index
 * types into a set of SolrDataLoader steps, then asks every loader to record the ids it will need
 * in a SearchPreloadedDataIdCollector. Next, SearchPreloadedData runs each bulk backend query once
 * for the whole batch. Finally, each loader writes its fields into the id's document from that
 * preloaded data. The checked map types hold each query's results and reject lookups with keys
 * that were never collected, so the collect, preload and set steps must run in that order.
 */
package de.braretix.onx.searchnew.business.data;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.common.business.LanguageService;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Function;
import com.google.common.base.Functions;
import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.ImmutableTable;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;

import de.braretix.onx.authorization.business.EverythingAllowedAuthorizationCheckContext;
import de.braretix.onx.authorization.business.EverythingAllowedAuthorizationCheckContextWithLocale;
import de.braretix.onx.authorization.business.PersonIndependentAuthorizationContext;
import de.braretix.onx.authorization.business.PersonRole;
import de.braretix.onx.authorization.business.StaticRole;
import de.braretix.onx.comments.business.CommentsService;
import de.braretix.onx.comments.shared.model.db.DBComment;
import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.common.business.I18nextService;
import de.braretix.onx.common.business.InternalLinkService;
import de.braretix.onx.common.business.configfile.ConfigFileService;
import de.braretix.onx.common.business.configfile.EntityConfigService;
import de.braretix.onx.common.shared.model.LongId;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.common.shared.model.Role;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.common.shared.model.action.StaticEntityAction;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.common.shared.model.component.StaticComponentType;
import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.common.shared.util.Maps2;
import de.braretix.onx.common.shared.util.Optionals;
import de.braretix.onx.container.business.EntityChildrenService;
import de.braretix.onx.container.business.EntityMemberService;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.business.EntityVersionService;
import de.braretix.onx.container.business.model.EntityVersion;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityMemberRoles;
import de.braretix.onx.container.shared.model.EntityMemberWithPerson;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.Identifiables;
import de.braretix.onx.container.shared.model.InheritsRole;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.SearchableId;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.container.shared.model.db.DBEntityComponent;
import de.braretix.onx.container.shared.server.model.EntityItem;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.container.shared.server.model.ItemVisitor;
import de.braretix.onx.container.shared.server.model.NewsPostItem;
import de.braretix.onx.like.business.LikeReadDataService;
import de.braretix.onx.like.business.model.SubscriptionModel;
import de.braretix.onx.like.shared.model.SubscriptionState;
import de.braretix.onx.multiwiki.business.MultiWikiService;
import de.braretix.onx.multiwiki.shared.model.MultiWikiVersionSectionId;
import de.braretix.onx.multiwiki.shared.server.model.MultiWikiVersionSection;
import de.braretix.onx.person.business.PersonReadDataService;
import de.braretix.onx.person.business.PersonRoleService;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.person.shared.server.model.ProfileItem;
import de.braretix.onx.profile.business.ProfileAttributeTranslationService;
import de.braretix.onx.profile.business.ProfileReadDataService;
import de.braretix.onx.profile.business.ProfileService;
import de.braretix.onx.profile.model.ProfileAttribute;
import de.braretix.onx.profile.model.ProfileAttributeBlock;
import de.braretix.onx.profile.model.ProfileAttributeConfiguration;
import de.braretix.onx.profile.model.ProfileAttributeSearchType;
import de.braretix.onx.profile.model.ProfileAttributes;
import de.braretix.onx.profile.model.ProfileAttributesConfiguration;
import de.braretix.onx.profile.model.ProfileSection;
import de.braretix.onx.searchnew.business.RolesSearchService;
import de.braretix.onx.searchnew.business.SearchDataService;
import de.braretix.onx.searchnew.business.impl.JucoSolrInputDocument;
import de.braretix.onx.searchnew.business.model.SearchIndexType;
import de.braretix.onx.util.shared.NullPermeableFunction;
import de.braretix.onx.wikieditor.business.WikiEditorService;
import de.braretix.onx.wikieditor.shared.model.DBWikiEditor;
import de.braretix.onx.wikieditor.shared.model.WikiEditorId;
import de.braretix.onx.wikieditor.shared.server.model.DBWikiVersion;
import de.braretix.onx.workstream.business.WorkstreamDataService;
import de.braretix.onx.workstream.business.impl.AttachmentCreatorService;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;
import de.braretix.onx.workstream.shared.model.attachments.Attachment;
import de.braretix.permission.client.rest.PermissionRequestConnector;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SearchDataServiceImpl implements SearchDataService {

  /**
   * The actions whose required roles are requested for every entity found as a root parent in
   * loadNeededRolesForActions.
   */
  static final ImmutableSet<Action> ENTITY_NEEDED_ROLES_ACTIONS = ImmutableSet.<Action> of(StaticEntityAction.ENTITY_READ_DETAILS);

  /**
   * The action whose required roles are requested for every loaded multi-wiki section id in
   * loadNeededRolesForActions.
   */
  static final ImmutableSet<StaticAction> MULTI_WIKI_SECTION_NEEDED_ROLES_ACTIONS = ImmutableSet.of(StaticAction.MULTI_WIKI_READ_WITHOUT_ENTITY_CHECK);

  /**
   * The full loader set, returned by the visitor for the ALL index type. load copies each id's
   * loaders into a HashSet before running them, so loaders run in no fixed order and none may rely
   * on another having written its fields first.
   */
  private static final ImmutableSet<SolrDataLoader> SOLR_DATA_LOADERS =
    new ImmutableSet.Builder<SolrDataLoader>()
    .add(
      SubscriberLoader.INSTANCE,
      InheritMembersLoader.INSTANCE,
      InheritAdminsLoader.INSTANCE,
      DirectMemberLoader.INSTANCE,
      DirectAdminsLoader.INSTANCE,
      CommentsLoader.INSTANCE,
      AllParentEntitiesLoader.INSTANCE,
      DirectParentEntitiesLoader.INSTANCE,
      PathLoader.INSTANCE,
      ExpirationDateLoader.INSTANCE,
      VisibilitiesLoader.INSTANCE,
      MultiWikiLoader.INSTANCE,
      ContentLoader.INSTANCE,
      DescriptionLoader.INSTANCE,
      TypeLoader.INSTANCE,
      JustAppIdLoader.INSTANCE,
      NameLoader.INSTANCE,
      NameSortLoader.INSTANCE,
      TagsLoader.INSTANCE,
      PublicationDateLoader.INSTANCE,
      ModifyDateLoader.INSTANCE,
      EntityFacetAssigneeLoader.INSTANCE,
      EntityFacetStatusLoader.INSTANCE,
      DynamicEntityAttributesLoader.INSTANCE,
      EndDateLoader.INSTANCE,
      StartDateLoader.INSTANCE,
      LocationLoader.INSTANCE,
      AuthorLoader.INSTANCE,
      AttachmentUrlsLoader.INSTANCE,
      RolesLoader.INSTANCE,
      RolesNotHiddenLoader.INSTANCE,
      DynamicProfileAttributesLoader.INSTANCE,
      BirthdayLoader.INSTANCE,
      BlockedLoader.INSTANCE,
      FirstnameLoader.INSTANCE,
      LastnameLoader.INSTANCE)
    .build();
  /**
   * Used only by load, to report a loader that threw while writing its fields.
   */
  private static final Logger LOG = LoggerFactory.getLogger(SearchDataServiceImpl.class);

  /**
   * Builds one request of item id to actions, then resolves it with a single authorizationContext
   * call. Only EntityItem root parents add an entry; news posts and every other item type add
   * nothing. Each section id gets the multi-wiki action. For example, root parents {entity E, news
   * post N} and section S give the request {E→ENTITY_READ_DETAILS,
   * S→MULTI_WIKI_READ_WITHOUT_ENTITY_CHECK}, and the result is keyed by E and S only.
   */
  @Nonnull
  @ParametersAreNonnullByDefault
  private static ImmutableMap<ItemId, ImmutableSetMultimap<Action, Role>> loadNeededRolesForActions(
      final Map<ItemId,Item<?>> rootParents,
      final Set<MultiWikiVersionSectionId> sectionIds,
      final PersonIndependentAuthorizationContext authorizationContext
      ) {

    final ImmutableSetMultimap.Builder<GlobalId, Action> neededRolesParams = new ImmutableSetMultimap.Builder<>();
    for (final Item<?> rootParent : rootParents.values()) {
      // The visitor collects entries by side effect into neededRolesParams; its return value is
      // ignored.
      rootParent.accept(new ItemVisitor.DefaultItemVisitor<Object>() {
        @Override
        protected Object visitDefault(final Item<?> item) {
          // no action
          return this;
        }

        @Override
        public Object visit(final EntityItem item) {
          neededRolesParams.putAll(item.getId(), ENTITY_NEEDED_ROLES_ACTIONS);
          return this;
        }

        @Override
        public Object visit(final NewsPostItem newsPostItem) {
          // News posts are handled explicitly so that they add no entry, the same as the default
          // case.
          return this;
        }
      });

    }
    // The section ids come from the sections loaded by SearchPreloadedData, so roles are only
    // requested for sections that were actually found.
    for (final MultiWikiVersionSectionId sectionId : sectionIds) {
      neededRolesParams.putAll(sectionId, MULTI_WIKI_SECTION_NEEDED_ROLES_ACTIONS);
    }

    return authorizationContext.neededRolesForActions(neededRolesParams.build());
  }



  /**
   * Fetches every id's item path in one call and keeps the last item of each path as that id's
   * root parent. asMap only holds ids that have at least one path item, so ids without a path are
   * missing from the result; load then uses the item itself as its root. For example, the path [A,
   * B, C] for X gives X→C.
   */
  @Nonnull
  private static ImmutableMap<ItemId, Item<?>> loadRootParents(@Nonnull final Set<? extends ItemId> ids, @Nonnull final PersonIndependentAuthorizationContext authorizationContext) {
    final ImmutableListMultimap<ItemId, Item<?>> allParents = authorizationContext.getItemPathForIds(ids);
    final ImmutableMap<ItemId, Collection<Item<?>>> itemsByChildId = allParents.asMap();
    // ImmutableMap.copyOf turns the lazy transform and filter views into a fixed map, so the
    // last-element function runs only once per id.
    return ImmutableMap.copyOf(Maps.filterValues(Maps.transformValues(itemsByChildId, new Function<Collection<Item<?>>, Item<?>>() {

      @Override
      public Item<?> apply(@Nullable final Collection<Item<?>> input) {
        return CollectionUtil.isEmpty(input) ? null : Iterables.getLast(input);
      }
    }), Predicates.<Item<?>>notNull()));
  }

  /**
   * A value store loaded eagerly for a fixed key set when it is constructed. An empty key set
   * skips load, so no backend call is made. load runs from this constructor, before the subclass's
   * own fields are assigned. Subclasses here therefore only read fields of their enclosing
   * instances, which must already be set.
   */
  static abstract class AbstractCheckedMap<K, V> {
    /**
     * The loaded values per key. Subclasses may return a lazy view here, which is then evaluated
     * on each lookup.
     */
    protected final Map<K, ? extends V> _map;
    /**
     * The keys requested at load time. get uses them to tell a requested key with no data from a
     * key that was never requested.
     */
    final ImmutableSet<K> _keys;

    private AbstractCheckedMap(@Nonnull final ImmutableSet<K> keys) {
      _keys = keys;
      _map = keys.isEmpty() ? ImmutableMap.<K, V>of() : load(keys);
    }

    @Nonnull
    protected abstract Map<K, ? extends V> load(@Nonnull ImmutableSet<K> keys);

    @Nonnull
    public final V get(@Nullable final K key) {
      final V result = _map.get(key);
      if (result != null) {
        return result;
      }
      if (_keys.contains(key) || key == null) {
        return absent(key);
      }

      throw new IllegalArgumentException("you try to access a map with a key (" + key + "), which was not used to load the map!");
    }

    @Nonnull
    protected abstract V absent(@Nullable K key);
  }


  /**
   * A checked map of single values. Each value is wrapped in an Optional, so callers get an
   * Optional for both loaded and missing keys and never see null.
   */
  static abstract class CheckedMap<K, V> extends AbstractCheckedMap<K, Optional<V>> {

    public CheckedMap(@Nonnull final ImmutableSet<K> keys) {
      super(keys);
    }


    @Override
    protected Map<K, Optional<V>> load(final ImmutableSet<K> keys) {
      // Maps.transformValues returns a view, so the Optional wrapping runs again on every lookup
      // instead of once.
      return Maps.transformValues(loadMap(keys), Optionals.<V> fromNullableFunction());
    };

    @Nonnull
    protected abstract Map<K, ? extends V> loadMap(@Nonnull ImmutableSet<K> keys);


    @Override
    protected Optional<V> absent(@Nullable final K key) {
      return Optional.absent();
    }

    @Nonnull
    public Function<K, V> forMap() {
      return new NullPermeableFunction<K, V>() {

        @Override
        protected V applySafe(final K input) {
          return CheckedMap.this.get(input).orNull();
        }
      };
    }
  }

  /**
   * A checked map of collections. A requested key with no values yields an empty set, so loaders
   * can iterate the result without null checks.
   */
  static abstract class CheckedMultimap<K, V> extends AbstractCheckedMap<K, Collection<V>> {
    public CheckedMultimap(@Nonnull final ImmutableSet<K> keys) {
      super(keys);
    }

    @Override
    protected Map<K, Collection<V>> load(final ImmutableSet<K> keys) {
      // asMap contains only keys with at least one value; requested keys with no values reach
      // absent through get.
      return loadMultimap(keys).asMap();
    }

    @Nonnull
    protected abstract Multimap<K, V> loadMultimap(@Nonnull ImmutableSet<K> keys);

    @Override
    protected Collection<V> absent(@Nullable final K key) {
      return ImmutableSet.of();
    }

    @Nonnull
    public FluentIterable<V> values() {
      return FluentIterable.from(_map.values()).transformAndConcat(
          Functions.<Iterable<V>>identity());
    }
  }


  /**
   * All bulk data for one load call, read by the loaders while they write documents. It is an
   * inner class, so its anonymous and named map subclasses can reach the injected services of
   * SearchDataServiceImpl. Every map is filled inside the constructor.
   */
  @ParametersAreNonnullByDefault
  class SearchPreloadedData {
    final CheckedMultimap<EntityId, PersonId> _inheritedAdmins;
    final CheckedMultimap<EntityId, PersonId> _inheritedMembers;
    final CheckedMultimap<EntityId, EntityMemberWithPerson> _entityMemberships;
    final CheckedMultimap<EntityId, MultiWikiVersionSection> _currentPublishedSections;
    final ImmutableMap<ItemId, Item<?>> _rootParentsByChildId;
    /**
     * For each entity root parent and section id, the roles needed per action, as returned by the
     * authorization context.
     */
    final ImmutableMap<ItemId, ImmutableSetMultimap<Action, Role>> _neededRolesForActions;
    final CheckedMultimap<ItemId, PersonId> _directSubscribers;
    final CheckedMap<GlobalId, DBWikiEditor> _visibleWikiEditors;
    final ImmutableMap<WikiEditorId, DBWikiVersion> _visibleWikiVersions;
    /**
     * Keyed by both the collected root entities and every entity that a collected person is a
     * visible member of.
     */
    final CheckedMultimap<EntityId, EntityId> _allEntityParents;
    /**
     * Names of all parent entities per root entity. It is empty for every key when path indexing
     * is disabled.
     */
    final CheckedMultimap<EntityId, String> _itemsWithPathEntityParents;
    final CheckedMultimap<PersonId, EntityId> _personMemberships;
    final CheckedMap<EntityId, EntityVersion> _entityVersions;

    /**
     * For each static role, the persons who hold it per item; it is filled only for the items and
     * roles in _neededRolesForActions.
     */
    final ImmutableMap<StaticRole, ImmutableSetMultimap<ItemId, PersonId>> _personIdsForItemDependantRoles;
    final CheckedMultimap<ItemId, DBComment> _allComments;
    /**
     * Field initializers run before the constructor body, so CommentVisitor receives this object
     * while every field assigned in the constructor is still null.
     */
    final CommentVisitor _commentVisitor = new CommentVisitor(this);
    final ImmutableMap<?, ? extends Item<?>> _items;
    final CheckedMap<PersonId, DBPerson> _additionalPersons;
    final CheckedMultimap<WorkstreamMessageId, Attachment> _attachments;
    final CheckedMap<PersonId, ImmutableSetMultimap<String, String>> _dynamicProfileAttributes;
    final CheckedMultimap<PersonId, PersonRole> _personRoles;
    /**
     * Permission roles per profile, keyed by the profile id's string form.
     */
    final ImmutableSetMultimap<String, de.braretix.permission.client.model.Role> _personVisibilities;

    /**
     * The assignment order matters. _items must be set first, because the wiki-editor map, the
     * multi-wiki map and loadProfileVisibilities read it during their own construction.
     * _currentPublishedSections must come before _neededRolesForActions, which must come before
     * _personIdsForItemDependantRoles. _visibleWikiEditors must come before _visibleWikiVersions,
     * and _personMemberships before _allEntityParents.
     */
    SearchPreloadedData(
        final ImmutableMap<?, ? extends Item<?>> items,
        final ImmutableMap<ItemId, Item<?>> rootParentsByChildId,
        final SearchPreloadedDataIdCollector collectedIds,
        final PersonIndependentAuthorizationContext authorizationContext) {
      this._items = items;
      this._rootParentsByChildId = rootParentsByChildId;
      // Each builder from the collector is built here into the key set of one map. Ids added to
      // the collector after this point are not loaded, and looking them up throws.
      _inheritedAdmins = new CheckedMultimap<EntityId, PersonId>(collectedIds._inheritedAdminsEntityIds.build()) {

        @Override
        protected Multimap<EntityId, PersonId> loadMultimap(final ImmutableSet<EntityId> keys) {
          return _entityMemberService.getInheritedMembers(InheritsRole.INHERIT_ADMINS, keys);
        }
      };

      _inheritedMembers = new CheckedMultimap<EntityId, PersonId>(collectedIds._inheritedMembersEntityIds.build()) {

        @Override
        protected Multimap<EntityId, PersonId> loadMultimap(final ImmutableSet<EntityId> keys) {
          return _entityMemberService.getInheritedMembers(InheritsRole.INHERIT_MEMBERS, keys);
        }
      };

      _entityMemberships = new CheckedMultimap<EntityId, EntityMemberWithPerson>(collectedIds._entityMemberShipsEntityIds.build()) {

        @Override
        protected Multimap<EntityId, EntityMemberWithPerson> loadMultimap(final ImmutableSet<EntityId> keys) {
          return _entityMemberService.getEntityMembersByEntityIds(keys);
        }
      };

      _currentPublishedSections = new MultiWikiCurrentPublishedSectionsCheckedMap(collectedIds);
      _additionalPersons = new AdditionalPersonsMap(collectedIds._additionalPersons.build());

      // The section ids come from the loaded sections rather than from the collector, so the roles
      // lookup skips entities that have no visible multi-wiki component.
      _neededRolesForActions = loadNeededRolesForActions(_rootParentsByChildId, _currentPublishedSections.values().transform(Identifiables.<MultiWikiVersionSection, MultiWikiVersionSectionId>toId()).toSet(), authorizationContext);
      _personIdsForItemDependantRoles = loadPersonIdsForItemDependantRoles(_neededRolesForActions);

      // Holds, per entity, only the newest version whose status is the configured published
      // status. Entities without such a version map to Optional.absent.
      _entityVersions = new CheckedMap<EntityId, EntityVersion>(collectedIds._entityVersions.build()) {

        @Override
        protected Map<EntityId, ? extends EntityVersion> loadMap(final ImmutableSet<EntityId> keys) {
          return _entityVersionService.getNewestVersionsWithStatus(keys, _entityConfigService.getPublishedEntityStatus());
        }
      };

      _directSubscribers = new CheckedMultimap<ItemId, PersonId>(collectedIds._directSubscribersItemIds.build()) {

        @Override
        protected Multimap<ItemId, PersonId> loadMultimap(final ImmutableSet<ItemId> keys) {
          final ImmutableListMultimap<ItemId, SubscriptionModel> directSubscriptions = FluentIterable.from(
              _likeReadDataService.getSubscribers(keys))
              .filter(Predicates.compose(Predicates.in(SubscriptionState.SUBSCRIBED_SET), SubscriptionModel.GET_STATE))
              .index(SubscriptionModel.GET_ITEM_ID);
          return ImmutableSetMultimap.copyOf(Multimaps.transformValues(directSubscriptions, SubscriptionModel.GET_SUBSCRIBER_ID));
        }
      };

      // Independent of the collector: visibilities are fetched for every profile among the indexed
      // items.
      _personVisibilities = loadProfileVisibilities();
      _visibleWikiEditors = new WikiEditorCheckedMap(collectedIds);
      // Collects the ids of the loaded wiki editors and fetches their current versions in one
      // call. The result is keyed by editor id, not by entity id.
      _visibleWikiVersions = _wikiEditorService.getCurrentWikiVersions(
          FluentIterable.
          from(_visibleWikiEditors._map.values()).
          transform(Optionals.<DBWikiEditor>orNullFunction()).
          transform(Identifiables.<DBWikiEditor, WikiEditorId> toId()).
          filter(Predicates.notNull()).toSet());
      _personMemberships = new PersonMembershipsMultimap(collectedIds._personMembershipPersonIds.build());
      // Combines the collected root entities with every entity the collected persons are visible
      // members of, so that parents can be looked up for both.
      final ImmutableSet<EntityId> entityParentsAndPersonMemberships = FluentIterable.from(collectedIds._allEntityParentsRootEntities.build()).append(_personMemberships.values()).toSet();
      _allEntityParents = new AllEntityParentsMultimap(entityParentsAndPersonMemberships);
      _itemsWithPathEntityParents = new ItemsWithPathEntityParentsNameMultimap(collectedIds._itemsWithPathRootEntities.build());
      _allComments = new AllCommentsMap(collectedIds._allCommentsParentIdsItemIds.build());
      _attachments = new AttachmentsMultimap(collectedIds._attachmentWorkstreamMessageIds.build());
      _dynamicProfileAttributes = new ProfileAttributesMap(collectedIds._dynamicProfileAttributes.build());
      _personRoles = new PersonRolesMultimap(collectedIds._personRolesPersonIds.build());

    }

    /**
     * Selects the ProfileItem values from _items and sends their ids as strings to the permission
     * connector in one call.
     */
    private ImmutableSetMultimap<String, de.braretix.permission.client.model.Role> loadProfileVisibilities() {
      final ImmutableSet<ProfileId> profileIds = _items.values().stream()
                                                       .filter(item -> item instanceof ProfileItem)
                                                       .map(profile -> (ProfileItem) profile)
                                                       .map(ProfileItem::getId)
                                                       .collect(ImmutableSet.toImmutableSet());
      return _permissionRequestConnector.visibility(profileIds.stream()
                                                              .map(ItemId::asString)
                                                              .collect(ImmutableSet.toImmutableSet()));
    }


    @Nonnull
    EntityConfigService getEntityConfigService() {
      return _entityConfigService;
    }

    /**
     * Reads the path-indexing setting on each call.
     */
    boolean isIndexPath() {
      return _settings.isIndexPathEnabled();
    }

    @Nonnull
    private ImmutableMap<StaticRole, ImmutableSetMultimap<ItemId, PersonId>> loadPersonIdsForItemDependantRoles(final ImmutableMap<ItemId, ImmutableSetMultimap<Action, Role>> neededRolesForActions) {
      final ImmutableSetMultimap.Builder<ItemId, Role> roles = ImmutableSetMultimap.builder();
      for (final Map.Entry<ItemId, ImmutableSetMultimap<Action, Role>> entry : neededRolesForActions.entrySet()) {
        roles.putAll(entry.getKey(), entry.getValue().values());
      }
      return _rolesSearchService.getPersonIdsForItemDependantRoles(roles.build());
    }

    @Nonnull
    ImmutableSet<Long> getPersonLongIdsForItemDependantRoles(final GlobalId itemId, final ImmutableSet<StaticRole> itemDependantRoles) {
      return FluentIterable.from(itemDependantRoles)
          .transform(
              Functions.forMap(_personIdsForItemDependantRoles, ImmutableSetMultimap.<ItemId, PersonId> of()))
          .transformAndConcat(new NullPermeableFunction<ImmutableSetMultimap<ItemId, PersonId>, ImmutableSet<PersonId>>() {
            @Override
            protected ImmutableSet<PersonId> applySafe(final ImmutableSetMultimap<ItemId, PersonId> input) {
              return input.get(itemId);
            }
          }).transform(LongId.TO_LONG).toSet();
    }

    @ParametersAreNonnullByDefault
    private final class PersonRolesMultimap extends CheckedMultimap<PersonId, PersonRole> {
      private PersonRolesMultimap(final ImmutableSet<PersonId> keys) {
        super(keys);
      }

      @Override
      protected Multimap<PersonId, PersonRole> loadMultimap(final ImmutableSet<PersonId> keys) {
        return _personRoleService.getPersonRoles(keys);
      }
    }

    @ParametersAreNonnullByDefault
    private final class ProfileAttributesMap extends CheckedMap<PersonId, ImmutableSetMultimap<String, String>> {
      private ProfileAttributesMap(final ImmutableSet<PersonId> keys) {
        super(keys);
      }

      @Override
      protected Map<PersonId, ImmutableSetMultimap<String, String>> loadMap(final ImmutableSet<PersonId> personIds) {
        final ImmutableSetMultimap<String, String> translations = _profileAttributeTranslationService.getAllProfileAttributeTranslations();
        // Each person id is converted to its profile id, and the maps below are keyed by profile
        // id.
        final Set<ProfileId> profileIds = FluentIterable.from(personIds).transform(PersonId.AS_PROFILE_ID).toSet();

        final ImmutableMap<ProfileId, ProfileAttributesConfiguration> visibleAttributesConfigurations = _profileService.getVisibleAttributesConfigurations(profileIds, EverythingAllowedAuthorizationCheckContext.INSTANCE);
        final ImmutableMap<ProfileId, ProfileAttributes> profileAttributes = _profileReadDataService.getProfileAttributesByProfileId(visibleAttributesConfigurations);

        final ImmutableMap.Builder<PersonId, ImmutableSetMultimap<String, String>> builder = ImmutableMap.builder();
        for (final PersonId id : personIds) {
          final ProfileId pid = id.asProfileId();
          builder.put(id, filterSearchableAttributes(profileAttributes.get(pid), visibleAttributesConfigurations.get(pid), translations));
        }
        return builder.build();
      }

      @Nonnull
      private ImmutableSetMultimap<String, String> filterSearchableAttributes(final ProfileAttributes attributes, final ProfileAttributesConfiguration attributesConfiguration, final ImmutableSetMultimap<String, String> translations) {
        final FluentIterable<ProfileAttribute> allAttributes = FluentIterable.from(attributes.getSections())//
            .filter(Predicates.<ProfileSection> notNull())//
            .transformAndConcat(ProfileSection.ATTRIBUTE_BLOCKS)//
            .filter(Predicates.<ProfileAttributeBlock> notNull())//
            .transformAndConcat(ProfileAttributeBlock.ATTRIBUTES);

        final ImmutableSetMultimap.Builder<String, String> result = ImmutableSetMultimap.builder();
        for (final ProfileAttribute attribute : allAttributes) {
          final ProfileAttributeConfiguration attributeConfig = attributesConfiguration.getAttributeByName(attribute.getName());
          // getTranslationFor is called only inside this branch, so an unsupported attribute type
          // throws only when the attribute is searchable.
          if (ProfileAttributeSearchType.isSearchable(attributeConfig)) {
            result.putAll("profile_dynamic_" + attribute.getName(),
                FluentIterable.from(attribute.getValues()) //
                .filter(Predicates.<String > notNull()) //
                .transformAndConcat(getTranslationFor(attributeConfig, translations)));
          }

          if (ProfileAttributeSearchType.isFacetable(attributeConfig)) {
            result.putAll("profile_facet_dynamic_" + attribute.getName(),
                FluentIterable.from(attribute.getValues()) //
                .filter(Predicates.<String > notNull()) //
                .transformAndConcat(getFacetsFor(attributeConfig)));
          }
        }
        return result.build();
      }

      @Nonnull
      private Function<String, Iterable<String>> getTranslationFor(final ProfileAttributeConfiguration configuration, final ImmutableSetMultimap<String, String> translations) {
        switch (configuration.getType()) {
          case CHECKRADIO:
          case SELECT:
            return new Function<String, Iterable<String>>() {
              @Override
              public Iterable<String> apply(final String input) {
                return translations.get(input);
              }
            };
          case TEXT:
          case TEXT_PHONE:
          case TEXTAREA:
          case MONTH_YEAR_PERIOD:
            return new Function<String, Iterable<String>>() {
              @Override
              public Iterable<String> apply(final String input) {
                final ImmutableSet.Builder<String> result = ImmutableSet.builder();
                return input == null ? result.build() : result.add(input).build();
              }
            };
          default:
            throw new UnsupportedOperationException("Unsupported Type : " + configuration.getType());
        }
      }

      @Nonnull
      private Function<String, Iterable<String>> getFacetsFor(final ProfileAttributeConfiguration configuration) {
        return new Function<String, Iterable<String>>() {
          @Override
          public Iterable<String> apply(final String input) {
            return input != null ? ImmutableSet.of(input) : ImmutableSet.<String> of();
          }
        };
      }
    }

    private final class PersonMembershipsMultimap extends CheckedMultimap<PersonId, EntityId> {
      /**
       * Holds the entities in which each collected person has the visible member roles.
       */
      private PersonMembershipsMultimap(@Nonnull final ImmutableSet<PersonId> keys) {
        super(keys);
      }

      @Override
      protected Multimap<PersonId, EntityId> loadMultimap(final ImmutableSet<PersonId> keys) {
        return _entityMemberService.getEntityIdsByPersonIdAndMemberRoles(keys, EntityMemberRoles.VISIBLE_MEMBER);
      }
    }

    private final class AllEntityParentsMultimap extends CheckedMultimap<EntityId, EntityId> {
      /**
       * Holds all parent entities of each requested entity, loaded in one call.
       */
      private AllEntityParentsMultimap(@Nonnull final ImmutableSet<EntityId> keys) {
        super(keys);
      }

      @Override
      protected Multimap<EntityId, EntityId> loadMultimap(final ImmutableSet<EntityId> keys) {
        return _entityChildrenService.getAllEntityParents(keys);
      }

    }

    private final class ItemsWithPathEntityParentsNameMultimap extends CheckedMultimap<EntityId, String> {
      /**
       * When path indexing is off, it returns an empty multimap, so every key falls back to the
       * empty set without a backend call. Otherwise, it loads all parents, fetches their entities
       * in one call and maps each parent to its name. A parent whose entity is not found maps to
       * "". The set multimap removes duplicate names per key, so two missing parents give a single
       * "".
       */
      private ItemsWithPathEntityParentsNameMultimap(@Nonnull final ImmutableSet<EntityId> keys) {
        super(keys);
      }

      @Override
      protected Multimap<EntityId, String> loadMultimap(final ImmutableSet<EntityId> keys) {
        if(!_settings.isIndexPathEnabled()) {
          return ImmutableSetMultimap.of();
        }

        final Multimap<EntityId, EntityId> allEntityParents = _entityChildrenService.getAllEntityParents(keys);
        final ImmutableSet<EntityId> allEntityParentIds = ImmutableSet.copyOf(allEntityParents.values());
        final Map<EntityId, DBEntity> allDBEntityParents = _entityService.getByIds(allEntityParentIds);

        return
            ImmutableSetMultimap.copyOf(Multimaps.transformValues(allEntityParents, (EntityId entityId)->
            {
              final DBEntity entity = allDBEntityParents.get(entityId);
              return entity != null ? entity.getName() : "";
            }));
      }

    }

    private final class AttachmentsMultimap extends CheckedMultimap<WorkstreamMessageId, Attachment> {
      /**
       * Fetches the attached item ids per message, then loads all attachments in one call using an
       * English everything-allowed context. Ids that do not resolve to an attachment become null
       * through forMap's default and are removed by the notNull filter. The result is a view, so
       * the lookup and filter run again on each access.
       */
      private AttachmentsMultimap(@Nonnull final ImmutableSet<WorkstreamMessageId> keys) {
        super(keys);
      }

      @Override
      protected Multimap<WorkstreamMessageId, Attachment> loadMultimap(final ImmutableSet<WorkstreamMessageId> keys) {
        final ImmutableListMultimap<WorkstreamMessageId, ItemId> attachmentIdsMap = _workstreamDataService.getAttachedItemIds(keys);
        // load all those attachments at once
        final ImmutableMap<ItemId, Attachment> attachmentMap = _attachmentCreatorService.loadAttachments(EverythingAllowedAuthorizationCheckContextWithLocale.EN, attachmentIdsMap.values());

        return Multimaps.filterValues(Multimaps.transformValues(attachmentIdsMap, Functions.forMap(attachmentMap, null)), Predicates.notNull());
      }
    }

    private final class AllCommentsMap extends CheckedMultimap<ItemId, DBComment> {
      /**
       * Holds the comments for each collected parent item, loaded in one call.
       */
      private AllCommentsMap(@Nonnull final ImmutableSet<ItemId> keys) {
        super(keys);
      }

      @Override
      protected Multimap<ItemId, DBComment> loadMultimap(final ImmutableSet<ItemId> keys) {
        return _commentsService.getDBCommentsByParents(keys);
      }
    }

    private final class AdditionalPersonsMap extends CheckedMap<PersonId, DBPerson> {
      /**
       * Holds the person records for persons that loaders collected as additional persons.
       */
      private AdditionalPersonsMap(@Nonnull final ImmutableSet<PersonId> keys) {
        super(keys);
      }

      @Override
      protected Map<PersonId, ? extends DBPerson> loadMap(final ImmutableSet<PersonId> keys) {
        return _personReadDataService.getPersonsByIds(keys);
      }
    }


    private final class WikiEditorCheckedMap extends CheckedMap<GlobalId, DBWikiEditor> {
      /**
       * Keeps only requested keys that are EntityId keys of EntityItem values in _items. It loads
       * their components and passes on the entities whose WIKI_EDITOR component exists and is
       * visible. Requested keys that fail any of these checks have no editor and read as
       * Optional.absent.
       */
      private WikiEditorCheckedMap(@Nonnull final SearchPreloadedDataIdCollector collectedIds) {
        super(collectedIds._visibleWikiEditorsMappedEntities.build());
      }

      @Override
      protected Map<GlobalId, ? extends DBWikiEditor> loadMap(final ImmutableSet<GlobalId> keys) {

        final Map<EntityId, EntityItem> entityItems = Maps2.filterValues(Maps2.filterKeys(_items, EntityId.class), EntityItem.class);
        final ImmutableMap<EntityId, EntityItem> interesting = ImmutableMap.copyOf(Maps.filterKeys(entityItems, Predicates.in(keys))); // avoid reading unused components
        final Map<EntityId, DBEntity> entities = Maps.transformValues(interesting, EntityItem.TO_DBENTITY);
        final ImmutableTable<EntityId, ComponentType, DBEntityComponent> components = _entityService.getComponentsByEntities(entities);

        final ImmutableSet<EntityId> visibleWikiEditorEntityIds = FluentIterable.from(interesting.keySet()).filter(new Predicate<EntityId>() {
          @Override
          public boolean apply(@Nullable final EntityId input) {
            final DBEntityComponent wikiEditorComponent = components.get(input, StaticComponentType.WIKI_EDITOR);
            return wikiEditorComponent != null && wikiEditorComponent.isVisible();
          }
        }).toSet();

        return _wikiEditorService.getDBWikiEditorByParentIds(visibleWikiEditorEntityIds);
      }
    }


    private final class MultiWikiCurrentPublishedSectionsCheckedMap extends CheckedMultimap<EntityId, MultiWikiVersionSection> {
      /**
       * Requested ids that are not EntityItems in _items are left out of the component query.
       * Their component lookup therefore returns null, so they are dropped together with entities
       * whose MULTI_WIKI component is missing or hidden.
       */
      private MultiWikiCurrentPublishedSectionsCheckedMap(@Nonnull final SearchPreloadedDataIdCollector collectedIds) {
        super(collectedIds._currentPublishedSectionsEntityIds.build());
      }

      @Override
      protected Multimap<EntityId, MultiWikiVersionSection> loadMultimap(final ImmutableSet<EntityId> keys) {
        final ImmutableMap.Builder<EntityId, DBEntity> entityMap = ImmutableMap.builder();
        for (final EntityId entityId : keys) {
          final Item<?> item = _items.get(entityId);
          if(item != null && item instanceof EntityItem) {
            entityMap.put(entityId, ((EntityItem) item).getEntity());
          }
        }

        final ImmutableTable<EntityId, ComponentType, DBEntityComponent> components = _entityService.getComponentsByEntities(entityMap.build());

        final ImmutableSet<EntityId> entityIdsWithMultiWikiComponent = FluentIterable.from(keys).filter(new Predicate<EntityId>() {
          @Override
          public boolean apply(final EntityId input) {
            final DBEntityComponent multiWikiEditorComponent = components.get(input, StaticComponentType.MULTI_WIKI);
            return multiWikiEditorComponent != null && multiWikiEditorComponent.isVisible();
          }
        }).toSet();

        return _multiWikiService.getCurrentPublishedSections(entityIdsWithMultiWikiComponent);
      }
    }


    @Nonnull
    ImmutableSet<String> getAvailableLanguageCodes() {
      return _languageService.getAvailableLanguageCode();
    }

    @Nonnull
    I18nService i18nService() {
      return _i18nService;
    }


    @Nonnull
    I18nextService i18nextService() {
      return _i18nextService;
    }


    @Nonnull
    InternalLinkService internalLinkService() {
      return _internalLinkService;
    }

    @Nonnull
    ImmutableSet<PersonRole> getHiddenPersonRoles() {
      return _configFileService.getConfigFile().getHiddenPersonRoles();
    }
  }

  /**
   * The mutable id sets that loaders fill in collectIds. SearchPreloadedData turns each builder
   * into the key set of one bulk load. The builders are sets, so an id added by several loaders or
   * items is loaded once.
   */
  class SearchPreloadedDataIdCollector {

    final ImmutableSet.Builder<PersonId> _personRolesPersonIds = ImmutableSet.builder();
    final ImmutableSet.Builder<EntityId> _entityVersions = ImmutableSet.builder();
    final ImmutableSet.Builder<ItemId> _allCommentsParentIdsItemIds = ImmutableSet.builder();
    final ImmutableSet.Builder<ItemId> _directSubscribersItemIds = ImmutableSet.builder();
    final ImmutableSet.Builder<EntityId> _allEntityParentsRootEntities = ImmutableSet.builder();
    final ImmutableSet.Builder<PersonId> _personMembershipPersonIds = ImmutableSet.builder();
    final ImmutableSet.Builder<EntityId> _entityMemberShipsEntityIds = ImmutableSet.builder();
    final ImmutableSet.Builder<EntityId> _inheritedMembersEntityIds = ImmutableSet.builder();
    final ImmutableSet.Builder<EntityId> _inheritedAdminsEntityIds = ImmutableSet.builder();
    final ImmutableSet.Builder<EntityId> _currentPublishedSectionsEntityIds = ImmutableSet.builder();
    final ImmutableSet.Builder<GlobalId> _visibleWikiEditorsMappedEntities = ImmutableSet.builder();
    final ImmutableSet.Builder<PersonId> _additionalPersons = ImmutableSet.builder();
    final ImmutableSet.Builder<WorkstreamMessageId> _attachmentWorkstreamMessageIds = ImmutableSet.builder();
    final ImmutableSet.Builder<PersonId> _dynamicProfileAttributes = ImmutableSet.builder();
    final ImmutableSet.Builder<EntityId> _itemsWithPathRootEntities = ImmutableSet.builder();

    @Nonnull
    EntityConfigService entityConfigService() {
      return _entityConfigService;
    }
  }

  /**
   * Field-injected services used both here and by the bulk loads in the inner classes.
   */
  @Autowired
  private ConfigFileService _configFileService;

  @Autowired
  private EntityService _entityService;

  @Autowired
  private RolesSearchService _rolesSearchService;

  @Autowired
  private EntityMemberService _entityMemberService;

  @Autowired
  private LikeReadDataService _likeReadDataService;

  @Autowired
  private EntityConfigService _entityConfigService;

  @Autowired
  private MultiWikiService _multiWikiService;

  @Autowired
  private PersonReadDataService _personReadDataService;

  @Autowired
  private LanguageService _languageService;

  @Autowired
  private CommentsService _commentsService;

  @Autowired
  private WikiEditorService _wikiEditorService;

  @Autowired
  private I18nService _i18nService;

  @Autowired
  private I18nextService _i18nextService;

  @Autowired
  private InternalLinkService _internalLinkService;

  @Autowired
  private EntityChildrenService _entityChildrenService;

  @Autowired
  private EntityVersionService _entityVersionService;

  @Autowired
  private AttachmentCreatorService _attachmentCreatorService;

  @Autowired
  private WorkstreamDataService _workstreamDataService;

  /**
   * The path-indexing switch, read by isIndexPath and by the parent-name load.
   */
  @Autowired
  private Settings _settings;

  @Autowired
  private ProfileReadDataService _profileReadDataService;

  @Autowired
  private ProfileService _profileService;

  @Autowired
  private ProfileAttributeTranslationService _profileAttributeTranslationService;

  @Autowired
  private PersonRoleService _personRoleService;

  /**
   * The only constructor-injected dependency. It is used to fetch profile visibilities.
   */
  private final PermissionRequestConnector _permissionRequestConnector;

  @Autowired
  public SearchDataServiceImpl(final PermissionRequestConnector permissionRequestConnector) {
    _permissionRequestConnector = permissionRequestConnector;
  }

  @VisibleForTesting
  enum SolrDataLoaderForIndexTypeVisitor implements SearchIndexType.Visitor<Iterable<SolrDataLoader>> {

    INSTANCE;

    @Override
    public ImmutableSet<SolrDataLoader> visitAll() {
      return SOLR_DATA_LOADERS;
    }

    /**
     * FluentIterable.append returns a new iterable, so the visit methods below never change this
     * shared base.
     */
    private static final FluentIterable<SolrDataLoader> VISIBILITIES = FluentIterable.<SolrDataLoader> of(VisibilitiesLoader.INSTANCE);

    @Override
    public FluentIterable<SolrDataLoader> visitVisibilities() {
      return VISIBILITIES;
    }

    @Override
    public FluentIterable<SolrDataLoader> visitParents() {
      return VISIBILITIES.append(DirectParentEntitiesLoader.INSTANCE, AllParentEntitiesLoader.INSTANCE, InheritMembersLoader.INSTANCE, InheritAdminsLoader.INSTANCE);
    }

    @Override
    public FluentIterable<SolrDataLoader> visitEntitiesMembership() {
      return VISIBILITIES.append(DirectParentEntitiesLoader.INSTANCE, AllParentEntitiesLoader.INSTANCE, DirectMemberLoader.INSTANCE, InheritMembersLoader.INSTANCE);
    }

    @Override
    public FluentIterable<SolrDataLoader> visitEntitiesAdmin() {
      // The admin update is the membership update plus both admin loaders.
      return visitEntitiesMembership().append(DirectAdminsLoader.INSTANCE, InheritAdminsLoader.INSTANCE);
    }

    @Override
    public Iterable<SolrDataLoader> visitComments() {
      return ImmutableSet.<SolrDataLoader> of(CommentsLoader.INSTANCE, SubscriberLoader.INSTANCE, ModifyDateLoader.INSTANCE);
    }

    @Override
    public Iterable<SolrDataLoader> visitSubscribers() {
      return ImmutableSet.<SolrDataLoader> of(SubscriberLoader.INSTANCE);
    }

    @Override
    public Iterable<SolrDataLoader> visitExpiration() {
      return VISIBILITIES.append(ExpirationDateLoader.INSTANCE);
    }

    @Override
    public Iterable<SolrDataLoader> visitModifyDate() {
      return ImmutableSet.<SolrDataLoader> of(ModifyDateLoader.INSTANCE);
    }

    @Override
    public Iterable<SolrDataLoader> visitPath() {
      return ImmutableSet.<SolrDataLoader> of(PathLoader.INSTANCE);
    }

  }

  @Override
  public ImmutableMap<SearchableId, JucoSolrInputDocument> load(final Multimap<? extends SearchableId, SearchIndexType> ids, final PersonIndependentAuthorizationContext authCtx) {
    // load all available data for the given elements
    final ImmutableSetMultimap.Builder<SearchableId, SolrDataLoader> loadOperationsBuilder = ImmutableSetMultimap.builder();
    for (final Map.Entry<? extends SearchableId, SearchIndexType> entry : ids.entries()) {
      // An id listed with several index types accumulates the union of their loaders.
      loadOperationsBuilder.putAll(entry.getKey(), entry.getValue().accept(SolrDataLoaderForIndexTypeVisitor.INSTANCE));
    }

    for (final SearchableId id : ids.keySet()) {
      // Ids that are not full-indexable always get the type and app-id loaders, whatever their
      // index types.
      if (!IsFullIndexable.isFullIndexable(id)) {
        loadOperationsBuilder.putAll(id, TypeLoader.INSTANCE, JustAppIdLoader.INSTANCE);
      }
    }

    final ImmutableSetMultimap<SearchableId, SolrDataLoader> loadOperations = loadOperationsBuilder.build();

    final SearchPreloadedDataIdCollector idsCollector = new SearchPreloadedDataIdCollector();

    final FluentIterable<ItemId> itemIds = FluentIterable.from(ids.keySet()).transform(SearchableId::toItemId);
    final ImmutableMap<ItemId, ? extends Item<?>> items = authCtx.getItemsByIds(itemIds);

    // Items rejected by IndexableItemPredicate are dropped here, so their ids produce no document.
    final ImmutableMap<ItemId, Item<?>> filteredItems = ImmutableMap.copyOf(Maps.filterValues(items, IndexableItemPredicate.INSTANCE));

    final ImmutableMap<ItemId, Item<?>> rootParents = loadRootParents(filteredItems.keySet(), authCtx);

    // Inverting groups the ids by loader, so each loader collects ids once for all the ids it
    // serves. For example, L1 for {A, B} and L2 for {B} give one collectIds call for L1 with A and
    // B, and one for L2 with B.
    loadOperations.inverse().asMap().forEach((loadOperation, idsForOperation) -> {
      loadOperation.collectIds(idsCollector, new ItemsAndRootParents(idsForOperation, filteredItems, rootParents));
    });

    final ImmutableMap.Builder<SearchableId, JucoSolrInputDocument> result = ImmutableMap.builder();

    // All bulk queries run here, after collection is complete. A failure here is not caught and
    // aborts the whole call.
    final SearchPreloadedData preloaded = new SearchPreloadedData(filteredItems, rootParents, idsCollector, authCtx);

    // asMap visits each id once, together with all of its index types.
    ids.asMap().forEach((id, searchIndexTypes) -> {
      final Item<?> item = filteredItems.get(id.toItemId());
      if (item != null) {
        final Set<SolrDataLoader> loadOps = new HashSet<>(loadOperations.get(id));

        final JucoSolrInputDocument document = createSolrInputDocument(id, searchIndexTypes);

        // Falls back to the item itself when no root parent was found.
        final Item<?> rootParent = MoreObjects.firstNonNull(preloaded._rootParentsByChildId.get(item.getId()), item);
        for (final SolrDataLoader loader : loadOps) {
          // A loader that throws is logged and skipped. The other loaders still run, and the
          // partly filled document is still added to the result.
          try {
            loader.set(preloaded, item, rootParent, document);
          } catch (final RuntimeException e) {
            LOG.error("unable to set field " + loader.getClass() + " for item " + item.getId(), e);
          }
        }

        result.put(id, document);
      }
    });

    return result.build();
  }

  @Nonnull
  private JucoSolrInputDocument createSolrInputDocument(@Nonnull final SearchableId id, @Nonnull final Collection<SearchIndexType> searchIndexTypes) {
    final boolean isFullIndexable = IsFullIndexable.isFullIndexable(id);
    if (searchIndexTypes.contains(SearchIndexType.ALL) && isFullIndexable) {
      return JucoSolrInputDocument.full(id);
    } else {
      return JucoSolrInputDocument.atomic(id);
    }
  }
}
