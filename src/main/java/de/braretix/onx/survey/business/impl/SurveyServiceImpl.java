/*
 * Manages surveys, their questions and multiple-choice options, and the answers participants
 * submit, with all storage going through SurveyDAO. Reads of a survey by id, of the surveys under
 * a parent, of a survey's participant answers and of a computed survey result are cache-aside:
 * memcached is read first, and on a miss the DAO result is loaded and added. Write paths follow
 * each DAO change by deleting the cache keys that depend on it, so later reads reload. Question
 * and answer deletions run through DeletionService transactions. Membership-change callbacks
 * remove a former member's answers from that entity's surveys when the auto-delete flag is set.
 */
package de.braretix.onx.survey.business.impl;

import com.ellebex.toro.cache.CacheKey;
import com.ellebex.toro.cache.CacheName;
import com.ellebex.toro.cache.memcached.MemcachedClientCache;
import com.ellebex.toro.common.shared.model.InvalidIdServiceException;
import com.ellebex.toro.common.shared.model.PermissionDeniedException;
import com.ellebex.toro.common.shared.model.ServiceException;
import com.ellebex.toro.common.shared.model.ValidationException;
import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMultiset;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.common.clock.Clock;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.business.SearchAuthorizationCheckContext;
import de.braretix.onx.common.business.CacheHelper;
import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.common.business.InvalidIDException;
import de.braretix.onx.common.business.events.JCEventBus;
import de.braretix.onx.common.business.events.util.ServerEventCollector;
import de.braretix.onx.common.deletion.DeletionContext;
import de.braretix.onx.common.deletion.DeletionService;
import de.braretix.onx.common.deletion.TransactionCallbackWithDeleteAction;
import de.braretix.onx.common.deletion.model.DeleteAction;
import de.braretix.onx.common.deletion.model.DeleteActionDescriptor;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.common.shared.model.action.StaticEntityAction;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.container.business.EntityMembershipUpdateHandler;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.business.ItemService;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityMemberRole;
import de.braretix.onx.container.shared.model.EntityMemberRoles;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.ModuleData;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.container.shared.server.model.EntityItem;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.person.shared.server.model.ProfileItem;
import de.braretix.onx.profile.business.ProfileTeaserService;
import de.braretix.onx.survey.business.SurveyService;
import de.braretix.onx.survey.business.events.SurveyPublishedEvent;
import de.braretix.onx.survey.integration.persistence.SurveyDAO;
import de.braretix.onx.survey.shared.i18n.SurveyConstants;
import de.braretix.onx.survey.shared.i18n.SurveyMessages;
import de.braretix.onx.survey.shared.model.DBMultipleChoiceAnswer;
import de.braretix.onx.survey.shared.model.DBSurvey;
import de.braretix.onx.survey.shared.model.DBSurveyParticipantAnswer;
import de.braretix.onx.survey.shared.model.DBSurveyQuestion;
import de.braretix.onx.survey.shared.model.QuestionSaveResult;
import de.braretix.onx.survey.shared.model.SurveyAnswerResult;
import de.braretix.onx.survey.shared.model.SurveyDetails;
import de.braretix.onx.survey.shared.model.SurveyId;
import de.braretix.onx.survey.shared.model.SurveyModuleData;
import de.braretix.onx.survey.shared.model.SurveyParticipantAnswerValidator;
import de.braretix.onx.survey.shared.model.SurveyQuestionId;
import de.braretix.onx.survey.shared.model.SurveyResult;
import de.braretix.onx.survey.shared.model.SurveyTeaser;
import de.braretix.onx.survey.shared.server.model.SurveyItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;
import org.springframework.util.StringUtils;

@Service
public class SurveyServiceImpl implements SurveyService, EntityMembershipUpdateHandler {

   private static final Logger LOG = LoggerFactory.getLogger(SurveyServiceImpl.class);
   /**
    * Holds every cached value this service uses; entries are typed only by the
    * SurveyServiceCacheName region in their key, so values are cast on read.
    */
   @Autowired
   private MemcachedClientCache _cache;
   @Autowired
   private CacheHelper _cacheHelper;
   @Autowired
   private SurveyDAO _surveyDAO;
   @Autowired
   private ItemService _itemService;
   @Autowired
   private EntityService _entityService;
   @Autowired
   private PersonService _personService;
   @Autowired
   private ProfileTeaserService _profileTeaserService;
   @Autowired
   private I18nService _i18nService;
   /**
    * Runs the question replacement in saveQuestions inside one transaction callback.
    */
   @Autowired
   private TransactionHelper _transactionHelper;
   /**
    * Wraps question and participant-answer deletions in transactions that also carry a
    * DeleteAction descriptor.
    */
   @Autowired
   private DeletionService _deletionService;
   /**
    * Receives SurveyPublishedEvent when a survey gets questions for the first time.
    */
   @Autowired
   private JCEventBus _eventBus;
   /**
    * Source of the current time for the expiry check, so expiry is tested against this clock
    * rather than the system time directly.
    */
   @Autowired
   private Clock _clock;

   /**
    * Each constant is one cache region; a CacheKey combines the region with an id, so the same
    * SurveyId under the by-id, answers and result regions yields three distinct entries.
    */
   private static enum SurveyServiceCacheName implements CacheName {

      /**
       * Cache key for the getBySurveyId(SurveyId) method.
       */
      KEY_SURVEY_BY_ID("surveyById"),
      /**
       * Cache key for getSurveyByParentId(GlobalId).
       */
      KEY_SURVEYS_BY_PARENT_ID("surveysByParentId"),
      /**
       * Cache key for the getParticipantAnswersBySurveyId(SurveyId) method.
       */
      KEY_PARTICIPANT_ANSWERS_BY_SURVEY_ID("getParticipantAnswersBySurveyId"),
      /**
       * Cache key for the getSurveyResultById(SurveyId) method.
       */
      KEY_GET_SURVEY_RESULT("getSurveyResult");

