/*
 * Builds the calendar client objects from a shared ClientFactory. It holds one calendar remote
 * service proxy, which is created by GWT deferred binding and pointed at the calendar endpoint. It
 * also creates a new feed tab view on every request. The proxy is kept for the factory's lifetime,
 * so every caller of calendarRemoteService gets the same instance.
 */
package de.braretix.onx.calendar.presentation.client;

import com.ellebex.toro.common.shared.util.UrlUtil;
import com.google.gwt.core.client.GWT;

import de.braretix.onx.calendar.presentation.client.ui.CalendarFeedTabView;
import de.braretix.onx.calendar.presentation.client.ui.CalendarFeedTabViewImpl;
import de.braretix.onx.calendar.presentation.shared.CalendarRemoteService;
import de.braretix.onx.calendar.presentation.shared.CalendarRemoteServiceAsync;
import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.container.shared.model.EntityType;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class CalendarClientFactoryImpl implements CalendarClientFactory {

  //
  // Constructors
  //

  public CalendarClientFactoryImpl(final ClientFactory clientFactory) {
    // Field initializers run before the constructor body, so the proxy already exists here; its
    // service URL is set once, before any caller can reach it.
    UrlUtil.setRemoteServiceUrl(_calendarRemoteService, "/calendar");
    _clientFactory = clientFactory;
  }

  //
  // Fields
  //

  private final CalendarRemoteServiceAsync _calendarRemoteService = (CalendarRemoteServiceAsync) GWT.create(CalendarRemoteService.class);

  private final ClientFactory _clientFactory;

  //
  // Getters and Setters
  //
  @Override
  public CalendarRemoteServiceAsync calendarRemoteService() {
    // Returns the shared proxy, not a new one per call.
    return _calendarRemoteService;
  }

  //
  // Public Methods
  //

  @Override
  public CalendarFeedTabView calendarFeedTabView(final EntityType type, final CalendarFeedTabView.Presenter presenter) {
    // Each call builds a separate view instance; the ClientFactory is passed on so the view can
    // look up localized constants for the type.
    return new CalendarFeedTabViewImpl(_clientFactory, type, presenter);
  }
}
