/*
 * Holds one selectable choice of a question as a serializable bean, with an id, the id of its
 * question, the choice text and a position.
 */
package de.braretix.onx.survey.shared.model;

import java.io.Serializable;

/**
 * A stored answer to choose from for a multiple choice question.
 */
public class DBMultipleChoiceAnswer implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The widget stores this id as the participant's chosen answer, so it has to be set before the
     * choice is shown.
     */
    private MultipleChoiceAnswerId _id;

    private SurveyQuestionId _questionId;

    private String _answer;

    /**
     * This defaults to 0. SurveyQuestionsWidget shows choices in list order and does not read this
     * field.
     */
    private int _order;

    public DBMultipleChoiceAnswer() {
    }

    public MultipleChoiceAnswerId getId() {
        return _id;
    }

    public void setId(final MultipleChoiceAnswerId id) {
        _id = id;
    }

    public SurveyQuestionId getQuestionId() {
        return _questionId;
    }

    public void setQuestionId(final SurveyQuestionId questionId) {
        _questionId = questionId;
    }

    public String getAnswer() {
        return _answer;
    }

    public void setAnswer(final String answer) {
        _answer = answer;
    }

    public int getOrder() {
        return _order;
    }

    public void setOrder(final int order) {
        _order = order;
    }
}