      /**
       * Region name handed to the cache via getCacheName; set once per constant.
       */
      private String _cacheName;

      SurveyServiceCacheName(@Nonnull final String cacheName) {

         _cacheName = cacheName;

      }

      @Override
      public String getCacheName() {

         return _cacheName;
      }
   }

   /**
    * Inserts a new survey owned by the given person and returns the id the DAO assigned to the
    * passed object during the insert.
    */
   @Override
   public SurveyId insertSurveyBaseData(final PersonId personId, final DBSurvey survey) throws ServiceException {

      // A survey that already has an id is an update, not an insert, and a missing parent would
      // leave it unreachable through the by-parent lookup, so both are rejected.
      if (survey == null || survey.getId() != null || survey.getParentId() == null) {
         throw new ServiceException("Illegal survey to insert");
      }

      // The owner is always taken from the caller's person id, overwriting whatever the incoming
      // object carried.
      survey.setOwnerId(personId);

      _surveyDAO.insertSurveyBaseData(survey);

      // The parent's cached survey list would not contain the new survey, so its key must be
      // dropped for the next teaser listing to show it.
      deleteSurveyCache(survey);

      return survey.getId();
   }

   /**
    * Both create callbacks do nothing; a survey is only stored when insertSurveyBaseData is
    * called.
    */
   @Override
   public void create(final ComponentType componentType, final Iterable<DBEntity> entities, final ServerEventCollector eventCollector) {

      // nothing to do here

   }

   @Override
   public void create(final ProfileItem parentProfileItem, final ComponentType componentType, final ServerEventCollector eventCollector) {
      // nothing to do here
   }

   /**
    * Bulk-deletes surveys belonging to one parent and queues removal of their cache entries on the
    * deletion context instead of deleting them immediately.
    */
   @Override
   public void deleteDependentSurveys(final Iterable<SurveyId> surveyIds, final GlobalId parentId, final DeletionContext delectionContext) {

      // An empty or null id collection returns before any DAO call, and then the parent's list key
      // is not touched either.
      if (CollectionUtil.isEmpty(surveyIds)) {
         return; // nothing to do
      }

      _surveyDAO.deleteSurveysByIds(surveyIds);

      // Per survey, three keys go stale: the survey itself, its answer list and its computed
      // result; the set removes duplicates if an id repeats.
      final ImmutableSet.Builder<CacheKey> keyBuilder = ImmutableSet.builder();

      for (final SurveyId surveyId : surveyIds) {
         keyBuilder.add(createSurveyByIdCacheKey(surveyId));
         keyBuilder.add(createParticipantAnswersBySurveyIdCacheKey(surveyId));
         keyBuilder.add(createSurveyResultByIdCacheKey(surveyId));
      }
      // One parent list key covers all deleted surveys, since they are all assumed to share
      // parentId.
      keyBuilder.add(createSurveyByParentIdCacheKey(parentId));

      final ImmutableSet<CacheKey> cacheKeys = keyBuilder.build();
      // The key set is captured in the lambda, so the cache deletion runs whenever the deletion
      // context executes its attached actions.
      delectionContext.attach(() -> _cacheHelper.delete(cacheKeys));
   }

   /**
    * Retrieves surveys for the parent id from the cache or database if not cached
    *
    * @param parentId
    * @return surveys of the parent
    */
   private List<DBSurvey> getSurveyByParentId(final GlobalId parentId) {

      // Cache-aside read of the whole survey list for a parent; getSurveyTeasersByParentId slices
      // it in memory.
      CacheKey key = createSurveyByParentIdCacheKey(parentId);

      @SuppressWarnings("unchecked")
      List<DBSurvey> result = (List<DBSurvey>) _cache.get(key); // do cached call


      if (result == null) {
         result = _surveyDAO.getSurveysByParentId(parentId); // query DB for surveys
         _cache.add(key, result); // save to cache
      }

      return result;
   }

   private CacheKey createSurveyByParentIdCacheKey(final GlobalId parentId) {

      return new CacheKey(SurveyServiceCacheName.KEY_SURVEYS_BY_PARENT_ID, parentId);
   }

   /**
    * Answers whether the person has at least one stored answer for the survey; a null person is
    * treated as never having participated.
    */
   @Override
   public boolean hasParticipateSurvey(final PersonId personId, final SurveyId surveyId) {

      if (personId == null) {
         return false;
      }

      // Goes to the DAO uncached, so a just-saved or just-deleted answer is seen immediately.
      return !CollectionUtil.isEmpty(getParticipantAnswersByPersonIdAndSurveyId(personId, surveyId));
   }

   /**
    * This method does not check access rights!
    *
    * It must be ensured that this method is called only in a security safe context
    *
    */
   @Override
   public DBSurvey getBySurveyId(final SurveyId id) {

      // Cache-aside read; callers such as updateSurveyBaseData, saveQuestions and
      // getSurveyResultById all obtain the survey through here.
      final CacheKey cacheKey = createSurveyByIdCacheKey(id);
      DBSurvey result = (DBSurvey) _cache.get(cacheKey);

      if (result == null) {
         result = _surveyDAO.getSurveyById(id);
         _cache.add(cacheKey, result);
      }
      return result;
   }

   private CacheKey createSurveyByIdCacheKey(final SurveyId id) {

      return new CacheKey(SurveyServiceCacheName.KEY_SURVEY_BY_ID, id);
   }

   /**
    * A survey without expiry date never expires; otherwise it expires strictly after that instant,
    * so at exactly the expiry time it is still open.
    */
   @Override
   public boolean isExpired(final DBSurvey survey) {

      final Date expiredDate = survey.getExpiredDate();
      return expiredDate != null && _clock.nowDate().after(expiredDate);

   }

