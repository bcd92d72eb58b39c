/*
 * Hosts a JustEntityAppWidget for either a full entity or its public data. A new widget replaces
 * the old one only when a different entity id comes in; otherwise the current widget is updated in
 * place. For full details the page also builds a tab selection callback that turns a chosen tab
 * name into a history token and pushes it with History.newItem, so tab changes go through
 * navigation. Settings tabs lead to the edit page, child-entity and archive tabs to filtered
 * views, and everything else to the overview.
 */
package de.braretix.onx.container.presentation.client.ui;

import com.ellebex.toro.client.mediator.PageTitleCallback;
import com.google.gwt.user.client.History;

import de.braretix.gwt.jsinterop.Callback;
import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.ClientFactoryImpl;
import de.braretix.onx.common.presentation.client.ui.JustPageExpanded;
import de.braretix.onx.container.presentation.client.ui.model.SelectedTab;
import de.braretix.onx.container.shared.model.DefaultEntityTabVisitor;
import de.braretix.onx.container.shared.model.EditEntityHistoryTokenTabName;
import de.braretix.onx.container.shared.model.EntityDetails;
import de.braretix.onx.container.shared.model.EntityDetailsPublicData;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityTab;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.util.EntityTabUtils;
import de.braretix.onx.searchnew.presentation.client.SearchHandler;
import de.braretix.onx.searchnew.shared.model.ArchiveSubFilter;
import de.braretix.onx.searchnew.shared.model.FilterTypes;
import de.braretix.onx.searchnew.shared.model.SearchContext;
import de.braretix.onx.searchnew.shared.model.SearchParameters;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class JustEntityAppPage extends JustPageExpanded {

    /**
     * Null until the first setEntity call; afterwards it holds the widget for the entity currently
     * shown.
     */
    private JustEntityAppWidget _justEntityAppWidget;
    private final ClientFactory _clientFactory;

    public JustEntityAppPage(final ClientFactory clientFactory) {

        _clientFactory = clientFactory;

    }

    public void setEntity(final EntityDetails entity, final SelectedTab selectedTab,
                    final PageTitleCallback currentPageTitleCallback,
                    @Nullable final SearchParameters searchParameters) {

        // The callback is built on every call but only used when a new widget is created below. A
        // reused widget keeps the callback built earlier, together with the entity captured at
        // that time.
        Callback<String> tabSelectionCallback = tabName -> {
            EntityId entityId = entity.getId();
            // A null tab name means no tab and leads to the plain overview token.
            if (tabName != null) {
                // eigene Einstellungen Seiten managen
                EditEntityHistoryTokenTabName settingsTabName = EditEntityHistoryTokenTabName.VALUE_OF_MAP.get(tabName);
                // Names found in VALUE_OF_MAP are settings pages and go to the edit handler, with
                // the app of the entity the widget currently shows.
                if (settingsTabName != null) {
                    CoreApp entityCoreApp = _justEntityAppWidget.getCurrentEntity().getApp();
                    String settingsToken = EntityEditHandler.token(ClientFactoryImpl.INSTANCE.historyManager(), entityId,
                                    entityCoreApp, settingsTabName);
                    History.newItem(settingsToken);
                } else {
                    EntityTab entityTab = EntityTabUtils.fromName(tabName);
                    // The visitor picks the token by tab kind; tabs not overridden here fall back
                    // to visitDefault.
                    String entityTabNameWithParameters = entityTab.accept(new DefaultEntityTabVisitor<String>() {

                        @Override
                        protected String visitDefault() {
                            return EntityOverviewHandler.token(entityId, entityTab);
                        }

                        @Override
                        public String visitChildEntities(final EntityType type) {
                            // Child-entity tabs carry search parameters filtered to the child's
                            // entity type.
                            return EntityOverviewHandler.token(entityId, entityTab,
                                            SearchHandler.entitySpecificParameters(entity, FilterTypes.getByEntityType(type)));
                        }

                        @Override
                        public String visitArchivedContent() {
                            // The archive tab leaves the entity page for a search over the entity
                            // and its subentities, restricted to archived items.
                            return SearchHandler.tokenFor(SearchHandler.parameters(null, SearchContext.ENTITY_AND_SUBENTITIES, entityId)
                                            .withAdditionalSubfilter(ArchiveSubFilter.ARCHIVED));
                        }
                    });
                    History.newItem(entityTabNameWithParameters);
                }
            } else {
                History.newItem(EntityOverviewHandler.token(entityId));
            }
        };

        // With the same entity id the existing widget is updated and keeps its state; with no
        // widget yet or a different id, a new one is built and set as the page content.
        if (_justEntityAppWidget != null && _justEntityAppWidget.getCurrentEntity().getId().equals(entity.getId())) {
            _justEntityAppWidget.updateEntity(entity, selectedTab, searchParameters, currentPageTitleCallback, false);
        } else {
            _justEntityAppWidget = new JustEntityAppWidget(_clientFactory, entity, selectedTab, currentPageTitleCallback, tabSelectionCallback,
                            searchParameters);
            setContent(_justEntityAppWidget);
        }
    }

    /**
     * In the public-data variant the widget is built without a tab selection callback and without
     * a selected tab.
     */
    public void setEntity(final EntityDetailsPublicData entity, final PageTitleCallback currentPageTitleCallback) {

        if (_justEntityAppWidget != null && _justEntityAppWidget.getCurrentEntity().getId().equals(entity.getId())) {
            _justEntityAppWidget.updateEntity(entity);
        } else {
            _justEntityAppWidget = new JustEntityAppWidget(_clientFactory, entity, currentPageTitleCallback);
            setContent(_justEntityAppWidget);
        }
    }
}
