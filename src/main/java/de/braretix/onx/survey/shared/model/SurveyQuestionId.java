package de.braretix.onx.survey.shared.model;

import de.braretix.onx.common.shared.model.LongId;

/**
 * The id of a question of a survey.
 */
public class SurveyQuestionId extends LongId {

    private static final long serialVersionUID = 1L;

    /**
     * Infrastructure constructor.
     */
    @Deprecated
    public SurveyQuestionId() {
    }

    /**
     * Wraps the numeric id; SurveyResult keys its answer results and counts by it.
     */
    public SurveyQuestionId(final long id) {
        super(id);
    }
}