   /**
    * Updates the stored base data of an existing survey while keeping the stored anonym flag.
    */
   @Override
   public void updateSurveyBaseData(final DBSurvey survey) throws ServiceException {

      if (survey == null || survey.getId() == null || survey.getParentId() == null) {
         throw new ServiceException("Illegal survey to update");
      }

      // The stored copy is read only to recover the anonym flag and to reject unknown ids.
      final DBSurvey fromDB = getBySurveyId(survey.getId());
      if (fromDB == null) {
         throw new ServiceException("Survey does not exists. Can't update not exisiting survey base data");
      }
      /**
       * Anonym flag must not be updated, so the stored value is kept
       */
      survey.setAnonym(fromDB.isAnonym());
      // The anonym flag copied above is what gets written, so a caller cannot switch a survey
      // between anonymous and named results.
      _surveyDAO.updateSurveyBaseData(survey);
      // Uses the incoming object's parent id to pick the parent list key to delete.
      deleteSurveyCache(survey);
   }

   /**
    * Replaces all questions of a survey in one transaction after authorization, participant-count
    * and validation checks, then clears caches and may publish the survey.
    */
   @Override
   public QuestionSaveResult saveQuestions(final SurveyId id, final List<DBSurveyQuestion> questions, final boolean forceSave,
         final AuthorizationCheckContextWithUserId authorizationContext) throws ServiceException {

      if (CollectionUtil.isEmpty(questions)) {
         throw new ServiceException("saveQuestions() with no questions to save called");
      }

      final DBSurvey survey = getBySurveyId(id);
      if (survey == null) {
         // Raised as InvalidIdServiceException so callers can tell an unknown survey from invalid
         // question data.
         throw new InvalidIdServiceException("Survey with ID " + id + " does not exist (anymore)");
      }

      authorizationContext.check(new SurveyItem(survey), StaticAction.SURVEY_UPDATE);

      // A survey with no questions counts as unpublished; this is read from the loaded survey
      // before the replacement, so only the first successful save fires the publish event.
      final boolean wasUnpublished = CollectionUtil.isEmpty(survey.getQuestions());

      final QuestionSaveResult result = new QuestionSaveResult();
      // Participant count comes straight from the DAO, not from the cached answer list.
      result.setCountOfParticipants(getParticipantCount(id));

      // Question can not be saved if forceSave is false and there exists some survey participants
      if (result.getCountOfParticipants() > 0 && (!forceSave)) {
         // With participants present and no force flag, nothing is written; the result carries
         // saveSuccess false and the participant count.
         result.setSaveSuccess(false);
         return result;
      }

      // Validation runs before the transaction, so invalid input throws while the old questions
      // are still intact; it also clears the option lists of freetext questions.
      validateQuestions(questions);

      // Old questions are deleted and the new ones inserted in the same transaction, so a failure
      // during insert leaves the previous question set in place.
      _transactionHelper.doInTransactionWithoutResult(new TransactionCallbackWithoutResult() {

         @Override
         protected void doInTransactionWithoutResult(final TransactionStatus transactionstatus) {

            // Deletion is skipped when the loaded survey had no questions; the calling user is
            // recorded as the deleting person.
            deleteQuestions(survey, authorizationContext.getUserId());
            final List<DBMultipleChoiceAnswer> answers = new ArrayList<DBMultipleChoiceAnswer>(100);
            for (final DBSurveyQuestion q : questions) {
               // Every incoming question is bound to this survey, whatever survey id it carried
               // before.
               q.setSurveyId(id);
               _surveyDAO.insertQuestionBaseData(q);

               if (!q.isFreetextAnswer()) {
                  for (final DBMultipleChoiceAnswer answer : q.getMultipleChoiceAnswers()) {
                     // The question id exists only after insertQuestionBaseData has run, so
                     // options are linked here, question by question, and collected for one batch
                     // insert.
                     answer.setQuestionId(q.getId());
                     answers.add(answer);
                  }
               }
            }
            // One bulk insert for all options of all questions; the list is empty when every
            // question is freetext.
            _surveyDAO.insertMultipleChoiceAnswers(answers);
            result.setSaveSuccess(true);
         }
      });

      // Clears the survey, its parent list, the answer list and the computed result, since results
      // refer to the replaced questions.
      deleteSurveyCache(survey);

      if (wasUnpublished) {
         // Posted after the transaction and cache deletion, so listeners reading the survey
         // through this service load the stored question set.
         _eventBus.post(new SurveyPublishedEvent(survey));
      }

      return result;
   }

   /**
    * Deletes all questions of a survey through DeletionService under the SURVEY_QUESTIONS
    * descriptor, keyed by the survey id.
    */
   private void deleteQuestions(@Nonnull final DBSurvey survey, @Nonnull final PersonId deletingPersonId) {

      // Decides on the loaded survey's question list rather than the database, so a survey loaded
      // without questions does no delete.
      if (survey.getQuestions().isEmpty()) {
         return;
      }

      _deletionService.deleteInTransactionWithDeleteAction(survey.getId(), deletingPersonId,
            DeleteActionDescriptor.SURVEY_QUESTIONS, new TransactionCallbackWithDeleteAction<Object>() {

               @Override
               public Object doInTransactionWithDeleteAction(final TransactionStatus status, final DeleteAction deleteAction) {

                  _surveyDAO.deleteQuestionsBySurveyId(survey.getId());
                  // The callback returns itself as a non-null result; the value is not used here.
                  return this;
               }
            });
   }

   /**
    * Checks all survey questions if all data is valid for save
    *
    * @param questions
    * @throws ServiceException
    */
   private void validateQuestions(@Nonnull final List<DBSurveyQuestion> questions) throws ServiceException {

      // Checks every question in order and stops at the first invalid one; it also modifies the
      // passed questions.
      for (final DBSurveyQuestion q : questions) {
         if (!StringUtils.hasText(q.getQuestion())) {
            throw new ServiceException("Question must not be blank");
         }

         if (!q.isFreetextAnswer()) {
            validateMultipleChoiceQuestion(q);
         } else {
            // Freetext questions drop any supplied options so that saveQuestions inserts none for
            // them.
            q.setMultipleChoiceAnswers(null); // ensure that no multiple choice answers are set
         }
      }

   }

