/*
 * Builds and maintains a navigation menu from link definitions fetched from the menu remote
 * service, turning each definition into a MenuIconLink widget through a visitor. A full refresh
 * clears the list and rebuilds the whole tree, while an entity-type refresh swaps only the
 * matching top-level links in place and rebuilds their children. Both paths share _menuIconLinks,
 * a multimap from link key to rendered widgets. While a widget is created, the previous widget
 * under the same key is taken out of that map, so a link the user had opened stays open after a
 * rebuild.
 */
package de.braretix.onx.menu.presentation.client.ui;

import com.ellebex.toro.account.presentation.ui.LoginManagerImpl;
import com.ellebex.toro.account.presentation.ui.PersonalStartPageHandler;
import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.ellebex.toro.util.client.HostPropertiesMediator;
import com.github.gwtbootstrap.client.ui.NavList;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.LinkedListMultimap;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Composite;

import de.braretix.onx.album.presentation.client.ui.AlbumsOverviewHandler;
import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.shared.i18n.BasicConstants;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.util.HistoryToken;
import de.braretix.onx.container.presentation.client.EntityMediator;
import de.braretix.onx.container.presentation.client.EntityUtils;
import de.braretix.onx.container.presentation.client.ui.EntityOverviewHandler;
import de.braretix.onx.container.presentation.client.ui.ReactProfileComponent;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.StaticEntityTab;
import de.braretix.onx.design.client.util.CssClassUtil;
import de.braretix.onx.menu.presentation.shared.model.FrontendAllEntitiesMenuLinkDefinition;
import de.braretix.onx.menu.presentation.shared.model.FrontendCustomMenuLinkDefinition;
import de.braretix.onx.menu.presentation.shared.model.FrontendEntityMenuLinkDefinition;
import de.braretix.onx.menu.presentation.shared.model.FrontendMenuLinkDefinition;
import de.braretix.onx.menu.presentation.shared.model.FrontendMenuLinkKey;
import de.braretix.onx.menu.presentation.shared.model.FrontendMyContentsMenuLinkDefinition;
import de.braretix.onx.menu.presentation.shared.model.FrontendMyPagesMenuLinkDefinition;
import de.braretix.onx.menu.presentation.shared.model.FrontendStaticMenuLinkDefinition;
import de.braretix.onx.menu.shared.model.ExpandStatus;
import de.braretix.onx.person.presentation.client.FriendsHandler;
import de.braretix.onx.searchnew.presentation.client.ClientSearchConfigurationProvider;
import de.braretix.onx.searchnew.presentation.client.FilterTypeIconUtil;
import de.braretix.onx.searchnew.presentation.client.SearchHandler;
import de.braretix.onx.searchnew.shared.model.FilterType;
import de.braretix.onx.searchnew.shared.model.FilterTypes;
import de.braretix.onx.searchnew.shared.model.SearchContext;
import de.braretix.onx.searchnew.shared.model.StaticFilterType;
import de.braretix.onx.workstream.shared.model.FeedId;

import java.util.Iterator;
import java.util.List;
import java.util.Optional;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Top-level links go straight into the wrapped NavList and get the first-level style; nested links
 * are added to their parent MenuIconLink through the same HasMenuIconLinks interface.
 */
public class MenuPanel extends Composite implements HasMenuIconLinks {

    /**
     * Link to the hierarchy tab of the host's default entity. It starts hidden with empty text and
     * resolves its label asynchronously, so it stays invisible until the entity info arrives or
     * for good if the host has no default entity.
     */
    @ParametersAreNonnullByDefault
    private static final class RootEntityHierarchyMenuIconLink extends MenuIconLink {

        private final ClientFactory _clientFactory;

        RootEntityHierarchyMenuIconLink(
            final ExpandStatus expandStatus,
            final boolean hasChildren,
            final ClientFactory clientFactory) {
            super(IconType.TH_LARGE, "", expandStatus, hasChildren);
            this._clientFactory = clientFactory;
            addStyleName("left-menu-root-entity-hierarchy");
            hide();
            update();
        }

