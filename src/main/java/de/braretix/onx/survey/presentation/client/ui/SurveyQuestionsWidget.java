/*
 * Builds a GWT panel that lists a survey's questions with input fields, then checks the answers
 * and submits them. The constructor builds everything once from the SurveyTeaser. Each question
 * gets one QuestionFields, which holds the question, its input widgets and its error label. save
 * walks these in order, validates each question's answers on the client, and sends all of them in
 * one call. On success the optional handler receives the returned SurveyTeaser. The fields are
 * disabled and no save button appears unless the user may participate and the survey has not
 * expired.
 */
package de.braretix.onx.survey.presentation.client.ui;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.ellebex.toro.common.shared.model.ValidationException;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.RadioButton;
import com.google.gwt.user.client.ui.TextArea;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.survey.shared.i18n.SurveyConstants;
import de.braretix.onx.survey.shared.i18n.SurveyMessages;
import de.braretix.onx.survey.shared.model.DBMultipleChoiceAnswer;
import de.braretix.onx.survey.shared.model.DBSurvey;
import de.braretix.onx.survey.shared.model.DBSurveyParticipantAnswer;
import de.braretix.onx.survey.shared.model.DBSurveyQuestion;
import de.braretix.onx.survey.shared.model.SurveyParticipantAnswerValidator;
import de.braretix.onx.survey.shared.model.SurveyTeaser;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Shows the questions of a survey with fields to answer them, checks the answers and saves them.
 * A free text question gets a text area, a question that takes one answer radio buttons and any
 * other question check boxes.
 */
public class SurveyQuestionsWidget extends Composite {

    /**
     * Called when the answers were saved.
     */
    public interface SurveyAnswersSaveSuccessHandler {

        /**
         * @param surveyTeaser
         *          the survey with the saved answers of the user
         */
        void onSaveSuccess(@Nonnull SurveyTeaser surveyTeaser);
    }

    /**
     * These shortcuts to the text dictionaries are also handed to the validator in save, so its
     * messages come from the same texts.
     */
    private static final SurveyConstants SURVEY = I18nMediator.SURVEY;

    private static final SurveyMessages SURVEY_MSG = I18nMediator.SURVEY_MSG;

    /**
     * The fields of one question.
     */
    private static final class QuestionFields {

        private final DBSurveyQuestion _question;

        /**
         * This is null for choice questions. getAnswers uses that to decide between reading the
         * text area and reading the choices.
         */
        private final TextArea _freetext;

        /**
         * This runs parallel to _answers: the box at index i stands for the answer at index i, so
         * build must always fill both lists together.
         */
        private final List<CheckBox> _choices = new ArrayList<CheckBox>();

        private final List<DBMultipleChoiceAnswer> _answers = new ArrayList<DBMultipleChoiceAnswer>();

        /**
         * The label starts hidden and is shown only while showError holds a message.
         */
        private final Label _error = new Label();

        QuestionFields(final DBSurveyQuestion question, @Nullable final TextArea freetext) {
            _question = question;
            _freetext = freetext;
            _error.setVisible(false);
            _error.addStyleName("survey-question-error");
        }

        /**
         * @return the answers given in the fields
         */
        List<DBSurveyParticipantAnswer> getAnswers(final DBSurvey survey) {
            final List<DBSurveyParticipantAnswer> result = new ArrayList<DBSurveyParticipantAnswer>();
            if (_freetext != null) {
                final String text = _freetext.getValue();
                // Blank or whitespace-only text gives no answer at all, so the validator sees an
                // empty list for that question. Otherwise the trimmed text is stored, so "  yes "
                // becomes "yes".
                if (text != null && !text.trim().isEmpty()) {
                    result.add(answer(survey, text.trim(), null));
                }
            } else {
                for (int i = 0; i < _choices.size(); i++) {
                    // Comparing with Boolean.TRUE treats a null value as unchecked. Each checked
                    // box adds one answer carrying its choice id, so three checked boxes give
                    // three answers.
                    if (Boolean.TRUE.equals(_choices.get(i).getValue())) {
                        result.add(answer(survey, null, _answers.get(i)));
                    }
                }
            }
            return result;
        }

        /**
         * Callers set either text or choice and pass null for the other, so the built answer holds
         * just one kind of value.
         */
        private DBSurveyParticipantAnswer answer(final DBSurvey survey, @Nullable final String text,
                @Nullable final DBMultipleChoiceAnswer choice) {
            final DBSurveyParticipantAnswer answer = new DBSurveyParticipantAnswer();
            answer.setSurveyId(survey.getId());
            answer.setQuestionId(_question.getId());
            answer.setFreetextAnswer(text);
            answer.setMultipleChoiceAnswerId(choice != null ? choice.getId() : null);
            return answer;
        }

        /**
         * Null clears and hides the label. Any other text, even an empty string, shows it.
         */
        void showError(@Nullable final String message) {
            _error.setText(message != null ? message : "");
            _error.setVisible(message != null);
        }
    }

    private final FlowPanel _panel = new FlowPanel();

    private final List<QuestionFields> _fields = new ArrayList<QuestionFields>();

    private final ClientFactory _clientFactory;

