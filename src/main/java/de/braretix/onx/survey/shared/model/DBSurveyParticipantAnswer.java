/*
 * Mutable serializable bean for one stored answer: the survey, question and participant it belongs
 * to, plus either the id of a chosen choice or a free text. A multiple choice question is answered
 * with one such object per chosen choice. SurveyParticipantAnswerValidator expects a free text
 * question to get exactly one object, and that object must have non-blank text.
 */
package de.braretix.onx.survey.shared.model;

import de.braretix.onx.common.shared.model.PersonId;

import java.io.Serializable;

/**
 * A stored answer of a participant to a question: a chosen answer or a free text.
 */
public class DBSurveyParticipantAnswer implements Serializable {

    private static final long serialVersionUID = 1L;

    private SurveyId _surveyId;

    private SurveyQuestionId _questionId;

    /**
     * Null for a free text answer. For a multiple choice question, the validator rejects an answer
     * whose id is null, is not among the question's choices, or repeats an earlier one.
     */
    private MultipleChoiceAnswerId _multipleChoiceAnswerId;

    private String _freetextAnswer;

    private PersonId _participantId;

    public DBSurveyParticipantAnswer() {
    }

    public SurveyId getSurveyId() {
        return _surveyId;
    }

    public void setSurveyId(final SurveyId surveyId) {
        _surveyId = surveyId;
    }

    public SurveyQuestionId getQuestionId() {
        return _questionId;
    }

    public void setQuestionId(final SurveyQuestionId questionId) {
        _questionId = questionId;
    }

    public MultipleChoiceAnswerId getMultipleChoiceAnswerId() {
        return _multipleChoiceAnswerId;
    }

    public void setMultipleChoiceAnswerId(final MultipleChoiceAnswerId multipleChoiceAnswerId) {
        _multipleChoiceAnswerId = multipleChoiceAnswerId;
    }

    public String getFreetextAnswer() {
        return _freetextAnswer;
    }

    public void setFreetextAnswer(final String freetextAnswer) {
        _freetextAnswer = freetextAnswer;
    }

    public PersonId getParticipantId() {
        return _participantId;
    }

    public void setParticipantId(final PersonId participantId) {
        _participantId = participantId;
    }
}
