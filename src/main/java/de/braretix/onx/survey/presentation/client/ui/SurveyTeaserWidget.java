/*
 * Compact card for one survey. It shows a linked title, an anonymous or named type label when
 * survey data is present, and a details link. Below them comes either a participated notice or the
 * inline question form. When that form saves successfully, its handler calls setSurvey with the
 * returned teaser. The card then redraws in place and switches to the notice if the new teaser
 * carries the user's answers.
 */
package de.braretix.onx.survey.presentation.client.ui;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.google.gwt.core.client.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Hyperlink;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.ui.UIHtmlPanel;
import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.survey.shared.i18n.SurveyConstants;
import de.braretix.onx.survey.shared.model.SurveyTeaser;

public class SurveyTeaserWidget extends Composite {
    private static final SurveyConstants SURVEY = I18nMediator.SURVEY;
    private static final SurveyTeaserWidgetUIBinder UI_BINDER = GWT.create(SurveyTeaserWidgetUIBinder.class);
    @UiField
    Hyperlink _title;

    @UiField
    Label _surveyType;

    @UiField
    FlowPanel _mainPanel;

    @UiField
    FlowPanel _optionsPanel;

    /**
     * The teaser currently shown; it is replaced on each setSurvey call, including after a
     * successful save.
     */
    private SurveyTeaser _survey;

    public SurveyTeaserWidget(final SurveyTeaser survey, final ClientFactory clientFactory) {
        initWidget(UI_BINDER.createAndBindUi(this));
        setSurvey(survey, clientFactory);
    }

    /**
     * Both panels are cleared because this also runs again after a save; title text, type label
     * and link targets are overwritten, while the panels would otherwise accumulate widgets.
     */
    private void setSurvey(final SurveyTeaser survey, final ClientFactory clientFactory) {
        _survey = survey;
        _mainPanel.clear();
        _optionsPanel.clear();

        // Details token built with the flag set to false, shared by the title link and the details
        // link.
        final String surveyDetailsToken = SurveyDetailsHandler.token(_survey.getSurveyId(), false);
        _title.setText(_survey.getTitle());
        // With no survey data, the type label is hidden rather than left showing text from an
        // earlier teaser.
        if (_survey.getSurveyData() != null) {
            _surveyType.setVisible(true);
            _surveyType.setText(SURVEY.surveyTypeLabel() + ": " + (_survey.getSurveyData().isAnonym() ? SURVEY.anonymous() : SURVEY.named()));
        } else {
            _surveyType.setVisible(false);
        }
        _title.setTargetHistoryToken(surveyDetailsToken);
        _optionsPanel.add(new Hyperlink(SURVEY.viewSurveyDetailsLabel(), surveyDetailsToken));
        // A user with any current-user answers gets only the notice; everyone else gets the
        // editable question form.
        final boolean hasParticipate = !CollectionUtil.isEmpty(_survey.getCurrentUserAnswers());
        if (hasParticipate) {
            _mainPanel.add(new Label(SURVEY.youHaveParticipated()));
        } else {
            SurveyQuestionsWidget surveyQuestionsWidget = new SurveyQuestionsWidget(_survey, clientFactory);
            // On save the card rebuilds itself from the teaser the form hands back, using the same
            // client factory.
            surveyQuestionsWidget.setSurveyAnswersSaveSuccessHandler(new SurveyQuestionsWidget.SurveyAnswersSaveSuccessHandler() {
                @Override
                public void onSaveSuccess(final SurveyTeaser surveyTeaser) {
                    setSurvey(surveyTeaser, clientFactory);
                }
            });
            _mainPanel.add(surveyQuestionsWidget);
        }
    }

    @UiTemplate("templates/SurveyTeaserWidget.ui.xml")
    interface SurveyTeaserWidgetUIBinder
            extends UiBinder<UIHtmlPanel, SurveyTeaserWidget> {
    }
}