   /**
    * checks if all data for a mc question ist set and valid
    *
    * @param q
    * @throws ServiceException
    */
   private void validateMultipleChoiceQuestion(@Nonnull final DBSurveyQuestion q) throws ServiceException {

      // A multiple-choice question needs at least one option.
      if (CollectionUtil.isEmpty(q.getMultipleChoiceAnswers())) {
         throw new ServiceException("Question expected, but no question was defined");
      }

      for (final Iterator<DBMultipleChoiceAnswer> iterator = q.getMultipleChoiceAnswers().iterator(); iterator.hasNext();) {
         final DBMultipleChoiceAnswer next = iterator.next();
         // hasText rejects null, empty and whitespace-only option texts alike.
         if (!StringUtils.hasText(next.getAnswer())) {
            throw new ServiceException("Answer must not be blank");
         }

      }

      // Missing bounds default to 0 and to the option count. With 4 options: min null and max 2
      // gives 0..2 and passes; min 3 and max 2 fails below; max 5 fails the second check.
      final int min = q.getMinAnswers() == null ? 0 : q.getMinAnswers();
      final int max = q.getMaxAnswers() == null ? q.getMultipleChoiceAnswers().size() : q.getMaxAnswers();
      if (min > max) {
         throw new ServiceException("min value must not be bigger than max value");
      }

      // Since min must not exceed max, checking max against the option count already bounds min;
      // the combined check covers both anyway.
      if (min > q.getMultipleChoiceAnswers().size() || max > q.getMultipleChoiceAnswers().size()) {
         throw new ServiceException("min/max value must not be bigger than the count of defined questions");
      }
   }

   /**
    * Uncached count of participants straight from the DAO.
    */
   private int getParticipantCount(final SurveyId id) {

      return _surveyDAO.getParticipantCount(id);
   }

   /**
    * Drops every cache entry derived from one survey; both the survey id and the parent id must be
    * set.
    */
   private void deleteSurveyCache(@Nonnull final DBSurvey survey) {

      _cache.delete(createSurveyByIdCacheKey(survey.getId()));
      _cache.delete(createSurveyByParentIdCacheKey(survey.getParentId()));
      deleteParticipantAnswersCache(survey.getId());
   }

   /**
    * Deletes one survey after checking SURVEY_DELETE; an unknown id returns without error or
    * authorization check.
    */
   @Override
   public void deleteSurvey(final SurveyId surveyId, final AuthorizationCheckContextWithUserId authorizationContext) throws ServiceException {

      final DBSurvey survey = getBySurveyId(surveyId);
      if (survey == null) {
         return;
      }

      authorizationContext.check(new SurveyItem(survey), StaticAction.SURVEY_DELETE);

      // Unlike the question and answer deletions, no DeleteActionDescriptor is passed here.
      _deletionService.deleteInTransactionWithDeleteAction(surveyId, authorizationContext.getUserId(),
            new TransactionCallbackWithDeleteAction<Object>() {

               @Override
               public Object doInTransactionWithDeleteAction(final TransactionStatus status, final DeleteAction deleteAction) {

                  _surveyDAO.deleteSurveysByIds(ImmutableSet.of(surveyId));
                  return this;
               }
            });
      // Cache deletion uses the survey loaded before the delete, which is the only remaining
      // source of its parent id.
      deleteSurveyCache(survey);
   }

   /**
    * Stores the caller's answers for a survey, replacing earlier answers when the caller has the
    * right to change them.
    */
   @Override
   public void saveSurveyParticipantAnswers(final SurveyId surveyId, final List<DBSurveyParticipantAnswer> answers,
         final AuthorizationCheckContextWithUserId authorizationContext) throws ServiceException {

      final PersonId personId = authorizationContext.getUserId();

      final Set<Action> may;
      try {
         // Both rights are requested in one call; an unknown survey id surfaces as
         // InvalidIDException and is rethrown as InvalidIdServiceException.
         may = authorizationContext.may(_itemService.getByIdNonNull(surveyId),
               ImmutableSet.of(StaticAction.SURVEY_PARTICIPATE, StaticAction.SURVEY_CHANGE_OWN_GIVEN_ANSWER));
      } catch (final InvalidIDException e) {
         throw new InvalidIdServiceException();
      }

      // Without the participate right the caller gets through only with the change-own-answer
      // right and existing answers. For example may = {CHANGE_OWN_GIVEN_ANSWER} with no prior
      // answers is denied here.
      if (!may.contains(StaticAction.SURVEY_PARTICIPATE)) {
         if (!may.contains(StaticAction.SURVEY_CHANGE_OWN_GIVEN_ANSWER) || !hasParticipateSurvey(personId, surveyId)) {
            throw new PermissionDeniedException();
         }
      }

      final DBSurvey survey = getBySurveyId(surveyId);
      if (survey == null) {
         throw new ServiceException("Survey does not exists");
      }

      // Expiry is checked after the rights, so an unauthorized caller gets
      // PermissionDeniedException before learning whether the survey has expired.
      if (isExpired(survey)) {
         throw new PermissionDeniedException("Survey is expired");
      }

      // A repeat submission replaces the caller's earlier answers, which requires the
      // change-own-answer right; the old answers are deleted after the new ones are validated.
      final boolean replacesAnswers = hasParticipateSurvey(personId, surveyId);
      // With may = {PARTICIPATE} and earlier answers, the check above passes but this one throws,
      // so a second submission needs the change right.
      if (replacesAnswers) {
         if (!may.contains(StaticAction.SURVEY_CHANGE_OWN_GIVEN_ANSWER)) {
            throw new PermissionDeniedException();
         }
      }

      // Question lookup by id, built from the loaded survey, is used to reject answers for
      // questions of other surveys.
      final Map<SurveyQuestionId, DBSurveyQuestion> questionsById = new HashMap<SurveyQuestionId, DBSurveyQuestion>(survey.getQuestions().size());

      for (final DBSurveyQuestion question : survey.getQuestions()) {
         questionsById.put(question.getId(), question);
      }

      // make some validation
      final SurveyConstants surveyConstants = _i18nService.createProxy(SurveyConstants.class, authorizationContext.getLocale());
      // Locale-specific constants and messages are handed to the validator so its errors come in
      // the caller's language.
      final SurveyMessages surveyMessages = _i18nService.createProxy(SurveyMessages.class, authorizationContext.getLocale());

      // Answers are grouped per question because the validator checks a question's answers
      // together; questions without any submitted answer are not passed to the validator here.
      final Map<DBSurveyQuestion, List<DBSurveyParticipantAnswer>> answersByQuestions = new HashMap<DBSurveyQuestion, List<DBSurveyParticipantAnswer>>(survey.getQuestions()
            .size());

      for (final DBSurveyParticipantAnswer answer : answers) {
         final DBSurveyQuestion surveyQuestion = questionsById.get(answer.getQuestionId());

         if (surveyQuestion == null) {
            // Unchecked exception, so it is not turned into a ServiceException like the validation
            // failures below.
            throw new IllegalStateException("The answers to save is not an answers for the given surveyId " + surveyId.getId());
         }

         // The participant id is always set from the authorization context, overwriting what the
         // client sent.
         answer.setParticipantId(personId);
         List<DBSurveyParticipantAnswer> list = answersByQuestions.get(surveyQuestion);
         if (list == null) {
            list = new ArrayList<DBSurveyParticipantAnswer>();
            answersByQuestions.put(surveyQuestion, list);
         }
         list.add(answer);
      }

      for (final Map.Entry<DBSurveyQuestion, List<DBSurveyParticipantAnswer>> entry : answersByQuestions.entrySet()) {
         try {
            // Any ValidationException is rethrown as ServiceException with its message, and stops
            // before anything is deleted or inserted.
            SurveyParticipantAnswerValidator.validate(entry.getKey(), entry.getValue(), surveyConstants, surveyMessages);
         } catch (final ValidationException e) {
            throw new ServiceException("Answers invalid: " + e.getMessage());
         }
      }

      if (replacesAnswers) {
         deleteParticipantAnswersByPersonIdAndSurveyId(personId, surveyId);
      }
      // All submitted answers are inserted as given; the cache deletion then drops the answer list
      // and the computed result so counts reload.
      _surveyDAO.insertParticipantAnswers(answers);
      deleteSurveyCache(survey);
   }

