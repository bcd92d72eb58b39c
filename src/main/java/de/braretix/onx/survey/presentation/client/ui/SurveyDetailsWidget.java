/*
 * Renders a survey's detail page as a GWT composite: base data, an options box of links, the
 * owner, privacy settings, and either the question form or the results. The private constructor
 * binds the template and stores the request flags, and the public one then calls setSurvey, which
 * picks results or questions and fills every info box from the current SurveyDetails. Option links
 * either change the history token or open a confirmation that asks the survey controller to delete
 * the survey or the user's own answers. After deleting answers, setSurvey runs again with the
 * returned survey and a forced question view. The one-shot flags _forceDisplayQuestions and
 * _displaySavedMessages are cleared after their first use, so a later re-render falls back to the
 * normal rules.
 */
package de.braretix.onx.survey.presentation.client.ui;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.client.mediator.PageTitleCallback;
import com.ellebex.toro.client.ui.ConfirmPopup;
import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.ellebex.toro.common.presentation.ui.LoadingDialog;
import com.ellebex.toro.common.shared.util.ClientStringUtil;
import com.ellebex.toro.common.shared.util.UrlUtil;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.common.collect.ImmutableSet;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiFactory;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.Hyperlink;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.ui.InfoBoxWidget;
import de.braretix.onx.common.presentation.client.ui.InlineFeedbackWidget;
import de.braretix.onx.common.presentation.client.ui.OptionsWidget;
import de.braretix.onx.common.presentation.client.ui.PersonTeaserCollectionWidget;
import de.braretix.onx.common.presentation.client.ui.UIHtmlPanel;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.container.presentation.client.ui.EntityOverviewHandler;
import de.braretix.onx.survey.shared.i18n.SurveyConstants;
import de.braretix.onx.survey.shared.model.SurveyDetails;

import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Display the survey and its results
 */
@ParametersAreNonnullByDefault
public class SurveyDetailsWidget extends Composite {

    @UiTemplate("templates/SurveyDetails.ui.xml")
    static interface SurveyDetailsUIBinder extends UiBinder<HTMLPanel, SurveyDetailsWidget> {
    }

    /**
     * Binder for the base data box, owned by SurveyBaseData rather than by the outer widget.
     */
    @UiTemplate("templates/SurveyDetails_SurveyBaseData.ui.xml")
    static interface SurveyBaseDataUIBinder extends UiBinder<UIHtmlPanel, SurveyBaseData> {
    }

    /**
     * Inner, non-static class so the template and constructor can read the enclosing
     * _surveyDetails; it must only be created after that field is set, otherwise getParentEntity()
     * is called on null.
     */
    public final class SurveyBaseData extends Composite {

        @UiField
        FlowPanel _parentEntityLink;

        private SurveyBaseData() {

            initWidget((Widget) BASE_DATA_UI_BINDER.createAndBindUi(this));

            // Adds a history link, labelled with the parent entity's name, that leads to that
            // entity's overview.
            _parentEntityLink.add(new Hyperlink(_surveyDetails.getParentEntity().getName(),
                EntityOverviewHandler.token(_surveyDetails.getParentEntity().getId())));
        }

        /**
         * UiBinder calls this factory when the base data template needs a SurveyDetails object, so
         * the template works with the survey currently held by the outer widget.
         */
        @UiFactory
        @CheckForNull
        public SurveyDetails getSurveyDetails() {
            return _surveyDetails;
        }
    }

    /**
     * Seeing results needs both actions; setSurvey checks them with containsAll, so a user holding
     * only one of them is shown the questions.
     */
    private static final ImmutableSet<Action> READ_ACTIONS =
        ImmutableSet.<Action> of(StaticAction.SURVEY_READ, StaticAction.SURVEY_READ_RESULT);

    private static final SurveyConstants SURVEY = I18nMediator.SURVEY;

    private static final SurveyDetailsUIBinder UI_BINDER = GWT
        .create(SurveyDetailsUIBinder.class);

    private static final SurveyBaseDataUIBinder BASE_DATA_UI_BINDER =
        GWT.create(SurveyBaseDataUIBinder.class);

    @UiField
    InlineFeedbackWidget _inlineMessage;

    @UiField
    InfoBoxWidget _questionsAndAnswers;

    @UiField
    InfoBoxWidget _baseData;

    @UiField
    InfoBoxWidget _headerData;

    @UiField
    InfoBoxWidget _adminData;

