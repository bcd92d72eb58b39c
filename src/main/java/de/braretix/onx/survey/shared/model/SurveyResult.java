/*
 * Mutable serializable bean for the full result of a survey: the survey itself, the overall
 * participant count, the answer tallies grouped by question, and a participant count per question.
 */
package de.braretix.onx.survey.shared.model;

import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMultiset;

import java.io.Serializable;

/**
 * The result of a survey: the results of all answers of all questions.
 */
public class SurveyResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private DBSurvey _survey;

    private int _participantCount;

    /**
     * Guava's list multimap keeps several SurveyAnswerResult values per question id, in insertion
     * order. Calling get on a question that has no results returns an empty list, not null.
     */
    private ImmutableListMultimap<SurveyQuestionId, SurveyAnswerResult> _answerResults;

    /**
     * The count of a question id in this multiset is read as that question's participant count. A
     * question id that was never added counts 0.
     */
    private ImmutableMultiset<SurveyQuestionId> _questionParticipantCounts;

    public SurveyResult() {
    }

    public DBSurvey getSurvey() {
        return _survey;
    }

    public void setSurvey(final DBSurvey survey) {
        _survey = survey;
    }

    public int getParticipantCount() {
        return _participantCount;
    }

    public void setParticipantCount(final int participantCount) {
        _participantCount = participantCount;
    }

    public ImmutableListMultimap<SurveyQuestionId, SurveyAnswerResult> getAnswerResults() {
        return _answerResults;
    }

    public void setAnswerResults(final ImmutableListMultimap<SurveyQuestionId, SurveyAnswerResult> answerResults) {
        _answerResults = answerResults;
    }

    public ImmutableMultiset<SurveyQuestionId> getQuestionParticipantCounts() {
        return _questionParticipantCounts;
    }

    public void setQuestionParticipantCounts(final ImmutableMultiset<SurveyQuestionId> questionParticipantCounts) {
        _questionParticipantCounts = questionParticipantCounts;
    }
}
