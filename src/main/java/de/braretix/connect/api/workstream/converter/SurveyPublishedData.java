/*
 * Immutable pair of a survey id and its title for a survey-published message. It is created within
 * this package and exposed through two non-null getters.
 */
package de.braretix.connect.api.workstream.converter;

import de.braretix.onx.survey.shared.model.SurveyId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Companion object for {@code SURVEY_PUBLISHED} messages
 */
@ParametersAreNonnullByDefault
public class SurveyPublishedData {
    private final SurveyId _surveyId;
    private final String _surveyTitle;

    /**
     * Stores both values unchecked; callers must pass non-null values under the class annotation.
     */
    SurveyPublishedData(SurveyId surveyId, String surveyTitle) {
        super();
        _surveyId = surveyId;
        _surveyTitle = surveyTitle;
    }

    @Nonnull
    public SurveyId getSurveyId() {
        return _surveyId;
    }

    @Nonnull
    public String getSurveyTitle() {
        return _surveyTitle;
    }
}