        /**
         * Re-reads the default entity id on each call, so a later call through
         * updateRootEntityHierarchy picks up changed host properties. Success shows the link; a
         * failed lookup or a missing id hides it.
         */
        public void update() {
            final EntityId defaultEntityId = HostPropertiesMediator.getHostPropertiesBean()
                    .getDefaultEntityId();
            if (defaultEntityId != null) {
                EntityMediator.getInstance().getInfoById(
                    defaultEntityId,
                    new ErrorHandlingAsyncCallback<EntityInfo>() {

                        @Override
                        public void handleSuccess(final EntityInfo rootEntityInfo) {
                            show(rootEntityInfo);
                        }

                        @Override
                        public void handleFailure(final Throwable cause) {
                            // Hide before delegating so a link whose entity cannot be loaded does
                            // not keep showing an earlier label.
                            hide();
                            super.handleFailure(cause);
                        }
                    });
            } else {
                hide();
            }
        }

        /**
         * Clears text and target as well as visibility, so a hidden link keeps no stale label or
         * navigation token from an earlier show.
         */
        protected void hide() {
            setVisible(false);
            setTextAndTitle("");
            setTargetHistoryToken("");
        }

        /**
         * The label is the localized message built from the entity name, and the target is the
         * entity overview token pointing at its HIERARCHY tab.
         */
        protected void show(final EntityInfo rootEntityInfo) {
            setTextAndTitle(
                I18nMediator.BASIC_MESSAGES.myRootEntityHierarchy(rootEntityInfo.getName()));
            setTargetHistoryToken(EntityOverviewHandler
                    .token(rootEntityInfo.getId(), StaticEntityTab.HIERARCHY));
            setVisible(true);
        }

    }

    /**
     * Shortcut to the shared basic constants used for several labels below.
     */
    private static final BasicConstants BASIC = I18nMediator.BASIC_CONSTANTS;

    /**
     * Feed whose read marker is attached to the start-page link; it is keyed by the SOCIAL core
     * app's id.
     */
    private static final FeedId WIKI_FEED = new FeedId(CoreApp.SOCIAL.getAppId());

    private final ClientFactory _clientFactory;

    private final NavList _menuPanel = new NavList();

    /**
     * Full-refresh callback: clears the list, builds every link into a fresh multimap and only
     * then replaces _menuIconLinks. The order matters, because addLinksToPanel still reads the old
     * map to carry over expand states while it builds.
     */
    private final AsyncCallback<ImmutableList<FrontendMenuLinkDefinition>> _refreshAllTeasersResultHandler =
        new ErrorHandlingAsyncCallback<ImmutableList<FrontendMenuLinkDefinition>>() {
            @Override
            public void handleSuccess(final ImmutableList<FrontendMenuLinkDefinition> result) {
                _menuPanel.clear();
                final LinkedListMultimap<FrontendMenuLinkKey, MenuIconLink> newMenuIconLinks =
                    LinkedListMultimap.create();
                addLinksToPanel(MenuPanel.this, result, null, newMenuIconLinks);
                _menuIconLinks = newMenuIconLinks;
            }
        };

    /**
     * Partial-refresh callback; the received definitions replace only the top-level links whose
     * keys already exist.
     */
    private final AsyncCallback<ImmutableList<FrontendMenuLinkDefinition>> _refreshTeasersForEntityTypeResultHandler =
        new ErrorHandlingAsyncCallback<ImmutableList<FrontendMenuLinkDefinition>>() {

            @Override
            public void handleSuccess(
                final ImmutableList<FrontendMenuLinkDefinition> menuLinkDefinitions) {
                updateMenuLinks(menuLinkDefinitions);
            }
        };

    /**
     * Rendered widgets per link key, in insertion order. A key can map to several widgets;
     * mergeExpandStatus consumes them oldest first. removeEntityLinks and
     * updateRootEntityHierarchy also find their widgets here.
     */
    private LinkedListMultimap<FrontendMenuLinkKey, MenuIconLink> _menuIconLinks =
        LinkedListMultimap.create();

