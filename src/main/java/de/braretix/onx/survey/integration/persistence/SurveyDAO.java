/*
 * Lists the storage operations for surveys, their questions, the choices of multiple choice
 * questions and the participants' answers. Participant answers can be read, counted and deleted by
 * survey, and also by person together with one or several surveys.
 */
package de.braretix.onx.survey.integration.persistence;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.survey.shared.model.DBMultipleChoiceAnswer;
import de.braretix.onx.survey.shared.model.DBSurvey;
import de.braretix.onx.survey.shared.model.DBSurveyParticipantAnswer;
import de.braretix.onx.survey.shared.model.DBSurveyQuestion;
import de.braretix.onx.survey.shared.model.MultipleChoiceAnswerId;
import de.braretix.onx.survey.shared.model.SurveyId;
import de.braretix.onx.survey.shared.model.SurveyQuestionId;

import java.util.List;

/**
 * Stores surveys, their questions and the answers of the participants.
 */
public interface SurveyDAO {

    void insertSurveyBaseData(DBSurvey survey);

    void updateSurveyBaseData(DBSurvey survey);

    /**
     * Takes an Iterable so that any collection of ids can be passed in one call.
     */
    void deleteSurveysByIds(Iterable<SurveyId> ids);

    DBSurvey getSurveyById(SurveyId id);

    List<DBSurvey> getSurveysByParentId(GlobalId id);

    void insertMultipleChoiceAnswer(DBMultipleChoiceAnswer answer);

    void updateMultipleChoiceAnswer(DBMultipleChoiceAnswer answer);

    void deleteMultipleChoiceAnswer(MultipleChoiceAnswerId id);

    void insertQuestionBaseData(DBSurveyQuestion surveyQuestion);

    void updateQuestionBaseData(DBSurveyQuestion surveyQuestion);

    void deleteQuestion(SurveyQuestionId id);

    void deleteQuestionsBySurveyId(SurveyId surveyId);

    /**
     * Takes a whole list at once, where insertMultipleChoiceAnswer takes a single choice.
     */
    void insertMultipleChoiceAnswers( List<DBMultipleChoiceAnswer> answers);

    /**
     * Works on one person and one survey. deleteParticipantAnswersByPersonIdAndSurveyIds does the
     * same for several surveys in one call.
     */
    void deleteParticipantAnswersByPersonIdAndSurveyId( PersonId personId, SurveyId surveyId);

    ImmutableList<DBSurveyParticipantAnswer> getParticipantAnswersByPersonIdAndSurveyId( PersonId personId, SurveyId surveyId);

    void insertParticipantAnswers( List<DBSurveyParticipantAnswer> participantAnswers);

    ImmutableList<DBSurveyParticipantAnswer> getParticipantAnswersBySurveyId( SurveyId surveyId);

    int getParticipantCount(SurveyId surveyId);

    void deleteParticipantAnswersByPersonIdAndSurveyIds( PersonId personId, Iterable<SurveyId> surveyIds);

    ImmutableList<SurveyId> getParticipatedSurveyIdsByPersonId( PersonId personId);

    ImmutableList<DBSurvey> getSurveysByIds( Iterable<SurveyId> surveyIds);

    /**
     * Returns only the ids, while getSurveysByParentId returns whole DBSurvey records.
     */
    ImmutableSet<SurveyId> getSurveyIdsByParentId(GlobalId parentId);

    SurveyId getRedirectSurveyOnNewMembership(EntityId entityId);
}
