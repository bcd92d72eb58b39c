/*
 * Receives the calendar's requests to create an appointment or to open the appointment overview.
 */
package de.braretix.onx.calendar.presentation.client;

public interface CalendarViewHandler {

  void onCreateAppointment();

  void onDisplayAppointmentOverviewPage();

}
