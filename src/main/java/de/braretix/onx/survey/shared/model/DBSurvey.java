/*
 * Holds one survey as a serializable bean: its ids, owner, title, dates, option flags, result
 * visibility and questions. Setters store the given values as they are and getters return them.
 * That includes the question list itself, so changes made to the returned list show in the survey.
 */
package de.braretix.onx.survey.shared.model;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.GlobalId;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * A stored survey.
 */
public class DBSurvey implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * SurveyPublishedStreamHandlerImpl uses this id to look the survey up and copies it into each
     * published message. The widget also builds its radio group names from it.
     */
    private SurveyId _id;

    private GlobalId _parentId;

    private PersonId _ownerId;

    private String _title;

    private Date _createDate;

    /**
     * The date is only stored here. SurveyQuestionsWidget reads expiry from the teaser's
     * isExpired, not from this date.
     */
    private Date _expiredDate;

    private boolean _anonym;

    private boolean _autoDeleteAnswer;

    private boolean _participantMayModify;

    private boolean _redirectOnNewMember;

    private SurveyResultVisibility _resultVisibility;

    /**
     * This is declared as ArrayList rather than List. SurveyQuestionsWidget treats a null list the
     * same as an empty one and shows no questions for either.
     */
    private ArrayList<DBSurveyQuestion> _questions;

    /**
     * Every reference starts as null and every flag as false until it is set, so a new instance
     * has no question list.
     */
    public DBSurvey() {
    }

    public SurveyId getId() {
        return _id;
    }

    public void setId(final SurveyId id) {
        _id = id;
    }

    public GlobalId getParentId() {
        return _parentId;
    }

    public void setParentId(final GlobalId parentId) {
        _parentId = parentId;
    }

    public PersonId getOwnerId() {
        return _ownerId;
    }

    public void setOwnerId(final PersonId ownerId) {
        _ownerId = ownerId;
    }

    public String getTitle() {
        return _title;
    }

    public void setTitle(final String title) {
        _title = title;
    }

    public Date getCreateDate() {
        return _createDate;
    }

    public void setCreateDate(final Date createDate) {
        _createDate = createDate;
    }

    public Date getExpiredDate() {
        return _expiredDate;
    }

    public void setExpiredDate(final Date expiredDate) {
        _expiredDate = expiredDate;
    }

    public boolean isAnonym() {
        return _anonym;
    }

    public void setAnonym(final boolean anonym) {
        _anonym = anonym;
    }

    public boolean isAutoDeleteAnswer() {
        return _autoDeleteAnswer;
    }

    public void setAutoDeleteAnswer(final boolean autoDeleteAnswer) {
        _autoDeleteAnswer = autoDeleteAnswer;
    }

    public boolean isParticipantMayModify() {
        return _participantMayModify;
    }

    public void setParticipantMayModify(final boolean participantMayModify) {
        _participantMayModify = participantMayModify;
    }

    public boolean isRedirectOnNewMember() {
        return _redirectOnNewMember;
    }

    public void setRedirectOnNewMember(final boolean redirectOnNewMember) {
        _redirectOnNewMember = redirectOnNewMember;
    }

    public SurveyResultVisibility getResultVisibility() {
        return _resultVisibility;
    }

    public void setResultVisibility(final SurveyResultVisibility resultVisibility) {
        _resultVisibility = resultVisibility;
    }

    public ArrayList<DBSurveyQuestion> getQuestions() {
        return _questions;
    }

    public void setQuestions(final ArrayList<DBSurveyQuestion> questions) {
        _questions = questions;
    }
}