    /**
     * Maps each definition kind to a widget, or to an empty Optional when that link is not
     * rendered. Every link it creates uses the expand status fixed in the constructor.
     */
    private final class MenuWidgetLinkVisitor
            implements FrontendMenuLinkDefinition.Visitor<Optional<? extends MenuIconLink>> {

        /**
         * Person id read from LoginManagerImpl at creation; when null, the profile, contacts and
         * albums links are not rendered and the start page gets no read marker.
         */
        @CheckForNull
        private final PersonId _personId;
        private final ExpandStatus _expandStatus;

        MenuWidgetLinkVisitor(
            @Nullable final PersonId personId,
            @Nonnull final ExpandStatus expandStatus) {
            this._personId = personId;
            this._expandStatus = expandStatus;
        }

        @Override
        public Optional<MenuIconLink> visitStartPage(
            final FrontendStaticMenuLinkDefinition startPage) {
            final MenuIconLink result = createMenuIconLinkWithCssClass(
                IconType.HOME,
                I18nMediator.BASIC_CONSTANTS.myStartpage(),
                PersonalStartPageHandler.token(),
                CssClassUtil.getCssClassForToken(HistoryToken.START),
                _expandStatus,
                startPage.hasChildren());
            // The read marker only makes sense with a person, so it is added only when _personId
            // is set.
            if (_personId != null) {
                result.addIcon(_clientFactory.menuFactory().createWorkstreamReadMarker(
                    WIKI_FEED));
            }
            return Optional.of(result);
        }

        /**
         * Returns empty without a person id, because the profile token is built from that id.
         */
        @Override
        public Optional<MenuIconLink> visitProfile(
            final FrontendStaticMenuLinkDefinition profile) {
            if (_personId == null) {
                return Optional.empty();
            }
            return Optional.of(createMenuIconLinkWithCssClass(
                IconType.USER,
                BASIC.myProfil(),
                ReactProfileComponent.token(_personId),
                CssClassUtil.getCssClassForToken(HistoryToken.PROFILE),
                _expandStatus,
                profile.hasChildren()));
        }

        @Override
        public Optional<MenuIconLink> visitContacts(
            final FrontendStaticMenuLinkDefinition contacts) {
            if (_personId == null) {
                return Optional.empty();
            }
            return Optional.of(new MenuIconLink(
                IconType.USER,
                BASIC.myContacts(),
                FriendsHandler.token(_personId),
                _expandStatus,
                contacts.hasChildren()));
        }

        @Override
        public Optional<MenuIconLink> visitAlbums(final FrontendStaticMenuLinkDefinition albums) {
            if (_personId == null) {
                return Optional.empty();
            }
            return Optional.of(new MenuIconLink(
                IconType.PICTURE,
                I18nMediator.ALBUM.myAlbums(),
                AlbumsOverviewHandler.token(_personId.asProfileId()),
                _expandStatus,
                albums.hasChildren()));
        }

        @Override
        public Optional<MenuIconLink> visitMyContent(
            final FrontendStaticMenuLinkDefinition myContent) {
            return Optional.of(new MenuIconLink(
                IconType.COPY,
                BASIC.myContent(),
                SearchHandler
                        .tokenFor(
                            SearchHandler
                                    .parameters(StaticFilterType.ALL, SearchContext.MY_CONTENT)
                                    .withDefaultSortTypeAndSubfilter(
                                    ClientSearchConfigurationProvider.INSTANCE)),
                _expandStatus,
                myContent.hasChildren()));
        }

        /**
         * Draft links come from a presenter; this visitor passes false to it, and
         * visitMyDraftsAutoHide passes true, and uses the presenter's view widget as the link.
         */
        @Override
        public Optional<MenuIconLink> visitMyDrafts(
            final FrontendStaticMenuLinkDefinition myDrafts) {
            return Optional.of(_clientFactory
                    .menuFactory()
                    .myDraftsMenuPresenter(false, _expandStatus, myDrafts.hasChildren())
                    .getView()
                    .asWidget());
        }

        @Override
        public Optional<MenuIconLink> visitMyDraftsAutoHide(
            final FrontendStaticMenuLinkDefinition myDraftsAutoHide) {
            return Optional.of(_clientFactory
                    .menuFactory()
                    .myDraftsMenuPresenter(true, _expandStatus, myDraftsAutoHide.hasChildren())
                    .getView()
                    .asWidget());
        }

        /**
         * The label is the entity name with the prefix EntityUtils derives from the type and the
         * start and end values. The icon comes from the client entity config for that type, and a
         * read marker tracks the entity's workstream.
         */
        @Override
        public Optional<MenuIconLink> visitEntityLink(
            final FrontendEntityMenuLinkDefinition entityLinkDefinition) {
            final MenuIconLink result = createMenuIconLinkWithCssClass(
                HostPropertiesMediator
                        .getClientEntityConfig(entityLinkDefinition.getEntityType())
                        .getIcon(),
                EntityUtils.getStartAtNamePrefix(
                    entityLinkDefinition.getEntityType(),
                    entityLinkDefinition.getStartAt(),
                    entityLinkDefinition.getEndAt())
                        + entityLinkDefinition.getName(),
                EntityOverviewHandler.token(entityLinkDefinition.getEntityId()),
                CssClassUtil.getStyleForEntityType(entityLinkDefinition.getEntityType()),
                _expandStatus,
                entityLinkDefinition.hasChildren());
            result.addIcon(_clientFactory
                    .menuFactory()
                    .createWorkstreamReadMarker(entityLinkDefinition.getEntityId()));
            return Optional.of(result);
        }

        /**
         * Ignores the static definition and renders the type as a my-contents link. It builds a
         * definition with no children and delegates, so both link kinds look the same.
         */
        @Override
        public Optional<MenuIconLink> visitDeprecatedEntityTypeLink(
            final EntityType entityType,
            final FrontendStaticMenuLinkDefinition staticMenuLinkDefinition) {
            return visitMyContentsLink(new FrontendMyContentsMenuLinkDefinition(
                _expandStatus,
                entityType,
                ImmutableList.of(),
                false));
        }

        /**
         * The four-argument constructor sets no token; the target comes from setHref with the
         * configured URL.
         */
        @Override
        public Optional<MenuIconLink> visitCustomLink(
            final FrontendCustomMenuLinkDefinition customMenuLinkDefinition) {
            final MenuIconLink result = new MenuIconLink(
                customMenuLinkDefinition.getIcon(),
                customMenuLinkDefinition.getTranslatedText(),
                _expandStatus,
                customMenuLinkDefinition.hasChildren());
            final String url = customMenuLinkDefinition.getUrl();
            result.setHref(url);
            // Only in-app hash links stay in the current window. For example "#search" navigates
            // inside the app, while an absolute URL opens with target _blank.
            if (!url.startsWith("#")) {
                result.setTarget("_blank");
            }
            return Optional.of(result);
        }

        /**
         * The label comes from the entity-type specific constants, and the search filter is the
         * filter type mapped from the entity type.
         */
        @Override
        public Optional<MenuIconLink> visitMyContentsLink(
            final FrontendMyContentsMenuLinkDefinition myContentsLink) {
            final EntityType entityType = myContentsLink.getEntityType();
            final String text =
                I18nMediator.getEntityConstantsByEntityType(entityType).myEntities(entityType);
            return myContentLink(
                FilterTypes.getByEntityType(entityType),
                text,
                CssClassUtil.getStyleForEntityType(entityType),
                _expandStatus,
                myContentsLink.hasChildren());
        }

        /**
         * The token is a history item for ALL_ENTITIES carrying the type name. hasChildren is
         * passed as false whatever the definition says.
         */
        @Override
        public Optional<MenuIconLink> visitAllEntitiesLink(
            final FrontendAllEntitiesMenuLinkDefinition linkDefinition) {
            final EntityType entityType = linkDefinition.getEntityType();
            final String token =
                _clientFactory.historyManager().createHistoryItem(
                    HistoryToken.ALL_ENTITIES,
                    entityType.getName());
            final MenuIconLink link = new MenuIconLink(
                IconType.LIST,
                I18nMediator.getEntityConstantsByEntityType(entityType).allEntities(entityType),
                token,
                _expandStatus,
                false);
            return Optional.of(link);
        }

        /**
         * Links to a search in the SUBSCRIPTION context with default sort and subfilter; the icon
         * comes from the definition and the CSS class is fixed.
         */
        @Override
        public Optional<MenuIconLink> visitMySubscribedPagesLink(
            final FrontendMyPagesMenuLinkDefinition link) {
            final String mySubscribedPages = I18nMediator.BASIC_CONSTANTS.mySubscribedPages();
            final String searchHandlerToken =
                SearchHandler.tokenFor(
                    SearchHandler
                            .parameters(StaticFilterType.ALL, SearchContext.SUBSCRIPTION)
                            .withDefaultSortTypeAndSubfilter(
                        ClientSearchConfigurationProvider.INSTANCE));
            return Optional.of(createMenuIconLinkWithCssClass(
                link.getIcon(),
                mySubscribedPages,
                searchHandlerToken,
                "left-menu-my-subscribed-pages",
                _expandStatus,
                link.hasChildren()));
        }

        /**
         * Shared builder for "my content" search links; the icon is derived from the filter and
         * the token from SearchHandler.tokenForMyContents.
         */
        @Nonnull
        private Optional<MenuIconLink> myContentLink(
            @Nonnull final FilterType filter,
            @Nonnull final String text,
            @Nullable final String cssClass,
            @Nonnull final ExpandStatus status,
            final boolean hasChildren) {
            return Optional.of(createMenuIconLinkWithCssClass(
                FilterTypeIconUtil.icon(filter),
                text,
                SearchHandler.tokenForMyContents(filter),
                cssClass,
                status,
                hasChildren));
        }

        @Override
        public Optional<? extends MenuIconLink> visitMyDocuments(
            final FrontendStaticMenuLinkDefinition myDocuments) {
            return myContentLink(
                StaticFilterType.DOCUMENTS,
                I18nMediator.SEARCH.myDocuments(),
                "page-type-search",
                _expandStatus,
                myDocuments.hasChildren());
        }

        @Override
        public Optional<? extends MenuIconLink> visitMyMicroblogPostings(
            final FrontendStaticMenuLinkDefinition myMicroblogs) {
            return myContentLink(
                StaticFilterType.WORKSTREAMS,
                I18nMediator.SEARCH.myMicroblogPostings(),
                CssClassUtil.getCssClassForToken(HistoryToken.SEARCH_TEXT),
                _expandStatus,
                myMicroblogs.hasChildren());
        }

        /**
         * A new hierarchy link is built on each visit and loads its own label asynchronously.
         */
        @Override
        public Optional<? extends MenuIconLink> visitRootEntityHierarchy(
            final FrontendStaticMenuLinkDefinition link) {
            return Optional.of(
                new RootEntityHierarchyMenuIconLink(
                    _expandStatus,
                    link.hasChildren(),
                    _clientFactory));
        }
    }