   /**
    * Method for safely delete all participant answers for specific personId and surveyId in a transaction with dependency to the delete service
    *
    * @param personId
    * @param surveyId
    * @throws ServiceException
    */
   private void deleteParticipantAnswersByPersonIdAndSurveyId(@Nonnull final PersonId personId, @Nonnull final SurveyId surveyId) throws ServiceException {

      // Deletes one person's answers for one survey through DeletionService under the
      // SURVEY_PARTICIPANT_ANSWERS descriptor, recording that person as the deleter.
      _deletionService.deleteInTransactionWithDeleteAction(surveyId, personId,
            DeleteActionDescriptor.SURVEY_PARTICIPANT_ANSWERS, new TransactionCallbackWithDeleteAction<Object>() {

               @Override
               public Object doInTransactionWithDeleteAction(final TransactionStatus status, final DeleteAction deleteAction) {
                  _surveyDAO.deleteParticipantAnswersByPersonIdAndSurveyId(personId, surveyId);
                  return this;
               }
            });

      // Only the answer list and the result are dropped; the cached survey itself does not contain
      // participant answers.
      deleteParticipantAnswersCache(surveyId);
   }

   /**
    * This method does not cache the result!
    *
    * @param personId
    * @param surveyId
    * @return
    */
   private ImmutableList<DBSurveyParticipantAnswer> getParticipantAnswersByPersonIdAndSurveyId(final PersonId personId, final SurveyId surveyId) {

      // Uncached, so participation checks and the current user's answers in teasers read live
      // data.
      return _surveyDAO.getParticipantAnswersByPersonIdAndSurveyId(personId, surveyId);
   }

   @Override
   public void deleteSurveyParticipantAnswers(final SurveyId surveyId, final AuthorizationCheckContextWithUserId authorizationContext) {

      // Requires the change-own-answer right on the survey and removes only the caller's own
      // answers.
      authorizationContext.check(surveyId, StaticAction.SURVEY_CHANGE_OWN_GIVEN_ANSWER);
      deleteParticipantAnswersByPersonIdAndSurveyId(authorizationContext.getUserId(), surveyId);
   }

