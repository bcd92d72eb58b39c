/*
 * Derives per-item visibility for the search index from the item's root item. For an entity root,
 * the needed roles preloaded for that entity are split into static role names and item-dependant
 * roles, and those roles are resolved to person ids. For a startpage or profile root, the item
 * itself is passed to a nested visitor, which fills roles and tenant only when the item is a
 * profile. Non-root and unsupported roots get an empty result. set then writes tenant, persons,
 * roles and the included item-dependant roles as fields.
 */
package de.braretix.onx.searchnew.business.data;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.authorization.business.AuthorityUtil;
import de.braretix.onx.authorization.business.StaticRole;
import de.braretix.onx.chat.model.ChatItem;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.common.shared.model.Role;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.container.shared.server.model.AbstractSearchableItemVisitor;
import de.braretix.onx.container.shared.server.model.EntityItem;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.container.shared.server.model.NewsChannelItem;
import de.braretix.onx.container.shared.server.model.NewsPostItem;
import de.braretix.onx.drive.business.model.DriveDocumentItem;
import de.braretix.onx.person.shared.server.model.ProfileItem;
import de.braretix.onx.person.shared.server.model.StartpageItem;
import de.braretix.onx.searchnew.business.CommonSearchFields;
import de.braretix.onx.searchnew.business.impl.JucoSolrInputDocument;
import de.braretix.onx.searchnew.business.impl.RolesSearchServiceImpl;
import de.braretix.onx.wiki.model.ArticleItem;
import de.braretix.onx.wiki.model.ChapterItem;
import de.braretix.onx.wiki.model.WikiItem;
import de.braretix.onx.workstream.shared.server.model.WorkstreamItem;

import javax.annotation.Nonnull;

final class VisibilitiesLoader extends AbstractRootBasedSolrDataLoader<SearchModelVisibilities> {

    /**
     * Declared as the general SolrDataLoader type; the constructor is private, so this is the only
     * instance.
     */
    static final SolrDataLoader INSTANCE = new VisibilitiesLoader();

    private VisibilitiesLoader() {}

    @SuppressWarnings("unchecked")
    @Override
    protected SearchModelVisibilities visit(SearchDataServiceImpl.SearchPreloadedData preloadedData,
                                                   EntityItem entityItem, Item<?> item) {
        EntityId itemId = entityItem.getId();
        // If no needed roles were preloaded for the entity, an empty multimap is used, so both
        // role sets below come out empty instead of failing.
        ImmutableMultimap<Action, Role> neededRoles =
                MoreObjects.firstNonNull(preloadedData._neededRolesForActions.get(itemId),
                                ImmutableSetMultimap.<Action, Role>of());
        // Item-dependant and static roles are both taken from the same multimap and filtered by
        // the same ENTITY_NEEDED_ROLES_ACTIONS.
        ImmutableSet<StaticRole> itemDependantRoles =
                RolesSearchServiceImpl.getItemDependantRoles(neededRoles, SearchDataServiceImpl.ENTITY_NEEDED_ROLES_ACTIONS);
        ImmutableSet<String> staticRoles = AuthorityUtil
                .names(RolesSearchServiceImpl.getStaticRoles(neededRoles, SearchDataServiceImpl.ENTITY_NEEDED_ROLES_ACTIONS));
        SearchModelVisibilities visibilities = new SearchModelVisibilities();
        // Records which item-dependant role names the person list below was built from.
        visibilities.setVisibilityIncludedItemDependantRoles(AuthorityUtil.names(itemDependantRoles));

        // Resolves the item-dependant roles on this entity to the ids of the persons who hold
        // them.
        ImmutableSet<Long> visibleForPersons = preloadedData.getPersonLongIdsForItemDependantRoles(itemId, itemDependantRoles);

        visibilities.setVisibleForRoles(staticRoles);
        visibilities.setVisibleForPersons(visibleForPersons);
        return visibilities;
    }

    @Override
    protected SearchModelVisibilities visit(SearchDataServiceImpl.SearchPreloadedData preloadedData,
                                                   StartpageItem startPageItem, Item<?> item) {
        // The item, not the startpage root, is visited, so the result depends on the item's own
        // type; only a profile item gets data.
        return item.accept(new ProfileComponentVisibilitiesLoaderGlobalIdVisitor(preloadedData));
    }