    /**
     * Adds the CSS class only when one is given; a null class just leaves the widget's default
     * styling.
     */
    @Nonnull
    private static MenuIconLink createMenuIconLinkWithCssClass(
        @Nonnull final IconType icon,
        @Nonnull final String title,
        @Nonnull final String token,
        @Nullable final String cssClass,
        @Nonnull final ExpandStatus status,
        final boolean hasChildren) {
        final MenuIconLink iconLink = new MenuIconLink(icon, title, token, status, hasChildren);
        if (cssClass != null) {
            iconLink.addStyleName(cssClass);
        }
        return iconLink;
    }

    /**
     * Composite requires initWidget before the widget is used; the NavList becomes the rendered
     * root.
     */
    public MenuPanel(@Nonnull final ClientFactory clientFactory) {
        this._clientFactory = clientFactory;
        initWidget(_menuPanel);
    }

    /**
     * Works out the expand status for a new widget. For example, a definition saying COLLAPSED
     * whose previous widget the user had opened gives EXPANDED, while a definition saying
     * ALWAYS_EXPANDED wins over any earlier state.
     */
    @Nonnull
    private ExpandStatus mergeExpandStatus(
        @Nonnull final FrontendMenuLinkKey key,
        @Nonnull final FrontendMenuLinkDefinition link) {
        // The old entry is removed first, even when ALWAYS_EXPANDED makes it irrelevant, so each
        // old widget is consumed exactly once and a repeated key matches its next older widget.
        final MenuIconLink oldWidget = unshiftMenuLink(key);
        if (link.getExpandStatus() == ExpandStatus.ALWAYS_EXPANDED) {
            return ExpandStatus.ALWAYS_EXPANDED;
        }
        if (oldWidget == null) {
            return link.getExpandStatus();
        }
        return oldWidget.isExpanded() ? ExpandStatus.EXPANDED : ExpandStatus.COLLAPSED;
    }

