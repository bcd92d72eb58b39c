package de.braretix.onx.calendar.presentation.client;

import com.google.gwt.user.client.rpc.AsyncCallback;

import de.braretix.onx.container.shared.model.EntityBadge;

import java.util.Date;

import javax.annotation.Nonnull;

/**
 * A datasource for the appointments to show in the calendar.
 *
 */
public interface CalendarDataProvider {
  /**
   * Results arrive only through the callback, possibly empty; an implementation forwards failures
   * to onFailure rather than throwing.
   */
  void getAppointments(final Date start, final Date end, @Nonnull final AsyncCallback<Iterable<? extends EntityBadge>> callback);
}
