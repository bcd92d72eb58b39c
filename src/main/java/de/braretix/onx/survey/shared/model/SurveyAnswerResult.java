/*
 * Mutable serializable bean for the tally of one answer of a question: which choice or which free
 * text it is, who gave it and how many participants did.
 */
package de.braretix.onx.survey.shared.model;

import de.braretix.onx.common.shared.model.PersonId;

import java.io.Serializable;
import java.util.LinkedHashMap;

/**
 * The result for one answer of a question (a chosen answer or a free text): who gave it and how many.
 */
public class SurveyAnswerResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private MultipleChoiceAnswerId _multipleChoiceAnswerId;

    private String _freetextAnswers;

    /**
     * A LinkedHashMap iterates in insertion order, so whoever fills it decides the order in which
     * the participants are listed.
     */
    private LinkedHashMap<PersonId, String> _answeredBy;

    /**
     * Set on its own rather than derived from the size of the map.
     */
    private int _participantCount;

    public SurveyAnswerResult() {
    }

    public MultipleChoiceAnswerId getMultipleChoiceAnswerId() {
        return _multipleChoiceAnswerId;
    }

    public void setMultipleChoiceAnswerId(final MultipleChoiceAnswerId multipleChoiceAnswerId) {
        _multipleChoiceAnswerId = multipleChoiceAnswerId;
    }

    public String getFreetextAnswers() {
        return _freetextAnswers;
    }

    public void setFreetextAnswers(final String freetextAnswers) {
        _freetextAnswers = freetextAnswers;
    }

    public LinkedHashMap<PersonId, String> getAnsweredBy() {
        return _answeredBy;
    }

    public void setAnsweredBy(final LinkedHashMap<PersonId, String> answeredBy) {
        _answeredBy = answeredBy;
    }

    public int getParticipantCount() {
        return _participantCount;
    }

    public void setParticipantCount(final int participantCount) {
        _participantCount = participantCount;
    }
}
