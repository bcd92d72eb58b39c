/*
 * A server event carrying the survey that was published; toString shows that survey.
 */
package de.braretix.onx.survey.business.events;

import com.google.common.base.MoreObjects;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.survey.shared.model.DBSurvey;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A survey was published.
 */
@ParametersAreNonnullByDefault
public class SurveyPublishedEvent implements ServerEvent {

    private final DBSurvey _survey;

    /**
     * The survey is kept as passed, not copied.
     */
    public SurveyPublishedEvent(final DBSurvey survey) {
        _survey = survey;
    }

    @Nonnull
    public DBSurvey getSurvey() {
        return _survey;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("survey", _survey)
                .toString();
    }
}
