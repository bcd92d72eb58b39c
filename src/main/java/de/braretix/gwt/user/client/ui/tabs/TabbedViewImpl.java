/*
 * Lays out a row of tab links in a Bootstrap TabPanel and keeps as many visible as fit the
 * measured width; the rest go into a "more" dropdown. setTabs stores the lists and renders at once
 * if the panel is attached, otherwise on its next attach. renderTabs first reserves room for the
 * add-content dropdown, the filter toggle and the active tab, then places the remaining tabs in
 * order. Widths stay cached until reset, and handleResize rerenders without calling select
 * handlers. Links are kept in maps keyed by history token so that setTabCount can update both tab
 * and dropdown copies.
 */
package de.braretix.gwt.user.client.ui.tabs;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.github.gwtbootstrap.client.ui.DropdownTab;
import com.github.gwtbootstrap.client.ui.NavLink;
import com.github.gwtbootstrap.client.ui.TabLink;
import com.github.gwtbootstrap.client.ui.TabPanel;
import com.github.gwtbootstrap.client.ui.base.InlineLabel;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Maps;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.AttachEvent;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.gwt.user.client.ui.JucoDropdownTab;
import de.braretix.onx.common.presentation.client.ui.DOMHelper;
import de.braretix.onx.common.presentation.client.ui.HasCount;
import de.braretix.onx.searchnew.presentation.client.ui.SearchFilterToggleView;

