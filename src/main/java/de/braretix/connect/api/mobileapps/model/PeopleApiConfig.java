/*
 * Three feature flags for absence notes, absence status and the birthday list, bound from JSON
 * through the annotated constructor. The controller copies them into the mobile apps settings.
 */
package de.braretix.connect.api.mobileapps.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Unknown JSON properties are skipped instead of failing binding, so extra fields in the payload
 * are tolerated.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@ParametersAreNonnullByDefault
public class PeopleApiConfig {

  private final boolean _absenceNoteEnabled;
  private final boolean _absenceStatusEnabled;
  private final boolean _birthdayListEnabled;

  public PeopleApiConfig(@JsonProperty("absenceNoteEnabled") final boolean absenceNoteEnabled,
      @JsonProperty("absenceStatusEnabled") final boolean absenceStatusEnabled,
      @JsonProperty("birthdayListEnabled") final boolean birthdayListEnabled) {
    _absenceNoteEnabled = absenceNoteEnabled;
    _absenceStatusEnabled = absenceStatusEnabled;
    _birthdayListEnabled = birthdayListEnabled;
  }

  public boolean isAbsenceNoteEnabled() {
    return _absenceNoteEnabled;
  }

  public boolean isAbsenceStatusEnabled() {
    return _absenceStatusEnabled;
  }

  public boolean isBirthdayListEnabled() {
    return _birthdayListEnabled;
  }
}