    @UiField
    InfoBoxWidget _privacyData;

    /**
     * Replaced on each setSurvey call, including after the user's answers are deleted; the inner
     * classes and click handlers always read the latest value.
     */
    private SurveyDetails _surveyDetails;

    /**
     * Shown while a delete request is pending and hidden in both the success and the failure
     * callback, so it cannot stay open.
     */
    private final LoadingDialog _loadingDialog;

    // Keeps the transient request to display results instead of questions
    private boolean _displayResult = true;

    // Keeps the transient request to display inline message that answers were saved
    private boolean _displaySavedMessages;

    // Keeps the transient request to display always questions even though
    // the current user has survey answers
    private boolean _forceDisplayQuestions;

    // Keeps the transient request to display always results even though the current
    // user has not survey answers
    private final boolean _forceDisplayResults;

    // Displays the number of answers reseted as long as display saved messages
    // is set to true
    private final Long _countOfParticipantsReset;

    private final PageTitleCallback _titleCallback;

    private final ClientFactory _clientFactory;

    /**
     * Binds the template and stores the flags but sets no survey; the public constructor must
     * follow with setSurvey.
     */
    private SurveyDetailsWidget(
        final boolean forceDisplayQuestions,
        final boolean forceDisplayResults,
        final boolean displaySavedMessages,
        @Nullable final Long countOfParticipantsReset,
        final PageTitleCallback titleCallback,
        final ClientFactory clientFactory) {

        _clientFactory = clientFactory;

        // Binding comes first because setSurvey writes into the @UiField boxes, which stay null
        // until createAndBindUi has run.
        initWidget((Widget) UI_BINDER.createAndBindUi(this));

        _loadingDialog = new LoadingDialog();

        _forceDisplayQuestions = forceDisplayQuestions;
        _forceDisplayResults = forceDisplayResults;

        _displaySavedMessages = displaySavedMessages;

        _countOfParticipantsReset = countOfParticipantsReset;

        _titleCallback = titleCallback;

    }

    /**
     * Builds the widget and shows the survey at once; the flags apply only to this first render.
     */
    public SurveyDetailsWidget(
        final SurveyDetails survey,
        final boolean forceDisplayQuestions,
        final boolean forceDisplayResults,
        final boolean displaySavedMessages,
        @Nullable final Long countOfParticipantsReset,
        final PageTitleCallback titleCallback,
        final ClientFactory clientFactory) {

        this(
            forceDisplayQuestions, forceDisplayResults, displaySavedMessages,
            countOfParticipantsReset,
            titleCallback,
            clientFactory);

        setSurvey(survey);
    }

    /**
     * Chooses results or questions and then rebuilds every box. For example, with no forcing
     * flags, a user who has answers and holds both read actions sees results; a user with
     * forceDisplayResults but no SURVEY_READ_RESULT still sees questions, because maySeeResult is
     * required in every case.
     */
    private void setSurvey(final SurveyDetails survey) {

        if (_forceDisplayQuestions) {
            _displayResult = false;
            // Forcing questions is one-shot; clearing it lets a later call apply the participation
            // and permission rules again.
            _forceDisplayQuestions = false;
        } else {
            final boolean hasParticipated =
                !CollectionUtil.isEmpty(survey.getCurrentUserAnswers());
            final boolean maySeeResult =
                survey.getAllowedActions().containsAll(READ_ACTIONS);

            _displayResult = (_forceDisplayResults || hasParticipated) && maySeeResult;
        }

        // Assigned before the boxes below are built, since SurveyBaseData and createOptionsWidget
        // read this field.
        _surveyDetails = survey;

        _titleCallback.setPageTitle(_surveyDetails.getTitle());

        // Each call creates fresh content, replacing whatever the box held from an earlier render.
        _baseData.setContent(new SurveyBaseData());

        _headerData.setContent(createOptionsWidget());
        _adminData.setContent(createAdminTeaserCollectionWidget());

        updatePrivacyData();

        if (_displaySavedMessages) {
            // Display inline message if survey answers were saved
            if (_countOfParticipantsReset != null && _countOfParticipantsReset.intValue() > 0) {
                _inlineMessage.setMessage(
                    I18nMediator.SURVEY_MSG.questionSavedXAnswersOfParticipantDeleted(
                        _countOfParticipantsReset.intValue()));

            } else {
                _inlineMessage.setMessage(SURVEY.answersSaved());
            }
            _inlineMessage.setType(InlineFeedbackWidget.InlineType.SUCCESS);
            _inlineMessage.showAndHideAfterDelay();

            // Cleared so a re-render after deleting answers does not repeat the saved message.
            _displaySavedMessages = false;
        } else {
            _inlineMessage.setVisible(false);
        }

        // The two calls toggle opposite styles, so the box carries exactly one of survey-questions
        // or survey-results.
        _questionsAndAnswers.setStyleName("survey-questions", !_displayResult);
        _questionsAndAnswers.setStyleName("survey-results", _displayResult);

        if (_displayResult) {
            _questionsAndAnswers.setLabel(SURVEY.resultOfSurveyLabel());
            _questionsAndAnswers.setContent(new SurveyResultWidget(_surveyDetails,
                _clientFactory));
        } else {
            _questionsAndAnswers.setLabel(SURVEY.surveyQuestionsLabel());
            _questionsAndAnswers.setContent(new SurveyQuestionsWidget(_surveyDetails,
                _clientFactory));
        }
    }

