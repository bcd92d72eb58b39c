package de.braretix.onx.survey.shared.model;

/**
 * Who may see the result of a survey.
 */
public enum SurveyResultVisibility {
    /** Only the administrators of the survey. */
    ADMIN_ONLY,

    /** The persons who took part. */
    PARTICIPANT,

    /** The persons who took part, and everybody once the survey has expired. */
    PARTICIPANT_AND_ALL_AFTER_EXPIRED_TIME
}