import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class TabbedViewImpl implements TabbedView {

    private static final String TABBED_WIDGET_CSS_CLASS = "tabbed-widget";

    private static final String CSS_CLASS_HIDDEN = "hidden";

    /**
     * Estimated minimum tab panel width.
     */
    private static final int MINIMUM_TAB_PANEL_WIDTH = 765;

    private final FlowPanel _tabWidget = new FlowPanel();

    private final TabPanel _tabPanel = new TabPanel();

    private final JucoDropdownTab _addContentTab = new JucoDropdownTab(
            "+ " + I18nMediator.BASIC_CONSTANTS.add());

    private final JucoDropdownTab _moreTab = new JucoDropdownTab(I18nMediator.BASIC_CONSTANTS.moreTabTitle());

    /**
     * Holds entries only for tabs that overflowed into the more dropdown; setTabs clears it.
     */
    private final Map<String, NavLinkWithCount> _dropdownLinks = Maps.newHashMap();

    /**
     * One link per token, so rerenders reuse the same widget and its count label instead of
     * building new ones.
     */
    private final Map<String, TablinkWithCount> _tabLinks = Maps.newHashMap();

    /**
     * Keyed by link text rather than token, so tabs with the same text share one measurement;
     * reset clears it.
     */
    private final Map<String, Integer> _widthCache = Maps.newHashMap();

    /**
     * Added to every measured tab width and also subtracted once from the usable panel width.
     */
    private final int _extraTabLinkPadding;

    private ImmutableList<TabData> _currentTabData = ImmutableList.of();

    private ImmutableList<DropdownTabData> _currentDropdownTabs = ImmutableList.of();

    @CheckForNull
    private final SearchFilterToggleView.Presenter _searchFilterToggle;

    /**
     * Zero means not yet measured. measureStatics fills these widths and reset sets them back to
     * zero.
     */
    private int _tabPanelWidth = 0;

    private int _addContentTabWidth = 0;

    private int _moreButtonWidth = 0;

    private int _showFilterLinkWidth = 0;

    /**
     * A second setTabs before attach replaces this pending handler, so the panel renders once and
     * with the newest data.
     */
    private HandlerRegistration _attachTabsHandler = null;

    public TabbedViewImpl(final int extraTabLinkPadding, @Nullable final String additionalStyleName,
            @Nullable final Presenter presenter,
            @Nullable final SearchFilterToggleView.Presenter searchFilterToggle) {
        _extraTabLinkPadding = extraTabLinkPadding;
        _tabWidget.addStyleName(TABBED_WIDGET_CSS_CLASS);
        _moreTab.addStyleName("dropdown-link");
        _moreTab.addStyleName("app-hover-color");
        _moreTab.addStyleName("app-border-color");
        _addContentTab.addStyleName("dropdown-link");
        _addContentTab.addStyleName("app-hover-color");
        _addContentTab.addStyleName("app-border-color");
        _searchFilterToggle = searchFilterToggle;
        if (!Strings.isNullOrEmpty(additionalStyleName)) {
            _tabWidget.addStyleName(additionalStyleName);
        }
        _tabWidget.add(_tabPanel);
        // On detach the panel's jQuery handlers are removed before the presenter unloads. On
        // attach, onLoad lets a presenter such as TabbedViewResizePresenter register its resize
        // listeners.
        _tabWidget.addAttachHandler(new AttachEvent.Handler() {

            @Override
            public void onAttachOrDetach(final com.google.gwt.event.logical.shared.AttachEvent event) {
                if (!event.isAttached()) {
                    DOMHelper.removeJQueryHandlers(_tabPanel.getElement());
                    if (presenter != null) {
                        presenter.onUnload();
                    }
                }
                else if (presenter != null) {
                    presenter.onLoad();
                }
            }

        });
    }

    @Override
    public void setTabs(final Iterable<TabData> tabs, final Iterable<DropdownTabData> dropdownTabs) {
        // Old links and both link maps are dropped, but the width cache survives, so tabs whose
        // text is unchanged are not measured again.
        _tabPanel.clear();
        _addContentTab.clear();
        _currentTabData = ImmutableList.copyOf(tabs);
        _currentDropdownTabs = ImmutableList.copyOf(dropdownTabs);
        _tabLinks.clear();
        _dropdownLinks.clear();
        // Measuring needs an attached panel, so a detached panel defers rendering. Both paths pass
        // true, so the active tab's select handler runs.
        if (_tabPanel.isAttached()) {
            renderTabs(true);
        }
        else {
            // render once the tab panel gets attached
            removeAttachTabsHandler();
            _attachTabsHandler = _tabPanel.addAttachHandler(new AttachEvent.Handler() {

                @Override
                public void onAttachOrDetach(final com.google.gwt.event.logical.shared.AttachEvent event) {
                    if (event.isAttached()) {
                        renderTabs(true);
                        // The handler removes itself after the first attach, so later
                        // reattachments do not render the tabs again.
                        removeAttachTabsHandler();
                    }

                }
            });
        }
    }

    private void removeAttachTabsHandler() {
        if (_attachTabsHandler != null) {
            _attachTabsHandler.removeHandler();
            _attachTabsHandler = null;
        }
    }

    /**
     * loadData decides only whether the active tab's select handler is called; the layout is the
     * same either way.
     */
    private void renderTabs(final boolean loadData) {
        _moreTab.clear();
        _addContentTab.clear();

        measureStatics();

        // For example, a panel width of 725 with padding 10 leaves 715 before the other widgets
        // are reserved.
        int availableWidth = _tabPanelWidth - _extraTabLinkPadding;

        if (_currentDropdownTabs.isEmpty()) {
            _addContentTab.addStyleName(CSS_CLASS_HIDDEN);
        }
        else {
            _addContentTab.removeStyleName(CSS_CLASS_HIDDEN);
            availableWidth -= _addContentTabWidth;
        }

        if (_searchFilterToggle != null && _searchFilterToggle.isEnabled()) {
            availableWidth -= _showFilterLinkWidth;
        }

        // The active tab's width is reserved up front, so it stays visible wherever it sits in the
        // list and never moves into the dropdown.
        final Optional<TabData> activeTab = FluentIterable.from(_currentTabData).firstMatch(TabData.IS_ACTIVE);
        if (activeTab.isPresent()) {
            final TabData tabData = activeTab.get();
            final TablinkWithCount tabLink = getTabLink(tabData);
            availableWidth -= getTabWidth(tabLink);
        }

        // Once one tab overflows, lastTabFitted stays false and every later tab goes to the
        // dropdown even if it is narrower, which keeps the tab order intact.
        boolean lastTabFitted = true;
        TablinkWithCount lastVisibleTab = null;
        for (int i = 0; i < _currentTabData.size(); i++) {
            final boolean lastTab = i == _currentTabData.size() - 1;
            final TabData tabData = _currentTabData.get(i);
            final TablinkWithCount tabLink = getTabLink(tabData);
            if (tabData.isActive()) {
                addActiveTab(tabData, tabLink, loadData);
            }
            else {
                final int tabLinkWidth = getTabWidth(tabLink);
                final boolean tabFits;
                // Tabs other than the last must also leave room for the more button, in case a
                // later tab overflows. With 200 left, a 120 link and a 90 button, a middle tab
                // fails (200-210 is not above 0) but a last tab fits (80).
                if (lastTab) {
                    tabFits = availableWidth - tabLinkWidth > 0;
                }
                else {
                    tabFits = availableWidth - (tabLinkWidth + _moreButtonWidth) > 0;
                }
                if (lastTabFitted && tabFits) {
                    tabLink.removeStyleName(CSS_CLASS_HIDDEN);
                    availableWidth -= tabLinkWidth;
                    lastVisibleTab = tabLink;
                }
                else {
                    lastTabFitted = false;
                    addLinkToMoreTab(tabLink);
                }
                // Overflowed links stay in the panel but carry the hidden class, so later renders
                // can show them again.
                addIfNotYetAdded(tabLink);
            }
        }

        // Gets the width still free after the visible tabs, to check that the more button fits.
        addMoreTabIfNeeded(availableWidth, lastVisibleTab);

        addDropdownTabs(_currentDropdownTabs);

        addIfNotYetAdded(_addContentTab);

        if (_searchFilterToggle != null) {
            addIfNotYetAdded(_searchFilterToggle.getView().asWidget());
        }
    }

    /**
     * A copy is measured because adding the live link to the temporary panel would take it out of
     * its own parent.
     */
    private int getTabWidth(final TablinkWithCount link) {
        final String key = link.getText();
        final Integer cached = _widthCache.get(key);
        if (cached != null) {
            return cached.intValue();
        }
        final TablinkWithCount clone = new TablinkWithCount(link);
        final int width = getWidth(clone) + _extraTabLinkPadding;
        _widthCache.put(key, Integer.valueOf(width));
        return width;
    }

    private int getWidth(final Widget tabWidget) {
        // the widget is measured inside a temporary tab panel
        final TabPanel contextPanel = new TabPanel();
        contextPanel.add(tabWidget);
        return DOMHelper.computeOrEstimateWidth(tabWidget, contextPanel, TABBED_WIDGET_CSS_CLASS);
    }

    private void measureStatics() {
        if (_tabPanelWidth == 0) {
            final int measuredWidth = DOMHelper.computeOrEstimateWidth(_tabPanel);
            // A measured 900 becomes 860, while a measured 500 is raised to 765 and then becomes
            // 725.
            _tabPanelWidth = measuredWidth > MINIMUM_TAB_PANEL_WIDTH ? measuredWidth : MINIMUM_TAB_PANEL_WIDTH;
            _tabPanelWidth -= 40; // keep some space free on the right
        }
        if (_addContentTabWidth == 0) {
            _addContentTabWidth = getWidth(
                    new JucoDropdownTab("+ " + I18nMediator.BASIC_CONSTANTS.add()));
        }
        if (_moreButtonWidth == 0) {
            _moreButtonWidth = getWidth(new JucoDropdownTab(I18nMediator.BASIC_CONSTANTS.moreTabTitle()));
        }
        // The toggle width is measured only while the toggle is enabled. If it becomes enabled
        // later, the width is measured on the next render because it is still zero.
        if (_searchFilterToggle != null && _searchFilterToggle.isEnabled() && _showFilterLinkWidth == 0) {
            final DropdownTab tabLink = new DropdownTab();
            tabLink.setText(_searchFilterToggle.getToggleText());
            _showFilterLinkWidth = getWidth(tabLink);
        }
    }

    @Override
    public void handleResize() {
        if (_currentTabData != null) {
            // reset forces every width to be measured again at the new size, and false stops tab
            // content from reloading on each resize.
            reset();
            renderTabs(false);
        }
    }

    @Override
    public void reset() {
        _tabPanelWidth = 0;
        _addContentTabWidth = 0;
        _moreButtonWidth = 0;
        _showFilterLinkWidth = 0;
        _widthCache.clear();
    }

    private void addMoreTabIfNeeded(final int availableWidth, final TablinkWithCount lastVisibleTab) {
        // The dropdown has items only if at least one tab overflowed during this render.
        if (_moreTab.getMenuWiget().getWidgetCount() > 0) {
            // With 50 left and a 90 button, the last visible tab moves into the dropdown. Only
            // that one tab moves.
            if (availableWidth < _moreButtonWidth && lastVisibleTab != null) {
                // handle the odd case when the width of the more tab button will be exceeded and we need
                // to remove an additional tab link from tab panel
                addLinkToMoreTab(lastVisibleTab);
            }
            _moreTab.removeStyleName(CSS_CLASS_HIDDEN);
        }
        else {
            _moreTab.addStyleName(CSS_CLASS_HIDDEN);
        }
        addIfNotYetAdded(_moreTab);
    }

    /**
     * The link stays in the panel but hidden. Its dropdown copy is registered by token so
     * setTabCount reaches it.
     */
    private void addLinkToMoreTab(final TablinkWithCount tabLink) {
        tabLink.addStyleName(CSS_CLASS_HIDDEN);
        final NavLinkWithCount dropdownLink = createDropdownLink(tabLink);
        _moreTab.add(dropdownLink);
        _dropdownLinks.put(dropdownLink.getAnchor().getTargetHistoryToken(), dropdownLink);
    }

    @Nonnull
    private NavLinkWithCount createDropdownLink(final TablinkWithCount tabLink) {
        final NavLinkWithCount navLink = new NavLinkWithCount();
        navLink.setTargetHistoryToken(tabLink.getAnchor().getTargetHistoryToken());
        navLink.setText(tabLink.getText());
        navLink.setTitle(tabLink.getText());
        // The count is copied only when the tab already shows a count label.
        if (tabLink._countLabel != null) {
            navLink.setCount(tabLink._count);
        }
        return navLink;
    }

    private void addActiveTab(final TabData tabData, final TablinkWithCount tabLink, final boolean loadData) {
        addIfNotYetAdded(tabLink);
        tabLink.setActive(true);
        tabLink.removeStyleName(CSS_CLASS_HIDDEN);
        addStyles(tabLink.getTabPane(), tabData.getCSSClass());
        final TabData.TabSelectHandler tabSelectHandler = tabData.getTabSelectHandler();
        if (loadData && tabSelectHandler != null) {
            tabSelectHandler.handleTabSelection(tabLink.getTabPane());
        }
    }

    private void addIfNotYetAdded(final Widget w) {
        // A widget that already has a parent is skipped, so links reused across renders are not
        // added twice.
        if (w.isAttached() || w.getParent() != null) {
            return;
        }
        _tabPanel.add(w);
    }

    private void addDropdownTabs(final Iterable<DropdownTabData> dropdownTabs) {
        for (final DropdownTabData tabData : dropdownTabs) {
            final NavLink navLink = new NavLink();
            navLink.setText(tabData._title);
            navLink.setTitle(tabData._title);
            navLink.addClickHandler(tabData._clickHandler);
            _addContentTab.add(navLink);
        }
    }

    @Nonnull
    private TablinkWithCount getTabLink(final TabData tabData) {
        // The TabData item count is applied only when a link is created. After that, counts arrive
        // through setTabCount.
        final TablinkWithCount existingTab = _tabLinks.get(tabData.getTabToken());
        if (existingTab != null) {
            return existingTab;
        }
        final TablinkWithCount tabLink = new TablinkWithCount();
        tabLink.setTargetHistoryToken(tabData.getTabToken());
        tabLink.setText(tabData.getTabTitle());
        tabLink.setTitle(tabData.getTabTitle());
        final Long itemCount = tabData.getItemCount();
        if (itemCount != null) {
            tabLink.setCount(itemCount.longValue());
        }
        tabLink.addClickHandler(new ClickHandler() {

            @Override
            public void onClick(final ClickEvent event) {
                // A click only creates a history entry for the token; it does not mark the tab
                // active here.
                History.newItem(tabData.getTabToken());
            }
        });
        _tabLinks.put(tabData.getTabToken(), tabLink);
        return tabLink;
    }

    /**
     * Sets the item count shown on the tab link and on its dropdown link, if they exist.
     *
     * @param tabToken
     *            tab token
     * @param count
     *            set count
     */
    @Override
    public void setTabCount(final String tabToken, final long count) {
        // A dropdown link exists only if this tab overflowed in the last render.
        final HasCount hasCount = _dropdownLinks.get(tabToken);
        if (hasCount != null) {
            hasCount.setCount(count);
        }
        final TablinkWithCount tablink = _tabLinks.get(tabToken);
        if (tablink != null) {
            tablink.setCount(count);
        }
    }

    private void addStyles(final Widget widget, final Iterable<String> styles) {
        for (final String s : styles) {
            widget.addStyleName(s);
        }
    }

    @Override
    public Widget asWidget() {
        return _tabWidget;
    }

    @ParametersAreNonnullByDefault
    public static class TablinkWithCount extends TabLink implements HasCount {

        private InlineLabel _countLabel = null;

        /**
         * Stores the raw number, while the label may show a capped text.
         */
        private Long _count = 0L;

        public TablinkWithCount() {
            addStyleName("app-hover-color");
            addStyleName("app-border-color");
        }

        public TablinkWithCount(final TablinkWithCount origin) {
            this();
            setText(origin.getText());
            setTitle(origin.getTitle());
            setActive(origin.isActive());
            // The count is copied only if the original has a label, so the copy's measured width
            // matches the real link.
            if (origin._countLabel != null) {
                setCount(origin._count);
            }
            setText(origin.getText());
            setTargetHistoryToken(origin.getAnchor().getTargetHistoryToken());
        }

        @Override
        public void setActive(final boolean active) {
            super.setActive(active);
            // Adds the app-color style while the link is active and removes it otherwise.
            setStyleName("app-color", active);
        }

        @Override
        public void setCount(final long count) {
            _count = Long.valueOf(count);
            if (_countLabel == null) {
                _countLabel = new InlineLabel();
                _countLabel.addStyleName("nav-count");
                add(_countLabel);
            }
            final String countString;
            // For example, 150 shows as "99+" and 42 shows as "42".
            if (count >= 100) {
                countString = "99+";
            }
            else {
                countString = String.valueOf(count);
            }
            _countLabel.setText(countString);
        }

        @Override
        public Long getCount() {
            return _count;
        }
    }

    public static class NavLinkWithCount extends NavLink implements HasCount {
        private InlineLabel _countLabel = null;
        private Long _count = 0L;

        @Override
        public void setCount(final long count) {
            _count = Long.valueOf(count);
            if (_countLabel == null) {
                _countLabel = new InlineLabel();
                _countLabel.addStyleName("nav-count");
                add(_countLabel);
            }
            // Unlike the tab link, the dropdown link shows the full number with no cap.
            _countLabel.setText(String.valueOf(count));
        }

        @Override
        public Long getCount() {
            return _count;
        }
    }

    @Override
    public void setVisible(boolean visible) {
        _tabWidget.setVisible(visible);
    }

}
