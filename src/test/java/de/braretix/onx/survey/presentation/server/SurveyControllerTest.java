/*
 * Drives the survey controller through GWT RPC as real logged-in users. Each test gets a fresh
 * owner and group, and createSurvey builds a survey with a single-choice question and a free-text
 * question. A second person of the same tenant answers it. The tests then read results, details,
 * teasers and the CSV export as the owner, withdraw answers, check that only the owner deletes,
 * and check that a rejected change leaves the stored answers in place. The static helpers only
 * fill model objects; question and option ids come from the server, so the survey is read back
 * before answering.
 */
package de.braretix.onx.survey.presentation.server;

import static de.braretix.connect.api.workstream.controller.WorkstreamPostingTest.createGroup;
import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.catchThrowable;

import de.braretix.ToroApplication;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.survey.presentation.shared.SurveyController;
import de.braretix.onx.survey.shared.model.DBMultipleChoiceAnswer;
import de.braretix.onx.survey.shared.model.DBSurvey;
import de.braretix.onx.survey.shared.model.DBSurveyParticipantAnswer;
import de.braretix.onx.survey.shared.model.DBSurveyQuestion;
import de.braretix.onx.survey.shared.model.QuestionSaveResult;
import de.braretix.onx.survey.shared.model.SurveyDetails;
import de.braretix.onx.survey.shared.model.SurveyId;
import de.braretix.onx.survey.shared.model.SurveyResult;
import de.braretix.onx.survey.shared.model.SurveyResultVisibility;
import de.braretix.onx.survey.shared.model.SurveyTeaser;
import de.braretix.test.GwtRpc;
import de.braretix.test.TestBrowser;
import de.braretix.test.TestPerson;
import de.braretix.test.TestPersons;

import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.context.ApplicationContext;
import org.springframework.test.context.ActiveProfiles;

/**
 * Surveys of a group - create one with questions, a colleague answers it, the owner reads the result and
 * exports it as CSV; changing answers and deleting.
 */
