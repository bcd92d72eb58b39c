package de.braretix.onx.survey.shared.model;

import de.braretix.onx.common.shared.model.LongId;

/**
 * The id of an answer to choose from for a multiple choice question.
 */
public class MultipleChoiceAnswerId extends LongId {

    private static final long serialVersionUID = 1L;

    /**
     * Infrastructure constructor.
     */
    @Deprecated
    public MultipleChoiceAnswerId() {
    }

    /**
     * Wraps the numeric id; the validator uses instances as hash set members when it matches
     * chosen answers.
     */
    public MultipleChoiceAnswerId(final long id) {
        super(id);
    }
}