    @Override
    protected SearchModelVisibilities visit(SearchDataServiceImpl.SearchPreloadedData preloadedData,
                                                   ProfileItem profileItem, Item<?> item) {
        return item.accept(new ProfileComponentVisibilitiesLoaderGlobalIdVisitor(preloadedData));
    }

    @Override
    public void collectIds(SearchDataServiceImpl.SearchPreloadedDataIdCollector idsCollector,
                           ItemsAndRootParents ids) {
    }

    @Override
    protected SearchModelVisibilities visitNonRootItem(SearchDataServiceImpl.SearchPreloadedData preloadedData,
                                                              Item<?> nonRootItem, Item<?> item) {
        // Items without a root get an empty holder, which set writes as a null tenant and empty
        // sets.
        return new SearchModelVisibilities();
    }

    @Override
    protected SearchModelVisibilities visitUnsupportedRootItem(SearchDataServiceImpl.SearchPreloadedData preloadedData,
                                                                      Item<?> rootItem, Item<?> item) {
        return new SearchModelVisibilities();
    }

    /**
     * Visitor for items under startpage or profile roots. Only visit(ProfileItem) fills in data;
     * every other item type, including non-searchable ones, returns an empty holder.
     */
    private static final class ProfileComponentVisibilitiesLoaderGlobalIdVisitor extends AbstractSearchableItemVisitor<SearchModelVisibilities> {

        private final SearchDataServiceImpl.SearchPreloadedData _preloadedData;

        private ProfileComponentVisibilitiesLoaderGlobalIdVisitor(@Nonnull SearchDataServiceImpl.SearchPreloadedData preloadedData) {
            _preloadedData = preloadedData;
        }

        @Override
        public SearchModelVisibilities visit(EntityItem item) {
            return new SearchModelVisibilities();
        }

        @Override
        public SearchModelVisibilities visit(ChatItem item) {
            return new SearchModelVisibilities();
        }

        @Override
        public SearchModelVisibilities visit(DriveDocumentItem driveDocumentItem) {
            return new SearchModelVisibilities();
        }

        @Override
        protected SearchModelVisibilities visitNotSearchableItem(Item<?> item) {
            return new SearchModelVisibilities();
        }

        @Override
        public SearchModelVisibilities visit(WorkstreamItem item) {
            return new SearchModelVisibilities();
        }

        @Override
        public SearchModelVisibilities visit(ProfileItem item) {
            ProfileId profileId = item.getId();
            SearchModelVisibilities result = new SearchModelVisibilities();
            // Preloaded person visibilities are keyed by the profile id's string form.
            ImmutableSet<de.braretix.permission.client.model.Role> personVisibilities =
                    _preloadedData._personVisibilities.get(profileId.asString());
            // Permission roles are converted to their string forms and stored as
            // visible-for-roles; persons and item-dependant roles stay empty for profiles.
            result.setVisibleForRoles(
                    personVisibilities.stream().map(de.braretix.permission.client.model.Role::asString).collect(ImmutableSet.toImmutableSet()));
            // Only this path sets a tenant; entity-rooted items keep a null tenant.
            result.setTenantId(item.getPerson().getTenantId());
            return result;
        }

        @Override
        public SearchModelVisibilities visit(WikiItem item) {
            return new SearchModelVisibilities();
        }

        @Override
        public SearchModelVisibilities visit(ChapterItem item) {
            return new SearchModelVisibilities();
        }

        @Override
        public SearchModelVisibilities visit(ArticleItem item) {
            return new SearchModelVisibilities();
        }

        @Override
        public SearchModelVisibilities visit(NewsPostItem newsPostItem) {
            return new SearchModelVisibilities();
        }

        @Override
        public SearchModelVisibilities visit(NewsChannelItem newsChannelItem) {
            return new SearchModelVisibilities();
        }

    }

    @Override
    protected void set(JucoSolrInputDocument doc, SearchModelVisibilities visibilities) {
        TenantId tenantId = visibilities.getTenantId();
        // A missing tenant is written as null instead of skipping the field.
        doc.addField(CommonSearchFields.TENANT_ID, tenantId != null ? tenantId.asString() : null);
        doc.addField(CommonSearchFields.VISIBLE_FOR_PERSONS, visibilities.getVisibleForPersons());
        doc.addField(CommonSearchFields.VISIBLE_FOR_ROLES, visibilities.getVisibleForRoles());
        doc.addField(CommonSearchFields.VISIBILITY_INCLUDED_ITEM_DEPENDANT_ROLES,
                        visibilities.getVisibilityIncludedItemDependantRoles());
    }
}
