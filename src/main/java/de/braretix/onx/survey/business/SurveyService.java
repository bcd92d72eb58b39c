/*
 * Declares the survey operations of the business layer, and the interface also acts as an entity
 * and profile module handler. It covers creating and updating surveys and their questions, storing
 * and deleting participant answers, and reading surveys, teasers, details and results. Many
 * operations take an authorization context with a user id, and several declare ServiceException.
 * The cascade deletion handler uses getSurveyIdsByParentId and deleteDependentSurveys, and the CSV
 * export uses getBySurveyId and getParticipantAnswersBySurveyId.
 */
package de.braretix.onx.survey.business;

import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.business.SearchAuthorizationCheckContext;
import de.braretix.onx.common.business.InvalidIDException;
import de.braretix.onx.common.business.events.util.ServerEventCollector;
import de.braretix.onx.common.deletion.DeletionContext;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.container.business.EntityModuleHandler;
import de.braretix.onx.container.business.ProfileModuleHandler;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.ModuleData;
import de.braretix.onx.person.shared.server.model.ProfileItem;
import de.braretix.onx.survey.shared.model.DBSurvey;
import de.braretix.onx.survey.shared.model.DBSurveyParticipantAnswer;
import de.braretix.onx.survey.shared.model.DBSurveyQuestion;
import de.braretix.onx.survey.shared.model.QuestionSaveResult;
import de.braretix.onx.survey.shared.model.SurveyDetails;
import de.braretix.onx.survey.shared.model.SurveyId;
import de.braretix.onx.survey.shared.model.SurveyResult;
import de.braretix.onx.survey.shared.model.SurveyTeaser;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Surveys of items: their questions, the answers of the participants and the results.
 */
public interface SurveyService extends EntityModuleHandler, ProfileModuleHandler {

    SurveyId insertSurveyBaseData(PersonId personId, DBSurvey survey) throws ServiceException;

    void create(ProfileItem parentProfileItem, ComponentType componentType, ServerEventCollector eventCollector);

    /**
     * The deletion handler calls this after cascadeDelete has run for the same ids, passing the
     * parent whose deletion caused it.
     */
    void deleteDependentSurveys(Iterable<SurveyId> surveyIds, GlobalId parentId, DeletionContext delectionContext);

    boolean hasParticipateSurvey(PersonId personId, SurveyId surveyId);

    /**
     * The CSV export treats a null return as a survey that does not exist and fails with a
     * ServiceException.
     */
    DBSurvey getBySurveyId(SurveyId id);

    boolean isExpired(DBSurvey survey);

    void updateSurveyBaseData(DBSurvey survey) throws ServiceException;

    QuestionSaveResult saveQuestions(SurveyId id, List<DBSurveyQuestion> questions, boolean forceSave, AuthorizationCheckContextWithUserId authorizationContext) throws ServiceException;

    void deleteSurvey(SurveyId surveyId, AuthorizationCheckContextWithUserId authorizationContext) throws ServiceException;

    void saveSurveyParticipantAnswers(SurveyId surveyId, List<DBSurveyParticipantAnswer> answers, AuthorizationCheckContextWithUserId authorizationContext) throws ServiceException;

    void deleteSurveyParticipantAnswers(SurveyId surveyId, AuthorizationCheckContextWithUserId authorizationContext);

    SurveyResult getSurveyResultById(SurveyId surveyId);

    /**
     * The export groups these answers by each answer's participant id and then by its question id
     * to build one row per participant.
     */
    ImmutableList<DBSurveyParticipantAnswer> getParticipantAnswersBySurveyId(SurveyId surveyId, AuthorizationCheckContextWithUserId authorizationContext);

    Map<SurveyId, DBSurvey> getSurveysByIds(Collection<SurveyId> surveyIds) throws ServiceException;

    ModuleData getModuleData(SearchAuthorizationCheckContext authorizationContext, ProfileItem person, ComponentType componentType) throws InvalidIDException;

    ListAndCount<SurveyTeaser> getSurveyTeasersByParentId(GlobalId parentId, int offset, int limit, AuthorizationCheckContextWithUserId authorizationContext) throws ServiceException;

    SurveyTeaser getSurveyTeaser(DBSurvey survey, AuthorizationCheckContextWithUserId authorizationContext);

    SurveyDetails getSurveyDetailsById(SurveyId surveyId, AuthorizationCheckContextWithUserId authorizationContext) throws ServiceException;

    /**
     * Returns an immutable set; the deletion handler skips both deletion calls when it is empty.
     */
    ImmutableSet<SurveyId> getSurveyIdsByParentId(GlobalId parentId);

    SurveyId getRedirectSurveyOnNewMembership(EntityId entityId, AuthorizationCheckContextWithUserId authorizationContext);
}
