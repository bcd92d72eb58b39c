/*
 * Shows a single-selection filter as a dropdown with one nav entry per filter link, and passes
 * clicks on an entry or on the remove icon back to the presenter. setFilterLinks rebuilds the
 * entries and a map from each link's selection value to its entry. setSelectionCounts later uses
 * that map to update counts, so counts apply only to selections from the most recent link set.
 * setSelectedFilter shows the current choice in the dropdown, with a remove icon when the choice
 * can be removed.
 */
package de.braretix.onx.searchnew.presentation.client.ui;

import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Maps;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.InlineLabel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.presentation.client.ui.JCIconOnlyAnchor;
import de.braretix.onx.common.presentation.client.ui.JCNavWidget;
import de.braretix.onx.searchnew.presentation.client.SingleSelectionFilterLink;

import java.util.Map;

import javax.annotation.Nonnull;

public class SingleSelectionFilterViewImpl<S> implements SingleSelectionFilterView<S>
{
  private final SingleSelectionFilterDropDown _filterDropdown = new SingleSelectionFilterDropDown();
  /**
   * Keyed by selection value, so if two links share a selection, the later one replaces the
   * earlier in the map and only it receives counts.
   */
  private final Map<S, JCNavWidget> _countLinks = Maps.newHashMap();
  private final SingleSelectionFilterView.Presenter<S> _presenter;

  public SingleSelectionFilterViewImpl(@Nonnull final Presenter<S> presenter)
  {
    super();
    _presenter = presenter;
  }

  @Override
  public void setFilterHeader(final String filterHeader)
  {
    _filterDropdown.setText(filterHeader);
  }

  private void addFilterLink(@Nonnull final SingleSelectionFilterLink<S> facetLink)
  {

    final JCNavWidget navWidget = new JCNavWidget();

    navWidget.setTextAndTitle(facetLink.getLabel());
    navWidget.addClickHandler(new ClickHandler()
    {
      @Override
      public void onClick(final ClickEvent event)
      {
        // Clicks are dropped when no presenter was supplied.
        if (_presenter != null)
        {
          _presenter.onSelected(facetLink.getSelection());
        }
      }
    });
    _filterDropdown.add(navWidget);
    // The active state comes from the link, so the entry for the currently chosen selection is
    // highlighted each time the links are rebuilt.
    navWidget.setActive(facetLink.isSelected());
    // Counts start at zero and stay there until a search result supplies one through
    // setSelectionCounts.
    navWidget.setCount(0);
    navWidget.setLowerBound(-1);
    // Registering the entry here lets setSelectionCounts find it by selection value.
    _countLinks.put(facetLink.getSelection(), navWidget);
  }

  @Override
  public void setSelectedFilter(final SingleSelectionFilterLink<S> selectionLink, final boolean removable)
  {
    if (removable)
    {
      FlowPanel selectedFilterPanel = new FlowPanel();
      selectedFilterPanel.add(new InlineLabel(selectionLink.getLabel()));
      final JCIconOnlyAnchor removeIcon = new JCIconOnlyAnchor(IconType.REMOVE, new ClickHandler()
      {
        @Override
        public void onClick(final ClickEvent event)
        {
          // Removing reports this link's own selection, not whatever entry is active in the
          // dropdown.
          _presenter.onSelectionRemoved(selectionLink.getSelection());
        }
      });
      removeIcon.addStyleName("remove-filter-icon");
      selectedFilterPanel.add(removeIcon);
      _filterDropdown.setSelectedFilter(selectedFilterPanel);
    }
    else
    {
      _filterDropdown.setSelectedFilter(new Label(selectionLink.getLabel()));
    }
  }

  @Override
  public void setSelectionCounts(final S searchFacet, final long count)
  {
    // A selection that is not among the current links has no entry, and its count is ignored.
    final JCNavWidget navWidget = _countLinks.get(searchFacet);
    if (navWidget != null)
    {
      navWidget.setCount(count);
    }
  }

  @Override
  public void setFilterLinks(final ImmutableList<SingleSelectionFilterLink<S>> filterLinks)
  {
    // Both the widgets and the map are cleared so that no entries or count targets remain from the
    // previous link set.
    _filterDropdown.clear();
    _countLinks.clear();
    for (SingleSelectionFilterLink<S> facetlink : filterLinks)
    {
      addFilterLink(facetlink);
    }
  }

  @Override
  public Widget asWidget()
  {
    return _filterDropdown.asWidget();
  }

  @Override
  public void setVisible(final boolean isVisible)
  {
    _filterDropdown.setVisible(isVisible);

  }

  @Override
  public void showByToggler(final boolean show)
  {
    // Adds the hidden style class when show is false and removes it when true, independently of
    // setVisible.
    _filterDropdown.setStyleName("search-filter-hidden", !show);
  }
}
