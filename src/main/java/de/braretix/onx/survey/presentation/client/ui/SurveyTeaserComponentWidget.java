/*
 * Info box that pages through the surveys under one parent, one survey per page, each drawn as a
 * SurveyTeaserWidget. The pager is seeded with the surveys already held in SurveyModuleData. Page
 * requests go to the survey controller through the pager's provider, using the module's parent id.
 * When there are no surveys a notice is shown, with a create link and an add icon if the module
 * data allows creating surveys.
 */
package de.braretix.onx.survey.presentation.client.ui;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Hyperlink;
import com.google.gwt.user.client.ui.InlineLabel;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.ui.InfoBoxWidget;
import de.braretix.onx.common.presentation.client.ui.JucoIconTypes;
import de.braretix.onx.common.presentation.client.ui.PanelPagingWidget;
import de.braretix.onx.common.presentation.client.ui.PanelPagingWidgetProvider;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.survey.shared.i18n.SurveyConstants;
import de.braretix.onx.survey.shared.model.SurveyModuleData;
import de.braretix.onx.survey.shared.model.SurveyTeaser;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class SurveyTeaserComponentWidget extends InfoBoxWidget {
    private static final SurveyConstants SURVEY = I18nMediator.SURVEY;

    private final SurveyModuleData _surveyModuleData;
    private final PanelPagingWidget<SurveyTeaser> _surveyPager;

    public SurveyTeaserComponentWidget(final SurveyModuleData surveyModuleData, final ClientFactory clientFactory) {
        setLabel(SURVEY.surveyComponentLabel());
        _surveyModuleData = surveyModuleData;
        // Page size 1: each page holds a single teaser.
        _surveyPager = new PanelPagingWidget<SurveyTeaser>(1, new FlowPanel(), new PanelPagingWidgetProvider<SurveyTeaser>() {
            @Override
            public void getListAndCount(final int offset, final int limit, final AsyncCallback<ListAndCount<SurveyTeaser>> callback) {
                // The pager's offset, limit and callback are passed straight to the controller, so
                // the pager receives the list and total count unchanged.
                clientFactory.surveyClientFactory().controller().getSurveyTeasersByParentId(_surveyModuleData.getParentId(), offset, limit, callback);
            }

            @Override
            public Widget createItemWidget(final SurveyTeaser data, final int index, final boolean firstItemOfPage, final boolean lastItemOfPage) {
                return new SurveyTeaserWidget(data, clientFactory);
            }
        });
        FlowPanel noDataPanel = new FlowPanel();
        noDataPanel.add(new InlineLabel(SURVEY.noSurveysAvailable() + " "));
        if (_surveyModuleData.isMayCreateSurvey()) {
            // The same create token serves both the inline link and the header action icon, so
            // both lead to the same place.
            final String token = SurveyCreateOrEditHandler.token(null, _surveyModuleData.getParentId(), 0);
            noDataPanel.add(new Hyperlink(SURVEY.createASurvey(), token));

            addActionIcon(JucoIconTypes.ADD, token, SURVEY.addSurveyOption());
        }
        _surveyPager.setNoDataWidget(noDataPanel);
        // Only a simple pager at the bottom is shown; the top pager is turned off.
        _surveyPager.setSimplePager(true);
        _surveyPager.setShowBottomPager(true);
        _surveyPager.setShowTopPager(false);
        setContent(_surveyPager);
        // Runs last, after the no-data widget and pager options are set, and seeds the pager with
        // the surveys the module data already carries, using their offset and limit.
        _surveyPager.setCurrentPageData(_surveyModuleData.getCurrentOffset(), _surveyModuleData.getCurrentLimit(), _surveyModuleData.getSurveys());
    }
}