    /**
     * The widget is built from this teaser, and save reads the survey data from it again.
     */
    private final SurveyTeaser _survey;

    /**
     * This is optional. When it is null, a successful save is reported to no one.
     */
    private SurveyAnswersSaveSuccessHandler _saveSuccessHandler;

    public SurveyQuestionsWidget(@Nonnull final SurveyTeaser survey, @Nonnull final ClientFactory clientFactory) {
        _survey = survey;
        _clientFactory = clientFactory;
        // initWidget has to run before the widget is used. build then fills the same panel.
        initWidget(_panel);
        _panel.addStyleName("survey-questions-widget");
        build();
    }

    public void setSurveyAnswersSaveSuccessHandler(@Nullable final SurveyAnswersSaveSuccessHandler handler) {
        _saveSuccessHandler = handler;
    }

    private void build() {
        final DBSurvey survey = _survey.getSurveyData();
        // without read permission the survey data is not sent, so there is nothing to answer
        if (survey == null || survey.getQuestions() == null || survey.getQuestions().isEmpty()) {
            // With no survey data or no questions, the widget shows only this note, leaves _fields
            // empty and adds no save button. So save can never be reached without survey data.
            _panel.add(new Label(SURVEY.noAnswersAvailable()));
            return;
        }
        // A null set of allowed actions counts as having no permission.
        final boolean mayAnswer = _survey.getAllowedActions() != null
                && _survey.getAllowedActions().contains(StaticAction.SURVEY_PARTICIPATE) && !_survey.isExpired();
        int questionNumber = 0;
        for (final DBSurveyQuestion question : survey.getQuestions()) {
            questionNumber++;
            final FlowPanel questionPanel = new FlowPanel();
            questionPanel.addStyleName("survey-question");
            // Questions are numbered from 1 in the order of the list.
            questionPanel.add(new Label(questionNumber + ". " + question.getQuestion()));
            final QuestionFields fields;
            if (question.isFreetextAnswer()) {
                final TextArea textArea = new TextArea();
                textArea.setEnabled(mayAnswer);
                questionPanel.add(textArea);
                fields = new QuestionFields(question, textArea);
            } else {
                fields = new QuestionFields(question, null);
                // Only a maximum of exactly 1 gives radio buttons. A null maximum, or any other
                // value, gives check boxes.
                final boolean singleChoice = question.getMaxAnswers() != null && question.getMaxAnswers().intValue() == 1;
                // The group name keeps the radio buttons of different questions apart. For a
                // survey with id 7, the second question uses the group "survey-question-7-2".
                final String group = "survey-question-" + survey.getId().getId() + "-" + questionNumber;
                if (question.getMultipleChoiceAnswers() != null) {
                    for (final DBMultipleChoiceAnswer answer : question.getMultipleChoiceAnswers()) {
                        // RadioButton extends CheckBox, so both kinds fit into the single _choices
                        // list and getAnswers reads them the same way.
                        final CheckBox choice = singleChoice ? new RadioButton(group, answer.getAnswer())
                                : new CheckBox(answer.getAnswer());
                        choice.setEnabled(mayAnswer);
                        fields._choices.add(choice);
                        fields._answers.add(answer);
                        questionPanel.add(choice);
                    }
                }
            }
            // The error label is added last, below the question's inputs.
            questionPanel.add(fields._error);
            _fields.add(fields);
            _panel.add(questionPanel);
        }
        if (mayAnswer) {
            final Button save = new Button(SURVEY.saveAnswers(), new ClickHandler() {
                @Override
                public void onClick(final ClickEvent event) {
                    save();
                }
            });
            save.addStyleName("btn btn-primary");
            _panel.add(save);
        }
    }

    /**
     * Checks the answers of every question and saves them when all are valid.
     */
    private void save() {
        final DBSurvey survey = _survey.getSurveyData();
        final List<DBSurveyParticipantAnswer> answers = new ArrayList<DBSurveyParticipantAnswer>();
        boolean valid = true;
        // Every question is checked even after one has failed, so all errors show at once. An
        // error left from an earlier attempt is cleared when that question now passes.
        for (final QuestionFields fields : _fields) {
            final List<DBSurveyParticipantAnswer> questionAnswers = fields.getAnswers(survey);
            try {
                SurveyParticipantAnswerValidator.validate(fields._question, questionAnswers, SURVEY, SURVEY_MSG);
                fields.showError(null);
                answers.addAll(questionAnswers);
            } catch (final ValidationException e) {
                fields.showError(e.getMessage());
                valid = false;
            }
        }
        // Nothing is sent if any question failed, and the answers gathered so far are dropped.
        if (!valid) {
            return;
        }
        // All answers of the survey go to the controller in one call. Only the success case is
        // overridden here.
        _clientFactory.surveyClientFactory().controller().saveSurveyParticipantAnswers(survey.getId(), answers,
                new ErrorHandlingAsyncCallback<SurveyTeaser>(_clientFactory) {
                    @Override
                    public void handleSuccess(final SurveyTeaser result) {
                        // The handler is read when the reply arrives, so whatever handler is set
                        // at that moment is the one that gets told.
                        if (_saveSuccessHandler != null) {
                            _saveSuccessHandler.onSaveSuccess(result);
                        }
                    }
                });
    }
}