    /**
     * Pops the oldest widget stored for the key from the live list view, which also shrinks
     * _menuIconLinks. Returns null when no widget remains under the key.
     */
    @CheckForNull
    private MenuIconLink unshiftMenuLink(@Nonnull final FrontendMenuLinkKey key) {
        final List<MenuIconLink> menuLinks = _menuIconLinks.get(key);
        if (menuLinks.isEmpty()) {
            return null;
        }
        // remove first/oldest menu link
        return menuLinks.remove(0);
    }

    /**
     * Asynchronous; the menu changes only when _refreshAllTeasersResultHandler receives the
     * result.
     */
    void refreshAllTeasers() {
        _clientFactory.menuFactory()
                .remoteService()
                .getPageMenuLinks(_refreshAllTeasersResultHandler);
    }

    /**
     * Asynchronous; the returned definitions go through updateMenuLinks and touch only matching
     * top-level links.
     */
    void refreshTeasersForEntityType(@Nonnull final EntityType entityType) {
        _clientFactory.menuFactory()
                .remoteService()
                .getPageMyEntityContentLinks(
                entityType,
                _refreshTeasersForEntityTypeResultHandler);
    }

    /**
     * Takes every widget tied to the given entity out of the DOM and forgets its key.
     */
    void removeEntityLinks(@Nonnull final EntityId entityId) {
        // Copy of the keys, because removeAll below changes the live key set while it is being
        // iterated.
        final ImmutableSet<FrontendMenuLinkKey> linkKeys =
            ImmutableSet.copyOf(_menuIconLinks.keySet());
        for (final FrontendMenuLinkKey linkKey : linkKeys) {
            // Keys with no associated entity yield null there, which never equals the id and so
            // are kept.
            if (entityId.equals(linkKey.getAssociatedEntityId())) {
                final List<MenuIconLink> existingIconLinks = _menuIconLinks.get(linkKey);
                for (final MenuIconLink menuIconLink : existingIconLinks) {
                    menuIconLink.removeFromParent();
                }
                // Drops every widget list for the key, including duplicates, so no later refresh
                // can inherit state from them.
                _menuIconLinks.removeAll(linkKey);
            }
        }

    }

