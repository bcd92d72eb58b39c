/*
 * Drives the search result header. It creates its view through the client factory and keeps the
 * latest search parameters passed to update. It uses those parameters to show or hide the whole
 * header and the month link. When the view reports a click on the month link, onMonthViewClick
 * maps the stored filter type to an entity type and checks whether the logged-in user may create
 * that type. It then opens the calendar dialog for the current date. Clicks that arrive before
 * update has run are ignored.
 */
package de.braretix.onx.searchnew.presentation.client.ui;

import com.ellebex.toro.account.presentation.ui.LoginManagerImpl;

import de.braretix.onx.calendar.presentation.client.ui.CalendarViewDialogBox;
import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.shared.model.action.Actions;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.searchnew.shared.model.FilterType;
import de.braretix.onx.searchnew.shared.model.FilterTypes;
import de.braretix.onx.searchnew.shared.model.SearchParameters;

import java.util.Date;

import javax.annotation.Nonnull;

public class SearchResultHeaderPresenter implements SearchResultHeaderView.Presenter {

  private final ClientFactory _clientFactory;
  private final SearchResultHeaderView _view;
  private SearchParameters _searchParameters;

  public SearchResultHeaderPresenter(@Nonnull final ClientFactory clientFactory) {
    // Default layout: the parent column is shown and the context switch is not.
    this(clientFactory, true, false);
  }

  /**
   * Creates a new SearchResultHeaderPresenter
   *
   * @param clientFactory the client factory
   * @param hasParentColumn a flag if the view shall display a parent column
   * @param hasContextSwitch a flag if shall display a context switch click target
   */
  public SearchResultHeaderPresenter(@Nonnull final ClientFactory clientFactory,
                                     final boolean hasParentColumn, final boolean hasContextSwitch) {

    _clientFactory = clientFactory;
    // The view receives this presenter while it is still being constructed, so the view can route
    // month link clicks back to onMonthViewClick.
    _view = _clientFactory.searchFactory().createSearchResultHeaderView(this, hasParentColumn,
            hasContextSwitch);
  }

  @Override
  public void onMonthViewClick() {
    // Parameters are null until update has run, so there is nothing to open the calendar for.
    if (_searchParameters == null) {
      return;
    }
    final EntityType entityType = FilterTypes.TO_ENTITY_TYPE.apply(_searchParameters
            .getFilterType());
    // A filter type with no entity type mapping yields null here, and no calendar opens for it.
    if (entityType == null) {
      return;
    }
    // The create permission is looked up per entity type, and the result is passed to the calendar
    // dialog.
    final boolean creatingAllowed = LoginManagerImpl.getInstance().may(
          Actions.entityCreate(entityType));
    CalendarViewDialogBox.showCalendarViewDialogBox(_clientFactory, creatingAllowed,
            _searchParameters, new Date(), entityType, false);
  }

  @Nonnull
  public SearchResultHeaderView getView() {
    return _view;
  }

  void update(@Nonnull final SearchParameters searchParameters) {
    _searchParameters = searchParameters;
    // The whole header is hidden unless the search uses the default search provider.
    _view.setVisible(_searchParameters.hasDefaultSearchProvider());
    final FilterType filterType = _searchParameters.getFilterType();
    // The predicate decides per filter type whether a month view exists; otherwise the link is
    // hidden, so a stale link from earlier parameters does not remain.
    if (ShowMonthLinkPredicate.INSTANCE.apply(filterType)) {
      _view.showMonthLink(filterType);
    } else {
      _view.hideMonthLink();
    }
  }

  void setResultCount(final int numberOfResults) {
    _view.setResultCount(numberOfResults);
  }
}
