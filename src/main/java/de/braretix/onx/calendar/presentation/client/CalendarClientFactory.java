/*
 * Declares what the calendar client layer must supply: the asynchronous calendar remote service
 * and a feed tab view built for an entity type and wired to a presenter.
 */
package de.braretix.onx.calendar.presentation.client;

import de.braretix.onx.calendar.presentation.client.ui.CalendarFeedTabView;
import de.braretix.onx.calendar.presentation.shared.CalendarRemoteServiceAsync;
import de.braretix.onx.container.shared.model.EntityType;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface CalendarClientFactory {

  /**
   * Provides the calendar remote service instance of this factory.
   */
  @Nonnull
  CalendarRemoteServiceAsync calendarRemoteService();

  /**
   * Implementations return a view already connected to the given presenter, so the presenter can
   * receive user actions from it as soon as it is created.
   */
  @Nonnull
  CalendarFeedTabView calendarFeedTabView(EntityType type, CalendarFeedTabView.Presenter presenter);

}