   /**
    * Note: this method does not check access rights!
    */
   @Override
   public SurveyResult getSurveyResultById(final SurveyId surveyId) {

      // Returns the cached result when present; otherwise builds it from the survey and all its
      // answers and caches it. A missing survey yields null and nothing is cached.
      final CacheKey key = createSurveyResultByIdCacheKey(surveyId);
      SurveyResult result = (SurveyResult) _cache.get(key);

      if (result != null) {
         return result;
      }

      final DBSurvey survey = getBySurveyId(surveyId);

      if (survey == null) {
         return null;
      }

      final List<DBSurveyParticipantAnswer> answers = getParticipantAnswersBySurveyId(surveyId);

      // Result entries are grouped per question in first-seen order; the lookup map finds an
      // existing entry per option id or per normalized freetext, and the set multimap records
      // which persons answered each question.
      final ImmutableListMultimap.Builder<SurveyQuestionId, SurveyAnswerResult> answerResultBuilder = ImmutableListMultimap.builder();
      final ImmutableSetMultimap.Builder<SurveyQuestionId, PersonId> questionParticipants = ImmutableSetMultimap.builder();
      final Set<PersonId> allParticipants = new HashSet<PersonId>(300);
      final Map<Object, SurveyAnswerResult> answersResultByKey = new HashMap<Object, SurveyAnswerResult>(300);

      for (final DBSurveyParticipantAnswer answer : answers) {
         allParticipants.add(answer.getParticipantId());
         final SurveyAnswerResult answerResult = getAnswerResult(answerResultBuilder, answersResultByKey, answer);
         // answeredBy serves as an ordered set of participants; the empty string is a placeholder
         // later replaced by the person's name, and a person counted twice for the same entry
         // stays one key.
         answerResult.getAnsweredBy().put(answer.getParticipantId(), "");
         // The set multimap keeps one pair per person and question, even when a person picks
         // several options of that question.
         questionParticipants.put(answer.getQuestionId(), answer.getParticipantId());

      }

      // do this call only if the Survey is not anonym
      final Map<PersonId, DBPerson> simplePersonsMapByIds = survey.isAnonym() ? null : _personService.getPersonsByIds(allParticipants);
      final ImmutableListMultimap<SurveyQuestionId, SurveyAnswerResult> answerResults = answerResultBuilder.build();

      // Iterates every entry of all questions; the raw iterator needs the cast.
      for (final Iterator iterator = answerResults.values().iterator(); iterator.hasNext();) {
         final SurveyAnswerResult surveyAnswerResult = (SurveyAnswerResult) iterator.next();
         // Count is the number of distinct persons behind that option or freetext; if three people
         // answer and two pick option A, A gets 2.
         surveyAnswerResult.setParticipantCount(surveyAnswerResult.getAnsweredBy().size());

         // if this survey is anonym, remove all PersonIdMap
         if (survey.isAnonym()) {
            // For anonymous surveys the person map is removed after counting, so neither the
            // returned nor the cached result carries participant ids.
            surveyAnswerResult.setAnsweredBy(null);
         } else {
            if (simplePersonsMapByIds != null) {
               // fill cached names
               for (final Iterator<PersonId> participantIterator = surveyAnswerResult.getAnsweredBy().keySet().iterator(); participantIterator.hasNext();) {
                  final PersonId personId = participantIterator.next();
                  final DBPerson person = simplePersonsMapByIds.get(personId);
                  surveyAnswerResult.getAnsweredBy().put(personId, person.getFullName());
               }
            }
         }
      }

      final SurveyResult newResult = new SurveyResult();
      newResult.setSurvey(survey);
      // Distinct persons across the whole survey, not per question.
      newResult.setParticipantCount(allParticipants.size());
      newResult.setAnswerResults(answerResults);
      // The multiset count per question id is the number of distinct persons who answered it; if
      // P1 picks two options of Q and P2 one, Q counts 2.
      newResult.setQuestionParticipantCounts(ImmutableMultiset.copyOf(questionParticipants.build().keys()));

      // Stays cached until deleteParticipantAnswersCache or deleteDependentSurveys removes the
      // key.
      _cache.add(key, newResult);
      return newResult;
   }

   private CacheKey createSurveyResultByIdCacheKey(final SurveyId surveyId) {

      return new CacheKey(SurveyServiceCacheName.KEY_GET_SURVEY_RESULT, surveyId);
   }

   /**
    * gets an {@link SurveyAnswerResult} from the given map/list of answers for the given answer. If there is no set for this here, and new one is created and returned
    *
    * @param answerResults
    * @param answersResultByKey
    * @param answer
    * @return
    */
   private SurveyAnswerResult getAnswerResult(
         final ImmutableListMultimap.Builder<SurveyQuestionId, SurveyAnswerResult> answerResults,
         final Map<Object, SurveyAnswerResult> answersResultByKey, final DBSurveyParticipantAnswer answer) {

      // Any non-empty freetext takes this branch; answers without freetext are treated as
      // multiple-choice.
      if (StringUtils.hasLength(answer.getFreetextAnswer())) {
         // freetext answer?
         // save freetexts to the same SurveyAnswerId if the freetext is the same
         final String freetextKey = Joiner.on(":").join(answer.getQuestionId(), answer.getFreetextAnswer().trim().toLowerCase());
         final SurveyAnswerResult cached = answersResultByKey.get(freetextKey);

         if (cached != null) {
            return cached;
         } else {
            // new freetext answer -> create a new SurveyAnswerResult for it
            final SurveyAnswerResult newAnswerResult = new SurveyAnswerResult();
            // The shown text is the trimmed text of the first answer with that key, keeping its
            // original case.
            newAnswerResult.setFreetextAnswers(answer.getFreetextAnswer().trim());
            answersResultByKey.put(freetextKey, newAnswerResult);
            newAnswerResult.setAnsweredBy(new LinkedHashMap<PersonId, String>());

            answerResults.put(answer.getQuestionId(), newAnswerResult);
            return newAnswerResult;
         }
      } else {
         // mc answer
         final SurveyAnswerResult answerResult = answersResultByKey.get(answer.getMultipleChoiceAnswerId());
         if (answerResult != null) {
            return answerResult;
         } else {
            // there was no answer for this multiple choice -> create a new SurveyAnswerResult for this questionId
            final SurveyAnswerResult newAnswerResult = new SurveyAnswerResult();
            newAnswerResult.setMultipleChoiceAnswerId(answer.getMultipleChoiceAnswerId());
            answersResultByKey.put(answer.getMultipleChoiceAnswerId(), newAnswerResult);
            newAnswerResult.setAnsweredBy(new LinkedHashMap<PersonId, String>());
            // New entries are appended under their question id, so the result lists options in the
            // order they first occur in the answers.
            answerResults.put(answer.getQuestionId(), newAnswerResult);
            return newAnswerResult;
         }
      }
   }

   @Override
   public ImmutableList<DBSurveyParticipantAnswer> getParticipantAnswersBySurveyId(final SurveyId surveyId, final AuthorizationCheckContextWithUserId authorizationContext) {

      // Public variant requires the read-result right before returning the cached list.
      authorizationContext.check(surveyId, StaticAction.SURVEY_READ_RESULT);
      return getParticipantAnswersBySurveyId(surveyId);
   }

