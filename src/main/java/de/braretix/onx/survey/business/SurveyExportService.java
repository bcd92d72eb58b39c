package de.braretix.onx.survey.business;

import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.survey.shared.model.SurveyId;

import javax.annotation.Nonnull;

/**
 * Exports the results of surveys.
 */
public interface SurveyExportService {

    /**
     * @return the answers of all participants of the survey as CSV: one row per participant and one
     *         column per question
     */
    @Nonnull
    String createSurveyResultCSV(@Nonnull SurveyId surveyId, @Nonnull AuthorizationContext authorizationContext);
}
