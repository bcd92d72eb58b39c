/*
 * Keeps a show/hide flag for the search filter and the matching label on a toggle view. A click
 * flips the flag and relabels the view. Enabling or disabling resets the flag and shows or hides
 * the view, and that visibility is also what isEnabled reports.
 */
package de.braretix.onx.searchnew.presentation.client.ui;

import com.ellebex.toro.common.shared.i18n.SearchConstants;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.IsWidget;

import de.braretix.onx.common.presentation.client.ClientFactory;

import javax.annotation.Nonnull;

public class SearchFilterTogglePresenter implements SearchFilterToggleView.Presenter {

  private final SearchFilterToggleView _view;

  private final ClientFactory _clientFactory;

  private boolean _showFilter;

  @Override
  public String getToggleText() {
    return _view.getText();
  }

  public SearchFilterTogglePresenter(final ClientFactory clientFactory, final SearchFilterToggleView view) {
    _clientFactory = clientFactory;
    // The toggle is enabled unless the host properties ask for collapsing to restricting filters.
    final boolean enableToggle = !clientFactory.getHostPropertiesBean().isCollapseToRestrictingFilters();
    _view = view;
    _view.addClickHandler(new ClickHandler() {
      @Override
      public void onClick(final ClickEvent event) {
        toggleFilter();
      }
    });
    // This sets the initial flag and label; before this call the view has no label from this
    // presenter.
    setEnabled(enableToggle);
  }

  @Nonnull
  private String getFilterToggleText(final boolean showFilter) {
    SearchConstants searchConstants = _clientFactory.searchFactory().getSearchConstants();
    // The label names the next action: "hide" while the filter is shown, "show" while it is
    // hidden.
    return showFilter ? searchConstants.hideSearchFilter() : searchConstants.showSearchFilter();
  }

  @Override
  public void toggleFilter() {
    _showFilter = !_showFilter;
    _view.setText(getFilterToggleText(_showFilter));
  }

  public boolean showFilter() {
    return _showFilter;
  }

  @Override
  public boolean isEnabled() {
    // Enabled state is not stored separately; it is read back from the view's visibility.
    return _view.isVisible();
  }

  @Override
  public IsWidget getView() {
    return _view;
  }

  /**
   * Also resets the show/hide state of the toggle: an enabled toggle starts collapsed, a disabled one shows the filter.
   */
  @Override
  public void setEnabled(final boolean enabled) {
    _showFilter = !enabled;
    _view.setText(getFilterToggleText(_showFilter));
    _view.setVisible(enabled);
  }

}