   /**
    * This is a cached version of {@link #getParticipantAnswersBySurveyId(SurveyId, AuthorizationCheckContextWithUserId)} without access check
    *
    * @param surveyId
    * @return cached list of all participant answers
    */
   @SuppressWarnings("unchecked")
   @Nonnull
   private ImmutableList<DBSurveyParticipantAnswer> getParticipantAnswersBySurveyId(@Nonnull final SurveyId surveyId) {

      // Cache-aside read of every answer to the survey; it feeds getSurveyResultById as well.
      final CacheKey cacheKey = createParticipantAnswersBySurveyIdCacheKey(surveyId);
      ImmutableList<DBSurveyParticipantAnswer> result = (ImmutableList<DBSurveyParticipantAnswer>) _cache.get(cacheKey);

      if (result == null) {
         result = _surveyDAO.getParticipantAnswersBySurveyId(surveyId);
         _cache.add(cacheKey, result);
      }

      return result;
   }

   private CacheKey createParticipantAnswersBySurveyIdCacheKey(final SurveyId surveyId) {

      return new CacheKey(SurveyServiceCacheName.KEY_PARTICIPANT_ANSWERS_BY_SURVEY_ID, surveyId);
   }

   /**
    * Delete all current (saved/cached) stored results of a given SurveyId.
    *
    * @param surveyId
    */
   private void deleteParticipantAnswersCache(final SurveyId surveyId) {

      // The result is derived from the answer list, so both keys must go together or a stale
      // result would survive a change in answers.
      _cache.delete(createParticipantAnswersBySurveyIdCacheKey(surveyId));
      _cache.delete(createSurveyResultByIdCacheKey(surveyId));

   }

   @Override
   public void onEntityMemberDelete(final EntityId entityId, final PersonId personId) {

      // Removal of a member is handled as a change to an empty role set, which never has member
      // rights.
      onEntityMembershipChange(entityId, personId, ImmutableSet.<EntityMemberRole> of());

   }

   @Override
   public void onEntityMembershipChange(final EntityId entityId, final PersonId personId, final ImmutableSet<EntityMemberRole> newRoles) {

      // new state is not member?
      if (!EntityMemberRoles.hasMemberRights(newRoles)) {
         deleteParticipantAnswersIfNecessary(entityId, personId);
      }
   }

   /**
    * Whenever a person loses the member rights of an entity, the surveys of that entity with the auto delete answer flag
    * get the participant answers of that person deleted.
    *
    * @param entityId
    * @param personId
    */
   private void deleteParticipantAnswersIfNecessary(final EntityId entityId, final PersonId personId) {

      // Starts from every survey the person took part in, then keeps those whose parent is this
      // entity and whose auto-delete flag is set.
      final List<SurveyId> surveyIds = _surveyDAO.getParticipatedSurveyIdsByPersonId(personId);

      final Map<SurveyId, DBSurvey> surveys = getSurveysByIds(surveyIds);

      final Set<SurveyId> toDeleteSet = new HashSet<SurveyId>(surveys.size());

      for (final Map.Entry<SurveyId, DBSurvey> entry : surveys.entrySet()) {
         final DBSurvey survey = entry.getValue();
         if (entityId.equals(survey.getParentId()) && survey.isAutoDeleteAnswer()) {
            toDeleteSet.add(survey.getId());
         }
      }

      // Deletes directly through the DAO in one call; an empty set returns without any DAO call.
      deleteParticipantAnswersByPersonIdAndSurveyIds(personId, toDeleteSet);
   }

   /**
    * Returns all surveys for given surveyIds in one bulkcall. this method searches int the cache first and then maybe in the database For Enities which does not exists,
    * the get() should return null
    *
    * @param surveyIds
    * @return
    * @throws ServiceException
    */
   @Override
   public Map<SurveyId, DBSurvey> getSurveysByIds(final Collection<SurveyId> surveyIds) throws ServiceException {

      // generate cachkeys
      final List<CacheKey> keys = new ArrayList<CacheKey>(surveyIds.size());

      // One key per requested id, so the whole set is fetched from memcached in a single bulk
      // request.
      for (final SurveyId id : surveyIds) {
         keys.add(createSurveyByIdCacheKey(id));
      }

      final Map<CacheKey, DBSurvey> cached = _cache.getBulk(keys);

      // A working copy, so removing the cache hits does not modify the caller's collection.
      final List<SurveyId> tmpIds = new ArrayList<SurveyId>(surveyIds);
      final Iterator<SurveyId> it = tmpIds.iterator();
      final Map<SurveyId, DBSurvey> map = new HashMap<SurveyId, DBSurvey>(tmpIds.size());

      // remove all surveys which are found in memcache from list and add them to map
      while (it.hasNext()) {
         final SurveyId id = it.next();

         final DBSurvey fromCache = cached.get(createSurveyByIdCacheKey(id));
         if (fromCache != null) {
            it.remove();
            map.put(id, fromCache);
         }
      }

      // if there are yet some id, we have to search in the database
      if (!tmpIds.isEmpty()) {
         // Only cache misses reach the database, and each loaded survey is cached; ids found in
         // neither are absent from the map, so get returns null for them.
         final List<DBSurvey> fromDB = _surveyDAO.getSurveysByIds(tmpIds);
         for (final DBSurvey survey : fromDB) {
            _cache.add(createSurveyByIdCacheKey(survey.getId()), survey);
            map.put(survey.getId(), survey);
         }
      }

      return map;
   }

   private void deleteParticipantAnswersByPersonIdAndSurveyIds(final PersonId personId, final Collection<SurveyId> surveyIds) throws ServiceException {

      // Nothing to delete and no cache keys to drop for an empty or null collection.
      if (CollectionUtil.isEmpty(surveyIds)) {
         return; // nothing to do in here
      }

      _surveyDAO.deleteParticipantAnswersByPersonIdAndSurveyIds(personId, surveyIds);
      for (final SurveyId surveyId : surveyIds) {
         // Each survey's answer list and result are dropped one by one after the bulk delete.
         deleteParticipantAnswersCache(surveyId);
      }
   }

