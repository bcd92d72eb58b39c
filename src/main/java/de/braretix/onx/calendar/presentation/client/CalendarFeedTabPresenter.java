/*
 * Drives the iCal feed tab. On construction it builds its view through the calendar client factory
 * and asks the server for the access token. Each token the server returns updates the view's sync
 * switch and feed URL. User actions come back from the view as updateSyncStatus and resetLink.
 * Both the initial fetch and a link reset share one callback, so a fresh token refreshes the view
 * the same way each time.
 */
package de.braretix.onx.calendar.presentation.client;

import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.google.gwt.user.client.ui.IsWidget;

import de.braretix.onx.calendar.presentation.client.ui.CalendarFeedTabView;
import de.braretix.onx.calendar.shared.model.ICalAccessToken;
import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.container.shared.model.EntityType;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class CalendarFeedTabPresenter implements CalendarFeedTabView.Presenter {

  //
  // Fields
  //

  private final ErrorHandlingAsyncCallback<ICalAccessToken> _getTokenCallback = new ErrorHandlingAsyncCallback<ICalAccessToken>() {
    // Shared by the initial token fetch and by resetLink, so both paths update the view the same
    // way.
    @Override
    public void handleSuccess(final ICalAccessToken result) {
      // A null token is turned into a failure, so the error handling of ErrorHandlingAsyncCallback
      // runs instead of a null dereference in setToken.
      if (null == result) {
        handleFailure(new IllegalArgumentException("Access token should not be null"));
        return;
      }
      CalendarFeedTabPresenter.this.setToken(result);
    }
  };

  private final CalendarFeedTabView _view;
  private final CalendarClientFactory _CalendarClientFactory;

  //
  // Constructors
  //
  public CalendarFeedTabPresenter(final ClientFactory clientFactory, final EntityType entityType) {
    _CalendarClientFactory = clientFactory.calendarClientFactory();
    // The view must exist before the token request is sent, because the callback writes into
    // _view.
    _view = _CalendarClientFactory.calendarFeedTabView(entityType, this);
    _CalendarClientFactory.calendarRemoteService().getICalAccessToken(_getTokenCallback);
  }

  //
  // Getters and Setters
  //
  private void setToken(final ICalAccessToken token) {
    // The switch state and the URL both come from the token, so a reset token also refreshes the
    // active flag.
    _view.setSyncStatus(token.isActive());
    _view.setCalendarFeedUrl(token.getICalUrl());
  }

  //
  // Public Methods
  //
  @Override
  public IsWidget getView() {
    return _view;
  }

  @Override
  public void updateSyncStatus(final boolean isActive) {
    // The view's switch is set to the new state only inside the success callback, that is, after
    // the server accepts the change.
    _CalendarClientFactory.calendarRemoteService().updateCalendarSyncStatus(
        isActive, new ErrorHandlingAsyncCallback<Void>() {
            @Override
            public void handleSuccess(final Void result) {
              _view.setSyncStatus(isActive);
            }
          }
      );
  }

  @Override
  public void resetLink() {
    // The server returns a new token through the shared callback, which then replaces the URL
    // shown in the view.
    _CalendarClientFactory.calendarRemoteService().resetICalLink(_getTokenCallback);
  }

}
