/*
 * Serves the survey RPC calls on the server. Each method first gets the current user's
 * authorization context from the session provider. Some methods then check an action themselves
 * (read, read result, create, update) before delegating to SurveyService. Others hand the context
 * to the service, or to a may query, without a check here. The two injected collaborators are the
 * only state, and they are shared by every request this bean handles.
 */
package de.braretix.onx.survey.presentation.server;

import com.ellebex.toro.common.shared.model.InvalidIdServiceException;
import com.ellebex.toro.common.shared.model.ServiceException;

import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.business.SessionAuthorizationContextProvider;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.survey.business.SurveyService;
import de.braretix.onx.survey.presentation.shared.SurveyController;
import de.braretix.onx.survey.shared.model.DBSurvey;
import de.braretix.onx.survey.shared.model.DBSurveyParticipantAnswer;
import de.braretix.onx.survey.shared.model.DBSurveyQuestion;
import de.braretix.onx.survey.shared.model.QuestionSaveResult;
import de.braretix.onx.survey.shared.model.SurveyDetails;
import de.braretix.onx.survey.shared.model.SurveyId;
import de.braretix.onx.survey.shared.model.SurveyResult;
import de.braretix.onx.survey.shared.model.SurveyTeaser;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Registered as a Spring service bean, so the two fields below are filled by field injection
 * before any RPC method runs.
 */
@Service
public class SurveyControllerImpl implements SurveyController {

    @Autowired
    private SurveyService _surveyService;

    @Autowired
    private SessionAuthorizationContextProvider _authorizationContextProvider;

    @Override
    public SurveyDetails deleteSurveyParticipantAnswers(final SurveyId surveyId) {
        // The context is taken from the session rather than passed by the client, so the caller
        // cannot choose whose rights are applied.
        final AuthorizationContext authorizationContext = _authorizationContextProvider.getAuthorizationContextForCurrentUser();

        _surveyService.deleteSurveyParticipantAnswers(surveyId, authorizationContext);

        // Answers are deleted first; the refreshed details are then built by getSurveyDetailsById,
        // which fetches the context again and runs its own SURVEY_READ check after the deletion.
        return getSurveyDetailsById(surveyId);
    }

    @Override
    public SurveyTeaser saveSurveyParticipantAnswers(final SurveyId surveyId,
            final List<DBSurveyParticipantAnswer> answers) {
        // The survey is loaded up front both to reject unknown ids and to reuse the same object
        // when building the teaser returned at the end.
        final DBSurvey survey = _surveyService.getBySurveyId(surveyId);

        // A missing survey stops the call with a ServiceException before the authorization context
        // is fetched or any answer is saved.
        if (survey == null) {
            throw new ServiceException("Survey does not exists");
        }

        final AuthorizationContext authorizationContext = _authorizationContextProvider.getAuthorizationContextForCurrentUser();

        // The teaser is built from the survey object loaded before the save, together with the
        // same authorization context.
        _surveyService.saveSurveyParticipantAnswers(surveyId, answers, authorizationContext);

        return _surveyService.getSurveyTeaser(survey, authorizationContext);
    }

    @Override
    public void deleteSurvey(final SurveyId surveyId) {
        // Unknown ids are rejected with InvalidIdServiceException before the context is fetched,
        // so no deletion is attempted for them.
        final DBSurvey survey = _surveyService.getBySurveyId(surveyId);

        if (survey == null) {
            throw new InvalidIdServiceException();
        }

        final AuthorizationContext authContext = _authorizationContextProvider.getAuthorizationContextForCurrentUser();

        _surveyService.deleteSurvey(surveyId, authContext);
    }

    @Override
    public SurveyResult getSurveyResultById(final SurveyId surveyId) {
        final AuthorizationContext auth = _authorizationContextProvider.getAuthorizationContextForCurrentUser();

        // Both checks run before the result is loaded, so the caller needs read rights on the
        // survey and the separate right to read its results.
        auth.check(surveyId, StaticAction.SURVEY_READ);
        auth.check(surveyId, StaticAction.SURVEY_READ_RESULT);

        return _surveyService.getSurveyResultById(surveyId);
    }

    @Override
    public SurveyId insertSurveyBaseData(final DBSurvey survey) {
        final AuthorizationContext auth = _authorizationContextProvider.getAuthorizationContextForCurrentUser();
        // Creation rights are checked against the parent id carried by the submitted survey, and
        // the creator's user id comes from the session context, not from the client object.
        auth.check(survey.getParentId(), StaticAction.SURVEY_CREATE);

        return _surveyService.insertSurveyBaseData(auth.getUserId(), survey);
    }

    @Override
    public DBSurvey getRemoteBySurveyId(final SurveyId id) {
        final AuthorizationContext auth = _authorizationContextProvider.getAuthorizationContextForCurrentUser();
        auth.check(id, StaticAction.SURVEY_READ);

        return _surveyService.getBySurveyId(id);
    }

    @Override
    public void updateSurveyBaseData(final DBSurvey survey) {
        final AuthorizationContext auth = _authorizationContextProvider.getAuthorizationContextForCurrentUser();
        // The update check uses the id inside the submitted survey object, so the object's own id
        // decides which survey's rights are checked.
        auth.check(survey.getId(), StaticAction.SURVEY_UPDATE);

        _surveyService.updateSurveyBaseData(survey);
    }

    @Override
    public QuestionSaveResult saveQuestions(final SurveyId id,
            final List<DBSurveyQuestion> questions,
            final boolean forceSave) {
        final AuthorizationContext authContext = _authorizationContextProvider.getAuthorizationContextForCurrentUser();

        // No check is made here; the context, the question list and forceSave are passed on
        // unchanged to the service.
        return _surveyService.saveQuestions(id, questions, forceSave, authContext);
    }

    @Override
    public SurveyDetails getSurveyDetailsById(final SurveyId surveyId) {
        final AuthorizationContext authorizationContext = _authorizationContextProvider.getAuthorizationContextForCurrentUser();

        authorizationContext.check(surveyId, StaticAction.SURVEY_READ);

        return _surveyService.getSurveyDetailsById(surveyId, authorizationContext);
    }

    @Override
    public ListAndCount<SurveyTeaser> getSurveyTeasersByParentId(final GlobalId parentId,
            final int offset,
            final int limit) {
        // Offset and limit are passed through unchanged for paging, along with a context fetched
        // inline.
        return _surveyService.getSurveyTeasersByParentId(parentId, offset, limit,
                _authorizationContextProvider.getAuthorizationContextForCurrentUser());
    }

    @Override
    public boolean mayCreateSurvey(final EntityId entityId) {
        // Uses may, which returns a boolean, instead of check, so the client can ask about
        // creation rights.
        return _authorizationContextProvider.getAuthorizationContextForCurrentUser()
                .may(entityId, StaticAction.SURVEY_CREATE);
    }

    @Override
    public SurveyId getRedirectSurveyOnNewMembership(final EntityId entityId) {
        // The returned id may be null, as the shared interface marks it with CheckForNull.
        return _surveyService.getRedirectSurveyOnNewMembership(entityId,
            _authorizationContextProvider.getAuthorizationContextForCurrentUser());
    }
}
