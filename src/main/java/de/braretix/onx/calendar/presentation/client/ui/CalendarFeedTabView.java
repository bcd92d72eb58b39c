/*
 * Defines the iCal feed tab view, which shows sync state and feed URL, and its presenter, which
 * handles the switch and link-reset actions.
 */
package de.braretix.onx.calendar.presentation.client.ui;

import com.google.gwt.user.client.ui.IsWidget;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface CalendarFeedTabView extends IsWidget {

  void setSyncStatus(boolean active);

  void setCalendarFeedUrl(String iCalUrl);



  /**
   * The view calls updateSyncStatus and resetLink; getView returns the widget to embed.
   */
  interface Presenter {
    IsWidget getView();
    void updateSyncStatus(boolean isActive);
    void resetLink();
  }
}