@SpringBootTest(classes = ToroApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@ActiveProfiles("test")
class SurveyControllerTest {

    @LocalServerPort
    private int _port;

    @Autowired
    private ApplicationContext _context;

    /**
     * Set afresh in setUp for every test: the owner, her logged-in browser, the RPC client on that
     * browser and a new group she created. Tests therefore share no surveys.
     */
    private TestPersons _persons;
    private TestPerson _anna;
    private TestBrowser _annaBrowser;
    private GwtRpc _annaRpc;
    private EntityId _group;

    @BeforeEach
    void setUp() throws Exception {
        _persons = new TestPersons(_context);
        _anna = _persons.createPerson();
        _annaBrowser = new TestBrowser(_port).loginAs(_anna);
        // The RPC client uses this logged-in browser, so every call on _annaRpc runs as the owner.
        _annaRpc = new GwtRpc(_annaBrowser);
        // createGroup returns the new group id as text, which is parsed into an EntityId. The
        // random suffix keeps group names unique across runs.
        _group = EntityId.parse(createGroup(_annaBrowser, _anna, "Survey group " + UUID.randomUUID()));
    }

    @Test
    void createAnswerEvaluateAndExport() throws Exception {
        // The group's owner must be allowed to create surveys there before anything else is tried.
        assertThat((Boolean) _annaRpc.call(SurveyController.class, "mayCreateSurvey", _group)).isTrue();
        final SurveyId surveyId = createSurvey("Lunch");
        final DBSurvey survey = _annaRpc.call(SurveyController.class, "getRemoteBySurveyId", surveyId);
        assertThat(survey.getTitle()).isEqualTo("Lunch");
        assertThat(survey.getQuestions()).hasSize(2);
        // The test relies on questions coming back in the order values set in createSurvey: 0 for
        // the choice question and 1 for the free-text question.
        final DBSurveyQuestion choice = survey.getQuestions().get(0);
        final DBSurveyQuestion freetext = survey.getQuestions().get(1);
        assertThat(choice.getMultipleChoiceAnswers()).extracting(DBMultipleChoiceAnswer::getAnswer)
                .containsExactly("Pizza", "Salad");

        // Created in the owner's tenant; the lambda adjusts the new person's model before it is
        // stored.
        final TestPerson bob = _persons.createPerson(_anna.getTenantId(), m -> m.setFirstname("Bob"));
        final GwtRpc bobRpc = new GwtRpc(new TestBrowser(_port).loginAs(bob));
        // The answers are passed as a plain ArrayList instead of the immutable List.of result,
        // since GWT RPC serialises concrete collection types. The choice answer carries the option
        // id of the second option and no text; the free-text answer has no option id.
        final SurveyTeaser answered = bobRpc.call(SurveyController.class, "saveSurveyParticipantAnswers", surveyId,
                new ArrayList<>(List.of(answer(surveyId, choice, choice.getMultipleChoiceAnswers().get(1), null),
                        answer(surveyId, freetext, null, "No onions"))));
        assertThat(answered.getCurrentUserAnswers()).hasSize(2);

        final SurveyResult result = _annaRpc.call(SurveyController.class, "getSurveyResultById", surveyId);
        assertThat(result.getParticipantCount()).isEqualTo(1);
        // The answer results are keyed by question id and hold one entry per option. anySatisfy
        // looks for the entry of the chosen option with one participant.
        assertThat(result.getAnswerResults().get(choice.getId()))
                .anySatisfy(r -> {
                    assertThat(r.getMultipleChoiceAnswerId()).isEqualTo(choice.getMultipleChoiceAnswers().get(1).getId());
                    assertThat(r.getParticipantCount()).isEqualTo(1);
                });
        final SurveyDetails details = _annaRpc.call(SurveyController.class, "getSurveyDetailsById", surveyId);
        assertThat(details.getParticipantCount()).isEqualTo(1);
        // Reads the first page of up to ten teasers of the group. The fresh group holds only this
        // survey, so exactly one id is expected.
        final ListAndCount<SurveyTeaser> teasers = _annaRpc.call(SurveyController.class, "getSurveyTeasersByParentId",
                _group, 0, 10);
        assertThat(teasers).extracting(SurveyTeaser::getSurveyId).containsExactly(surveyId);

        // The CSV export is a plain HTTP endpoint, not RPC, and is fetched through the owner's
        // logged-in browser.
        final HttpResponse<String> csv = _annaBrowser.get("/export/survey?id=" + surveyId.getId());
        assertThat(csv.statusCode()).isEqualTo(200);
        assertThat(csv.headers().firstValue("Content-Disposition")).hasValueSatisfying(
                d -> assertThat(d).contains("surveys_results.csv"));
        assertThat(csv.body()).contains("Salad").contains("No onions");
    }

    @Test
    void participantsMayTakeBackTheirAnswersAndOnlyTheOwnerDeletes() throws Exception {
        final SurveyId surveyId = createSurvey("Team event");
        final DBSurvey survey = _annaRpc.call(SurveyController.class, "getRemoteBySurveyId", surveyId);
        final DBSurveyQuestion choice = survey.getQuestions().get(0);
        // The participant is created inline, and only its RPC client is kept.
        final GwtRpc bobRpc = new GwtRpc(new TestBrowser(_port).loginAs(_persons.createPerson(_anna.getTenantId())));
        bobRpc.call(SurveyController.class, "saveSurveyParticipantAnswers", surveyId,
                new ArrayList<>(List.of(answer(surveyId, choice, choice.getMultipleChoiceAnswers().get(0), null))));

        // Withdrawing returns the details as the participant now sees them, with no answers. The
        // owner's result must then count zero participants.
        final SurveyDetails withdrawn = bobRpc.call(SurveyController.class, "deleteSurveyParticipantAnswers", surveyId);
        assertThat(withdrawn.getCurrentUserAnswers()).isEmpty();
        assertThat(((SurveyResult) _annaRpc.call(SurveyController.class, "getSurveyResultById", surveyId))
                .getParticipantCount()).isZero();

        // The participant may not delete the survey. Only that the call throws is checked, not
        // which exception.
        assertThat(catchThrowable(() -> bobRpc.call(SurveyController.class, "deleteSurvey", surveyId))).isNotNull();
        _annaRpc.call(SurveyController.class, "deleteSurvey", surveyId);
        // After the owner deletes the survey, the group's teaser list is empty.
        assertThat(((ListAndCount<SurveyTeaser>) _annaRpc.call(SurveyController.class, "getSurveyTeasersByParentId",
                _group, 0, 10))).isEmpty();
    }

    @Test
    void invalidChangedAnswersKeepTheEarlierOnes() throws Exception {
        final SurveyId surveyId = createSurvey("Dinner");
        final DBSurvey survey = _annaRpc.call(SurveyController.class, "getRemoteBySurveyId", surveyId);
        final DBSurveyQuestion choice = survey.getQuestions().get(0);
        final GwtRpc bobRpc = new GwtRpc(new TestBrowser(_port).loginAs(_persons.createPerson(_anna.getTenantId())));
        bobRpc.call(SurveyController.class, "saveSurveyParticipantAnswers", surveyId,
                new ArrayList<>(List.of(answer(surveyId, choice, choice.getMultipleChoiceAnswers().get(0), null))));

        // The question allows between 1 and 1 answers, so choosing both options is invalid and the
        // call must throw.
        assertThat(catchThrowable(() -> bobRpc.call(SurveyController.class, "saveSurveyParticipantAnswers", surveyId,
                new ArrayList<>(List.of(answer(surveyId, choice, choice.getMultipleChoiceAnswers().get(0), null),
                        answer(surveyId, choice, choice.getMultipleChoiceAnswers().get(1), null)))))).isNotNull();
        // The earlier single answer must still be stored, because the rejected save replaced
        // nothing.
        final SurveyDetails details = bobRpc.call(SurveyController.class, "getSurveyDetailsById", surveyId);
        assertThat(details.getCurrentUserAnswers()).hasSize(1);
    }

    private SurveyId createSurvey(final String title) throws Exception {
        final DBSurvey survey = new DBSurvey();
        survey.setParentId(_group);
        survey.setTitle(title);
        // Expires one day (86,400,000 ms) from now, so the survey is still open while the test
        // runs.
        survey.setExpiredDate(new Date(System.currentTimeMillis() + 86_400_000L));
        survey.setParticipantMayModify(true);
        survey.setResultVisibility(SurveyResultVisibility.ADMIN_ONLY);
        // The base data is stored first, because the survey id returned here is needed to attach
        // the questions.
        final SurveyId surveyId = _annaRpc.call(SurveyController.class, "insertSurveyBaseData", survey);

        final DBSurveyQuestion choice = question(surveyId, "What shall we eat?", 0, false);
        // Minimum and maximum of 1 mean exactly one option must be chosen.
        choice.setMinAnswers(1);
        choice.setMaxAnswers(1);
        final ArrayList<DBMultipleChoiceAnswer> answers = new ArrayList<>();
        answers.add(choiceAnswer("Pizza", 0));
        answers.add(choiceAnswer("Salad", 1));
        choice.setMultipleChoiceAnswers(answers);
        // Both questions, with order values 0 and 1, are saved in one call. The test stops at the
        // next line unless the save reports success.
        final QuestionSaveResult saved = _annaRpc.call(SurveyController.class, "saveQuestions", surveyId,
                new ArrayList<>(List.of(choice, question(surveyId, "Anything else?", 1, true))), false);
        assertThat(saved.isSaveSuccess()).isTrue();
        return surveyId;
    }

    private static DBSurveyQuestion question(final SurveyId surveyId, final String text, final int order,
            final boolean freetext) {
        final DBSurveyQuestion question = new DBSurveyQuestion();
        question.setSurveyId(surveyId);
        question.setQuestion(text);
        question.setOrder(order);
        question.setFreetextAnswer(freetext);
        // Starts with an empty, mutable option list, so a free-text question sends a list rather
        // than null, and the choice question can replace its list.
        question.setMultipleChoiceAnswers(new ArrayList<>());
        return question;
    }

    private static DBMultipleChoiceAnswer choiceAnswer(final String text, final int order) {
        final DBMultipleChoiceAnswer answer = new DBMultipleChoiceAnswer();
        answer.setAnswer(text);
        answer.setOrder(order);
        return answer;
    }

    private static DBSurveyParticipantAnswer answer(final SurveyId surveyId, final DBSurveyQuestion question,
            final DBMultipleChoiceAnswer choice, final String freetext) {
        final DBSurveyParticipantAnswer answer = new DBSurveyParticipantAnswer();
        answer.setSurveyId(surveyId);
        answer.setQuestionId(question.getId());
        // For a free-text answer no option is passed, so the option id stays null.
        answer.setMultipleChoiceAnswerId(choice != null ? choice.getId() : null);
        answer.setFreetextAnswer(freetext);
        return answer;
    }
}
