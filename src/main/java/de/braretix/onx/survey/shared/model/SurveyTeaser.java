/*
 * Mutable serializable bean for a survey as shown in lists, and the base class of SurveyDetails.
 * It holds the id, title, owner, the actions the current user may take, the stored survey, whether
 * it has expired, and the current user's own answers. SurveyModuleData holds a page of these
 * teasers.
 */
package de.braretix.onx.survey.shared.model;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.person.shared.model.PersonTeaserModel;

import java.io.Serializable;

/**
 * A survey as the current user sees it in lists.
 */
public class SurveyTeaser implements Serializable {

    private static final long serialVersionUID = 1L;

    private SurveyId _surveyId;

    private String _title;

    private PersonTeaserModel _owner;

    /**
     * Immutable set of the actions the current user may take on this survey, computed by whoever
     * builds the teaser.
     */
    private ImmutableSet<Action> _allowedActions;

    private DBSurvey _surveyData;

    /**
     * Stored as a flag rather than derived from the survey data, so it reflects the moment the
     * teaser was built.
     */
    private boolean _expired;

    /**
     * DBSurveyParticipantAnswer rows in the shape the validator checks: one per chosen choice, or
     * a single row for a free text.
     */
    private ImmutableList<DBSurveyParticipantAnswer> _currentUserAnswers;

    public SurveyTeaser() {
    }

    public SurveyId getSurveyId() {
        return _surveyId;
    }

    public void setSurveyId(final SurveyId surveyId) {
        _surveyId = surveyId;
    }

    public String getTitle() {
        return _title;
    }

    public void setTitle(final String title) {
        _title = title;
    }

    public PersonTeaserModel getOwner() {
        return _owner;
    }

    public void setOwner(final PersonTeaserModel owner) {
        _owner = owner;
    }

    public ImmutableSet<Action> getAllowedActions() {
        return _allowedActions;
    }

    public void setAllowedActions(final ImmutableSet<Action> allowedActions) {
        _allowedActions = allowedActions;
    }

    public DBSurvey getSurveyData() {
        return _surveyData;
    }

    public void setSurveyData(final DBSurvey surveyData) {
        _surveyData = surveyData;
    }

    public boolean isExpired() {
        return _expired;
    }

    public void setExpired(final boolean expired) {
        _expired = expired;
    }

    public ImmutableList<DBSurveyParticipantAnswer> getCurrentUserAnswers() {
        return _currentUserAnswers;
    }

    public void setCurrentUserAnswers(final ImmutableList<DBSurveyParticipantAnswer> currentUserAnswers) {
        _currentUserAnswers = currentUserAnswers;
    }
}