    @Nonnull
    private OptionsWidget createOptionsWidget() {

        final OptionsWidget optionInfoBox = new OptionsWidget();

        final boolean hasParticipated =
            !CollectionUtil.isEmpty(_surveyDetails.getCurrentUserAnswers());
        final Set<Action> allowedActions = _surveyDetails.getAllowedActions();

        // Offered only while results are shown, as a switch back to the questions; the label reads
        // as "my answers" when the user has already answered.
        if (allowedActions.contains(StaticAction.SURVEY_READ) && _displayResult) {
            optionInfoBox.addLink(IconType.LIST_UL,
                hasParticipated ? SURVEY.displayMyAnswersLabel() : SURVEY
                    .displaySurveyQuestions(), SurveyDetailsHandler.token(
                    _surveyDetails.getSurveyId(), true, false, 0L));
        }

        // The counterpart link, offered only while questions are shown and the user may read
        // results.
        if (allowedActions.contains(StaticAction.SURVEY_READ_RESULT) && !_displayResult) {
            optionInfoBox.addLink(IconType.BAR_CHART, SURVEY.displayResultLabel(),
                SurveyDetailsHandler.token(
                    _surveyDetails.getSurveyId(), false, true, false, 0L));
        }

        // Deleting one's own answers is offered only when answers exist and the survey allows
        // changing them.
        if (allowedActions.contains(StaticAction.SURVEY_CHANGE_OWN_GIVEN_ANSWER)
            && hasParticipated) {
            optionInfoBox.addLink(IconType.TRASH, SURVEY.deleteMyAnswersOption(),
                new SurveyChangeOwnGivenAnswerClickHandler());
        }

        if (allowedActions.contains(StaticAction.SURVEY_UPDATE)) {
            optionInfoBox.addLink(IconType.COG, SURVEY.editSurveyOption(),
                SurveyCreateOrEditHandler.token(_surveyDetails.getSurveyData().getId(),
                    null, 0));
        }

        // The CSV export link is independent of the current view and opens an external URL.
        if (allowedActions.contains(StaticAction.SURVEY_READ_RESULT)) {
            optionInfoBox.addLinkToExtern(IconType.TABLE, SURVEY.csvExportLabel(),
                UrlUtil.getSurveyExportUrl(_surveyDetails.getSurveyId()), true);
        }

        if (allowedActions.contains(StaticAction.SURVEY_DELETE)) {
            optionInfoBox.addLink(IconType.TRASH, SURVEY.deleteSurveyOption(),
                new SurveyDeleteClickHandler());
        }

        // Hides the whole options box when no permission produced a link, so no empty box appears.
        if (optionInfoBox.getLinkCount() <= 0) {
            optionInfoBox.setVisible(false);
        }

        return optionInfoBox;
    }

    @Nonnull
    private PersonTeaserCollectionWidget createAdminTeaserCollectionWidget() {

        final PersonTeaserCollectionWidget personTeaserCollectionWidget =
            new PersonTeaserCollectionWidget();
        // Only the survey owner is listed as admin.
        personTeaserCollectionWidget.addPerson(_surveyDetails.getSurveyOwner());

        return personTeaserCollectionWidget;
    }

