/*
 * Builds the editor in which a user defines a survey's questions and, for multiple choice
 * questions, their answers, and then sends the edited list to the survey controller for saving.
 * The outer widget owns the list of question models and one nested question widget per question.
 * Each question widget owns one nested answer widget per multiple choice answer, and every widget
 * writes its edits straight into those shared model objects. All validators are registered in one
 * shared helper, so a single validate call on submit covers every question and answer, and
 * removing a widget must also unregister its validators. Saving validates first, may ask for
 * confirmation, and on success navigates to the survey details view.
 */
package de.braretix.onx.survey.presentation.client.ui;

import static java.lang.Boolean.TRUE;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.client.ui.ConfirmPopup;
import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.ellebex.toro.common.presentation.client.validator.Validatable;
import com.ellebex.toro.common.presentation.ui.LoadingDialog;
import com.ellebex.toro.common.presentation.ui.NoHistoryHyperlink;
import com.ellebex.toro.common.shared.model.ValidationException;
import com.ellebex.toro.util.client.WidgetUtil;
import com.github.gwtbootstrap.client.ui.Fieldset;
import com.google.common.collect.Lists;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiFactory;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.InlineLabel;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.ui.GrowingTextArea;
import de.braretix.onx.common.presentation.client.ui.InlineCheckBox;
import de.braretix.onx.common.presentation.client.ui.InlineFeedbackWidget;
import de.braretix.onx.common.presentation.client.ui.InlineRadioButton;
import de.braretix.onx.common.presentation.client.ui.JCButton;
import de.braretix.onx.common.presentation.client.ui.NumberTextBox;
import de.braretix.onx.common.presentation.client.ui.UIHtmlPanel;
import de.braretix.onx.common.presentation.client.ui.ValidatorPanel;
import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.common.shared.util.Numbers;
import de.braretix.onx.common.shared.util.StringUtil;
import de.braretix.onx.survey.shared.i18n.SurveyConstants;
import de.braretix.onx.survey.shared.i18n.SurveyMessages;
import de.braretix.onx.survey.shared.model.DBMultipleChoiceAnswer;
import de.braretix.onx.survey.shared.model.DBSurvey;
import de.braretix.onx.survey.shared.model.DBSurveyQuestion;
import de.braretix.onx.survey.shared.model.QuestionSaveResult;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ConfigSurveyQuestionWidget extends Composite implements SurveyTab {

    /**
     * Binds the outer template, which supplies the questions panel, the add, cancel and submit
     * buttons and the error feedback panel.
     */
    @UiTemplate ("templates/ConfigSurveyQuestionWidget.ui.xml")
    interface ConfigSurveyQuestionWidgetUIBinder extends
            UiBinder<UIHtmlPanel, ConfigSurveyQuestionWidget> {
    }
    /**
     * Binds the template for one answer row, whose UiFields are declared in
     * SingleAnswerConfigWidget.
     */
    @UiTemplate (
            "templates/ConfigSurveyQuestionWidget_AnswerItem.ui.xml")
    interface SingleAnswerConfigWidgetUIBinder extends
            UiBinder<UIHtmlPanel, SingleAnswerConfigWidget> {
    }

    /**
     * Binds the template for one question block, whose UiFields are declared in
     * SingleQuestionConfigWidget.
     */
    @UiTemplate (
            "templates/ConfigSurveyQuestionWidget_QuestionItem.ui.xml")
    interface SingleQuestionConfigWidgetUIBinder extends
            UiBinder<UIHtmlPanel, SingleQuestionConfigWidget> {
    }
    /**
     * Handles the result of the first save attempt. On success it navigates to the survey details.
     * If the save was refused and the result reports participants, it asks the user to confirm and
     * then saves again. Every path hides the loading dialog that saveQuestions centred before the
     * call.
     */
    private final class SaveErrorHandlingAsyncCallback extends
            ErrorHandlingAsyncCallback<QuestionSaveResult> {

        @Override
        public void handleSuccess(final QuestionSaveResult result) {
            _loadingDialog.hide();
            // A failed save with a participant count of zero leaves this branch without navigating
            // or showing a popup; only the loading dialog is hidden.
            if (result.isSaveSuccess()) {
                History.newItem(SurveyDetailsHandler.token(_survey.getId(),
                        true, true, Long.valueOf(result.getCountOfParticipants())));
            } else if (result.getCountOfParticipants() > 0) {
                // The popup message includes the participant count from the server result, so the
                // user sees how many participants are affected before choosing Yes or No.
                ConfirmPopup
                .makeConfirmPopup(
                        SURVEY_MSG.relayWantToSaveQuestionIfAnswersWillGetLost(
                                result.getCountOfParticipants()),
                        new ClickHandler() {
                            @Override
                            public void onClick(ClickEvent event) {
                                // Runs only when the user picks Yes. It sends the same survey id
                                // and question list again, this time with the third argument set
                                // to true.
                                _loadingDialog.center();
                                _clientFactory.surveyClientFactory().controller()
                                .saveQuestions(_survey.getId(),_questions,
                                        true,
                                        new ErrorHandlingAsyncCallback<QuestionSaveResult>() {
                                            @Override
                                            public void handleSuccess(
                                                    QuestionSaveResult result) {
                                                // The loading dialog has to be hidden on both
                                                // outcomes of the retry, because it was centred just
                                                // before the retry call.
                                                _loadingDialog.hide();
                                                if (result
                                                        .isSaveSuccess()) {
                                                    History.newItem(
                                                            SurveyDetailsHandler.token(
                                                                    _survey.getId(),
                                                                    true,
                                                                    true,
                                                                    Long.valueOf(result.getCountOfParticipants())));
                                                } else {
                                                    // A second refusal is not retried again; it only
                                                    // shows the save failed message.
                                                    WidgetUtil
                                                    .showPopUp(
                                                            1,
                                                            SURVEY.saveQuestionsFailed());
                                                }
                                            }

                                            @Override
                                            public void handleFailure(
                                                    Throwable cause) {
                                                _loadingDialog.hide();
                                                // Delegates to the inherited error handling after
                                                // the dialog is hidden, so the user is not left with
                                                // a blocking loading overlay.
                                                super.handleFailure(cause);
                                            }
                                        });
                            }
                        },

                        null, ConfirmPopup.ButtonType.YES_NO).center();
            }
        }

        @Override
        public void handleFailure(Throwable cause) {
            _loadingDialog.hide();
            super.handleFailure(cause);
        }
    }

    /**
     * GWT.create produces the generated binder implementations once; they are shared by every
     * instance of the editor and its nested widgets.
     */
    private static final ConfigSurveyQuestionWidgetUIBinder UI_BINDER =
            GWT.create(ConfigSurveyQuestionWidgetUIBinder.class);

    private static final SingleAnswerConfigWidgetUIBinder ANSWER_UI_BINDER =
            GWT.create(SingleAnswerConfigWidgetUIBinder.class);

    private static final SingleQuestionConfigWidgetUIBinder QUESTION_UI_BINDER =
            GWT.create(SingleQuestionConfigWidgetUIBinder.class);

    private static final SurveyConstants SURVEY = I18nMediator.SURVEY;
    private static final SurveyMessages SURVEY_MSG =
            I18nMediator.SURVEY_MSG;

    /**
     * Edits one multiple choice answer, a row inside its parent question's answers panel. The text
     * is copied into the shared answer model on every change. The add and remove buttons edit the
     * parent's answer list and panel together and then renumber the answers from 1.
     */
    public final class SingleAnswerConfigWidget extends Composite {
        @UiField
        UIHtmlPanel _answerPanel;
        @UiField
        UIHtmlPanel _answerErrorPanel;
        @UiField
        GrowingTextArea _answerText;
        @UiField
        JCButton _removeIcon;
        @UiField
        JCButton _addIcon;

        /**
         * This answer object is the same instance held in the parent question's answer list, so
         * the remove call in removeAnswer finds it by identity or equals.
         */
        private final DBMultipleChoiceAnswer _answer;
        private final SingleQuestionConfigWidget _parent;
        private final ValidatorPanel _answerValidator;

        /**
         * Callers insert the new widget into the parent's answers panel themselves; the
         * constructor only binds the template and registers the validator.
         */
        private SingleAnswerConfigWidget(
                final DBMultipleChoiceAnswer answer,
                final SingleQuestionConfigWidget parent) {
            _answer = answer;
            _parent = parent;
            initWidget(ANSWER_UI_BINDER.createAndBindUi(this));

            // The check depends on the parent's answer type radio button: a blank answer is an
            // error only while the question is set to multiple choice, so answers kept while the
            // question is in freetext mode do not block saving.
            _answerErrorPanel.setValidator(new Validatable() {

                @Override
                public void validate() throws ValidationException {
                    if (TRUE.equals(_parent._multipleChoiceRadioButton
                            .getValue())
                            && StringUtil.isBlank(_answerText.getText())) {
                        throw new ValidationException(
                                SURVEY.answerRequired());
                    }

                }
            });
            // The validator is registered both in the shared outer helper, so submit checks it,
            // and in the parent's list, so deleting the whole question can unregister it later.
            _answerValidator =
                    _validatorPanelUtils
                    .addWrappedValidatable(_answerErrorPanel);
            _parent._validatorWrapperList.add(_answerValidator);

            // Passes false so loading the stored text does not fire onAnswerChange and write the
            // value straight back.
            _answerText.setValue(_answer.getAnswer(), false);
        }

        @UiHandler ("_answerText")
        void onAnswerChange(final ValueChangeEvent<String> event) {
            _answer.setAnswer(_answerText.getValue());
        }

        @UiHandler ("_addIcon")
        void onAddClick(final ClickEvent event) {
            addAnswer();
        }

        @UiHandler ("_removeIcon")
        void onRemoveClick(final ClickEvent event) {
            removeAnswer();
        }

        /**
         * Called by the parent for every answer row whenever the answer count changes.
         */
        void setDeleteButtonEnabled(final boolean enabled) {
            _removeIcon.setEnabled(enabled);
        }

        private void removeAnswer() {
            // Number of mutlipleChoiceAnswers may not be smaller then 2
            List<DBMultipleChoiceAnswer> mutlipleChoiceAnswers =
                    _parent._question.getMultipleChoiceAnswers();
            // Keeps at least two answers. The parent also disables the remove buttons at two
            // answers, so this check covers a click that arrives anyway.
            if (mutlipleChoiceAnswers.size() <= 2) {
                return;
            }

            // The model and the widget are removed together so the list and the panel keep the
            // same answers in the same sequence.
            mutlipleChoiceAnswers.remove(_answer);
            removeFromParent();

            // update ordernumber of all answers
            for (int i = 0; i < mutlipleChoiceAnswers.size(); i++) {
                mutlipleChoiceAnswers.get(i).setOrder(i + 1);
            }

            // Without unregistering, the shared helper would still validate this detached row on
            // submit.
            _validatorPanelUtils
            .removeWrappedValidatableById(_answerValidator);
            _parent._validatorWrapperList.remove(_answerValidator);

            // Update delete buttons enabling
            _parent.updateAnswerDeleteButtonsEnabled();

        }

        /**
         * Insert new answer to question(parent).
         */
        private void addAnswer() {
            // Inserts a blank answer directly after this one, both in the model list and in the
            // panel.
            List<DBMultipleChoiceAnswer> mutlipleChoiceAnswers =
                    _parent._question.getMultipleChoiceAnswers();
            DBMultipleChoiceAnswer newAnswer =
                    _parent.createNewAnswer();
            // if old answer is the last answer the add new answer in the end
            int indexNewAnswer = _answer.getOrder();
            if (indexNewAnswer < 0
                    || indexNewAnswer == mutlipleChoiceAnswers.size()) {
                mutlipleChoiceAnswers.add(newAnswer);
            } else {
                mutlipleChoiceAnswers.add(indexNewAnswer, newAnswer);
            }

            // insert new answer Widget after old one
            int idxNewWidget = _parent._answersPanel.getWidgetIndex(this) + 1;
            _parent._answersPanel.insert(new SingleAnswerConfigWidget(
                    newAnswer, _parent), idxNewWidget);

            // update ordernumber of all answers
            for (int i = 0; i < mutlipleChoiceAnswers.size(); i++) {
                mutlipleChoiceAnswers.get(i).setOrder(i + 1);
            }
            // Update delete buttons enabling
            _parent.updateAnswerDeleteButtonsEnabled();
        }
    }

    /**
     * Edits one question: its text, whether it takes freetext or multiple choice answers, and how
     * many answers a respondent must or may give, stored as the question's min and max answers.
     * The radio buttons and text fields are written into the model by the event handlers, and
     * updateUIFromQuestionObject rebuilds the controls from the model.
     */
    public final class SingleQuestionConfigWidget extends Composite {
        @UiField
        InlineLabel _questionLabel;
        @UiField
        UIHtmlPanel _questionPanel;
        @UiField
        GrowingTextArea _questionText;

        @UiField
        NoHistoryHyperlink _deleteQuestionLink;

        @UiField
        InlineRadioButton _freetextRadioButton;
        @UiField
        InlineRadioButton _multipleChoiceRadioButton;

        @UiField
        InlineRadioButton _noAnswerRequiredRadioButton;

        @UiField
        InlineRadioButton _exactlyOneAnswerRadioButton;

        @UiField
        InlineRadioButton _answersRequirementCustomizedRadioButton;

        @UiField
        FlowPanel _answersPanel;

        @UiField
        NumberTextBox _minTextField;

        @UiField
        NumberTextBox _maxTextField;

        @UiField
        Fieldset _possibleAnswersMultipleChoiceRow;
        @UiField
        Fieldset _possibleAnswersFreetextRow;

        @UiField
        InlineCheckBox _noAnswerRequiredCheckbox;

        @UiField
        UIHtmlPanel _minMaxPanel;

        @UiField
        InlineLabel _answerLabel;

        /**
         * Holds the validators belonging to this question: its own question text and min/max
         * validators and one for each answer row. deleteQuestion uses the list to unregister all
         * of them at once.
         */
        private final List<de.braretix.onx.common.presentation.client.ui.ValidatorPanel> _validatorWrapperList =
                Lists.newLinkedList();

        private final DBSurveyQuestion _question;

        private SingleQuestionConfigWidget(
                final DBSurveyQuestion question) {
            _question = question;
            // The UiFactory below creates the radio buttons with an empty name, so the binding
            // must happen before the group names are set.
            initWidget(QUESTION_UI_BINDER.createAndBindUi(this));

            {
                // The radio button widgets are recreated every time a new
                // SingleQuestionConfiguratoionWidget is instantiated. We thus
                // cannot use a constant name for the radio button groups. We
                // have to create a unique name, so that the buttons in the
                // different groups don't influence each other.
                String typeOfAnswerId =
                        _idCount + "_typeOfAnswer";
                _freetextRadioButton.setName(typeOfAnswerId);
                _multipleChoiceRadioButton.setName(typeOfAnswerId);
            }

            {
                // see above
                String possibleAnswerOptionId =
                        _idCount + "_possibleAnswerOption";
                _noAnswerRequiredRadioButton
                .setName(possibleAnswerOptionId);
                _exactlyOneAnswerRadioButton
                .setName(possibleAnswerOptionId);
                _answersRequirementCustomizedRadioButton
                .setName(possibleAnswerOptionId);
            }

            // Incremented only after both names are built, so the two groups of one question share
            // the same prefix.
            _idCount++;

            // The label shows the stored order; setOrder replaces it when questions are renumbered
            // after a delete.
            _questionLabel.setText(question.getOrder() + ". "
                    + SURVEY.questionLabel() + ":");

            _questionPanel.setValidator(new Validatable() {

                @Override
                public void validate() throws ValidationException {
                    // Whitespace-only text counts as empty.
                    if (_questionText.getText() == null
                            || _questionText.getText().trim().length() <= 0) {
                        throw new ValidationException(I18nMediator.BASIC_MESSAGES
                                .fillFieldx(SURVEY.questionLabel()));
                    }

                }
            });

            // The min/max rules apply only while the customized option is selected; with the other
            // two options the text fields are disabled and not checked.
            _minMaxPanel.setValidator(new Validatable() {

                @Override
                public void validate() throws ValidationException {
                    // If not freetext and choose the radio button: "Customize
                    // possible Answers"
                    // this field is required.
                    if (TRUE
                            .equals(_answersRequirementCustomizedRadioButton
                                    .getValue())) {
                        // One of the two fields may be left blank; only both blank is rejected
                        // here.
                        if (StringUtil.isBlank(_minTextField.getText())
                                && StringUtil.isBlank(_maxTextField.getText())) {
                            throw new ValidationException(
                                    SURVEY.minMaxValueRequiredErrorMsg());
                        }
                        // Under this condition "min; max" must be number.

                        try {
                            // validate the fieldValue and throws a
                            // NumberFormatException if it's not a number.
                            int min = _minTextField.getIntValue();
                            // A NumberFormatException from either field is turned into the not a
                            // valid number message by the catch below.
                            int max = _maxTextField.getIntValue();
                            // Checks run in this sequence and the first failure wins. For example,
                            // with three answers, min 2 and max 4 pass the first two checks and
                            // fail with max out of range.
                            if (min > max) {
                                throw new ValidationException(
                                        SURVEY.minBiggerThanMaxErrorMsg());
                            }
                            else if (min > _question.getMultipleChoiceAnswers()
                                    .size()) {
                                throw new ValidationException(
                                        SURVEY.minValueOutOfRange());
                            }
                            else if (max > _question.getMultipleChoiceAnswers()
                                    .size()) {
                                throw new ValidationException(
                                        SURVEY.maxValueOutOfRange());
                            }
                        } catch (NumberFormatException e) {
                            throw new ValidationException(
                                    I18nMediator.BASIC_CONSTANTS.notAValidNumber());
                        }
                    }
                }

            });
            // Registers the two question-level validators in the shared helper, keeping a handle
            // to each so they can be removed on delete.
            _validatorWrapperList
            .add(_validatorPanelUtils.addWrappedValidatable(_questionPanel));
            _validatorWrapperList.add(_validatorPanelUtils
                    .addWrappedValidatable(_minMaxPanel));
            // Runs last so that the answer rows it creates find _validatorWrapperList and the
            // radio buttons already set up.
            updateUIFromQuestionObject();
        }
        /**
         * Recalculates the height of the question text area when the tab is shown; the outer
         * onTabShow calls this for every question.
         */
        public void onTabShow() {
            _questionText.recalcHeight();
        }

        /**
         * Rebuilds every control from the model and passes false to most setters so that no change
         * handlers run and write back into the model.
         */
        private void updateUIFromQuestionObject() {
            _questionText.setText(_question.getQuestion());

            _freetextRadioButton.setValue(Boolean.valueOf(
                    _question.isFreetextAnswer()), false);
            _multipleChoiceRadioButton.setValue(Boolean.valueOf(!_question
                    .isFreetextAnswer()), false);

            _possibleAnswersMultipleChoiceRow.setVisible(!_question
                    .isFreetextAnswer());
            _answersPanel.setVisible(!_question.isFreetextAnswer());
            _possibleAnswersFreetextRow.setVisible(_question.isFreetextAnswer());

            // In freetext mode only the checkbox reflects the limits: it is checked when the
            // minimum is zero or less.
            if (_question.isFreetextAnswer()) {
                // Unlike the other setters here it passes true, so a value change also reaches
                // onNoAnswerRequiredCheckboxChange, which sets min and max to match the checkbox.
                _noAnswerRequiredCheckbox.setValue(Boolean
                        .valueOf(Numbers.intValue(_question.getMinAnswers()) <= 0), true);
            } else {
                // Multiple choice limits map to one of three options. Min 1 and max 1 selects
                // exactly one. Any other positive min or any non-null max selects customized. For
                // example, min 2 with max null is customized with an empty max field, and min 0
                // with max null means no answer required.
                if ((_question.getMinAnswers() != null && _question
                        .getMinAnswers().intValue() > 0)
                        || _question.getMaxAnswers() != null) {
                    if (_question.getMinAnswers() != null
                            && _question.getMinAnswers().intValue() == 1
                            && _question.getMaxAnswers() != null
                            && _question.getMaxAnswers().intValue() == 1) {
                        _exactlyOneAnswerRadioButton.setValue(TRUE, false);
                        _minTextField.setValue("", false);
                        _maxTextField.setValue("", false);
                        enabledCustomizeAnswerOptions(false);
                    } else {
                        _answersRequirementCustomizedRadioButton.setValue(
                                TRUE, false);
                        enabledCustomizeAnswerOptions(true);
                        if (_question.getMinAnswers() == null) {
                            _minTextField.setValue("", false);

                        } else {
                            _minTextField.setValue(_question.getMinAnswers()
                                    .toString(), false);
                        }
                        if (_question.getMaxAnswers() == null) {
                            _maxTextField.setValue("", false);
                        } else {
                            _maxTextField.setValue(_question.getMaxAnswers()
                                    .toString(), false);
                        }
                    }
                } else {
                    _noAnswerRequiredRadioButton.setValue(TRUE, false);
                    _minTextField.setValue("", false);
                    _maxTextField.setValue("", false);
                    enabledCustomizeAnswerOptions(false);
                }

                // A multiple choice question always shows at least two answers, the same minimum
                // that removeAnswer keeps.
                if (CollectionUtil.isEmpty(_question.getMultipleChoiceAnswers())) {
                    // there is no multipleChoiceAnswers for this question
                    // make an empty one
                    _question.setMultipleChoiceAnswers(new ArrayList<DBMultipleChoiceAnswer>());

                    // insert empty answer 2 times
                    for (int i = 0; i < 2; ++i) {
                        // createNewAnswer reads the growing list size, so the two blank answers
                        // get orders 1 and 2.
                        _question.getMultipleChoiceAnswers()
                        .add(createNewAnswer());
                    }
                }

                // remove all subwidgets with answer-validators
                // before replacing the widgets
                for (int i = 0; i < _answersPanel.getWidgetCount(); ++i) {
                    Widget wdgt = _answersPanel.getWidget(i);
                    if (wdgt instanceof SingleAnswerConfigWidget) {
                        SingleAnswerConfigWidget answerConfigWidget =
                                (SingleAnswerConfigWidget) wdgt;
                        _validatorWrapperList
                        .remove(answerConfigWidget._answerValidator);
                        _validatorPanelUtils
                        .removeWrappedValidatableById(
                                answerConfigWidget._answerValidator);
                    }
                }

                // Empties the panel before the answer rows are added again from the model below.
                _answersPanel.clear();

                // One row is created per model answer, in list order, and each registers its own
                // validator again.
                for (DBMultipleChoiceAnswer answer : _question
                        .getMultipleChoiceAnswers()) {
                    _answersPanel.add(new SingleAnswerConfigWidget(
                            answer, this));
                }

                // Refreshes the remove buttons after the rebuild, enabling them only when there
                // are more than two answers.
                updateAnswerDeleteButtonsEnabled();
            }
        }

        /**
         * Create new empty(no answer string) answer element. The orderNumber of
         * the answer is the size of question.multipleChoiceAnswers +1.
         */
        private DBMultipleChoiceAnswer createNewAnswer() {
            // The answer text is left unset and the order is one past the current count. Callers
            // that insert into the middle of the list renumber afterwards.
            DBMultipleChoiceAnswer result = new DBMultipleChoiceAnswer();
            result.setOrder(_question.getMultipleChoiceAnswers().size() + 1);
            return result;
        }

        @UiHandler ({"_freetextRadioButton",
                "_multipleChoiceRadioButton"
        })
        void onAnswerTypeChange(final ValueChangeEvent<Boolean> event) {
            boolean freetext =
                    TRUE
                    .equals(_freetextRadioButton.getValue());

            _question
            .setFreetextAnswer(freetext);

            // The answer label is shown only for multiple choice questions.
            _answerLabel.setVisible(!freetext);

            _question.setMinAnswers(1);
            _question.setMaxAnswers(1);

            // After the reset to 1 and 1, the rebuild selects the exactly one option for multiple
            // choice and leaves the freetext checkbox unchecked.
            updateUIFromQuestionObject();
        }

        @UiHandler ("_questionText")
        void onQuestionChange(final ValueChangeEvent<String> event) {
            _question.setQuestion(_questionText.getText());
        }

        @UiHandler ({"_noAnswerRequiredRadioButton",
                "_exactlyOneAnswerRadioButton",
                "_answersRequirementCustomizedRadioButton"
        })
        void onPosibleAnswersChange(final ValueChangeEvent<Boolean> event) {
            if (TRUE
                    .equals(_answersRequirementCustomizedRadioButton
                            .getValue())) {
                // When both fields are empty, the customized option is prefilled with min 1 and
                // max 2 before the values are read into the model.
                if (StringUtil
                        .isBlank(_minTextField.getValue())
                        && StringUtil
                        .isBlank(_maxTextField.getValue())) {
                    _minTextField.setValue("1", false);
                    _maxTextField.setValue("2", false);
                }
                enabledCustomizeAnswerOptions(true);
                updateMinMaxFromUI();

            } else {
                enabledCustomizeAnswerOptions(false);
                if (TRUE
                        .equals(_noAnswerRequiredRadioButton
                                .getValue())) {
                    // No answer required is stored as min 0 with no maximum.
                    _question.setMaxAnswers(null);
                    _question.setMinAnswers(0);
                }
                if (TRUE
                        .equals(_exactlyOneAnswerRadioButton
                                .getValue())) {
                    _question.setMaxAnswers(1);
                    _question.setMinAnswers(1);
                }
            }
        }

        /**
         * Copies the min and max fields into the model independently; a field that cannot be
         * parsed sets only its own bound to null.
         */
        private void updateMinMaxFromUI() {
            try {
                _question
                .setMinAnswers(Numbers.toInteger(_minTextField
                        .getNumberValue()));
            } catch (NumberFormatException e) {
                _question.setMinAnswers(null);
            }
            try {
                _question
                .setMaxAnswers(Numbers.toInteger(_maxTextField
                        .getNumberValue()));
            } catch (NumberFormatException e) {
                _question.setMaxAnswers(null);
            }
        }

        @UiHandler ({"_minTextField",
                "_maxTextField"
        })
        void onMinMaxValueChange(final ValueChangeEvent<String> event) {
            updateMinMaxFromUI();
        }

        /**
         * Freetext limits: unchecked means exactly one answer is required (min 1, max 1); checked
         * means min 0 and no maximum.
         */
        @UiHandler ("_noAnswerRequiredCheckbox")
        void onNoAnswerRequiredCheckboxChange(
                final ValueChangeEvent<Boolean> event) {
            if (!TRUE
                    .equals(_noAnswerRequiredCheckbox.getValue())) {
                _question.setMaxAnswers(1);
                _question.setMinAnswers(1);
            } else {
                _question.setMaxAnswers(null);
                _question.setMinAnswers(0);
            }
        }

        /**
         * Enable or disable the min-max textFields.
         */
        private void enabledCustomizeAnswerOptions(
                final boolean enabled) {
            _minTextField.setEnabled(enabled);
            _maxTextField.setEnabled(enabled);

            if (enabled) {
                _minTextField.removeStyleName("disabled");
                _maxTextField.removeStyleName("disabled");
            } else {
                _minTextField.addStyleName("disabled");
                _maxTextField.addStyleName("disabled");
            }
        }

        /**
         * UiBinder calls this to create every InlineRadioButton in the question template; the
         * group names are set afterwards in the constructor.
         */
        @UiFactory
        InlineRadioButton createRadioButton() {
            return new InlineRadioButton("");
        }

        @UiHandler ("_deleteQuestionLink")
        void deleteQuestion(final ClickEvent event) {
            _questions.remove(_question);
            _questionConfigWidgets.remove(this);

            removeFromParent();

            // Renumbering follows _questionConfigWidgets, so that list must already be without
            // this widget.
            updateQuestionOrders();
            for (de.braretix.onx.common.presentation.client.ui.ValidatorPanel panel : _validatorWrapperList) {
                _validatorPanelUtils
                .removeWrappedValidatableById(panel);
            }
            _validatorWrapperList.clear();

            // At least one question is always kept. When the last one is deleted, a fresh question
            // is created; with an empty list its order is 1.
            if (_questionConfigWidgets.isEmpty()) {
                // Make sure, there is always at least one question config
                // widget
                DBSurveyQuestion question = createNewQuestion();
                // The widget is added before the model, matching handleAddQuestion;
                // createNewQuestion has already taken the order from the list size.
                addQuestionConfigWidget(question);
                _questions.add(question);
            }
        }

        /**
         * Enables all remove buttons when a multiple choice question has more than two answers and
         * disables them all otherwise; freetext questions are skipped.
         */
        void updateAnswerDeleteButtonsEnabled() {
            if (_question.isFreetextAnswer()) {
                return;
            }
            boolean deleteEnabled =
                    _question.getMultipleChoiceAnswers().size() > 2;

            Iterator<Widget> widgetIter = _answersPanel.iterator();
            while (widgetIter.hasNext()) {
                final Widget widget = widgetIter.next();
                if (widget instanceof SingleAnswerConfigWidget) {
                    ((SingleAnswerConfigWidget) widget)
                    .setDeleteButtonEnabled(deleteEnabled);
                }
            }
        }

        /**
         * Keeps the model order and the visible label in step; called only from
         * updateQuestionOrders.
         */
        private void setOrder(final int order) {
            _question.setOrder(order);
            _questionLabel.setText(order + ". "
                    + SURVEY.questionLabel() + ":");
        }
    }

    @UiField
    FlowPanel _questionsPanel;
    @UiField
    JCButton _addQuestionButton;
    @UiField
    JCButton _cancelButton;
    @UiField
    JCButton _submitButton;

    @UiField
    InlineFeedbackWidget _errorPanel;

    /**
     * The survey supplies the id used for new questions, for saving and for the navigation
     * targets.
     */
    private final DBSurvey _survey;
    /**
     * Either the survey's own question list or, for a survey without questions, a new list with
     * one blank question; every edit and the save use this list.
     */
    private final List<DBSurveyQuestion> _questions;
    /**
     * Kept in the same sequence as the panel, so positions here give the question numbers.
     */
    private final List<SingleQuestionConfigWidget> _questionConfigWidgets;

    /**
     * Helper for grouping and validating all wrapped validator panels.
     */
    private final ValidatorPanel.ValidatorPanelUtils _validatorPanelUtils =
            new ValidatorPanel.ValidatorPanelUtils();
    /**
     * Counter used only to make radio group names unique per question widget; it only grows, even
     * when questions are deleted.
     */
    private int _idCount = 0;
    /**
     * True when the survey already had questions at construction; false makes saveQuestions ask
     * for confirmation before the first save.
     */
    private final boolean _surveyWasActive;
    private final LoadingDialog _loadingDialog = new LoadingDialog();
    private final ClientFactory _clientFactory;

    public ConfigSurveyQuestionWidget(
            final DBSurvey survey,
            final ClientFactory clientFactory) {
        _survey = survey;
        _clientFactory = clientFactory;
        initWidget(UI_BINDER.createAndBindUi(this));
        if (CollectionUtil.isEmpty(_survey.getQuestions())) {
            _questions = new ArrayList<DBSurveyQuestion>();
            _questions.add(createNewQuestion());
            _surveyWasActive = false;
        } else {
            // Uses the survey's list itself, so edits to questions are made on the survey object
            // the caller passed in.
            _questions = _survey.getQuestions();
            _surveyWasActive = true;
        }

        _questionConfigWidgets =
                new ArrayList<SingleQuestionConfigWidget>(
                        _questions.size() + 10);
        // Creates one question widget per existing question, in list order.
        for (DBSurveyQuestion question : _questions) {
            addQuestionConfigWidget(question);
        }
    }

    private void addQuestionConfigWidget(
            final DBSurveyQuestion question) {
        SingleQuestionConfigWidget questionConfigWidget =
                new SingleQuestionConfigWidget(question);
        _questionConfigWidgets.add(questionConfigWidget);
        _questionsPanel.add(questionConfigWidget);
    }

    /**
     * New questions belong to this survey, are numbered one past the current count, and default to
     * exactly one answer (min 1, max 1).
     */
    private DBSurveyQuestion createNewQuestion() {

        DBSurveyQuestion question = new DBSurveyQuestion();
        question.setOrder(_questions.size() + 1);
        question.setSurveyId(_survey.getId());
        question.setMaxAnswers(1);
        question.setMinAnswers(1);
        return question;
    }

    /**
     * Passes the tab-shown event on to every question widget.
     */
    @Override
    public void onTabShow() {
        for (SingleQuestionConfigWidget question : _questionConfigWidgets) {
            question.onTabShow();
        }
    }
    @UiHandler ("_addQuestionButton")
    void handleAddQuestion(final ClickEvent event) {
        // The order comes from the list size before the new question is added, so a third question
        // gets order 3.
        DBSurveyQuestion question = createNewQuestion();
        addQuestionConfigWidget(question);
        _questions.add(question);
    }

    @UiHandler ("_submitButton")
    void handleSubmit(final ClickEvent event) {
        saveQuestions();
    }

    @UiHandler ("_cancelButton")
    void handleCancel(final ClickEvent event) {
        // A survey without an id has no details page yet, so cancel goes back in the browser
        // history instead.
        if (_survey.getId() == null) {
            // if the survey is new, it has no id.
            History.back();
        } else {
            History.newItem(SurveyDetailsHandler.token(_survey.getId(),
                    false));
        }
    }

    /**
     * Validates every registered question and answer validator, then sends the question list with
     * the third argument false. SaveErrorHandlingAsyncCallback handles the reply.
     */
    private void saveQuestions() {
        boolean hasError = false;

        // error handling
        {
            // The error panel is hidden first, so errors shown by an earlier attempt disappear
            // once validation passes.
            _errorPanel.setVisible(false);
            try {
                _validatorPanelUtils.validate();
            } catch (ValidationException e) {
                hasError = true;
                // Any validation failure stops the save; the error panel is shown and hides itself
                // after a delay.
                _errorPanel.showAndHideAfterDelay();
            }
        }

        if (!hasError) {
            final ErrorHandlingAsyncCallback<QuestionSaveResult> saveCallback =
                    new SaveErrorHandlingAsyncCallback();
            // For a survey that had no questions, the save runs only after the user confirms the
            // publish warning; choosing to go back to question configuration sends nothing.
            if (!_surveyWasActive) {
                ConfirmPopup
                .makeConfirmPopup(
                        SURVEY.publishSurveyWarning(),
                        new ClickHandler() {
                            @Override
                            public void onClick(
                                    final ClickEvent event) {
                                _loadingDialog.center();
                                _clientFactory.surveyClientFactory()
                                .controller().saveQuestions(
                                        _survey.getId(),
                                        _questions, false,
                                        saveCallback);
                            }
                        },
                        null, SURVEY.publishLabel(),
                        SURVEY.backToQuestionConfigLabel()).center();
            } else {
                // The loading dialog is hidden again by the callback on both success and failure.
                _loadingDialog.center();
                _clientFactory.surveyClientFactory()
                .controller().saveQuestions(_survey.getId(),
                        _questions, false, saveCallback);
            }
        }
    }

    /**
     * Set the ordernumber of all question by ther position in
     * _questionConfigWidgets.
     */
    private void updateQuestionOrders() {
        // Positions are 1-based: after deleting the second of three questions, the remaining two
        // become 1 and 2, labels included.
        for (int i = 0; i < _questionConfigWidgets.size(); i++) {
            _questionConfigWidgets.get(i).setOrder(i + 1);
        }
    }

}