    /**
     * Replaces the existing first-level menu links for the given definitions and
     * rebuilds their child links.
     *
     * @param menuLinkDefinitions which are changing
     */
    private void updateMenuLinks(
        @Nonnull final ImmutableList<FrontendMenuLinkDefinition> menuLinkDefinitions) {
        // Forget the direct children of each top-level link to be replaced, so the rebuilt
        // children start from their definitions' expand state instead of an earlier widget's.
        for (final FrontendMenuLinkDefinition menuLinkDefinition : menuLinkDefinitions) {
            final FrontendMenuLinkKey parentKey = menuLinkDefinition.getKey(null);
            _menuIconLinks.keySet().removeIf(key -> parentKey.equals(key.getParentKey()));
        }

        final LinkedListMultimap<FrontendMenuLinkKey, MenuIconLink> newMenuIconLinks =
            LinkedListMultimap.create();
        // Only top-level links already on the panel are replaced; a definition with no existing
        // widget is skipped, so this path never adds new top-level links.
        for (final FrontendMenuLinkDefinition menuLinkDefinition : menuLinkDefinitions) {
            final FrontendMenuLinkKey linkKey = menuLinkDefinition.getKey(null);
            // Snapshot of the live list, because createMenuLinkWidget below removes its first
            // entry from _menuIconLinks through mergeExpandStatus.
            final ImmutableList<MenuIconLink> oldMenuLinks =
                ImmutableList.copyOf(_menuIconLinks.get(linkKey));

            if (oldMenuLinks.isEmpty()) {
                continue;
            }
            final MenuIconLink oldMenuLink = oldMenuLinks.get(0);
            // assert linkKey is first-level link
            final MenuIconLink newMenuLink = createMenuLinkWidget(menuLinkDefinition, null);
            // The visitor may render nothing for this definition; the old widget then stays on the
            // panel, though its map entry has already been consumed.
            if (newMenuLink == null) {
                continue;
            }
            newMenuIconLinks.put(linkKey, newMenuLink);
            // The new widget takes the old one's position so the menu order does not change.
            replaceMenuIconLink(oldMenuLink, newMenuLink);
            // Children are built under the new widget with the top-level key as parent, so their
            // keys line up with those dropped above.
            addLinksToPanel(
                newMenuLink,
                menuLinkDefinition.getChildren(),
                linkKey,
                newMenuIconLinks);
        }
        // New entries are merged in rather than replacing the map, because links of other entity
        // types stay tracked.
        _menuIconLinks.putAll(newMenuIconLinks);
    }