    /**
     * Builds three sections in order: result visibility, anonymous or named, and whether answers
     * may be changed. setContent first replaces any earlier content, and the later addContent
     * calls append to it. Label texts are HTML-escaped before being placed inside the bold markup.
     */
    private void updatePrivacyData() {

        _privacyData.setContent(new HTML("<b>"
            + ClientStringUtil.htmlEscape(SURVEY.resultVisibilityLabel()) + "</b><BR/>"));
        switch (_surveyDetails.getSurveyData().getResultVisibility()) {
        case ADMIN_ONLY:
            _privacyData.addContent(new Label(SURVEY.visibilityAdmin()));
            break;
        case PARTICIPANT:
            _privacyData.addContent(new Label(SURVEY.visibilityParticipant()));
            break;
        case PARTICIPANT_AND_ALL_AFTER_EXPIRED_TIME:
            _privacyData.addContent(new Label(SURVEY
                .visibilityParticipantAndAfterExpiratationForAll()));
            break;
        // Any other visibility value shows the fixed text "unknown" rather than a localized label.
        default:
            _privacyData.addContent(new Label("unknown"));
            break;
        }

        _privacyData.addContent(new HTML("<BR/><b>"
            + ClientStringUtil.htmlEscape(SURVEY.surveyTypeLabel()) + "</b><BR/>"));
        if (_surveyDetails.getSurveyData().isAnonym()) {
            _privacyData.addContent(new Label(SURVEY.anonymous()));
        } else {
            _privacyData.addContent(new Label(SURVEY.named()));
        }

        _privacyData.addContent(new HTML("<BR/><b>"
            + ClientStringUtil.htmlEscape(SURVEY.changingLabel()) + "</b><BR/>"));
        if (_surveyDetails.getSurveyData().isParticipantMayModify()) {
            _privacyData.addContent(new Label(SURVEY.participantMayChangesAnswers()));
        } else {
            _privacyData.addContent(new Label(SURVEY.participantDoNotChangeAnswers()));
        }

    }

    /**
     * Asks for confirmation and only then deletes the survey. On success it navigates to the
     * parent entity's overview, since this survey's page no longer has anything to show.
     */
    private final class SurveyDeleteClickHandler implements ClickHandler {

        @Override
        public void onClick(final ClickEvent event) {

            ConfirmPopup.makeConfirmPopup(SURVEY.realyWantDeleteSurvey(),
                new ClickHandler() {
                    @Override
                    public void onClick(final ClickEvent event) {
                        _loadingDialog.center();
                        _clientFactory.surveyClientFactory().controller()
                            .deleteSurvey(_surveyDetails.getSurveyId(),
                                new ErrorHandlingAsyncCallback<Void>() {
                                    @Override
                                    public void handleSuccess(final Void result) {
                                        _loadingDialog.hide();
                                        History.newItem(EntityOverviewHandler
                                            .token(_surveyDetails
                                                .getParentEntity().getId()));
                                    }

                                    @Override
                                    public void handleFailure(final Throwable cause) {
                                        _loadingDialog.hide();
                                        // After hiding the dialog, the inherited error handling
                                        // reports the failure, and the page stays as it was.
                                        super.handleFailure(cause);
                                    }
                                });
                    }
                }, null, ConfirmPopup.ButtonType.YES_NO).center();
        }

    }

    /**
     * Asks for confirmation and then deletes the current user's answers. The server returns the
     * updated SurveyDetails, and the widget re-renders in place instead of navigating away.
     */
    private final class SurveyChangeOwnGivenAnswerClickHandler implements ClickHandler {

        @Override
        public void onClick(final ClickEvent event) {

            ConfirmPopup.makeConfirmPopup(
                SURVEY.doYouRealyWantToDeleteYourAnswers(),
                new ClickHandler() {
                    @Override
                    public void onClick(final ClickEvent event) {
                        _loadingDialog.center();
                        _clientFactory.surveyClientFactory().controller()
                            .deleteSurveyParticipantAnswers(
                                _surveyDetails.getSurveyId(),
                                new ErrorHandlingAsyncCallback<SurveyDetails>() {
                                    @Override
                                    public void handleSuccess(
                                        final SurveyDetails result) {
                                        _loadingDialog.hide();
                                        // Set before setSurvey so the refreshed page shows the
                                        // empty question form; setSurvey clears the flag again.
                                        _forceDisplayQuestions = true;
                                        setSurvey(result);
                                    }

                                    @Override
                                    public void handleFailure(final Throwable cause) {
                                        _loadingDialog.hide();
                                        super.handleFailure(cause);
                                    }
                                });
                    }
                },
                null, ConfirmPopup.ButtonType.YES_NO).center();
        }

    }

}
