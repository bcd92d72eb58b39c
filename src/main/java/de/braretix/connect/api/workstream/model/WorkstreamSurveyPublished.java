/*
 * Workstream entry announcing a published survey. The superclass takes the common attributes, this
 * class adds the survey id and title from a SurveyPublishedData, and it reports SURVEY_PUBLISHED
 * as its type.
 */
package de.braretix.connect.api.workstream.model;

import de.braretix.connect.api.workstream.converter.SurveyPublishedData;
import de.braretix.connect.api.workstream.converter.WorkstreamMessageCommonData;
import de.braretix.onx.survey.shared.model.SurveyId;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageType;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A message about a published survey.
 */
@ParametersAreNonnullByDefault
public class WorkstreamSurveyPublished extends WorkstreamMessage
{
    /**
     * The survey id.
     */
    private final SurveyId _surveyId;

    /**
     * The survey title.
     */
    private final String _surveyTitle;

    /**
     * Both arguments are non-null by the class default. The survey fields are stored by reference
     * after super has stored the common part, and neither is checked here.
     */
    public WorkstreamSurveyPublished(
        final WorkstreamMessageCommonData commonData,
        final SurveyPublishedData surveyPublishedData)
    {
        super(commonData);
        _surveyId = surveyPublishedData.getSurveyId();
        _surveyTitle = surveyPublishedData.getSurveyTitle();
    }

    @Nonnull
    public SurveyId getSurveyId()
    {
        return _surveyId;
    }

    @Nonnull
    public String getSurveyTitle()
    {
        return _surveyTitle;
    }

    @Override
    public WorkstreamMessageType getMessageType()
    {
        return WorkstreamMessageType.SURVEY_PUBLISHED;
    }
}