   @Override
   public ModuleData getModuleData(final SearchAuthorizationCheckContext authorizationContext, final EntityItem entity, final ComponentType componentType) throws InvalidIDException {

      // Entity and profile modules both reduce to the same lookup by parent id.
      return getModuleData(authorizationContext, entity.getId());
   }

   @Override
   public ModuleData getModuleData(final SearchAuthorizationCheckContext authorizationContext, final ProfileItem person, final ComponentType componentType)
         throws InvalidIDException {

      return getModuleData(authorizationContext, person.getId());
   }

   @Nonnull
   private ModuleData getModuleData(@Nonnull final SearchAuthorizationCheckContext authorizationContext, @Nonnull final GlobalId parentId)
         throws InvalidIDException {

      // Shows the first teaser only, requested with offset 0 and limit 1, plus whether the viewer
      // may create surveys under this parent.
      return new SurveyModuleData(parentId, 1, 0, getSurveyTeasersByParentId(parentId, 0, 1, authorizationContext),
            authorizationContext.may(parentId, StaticAction.SURVEY_CREATE));
   }

   @Override
   public ListAndCount<SurveyTeaser> getSurveyTeasersByParentId(final GlobalId parentId,
                                                                final int offset, final int limit, final AuthorizationCheckContextWithUserId authorizationContext)
         throws ServiceException {

      // Caps the page size at 100; the offset is not checked here.
      if (limit > 100) {
         throw new IllegalArgumentException("Limit over 100 not allowed");
      }

      // The full list for the parent comes from the cache and is paged in memory, with maxCount
      // carrying the total for paging.
      final List<DBSurvey> allSurveys = getSurveyByParentId(parentId);

      final ListAndCount<DBSurvey> resultSurveys = CollectionUtil.nullSafeListAndCount(allSurveys, offset, limit);

      final ListAndCount<SurveyTeaser> result = new ListAndCount<>(resultSurveys.size());
      result.setMaxCount(resultSurveys.getMaxCount());
      for (final DBSurvey survey : resultSurveys) {
         // Each teaser runs its own authorization check, owner lookup and uncached answer query.
         result.add(getSurveyTeaser(survey, authorizationContext));
      }

      return result;
   }

   @Override
   public SurveyTeaser getSurveyTeaser(final DBSurvey survey, final AuthorizationCheckContextWithUserId authorizationContext) {

      final SurveyTeaser s = new SurveyTeaser();

      initSurvey(authorizationContext, survey, s);

      return s;
   }

   /**
    * Fills the shared teaser fields; survey content and expiry are only set when the read right is
    * present, while the current user's answers are always set.
    */
   private void initSurvey(final AuthorizationCheckContextWithUserId authorizationContext, final DBSurvey survey, final SurveyTeaser toInit) throws ServiceException {

      final PersonId personId = authorizationContext.getUserId();

      //set allowd actions
      try {
         // Requests all six survey actions in one call; the resulting set drives the read check
         // below.
         toInit.setAllowedActions(authorizationContext.may(_itemService.getByIdNonNull(survey.getId()),
               ImmutableSet.of(StaticAction.SURVEY_DELETE, StaticAction.SURVEY_READ, StaticAction.SURVEY_CHANGE_OWN_GIVEN_ANSWER,
                     StaticAction.SURVEY_PARTICIPATE, StaticAction.SURVEY_READ_RESULT, StaticAction.SURVEY_UPDATE)));
      } catch (final InvalidIDException e) {
         throw new InvalidIdServiceException();
      }
      toInit.setTitle(survey.getTitle());
      toInit.setSurveyId(survey.getId());
      toInit.setOwner(_profileTeaserService.getPersonTeaserByIdNonnull(survey.getOwnerId(), authorizationContext));

      // allowed to read?
      if (toInit.getAllowedActions().contains(StaticAction.SURVEY_READ)) {
         toInit.setSurveyData(survey);
         toInit.setExpired(isExpired(survey));
      }

      // Uncached, so the teaser reflects a submission made just before.
      toInit.setCurrentUserAnswers(getParticipantAnswersByPersonIdAndSurveyId(personId, survey.getId()));
   }

   /**
    * Builds the detail view or returns null when the survey is missing or its parent entity cannot
    * be resolved.
    */
   @Override
   public SurveyDetails getSurveyDetailsById(final SurveyId surveyId, final AuthorizationCheckContextWithUserId authorizationContext) throws ServiceException {

      final DBSurvey survey = getBySurveyId(surveyId);
      if (survey == null) {
         return null;
      }

      final SurveyDetails result = new SurveyDetails();

      initSurvey(authorizationContext, survey, result);

      final EntityId parentEntityId;
      try {
         parentEntityId = _itemService.getParentEntityId(new SurveyItem(survey));
         if (parentEntityId == null) {
            LOG.warn("Survey " + survey.getId() + " denotes invalid parent ID");
            return null;
         }
      } catch (final InvalidIDException e) {
         throw new InvalidIdServiceException();
      }
      // Parent entity info is looked up with the caller's authorization context.
      result.setParentEntity(InvalidIdServiceException.check(_entityService.getInfoById(parentEntityId, authorizationContext)));
      result.setSurveyOwner(_profileTeaserService.getPersonTeaserById(survey.getOwnerId(), authorizationContext));
      // Participant count comes straight from the DAO, not from the cached result.
      result.setParticipantCount(getParticipantCount(surveyId));

      return result;
   }

   @Override
   public ImmutableSet<SurveyId> getSurveyIdsByParentId(final GlobalId parentId) {

      // Uncached id set straight from the DAO.
      return _surveyDAO.getSurveyIdsByParentId(parentId);
   }

   @Override
   public SurveyId getRedirectSurveyOnNewMembership(final EntityId entityId, final AuthorizationCheckContextWithUserId authorizationContext) {
      // Requires the right to read entity details before the DAO lookup.
      authorizationContext.check(entityId, StaticEntityAction.ENTITY_READ_DETAILS);

      return _surveyDAO.getRedirectSurveyOnNewMembership(entityId);
   }
}
