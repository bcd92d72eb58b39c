/*
 * Mutable serializable bean for one stored question of a survey: its position, its kind and, for a
 * multiple choice question, its choices and the bounds on how many may be picked.
 * SurveyParticipantAnswerValidator reads the kind, the choice ids and the bounds to check a
 * participant's answers.
 */
package de.braretix.onx.survey.shared.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A stored question of a survey: a free text question or a multiple choice question with its answers to choose from.
 */
public class DBSurveyQuestion implements Serializable {

    private static final long serialVersionUID = 1L;

    private SurveyQuestionId _id;

    private SurveyId _surveyId;

    private String _question;

    private int _order;

    /**
     * When true the question takes a single free text, and the validator ignores the choices and
     * both bounds.
     */
    private boolean _freetextAnswer;

    /**
     * Null means no lower bound. The validator compares it with the number of distinct chosen ids,
     * so with a minimum of 2, picking one choice fails. The maximum below works the same way from
     * above.
     */
    private Integer _minAnswers;

    private Integer _maxAnswers;

    /**
     * May be null, in which case the validator treats the question as having no valid choices and
     * rejects any chosen id.
     */
    private ArrayList<DBMultipleChoiceAnswer> _multipleChoiceAnswers;

    public DBSurveyQuestion() {
    }

    public SurveyQuestionId getId() {
        return _id;
    }

    public void setId(final SurveyQuestionId id) {
        _id = id;
    }

    public SurveyId getSurveyId() {
        return _surveyId;
    }

    public void setSurveyId(final SurveyId surveyId) {
        _surveyId = surveyId;
    }

    public String getQuestion() {
        return _question;
    }

    public void setQuestion(final String question) {
        _question = question;
    }

    public int getOrder() {
        return _order;
    }

    public void setOrder(final int order) {
        _order = order;
    }

    public boolean isFreetextAnswer() {
        return _freetextAnswer;
    }

    public void setFreetextAnswer(final boolean freetextAnswer) {
        _freetextAnswer = freetextAnswer;
    }

    public Integer getMinAnswers() {
        return _minAnswers;
    }

    public void setMinAnswers(final Integer minAnswers) {
        _minAnswers = minAnswers;
    }

    public Integer getMaxAnswers() {
        return _maxAnswers;
    }

    public void setMaxAnswers(final Integer maxAnswers) {
        _maxAnswers = maxAnswers;
    }

    public ArrayList<DBMultipleChoiceAnswer> getMultipleChoiceAnswers() {
        return _multipleChoiceAnswers;
    }

    public void setMultipleChoiceAnswers(final ArrayList<DBMultipleChoiceAnswer> multipleChoiceAnswers) {
        _multipleChoiceAnswers = multipleChoiceAnswers;
    }
}
