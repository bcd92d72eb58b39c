/*
 * Tab panel that either edits an existing survey or creates one under a parent item. The
 * constructor picks the mode. With no parent, it loads the survey remotely, sets the page title to
 * the survey's title, adds a base-data tab and a questions tab, and selects the requested index
 * once the load returns. With a parent, it sets the creation title and adds a single base-data
 * tab. A selection handler keeps _selectedTabIndex in step with the visible tab and calls
 * onTabShow on tabs that are SurveyTab widgets.
 */
package de.braretix.onx.survey.presentation.client.ui;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.client.mediator.PageTitleCallback;
import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.TabPanel;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.survey.shared.i18n.SurveyConstants;
import de.braretix.onx.survey.shared.model.DBSurvey;
import de.braretix.onx.survey.shared.model.SurveyId;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class SurveyCreateOrEditWidget extends TabPanel {

    private static final SurveyConstants SURVEY = I18nMediator.SURVEY;

    /**
     * Only one of these two fields is set, depending on the mode the constructor chose. The other
     * stays null.
     */
    private GlobalId _surveyParentId;
    private SurveyId _surveyId;
    private int _selectedTabIndex;
    /**
     * Passed unchanged to the base-data tab in both modes.
     */
    private final boolean _redirectToSurveyOnNewMemberEnabled;
    private final ClientFactory _clientFactory;

    public SurveyCreateOrEditWidget(
            @Nullable final SurveyId surveyId,
            @Nullable final GlobalId surveyParentId,
            final int selectedTabIndex,
            final boolean redirectToSurveyOnNewMemberEnabled,
            final PageTitleCallback titleCallback,
            final ClientFactory clientFactory) {
        this._clientFactory = clientFactory;
        this._redirectToSurveyOnNewMemberEnabled = redirectToSurveyOnNewMemberEnabled;
        addStyleName("survey-create-or-edit-tabs");
        // At least one of the two ids is required. If both are given, the parent wins and the
        // panel opens in creation mode.
        if (surveyId == null && surveyParentId == null) {
            throw new IllegalStateException("SurveyId or surveyParentId must not be empty");
        }
        this._selectedTabIndex = selectedTabIndex;
        // The handler is registered before any tab is added or selected, so the selections made
        // below also pass through it and update the stored index.
        addSelectionHandler(event -> {
            this._selectedTabIndex = event.getSelectedItem();
            final Widget tabWidget = getWidget(_selectedTabIndex);
            if (tabWidget instanceof SurveyTab) {
                ((SurveyTab) tabWidget).onTabShow();
            }
        });
        if (surveyParentId == null) {
            this._surveyId = surveyId;
            // Tabs are added only when this call succeeds, so until then the panel is empty and
            // the stored index is the one that was requested.
            this._clientFactory.surveyClientFactory().controller().getRemoteBySurveyId(this._surveyId, new ErrorHandlingAsyncCallback<DBSurvey>() {

                @Override
                public void handleSuccess(final DBSurvey result) {
                    titleCallback.setPageTitle(result.getTitle());
                    addTabForEdit(result);
                    // Restores the requested tab once both tabs exist: 0 for base data, 1 for
                    // questions.
                    selectTab(_selectedTabIndex);
                }
            });
        } else {
            this._surveyParentId = surveyParentId;
            // Creation mode has no survey title yet, so a fixed label is used as the page title.
            final String pageTitle = SURVEY.createSurveyBreadCrumpLabel();
            titleCallback.setPageTitle(pageTitle);
            addTabForCreation();
            // A creation panel has a single tab, so any index other than 0 points past the last
            // tab; the first tab is selected instead.
            selectTab(0);
        }
    }

    /**
     * The order matters because tab indexes come from it: base data is tab 0 and questions are tab
     * 1.
     */
    private void addTabForEdit(final DBSurvey survey) {
        addTab(new CreateOrEditSurveyBaseDataWidget(survey, this._redirectToSurveyOnNewMemberEnabled, _clientFactory), SURVEY.surveyBaseDataTab());
        addTab(new ConfigSurveyQuestionWidget(survey, _clientFactory), SURVEY.surveyQuestionsTab());
    }

    private void addTabForCreation() {
        addTab(new CreateOrEditSurveyBaseDataWidget(this._surveyParentId, this._redirectToSurveyOnNewMemberEnabled, _clientFactory), SURVEY.surveyBaseDataTab());
    }

    private void addTab(final Widget content, final String label) {
        final Widget tabLabel = new Label(label);
        tabLabel.addStyleName("app-hover-color");
        tabLabel.addStyleName("app-border-color");
        add(content, tabLabel);
    }

    public int getSelectedTabIndex() {
        return this._selectedTabIndex;
    }

    /**
     * Selecting the tab also goes through the selection handler, which stores the same index again
     * and calls onTabShow.
     */
    public void setSelectedTabIndex( final int selectedTabIndex) {
        this._selectedTabIndex = selectedTabIndex;
        selectTab(_selectedTabIndex);
    }

    /**
     * Null in creation mode, because the id is only set when editing.
     */
    @CheckForNull
    public SurveyId getSurveyId() {
        return this._surveyId;
    }

    @CheckForNull
    public GlobalId getSurveyParentId() {
        return this._surveyParentId;
    }

}
