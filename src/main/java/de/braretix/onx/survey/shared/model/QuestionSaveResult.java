package de.braretix.onx.survey.shared.model;

import java.io.Serializable;

/**
 * The result of saving the questions of a survey: questions are not saved while there are participants, unless forced.
 */
public class QuestionSaveResult implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * False means the questions were not saved; the participant count then shows why an unforced
     * save was refused.
     */
    private boolean _saveSuccess;

    private int _countOfParticipants;

    public QuestionSaveResult() {
    }

    public boolean isSaveSuccess() {
        return _saveSuccess;
    }

    public void setSaveSuccess(final boolean saveSuccess) {
        _saveSuccess = saveSuccess;
    }

    public int getCountOfParticipants() {
        return _countOfParticipants;
    }

    public void setCountOfParticipants(final int countOfParticipants) {
        _countOfParticipants = countOfParticipants;
    }
}
