/*
 * Builds the account settings page from a small header, which carries a breadcrumb, and a TabPanel
 * wrapped in a panel styled "account-settings". Each tab the presenter adds is a full-width
 * SimplePanel that it fills itself. Selection handlers and tab lookups go to the TabPanel, and
 * breadcrumb calls go to the breadcrumb widget.
 */
package de.braretix.onx.person.presentation.client.ui;

import com.google.gwt.event.logical.shared.BeforeSelectionHandler;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.user.client.ui.HasWidgets;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.TabBar;
import com.google.gwt.user.client.ui.TabPanel;

import de.braretix.onx.common.presentation.client.ui.BreadCrumbWidget;
import de.braretix.onx.common.presentation.client.ui.JustPageExpanded;
import de.braretix.onx.common.presentation.client.ui.SmallHeaderView;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.person.presentation.client.AccountSettingsPresenter;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class AccountSettingsViewImpl extends JustPageExpanded implements AccountSettingsPresenter.AccountSettingsView {
    private final TabPanel _tabPanel = new TabPanel();
    private final BreadCrumbWidget _breadCrumbWidget = new BreadCrumbWidget();

    private final SmallHeaderView _headerView;

    public AccountSettingsViewImpl(final SmallHeaderView headerView) {
        _headerView = headerView;

        // The breadcrumb is handed to the header before initWidget, so the header already carries
        // it when the page is assembled.
        _headerView.setBreadcrumb(_breadCrumbWidget);

        final SimplePanel accountSettings = new SimplePanel(_tabPanel);
        accountSettings.addStyleName("account-settings");
        // The header and the wrapped tab panel are passed together to the base class initWidget.
        initWidget(headerView, accountSettings);
    }

    @Override
    public HasWidgets.ForIsWidget addTab(final String headline) {
        final SimplePanel container = new SimplePanel();
        container.setWidth("100%");
        // Tabs are indexed in the order of addTab calls, so the first call's tab is index 0 for
        // selectTab and getTab.
        _tabPanel.add(container, headline);
        return container;
    }

    @Override
    public void setBeforeSelectionHandler(final BeforeSelectionHandler<Integer> handler) {
        // Despite the method name, each call adds another handler and earlier ones stay
        // registered; the same holds for setSelectionHandler.
        _tabPanel.addBeforeSelectionHandler(handler);
    }

    @Override
    public void setSelectionHandler(final SelectionHandler<Integer> handler) {
        _tabPanel.addSelectionHandler(handler);
    }

    @Override
    public void selectTab(final int tab) {
        _tabPanel.selectTab(tab);
    }

    @Override
    public TabBar.Tab getTab(final int tab) {
        // The tab is read from the tab bar, not from the panel's content widgets.
        return _tabPanel.getTabBar().getTab(tab);
    }

    @Override
    public void clearBreadCrumb() {
        _breadCrumbWidget.clear();
    }

    @Override
    public void addToBreadCrumb(final String text) {
        _breadCrumbWidget.add(text);
    }

    @Override
    public void addToBreadCrumb(final GlobalId id) {
        _breadCrumbWidget.add(id);
    }
}