    /**
     * Computes the key, merges the expand status and visits the definition. The old entry is
     * consumed even when the visitor returns empty. Returns null if nothing is rendered; otherwise
     * the icon visibility follows the definition.
     */
    @CheckForNull
    private MenuIconLink createMenuLinkWidget(
        @Nonnull final FrontendMenuLinkDefinition link,
        @Nullable final FrontendMenuLinkKey parentKey) {
        final FrontendMenuLinkKey key = link.getKey(parentKey);
        final Optional<? extends MenuIconLink> optionalWidget = link.accept(
            new MenuWidgetLinkVisitor(
                LoginManagerImpl.getInstance().getPersonId(),
                mergeExpandStatus(key, link)));
        if (!optionalWidget.isPresent()) {
            return null;
        }
        final MenuIconLink widget = optionalWidget.get();
        widget.setIconVisible(link.isShowIcon());
        return widget;
    }

    /**
     * Recursively renders definitions depth first, recording each widget under its key in
     * newMenuIconLinks and attaching it to the given container.
     */
    private void addLinksToPanel(
        @Nonnull final HasMenuIconLinks panel,
        @Nonnull final Iterable<FrontendMenuLinkDefinition> list,
        @Nullable final FrontendMenuLinkKey parentKey,
        @Nonnull final LinkedListMultimap<FrontendMenuLinkKey, MenuIconLink> newMenuIconLinks) {
        for (final FrontendMenuLinkDefinition link : list) {
            final FrontendMenuLinkKey key = link.getKey(parentKey);
            final MenuIconLink widget = createMenuLinkWidget(link, parentKey);
            HasMenuIconLinks childParent;
            // A rendered link becomes the container for its children; a skipped link's children
            // move up into the current container but still get keys derived from the skipped
            // link's key.
            if (widget != null) {
                newMenuIconLinks.put(key, widget);
                panel.addMenuIconLink(widget);
                childParent = widget;
            } else {
                // if we don't render the widget we do not nest the children
                childParent = panel;
            }
            addLinksToPanel(childParent, link.getChildren(), key, newMenuIconLinks);
        }
    }

    /**
     * Marks a link as top-level by styling its icon wrapper; nested links are added without this
     * class.
     */
    private void applyStyleForFirstLevelLink(@Nonnull final MenuIconLink menuIconLink) {
        menuIconLink.addIconWrapperStyleName("first-level");
    }

    /**
     * Add a {@link MenuIconLink} to the {@link MenuPanel}.
     *
     * @param menuIconLink
     *            the {@link MenuIconLink} to add to the {@link MenuPanel}
     */
    @Override
    public void addMenuIconLink(final MenuIconLink menuIconLink) {
        // Top-level links added here always get the first-level style before joining the list.
        applyStyleForFirstLevelLink(menuIconLink);
        _menuPanel.add(menuIconLink);
    }

    /**
     * Puts newLink where currentLink sits. The first-level style is applied even if nothing gets
     * inserted.
     */
    private void replaceMenuIconLink(
        @Nonnull final MenuIconLink currentLink,
        @Nonnull final MenuIconLink newLink) {
        applyStyleForFirstLevelLink(newLink);
        final int currentLinkIndex = _menuPanel.getWidgetIndex(currentLink);
        // If currentLink is no longer on the panel, nothing is inserted or removed and newLink
        // stays detached.
        if (currentLinkIndex < 0) {
            return;
        }
        // Inserting at the old index shifts currentLink one place down, so removing it afterwards
        // leaves newLink exactly at its former position.
        this._menuPanel.insert(newLink, currentLinkIndex);
        this._menuPanel.remove(currentLink);
    }

    /**
     * Re-runs update on every tracked root-hierarchy link, each of which re-reads the default
     * entity id and reloads its label asynchronously.
     */
    public void updateRootEntityHierarchy() {
        _menuIconLinks.values()
                .stream()
                .filter(mil -> mil instanceof RootEntityHierarchyMenuIconLink)
                .map(mil -> (RootEntityHierarchyMenuIconLink) mil)
                .forEach(RootEntityHierarchyMenuIconLink::update);
    }
}
