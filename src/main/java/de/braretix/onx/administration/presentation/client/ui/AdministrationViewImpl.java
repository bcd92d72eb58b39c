/*
 * Shows administration tabs in a GWT TabPanel and keeps a two-way map between tab constants and
 * panel indexes. Adding a tab records its index and selects the first tab without firing events.
 * Selecting by constant looks up the index, and the panel's selection events are mapped back to a
 * constant and passed to the presenter.
 */
package de.braretix.onx.administration.presentation.client.ui;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.TabPanel;
import com.google.gwt.user.client.ui.Widget;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class AdministrationViewImpl extends Composite implements
    AdministrationView
{

  private final TabPanel _tabPanel = new TabPanel();

  /**
   * Maps each constant to the panel position it was added at; tabs are never removed here, so the
   * stored indexes stay valid.
   */
  private final BiMap<AdministrationTab, Integer> _tabIndexMap =
      HashBiMap.create();

  public AdministrationViewImpl(final AdministrationPresenter presenter)
  {
    _tabPanel.addStyleName("administration");
    _tabPanel.getTabBar().setWidth("auto");
    initWidget(_tabPanel);
    _tabPanel.addSelectionHandler(event -> {
      // An index with no constant yields null and is ignored.
      AdministrationTab selectedTab =
          _tabIndexMap.inverse().get(event.getSelectedItem());
        if(selectedTab != null)
        {
          presenter.onTabSelected(selectedTab);
        }
      });
    }

  @Override
  public void addTab(
      final AdministrationTab tab, final Widget widget, final String name)
  {
    // Each constant may be added only once; a second add fails before the panel is changed.
    if(_tabIndexMap.containsKey(tab))
    {
      throw new IllegalArgumentException("Tab " + tab + " already added!");
    }

    Label tabLabel = new Label(name);
    tabLabel.addStyleName("app-hover-color");
    tabLabel.addStyleName("app-border-color");
    _tabPanel.add(widget, tabLabel);
    // The new tab is the last widget, e.g. the second add stores index 1.
    _tabIndexMap.put(tab, _tabPanel.getWidgetCount() - 1);
    // Only the first add finds no selection (-1); selecting it with events off keeps the presenter
    // from writing a history token.
    if(_tabPanel.getTabBar().getSelectedTab() < 0)
    {
      _tabPanel.selectTab(0, false);
    }
  }

  @Override
  public void selectTab(final AdministrationTab tab)
  {
    Integer index = _tabIndexMap.get(tab);

    if(index == null)
    {
      throw new IllegalArgumentException("Tab " + tab + " does not exists!");
    }

    // Selects only when the index is within the tab bar's current tab count.
    if(_tabPanel.getTabBar().getTabCount() > index)
    {
      _tabPanel.selectTab(index);
    }
  }

  @Override
  public void addTabPanelStyleName(final String styleNames)
  {
    _tabPanel.addStyleName(styleNames);
  }

}
