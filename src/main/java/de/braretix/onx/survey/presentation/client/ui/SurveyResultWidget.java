/*
 * Shows a survey's results for the current user. If the user lacks read or result-read rights, it
 * shows a participation notice and a link to the questions or to the user's own answers. Otherwise
 * it shows a per-question breakdown fetched asynchronously from the survey controller.
 * setSurveyTeaser chooses the path and drives the wait spinner around the request. setSurveyResult
 * builds one SurveyQuestionResult per question, listing each answer with its percentage of that
 * question's participants and its raw count, plus ParticipantLinks when respondents are known.
 */
package de.braretix.onx.survey.presentation.client.ui;

import com.ellebex.toro.client.Toro;
import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.ellebex.toro.common.presentation.ui.PersonUtil;
import com.github.gwtbootstrap.client.ui.Heading;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Hyperlink;
import com.google.gwt.user.client.ui.InlineLabel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Panel;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.ui.UIHtmlPanel;
import de.braretix.onx.common.presentation.client.ui.WaitSpinner;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.common.shared.util.UrlDetector;
import de.braretix.onx.components.presentation.client.ui.HoverLink;
import de.braretix.onx.survey.shared.i18n.SurveyConstants;
import de.braretix.onx.survey.shared.i18n.SurveyMessages;
import de.braretix.onx.survey.shared.model.DBMultipleChoiceAnswer;
import de.braretix.onx.survey.shared.model.DBSurvey;
import de.braretix.onx.survey.shared.model.DBSurveyQuestion;
import de.braretix.onx.survey.shared.model.MultipleChoiceAnswerId;
import de.braretix.onx.survey.shared.model.SurveyAnswerResult;
import de.braretix.onx.survey.shared.model.SurveyResult;
import de.braretix.onx.survey.shared.model.SurveyResultVisibility;
import de.braretix.onx.survey.shared.model.SurveyTeaser;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class SurveyResultWidget extends Composite {
    private static final SurveyConstants SURVEY = I18nMediator.SURVEY;
    private static final SurveyMessages SURVEY_MSG = I18nMediator.SURVEY_MSG;
    /**
     * ParticipantLinks shows this many names first and adds a toggle link only when a map holds
     * more than this.
     */
    private static final int PARTICIPANT_SHORT_VIEW_COUNT = 4;
    /**
     * Index at which free-text rows start going into the hidden panel: with 6 answers, rows 0 to 3
     * show directly and rows 4 and 5 are hidden until toggled.
     */
    private static final int FREETEXT_SHORT_VIEW_COUNT = 4;
    /**
     * Binders are created once and shared by every instance; each createAndBindUi call still
     * builds a fresh widget tree.
     */
    private static final SurveyQuestionResultWidgetUIBinder SURVEY_QUESTION_RESULT_WIDGET_UI_BINDER = GWT.create(SurveyQuestionResultWidgetUIBinder.class);
    private static final SurveyResultWidgetUIBinder SURVEY_RESULT_WIDGET_UI_BINDER = GWT.create(SurveyResultWidgetUIBinder.class);
    @UiField
    FlowPanel _resultPanel;
    @UiField
    WaitSpinner _waitIcon;

    /**
     * Kept so that setSurveyTeaser can reach the survey controller when it loads results.
     */
    private final ClientFactory _clientFactory;

    /**
     * Binding has to run before setSurveyTeaser, which uses _resultPanel and _waitIcon; they stay
     * null until createAndBindUi injects them.
     */
    public SurveyResultWidget(final SurveyTeaser survey, final ClientFactory clientFactory) {
        _clientFactory = clientFactory;
        initWidget(SURVEY_RESULT_WIDGET_UI_BINDER.createAndBindUi(this));
        setSurveyTeaser(survey);
    }

    /**
     * Clears the panel first, so a repeat call replaces the content instead of appending to it.
     * The user counts as a participant when the teaser carries any current-user answers.
     */
    public void setSurveyTeaser(final SurveyTeaser survey) {
        _resultPanel.clear();
        boolean hasParticipate = !CollectionUtil.isEmpty(survey.getCurrentUserAnswers());
        // Results are requested only when both SURVEY_READ and SURVEY_READ_RESULT are allowed;
        // missing either one leads to this notice-only branch.
        if (!survey.getAllowedActions().contains(StaticAction.SURVEY_READ)
                || !survey.getAllowedActions().contains(StaticAction.SURVEY_READ_RESULT)) {
            if (hasParticipate) {
                _resultPanel.add(new Label(SURVEY.youHaveParticipated()));
            } else {
                _resultPanel.add(new Label(SURVEY.youDontHaveParticipated()));
            }

            // Survey data can be null here, so the admin-only notice appears only when data exists
            // and its visibility is ADMIN_ONLY.
            final DBSurvey surveyData = survey.getSurveyData();
            if ((surveyData != null) && SurveyResultVisibility.ADMIN_ONLY.equals(surveyData.getResultVisibility())) {
                _resultPanel.add(new Label(SURVEY.resultOnlyForAdminVisible()));
            }

            // Participants get a link to their own answers and others get a link to the questions;
            // both go to the details token built with the flag set to true.
            _resultPanel.add(new Hyperlink(hasParticipate ? SURVEY.displayMyAnswersLabel() : SURVEY.displaySurveyQuestions(),
                    SurveyDetailsHandler.token(survey.getSurveyId(), true)));
        } else {
            // The spinner is shown before the request and hidden in both the success and the
            // failure callback, so it does not stay visible after the call ends either way. The
            // panel stays empty until a callback arrives.
            _waitIcon.setVisible(true);
            _clientFactory.surveyClientFactory().controller().getSurveyResultById(survey.getSurveyId(), new ErrorHandlingAsyncCallback<SurveyResult>() {
                @Override
                public void handleSuccess(final SurveyResult result) {
                    _waitIcon.setVisible(false);
                    setSurveyResult(survey, result);
                }

                @Override
                public void handleFailure(final Throwable cause) {
                    _waitIcon.setVisible(false);
                    // Hides the spinner first, then hands over to the base callback's own error
                    // handling.
                    super.handleFailure(cause);
                }
            });
        }
    }

    /**
     * Public, so a caller that already holds a SurveyResult can render it directly. It
     * dereferences the teaser's survey data without a null check, so that data must be present.
     */
    public void setSurveyResult(@Nonnull final SurveyTeaser survey, @Nonnull final SurveyResult surveyResult) {
        _resultPanel.clear();
        final DBSurvey surveyData = survey.getSurveyData();
        // The no-answers label is shown when there are no answer results at all or the survey has
        // no questions. Otherwise questions are rendered in survey order.
        if (!surveyResult.getAnswerResults().isEmpty() && !CollectionUtil.isEmpty(surveyData.getQuestions())) {
            for (DBSurveyQuestion question : surveyData.getQuestions()) {
                // The participant count comes from the per-question counter, and the answer list
                // from the results map keyed by question id. That list may be null for a question
                // nobody answered.
                final int questionCount = surveyResult.getQuestionParticipantCounts().count(question.getId());
                _resultPanel.add(new SurveyQuestionResult(question, surveyResult.getAnswerResults().get(question.getId()), questionCount));
            }
        } else {
            _resultPanel.add(new Label(SURVEY.noAnswersForThisSurvey()));
        }
    }

    @UiTemplate("templates/SurveyResultWidget.ui.xml")
    interface SurveyResultWidgetUIBinder
            extends UiBinder<UIHtmlPanel, SurveyResultWidget> {
    }

    @UiTemplate("templates/SurveyResult_SurveyQuestionResultWidget.ui.xml")
    interface SurveyQuestionResultWidgetUIBinder
            extends UiBinder<UIHtmlPanel, SurveyQuestionResult> {
    }

    /**
     * Block for one question: a heading with the question text and participant count, then one row
     * per answer.
     */
    public static final class SurveyQuestionResult extends Composite {

        @UiField
        Heading _questionTitle;
        @UiField
        FlowPanel _questionResultPanel;

        /**
         * Private, so it is created only by setSurveyResult. Binding comes first because the
         * heading and the panel are injected by it.
         */
        private SurveyQuestionResult(final DBSurveyQuestion question, final List<SurveyAnswerResult> answers,
                final int questionParticipantCount) {
            initWidget(SURVEY_QUESTION_RESULT_WIDGET_UI_BINDER.createAndBindUi(this));

            _questionTitle.setText(SURVEY_MSG.surveyResultQuestionAndParticipantCount(question.getQuestion(), questionParticipantCount) + ":");
            // Free-text and multiple-choice questions use different row builders; both share
            // percentage and addParticipantsLinksIfNecessary.
            if (question.isFreetextAnswer()) {
                freetext(answers, questionParticipantCount);
            } else {
                multipleChoice(question, answers, questionParticipantCount);
            }
        }

        /**
         * A null or empty list yields a single placeholder label. Otherwise rows go into panel,
         * which starts as the visible question panel.
         */
        private void freetext(@Nullable final List<SurveyAnswerResult> answers, final int questionParticipantCount) {
            if (CollectionUtil.isEmpty(answers)) {
                _questionResultPanel.add(new Label(SURVEY.noAnswersAvailable()));
            } else {
                int i = 0;
                Panel panel = _questionResultPanel;
                for (SurveyAnswerResult surveyAnswerResult : answers) {
                    // answers beyond the short view go into a hidden panel toggled by a link
                    if (i == FREETEXT_SHORT_VIEW_COUNT) {
                        // This branch runs only once, when i first reaches the short-view count.
                        // The hidden panel and its toggle link are appended below the first four
                        // rows, and every later row goes into the hidden panel.
                        Panel moreAnswersPanel = new FlowPanel();
                        panel = moreAnswersPanel;
                        final HoverLink moreHideLink = new HoverLink(SURVEY.dispalyMoreFreetextAnswersLabel());
                        moreAnswersPanel.setVisible(false);
                        moreHideLink.addClickHandler(new ClickHandler() {
                            @Override
                            public void onClick(final ClickEvent event) {
                                // The link text describes the next action, so it is set from the
                                // current visibility before that visibility is flipped.
                                if (moreAnswersPanel.isVisible()) {
                                    moreHideLink.setText(SURVEY.dispalyMoreFreetextAnswersLabel());
                                } else {
                                    moreHideLink.setText(SURVEY.hideMoreFreetextAnswersLabel());
                                }
                                moreAnswersPanel.setVisible(!moreAnswersPanel.isVisible());
                            }
                        });

                        _questionResultPanel.add(panel);
                        _questionResultPanel.add(moreHideLink);
                    }
                    FlowPanel answerPanel = new FlowPanel();
                    answerPanel.setStyleName("surveyResultAnswer");
                    panel.add(answerPanel);
                    StringBuffer sb = new StringBuffer();
                    // A null entry is shown as count 0 with empty text instead of failing.
                    final int count = surveyAnswerResult == null ? 0 : surveyAnswerResult.getParticipantCount();
                    // The percentage is skipped when the question has no participants, avoiding
                    // division by zero; the row then shows only "(0): " plus the text.
                    if (questionParticipantCount != 0) {
                        sb.append(percentage(count, questionParticipantCount)).append("% ");
                    }
                    sb.append("(").append(count).append("): ");
                    // Free text is placed in a Label, so it is shown as plain text, unlike
                    // multiple-choice rows, which are rendered as HTML.
                    sb.append(surveyAnswerResult == null ? "" : surveyAnswerResult.getFreetextAnswers());
                    answerPanel.add(new Label(sb.toString()));

                    addParticipantsLinksIfNecessary(answerPanel, surveyAnswerResult);
                    i++;
                }
            }
        }

        /**
         * Rows follow the question's configured answer order, not the order of the results, so
         * choices nobody picked still show with count 0. Results are first indexed by answer id;
         * if a later result has the same id, it replaces the earlier one.
         */
        private void multipleChoice(@Nonnull final DBSurveyQuestion question, @Nonnull final List<SurveyAnswerResult> answers, final int questionParticipantCount) {
            Map<MultipleChoiceAnswerId, SurveyAnswerResult> answerResultByMultipleChoiceAnswerId = new HashMap<MultipleChoiceAnswerId, SurveyAnswerResult>(question.getMultipleChoiceAnswers().size());

            for (SurveyAnswerResult answer : answers) {
                answerResultByMultipleChoiceAnswerId.put(answer.getMultipleChoiceAnswerId(), answer);
            }

            for (DBMultipleChoiceAnswer multipleChoiceAnswer : question.getMultipleChoiceAnswers()) {
                SurveyAnswerResult surveyAnswerResult = answerResultByMultipleChoiceAnswerId.get(multipleChoiceAnswer.getId());

                StringBuilder sb = new StringBuilder();
                final int count = surveyAnswerResult == null ? 0 : surveyAnswerResult.getParticipantCount();
                if (questionParticipantCount != 0) {
                    sb.append(percentage(count, questionParticipantCount)).append("% ");
                }
                sb.append("(").append(count).append("): ");
                // URLs in the answer text are wrapped in anchor tags, and the current domain is
                // passed so that only links to other domains open in a new window. This markup is
                // why the row uses an HTML widget instead of a Label.
                final String textWithAnchorTags = UrlDetector.addAnchorTags(multipleChoiceAnswer.getAnswer(), 40, UrlDetector.LinkToNewWindow.ONLY_ON_FOREIGN_DOMAIN, Toro.getCurrentDomain(), null, true);
                sb.append(textWithAnchorTags);

                FlowPanel answerPanel = new FlowPanel();
                answerPanel.setStyleName("surveyResultAnswer");
                _questionResultPanel.add(answerPanel);
                answerPanel.add(new HTML(sb.toString()));

                addParticipantsLinksIfNecessary(answerPanel, surveyAnswerResult);
            }
        }

        @Nonnull
        private static String percentage(final int count, final int questionParticipantCount) {
            final double p = Math.round(count * 1000d / questionParticipantCount) / 10d;
            return String.valueOf(p).replace(".", I18nMediator.BASIC_CONSTANTS.decimalCharacter());
        }

        /**
         * Names are added only when the result exists and carries a non-empty answered-by map;
         * otherwise the row shows counts only.
         */
        private void addParticipantsLinksIfNecessary(final Panel panel, final SurveyAnswerResult answers) {
            if ((answers != null) && !CollectionUtil.isEmpty(answers.getAnsweredBy())) {
                panel.add(new ParticipantLinks(answers.getAnsweredBy()));
            }
        }

        /**
         * Comma-separated profile links for the people who gave one answer. The list is collapsed
         * to PARTICIPANT_SHORT_VIEW_COUNT names, and _shortView records which state is showing.
         */
        private static final class ParticipantLinks extends Composite {

            /**
             * The iteration order of this map decides which participants appear in the short view.
             */
            private final Map<PersonId, String> _participants;
            private final Panel _mainPanel = new FlowPanel();
            private final Panel _participantPanel = new FlowPanel();
            /**
             * Created only when there are more participants than the short-view count; otherwise
             * it stays null.
             */
            private HoverLink _moreHideLink;
            private boolean _shortView;

            private ParticipantLinks(final Map<PersonId, String> participants) {
                // The names panel is added before any toggle link, so the link always sits after
                // the names.
                _mainPanel.add(_participantPanel);
                _participantPanel.setStyleName("inlinePanel");
                initWidget(_mainPanel);
                _participants = participants;
                _shortView = true;
                createParticipantLinks(PARTICIPANT_SHORT_VIEW_COUNT);

                if (_participants.size() > PARTICIPANT_SHORT_VIEW_COUNT) {
                    _moreHideLink = new HoverLink(SURVEY.dispalyMoreParticipantLabel());
                    _mainPanel.add(_moreHideLink);
                    _moreHideLink.addClickHandler(new ClickHandler() {
                        @Override
                        public void onClick(final ClickEvent event) {
                            // Rebuilds the names with either all entries or the short count, then
                            // flips the flag, so each click alternates between the two states.
                            if (_shortView) {
                                _moreHideLink.setText(SURVEY.hideMoreParticipantLabel());
                                createParticipantLinks(_participants.size());
                            } else {
                                _moreHideLink.setText(SURVEY.dispalyMoreParticipantLabel());
                                createParticipantLinks(PARTICIPANT_SHORT_VIEW_COUNT);
                            }
                            _shortView = !_shortView;
                        }
                    });
                }
            }

            /**
             * Clears the panel and re-adds the first count entries. A separator is added only when
             * another entry will follow within the limit, so there is no trailing comma: with 6
             * participants and count 4 the result is "A, B, C, D".
             */
            private void createParticipantLinks(final int count) {
                _participantPanel.clear();
                Iterator<Map.Entry<PersonId, String>> iterator = _participants.entrySet().iterator();
                int i = 0;
                while (iterator.hasNext() && (i < count)) {
                    Map.Entry<PersonId, String> entry = iterator.next();
                    _participantPanel.add(PersonUtil.profileLink(entry.getValue(),
                            entry.getKey()));
                    i++;
                    if (iterator.hasNext() && (i < count)) {
                        _participantPanel.add(new InlineLabel(", "));
                    }
                }
            }
        }
    }
}
