/*
 * Turns a survey history token into the app page of the survey's parent entity, opened on the
 * survey sub-tab, and shows an error page when the user may not see the survey. The token has five
 * typed slots: survey id, two flags, a count and a third flag. Unfilled slots take the defaults
 * from getDefaultParams. The survey's details are fetched to find its parent entity, and then the
 * page is requested with sub-tab "SURVEY" and the slot values as strings. The static token
 * overloads build tokens of one, three, four or five values, all in the same slot order.
 */
package de.braretix.onx.survey.presentation.client.ui;

import com.ellebex.toro.client.mediator.HistoryItemHandler;
import com.ellebex.toro.client.mediator.HistoryTokenState;
import com.ellebex.toro.client.mediator.PageTitleCallback;
import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.ellebex.toro.common.shared.model.PermissionDeniedException;
import com.google.common.base.MoreObjects;
import com.google.gwt.user.client.rpc.AsyncCallback;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.ClientFactoryImpl;
import de.braretix.onx.common.presentation.client.presenter.ErrorPagePresenter;
import de.braretix.onx.common.presentation.client.ui.JustBasePage;
import de.braretix.onx.common.shared.util.HistoryToken;
import de.braretix.onx.common.shared.util.TokenUtil;
import de.braretix.onx.container.presentation.client.ui.JustEntityAppPage;
import de.braretix.onx.container.presentation.client.ui.WidgetPartOfEntityHistoryItemHandler;
import de.braretix.onx.container.presentation.client.ui.model.SelectedTab;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.StaticEntityTab;
import de.braretix.onx.survey.shared.model.SurveyDetails;
import de.braretix.onx.survey.shared.model.SurveyId;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public final class SurveyDetailsHandler extends WidgetPartOfEntityHistoryItemHandler {

    public SurveyDetailsHandler(final ClientFactory clientFactory) {
        super(clientFactory);
    }

    @Override
    public void getItemIdOfWidget(final List<?> params, final AsyncCallback<GlobalId> callback) {
        // The owning item is the survey itself, taken straight from slot 0. The callback succeeds
        // at once, with no server call.
        GlobalId itemId = new SurveyId((Long) params.get(0));
        callback.onSuccess(itemId);
    }

    @Override
    public void createWidget(
            final ClientFactory clientFactory,
            final HistoryTokenState state,
            final HistoryItemHandler.WidgetCreatedCallback callback,
            final PageTitleCallback titleCallback) {
        final TokenUtil.TokenIdAndParams tokenIdAndParams = state.getTokenIdAndParams();
        final SurveyId surveyId = new SurveyId(tokenIdAndParams.longParam(0));
        _clientFactory.surveyClientFactory().controller().getSurveyDetailsById(surveyId, new ErrorHandlingAsyncCallback<SurveyDetails>() {

            @Override
            public void handleSuccess(final SurveyDetails result) {
                // The page is built per entity, so the survey's parent entity decides which page
                // is loaded.
                final EntityId entityId = result.getParentEntity().getId();
                clientFactory.entityFactory().getJustEntityAppPage(
                        entityId,
                        SelectedTab.create(
                                StaticEntityTab.SURVEYS.name(),
                                "SURVEY",
                                new String[] {
                                        GlobalId.asString(surveyId),
                                        Boolean.toString(tokenIdAndParams.booleanParam(1)),
                                        Boolean.toString(tokenIdAndParams.booleanParam(2)),
                                        MoreObjects.firstNonNull(tokenIdAndParams.getLong(3), 0L).toString(),
                                        Boolean.toString(tokenIdAndParams.booleanParam(4)) }),
                        titleCallback,
                        null,
                        new ErrorHandlingAsyncCallback<JustEntityAppPage>(clientFactory) {

                            @Override
                            public void handleSuccess(final JustEntityAppPage page) {
                                callback.onWidgetCreated(page);
                            }
                        });
            }

            @Override
            public void handleFailure(final Throwable cause) {
                // A denied permission shows an error page with a survey-specific message. Every
                // other failure goes to the default handling in the superclass.
                if (cause instanceof PermissionDeniedException) {
                    final ErrorPagePresenter errorPresenter = new ErrorPagePresenter(clientFactory, callback);
                    final JustBasePage errorPage = clientFactory.commonClientFactory().justBasePage();
                    errorPresenter.show(errorPage, clientFactory.surveyClientFactory().i18nConstants().notAllowedToSeeSurvey());
                } else {
                    super.handleFailure(cause);
                }
            }
        });
    }

    @Override
    public Object[] getDefaultParams() {
        // Matches "LBBLB" slot by slot: the survey id has no default, both flags default to false,
        // the count defaults to 0 and the last flag defaults to false.
        return new Object[] { null, Boolean.FALSE, Boolean.FALSE, 0L, Boolean.FALSE };
    }

    @Override
    public String getParamTypes() {
        return "LBBLB";
    }

    @Nonnull
    public static String token(final SurveyId id) {
        // Token with only the survey id. Every other slot falls back to its default.
        return ClientFactoryImpl.INSTANCE.historyManager().createHistoryItem(HistoryToken.SURVEY, id);
    }

    @Nonnull
    public static String token(
            final SurveyId id,
            final boolean forceDisplayQuestions,
            final boolean forceDisplayResults,
            final boolean displaySavedMessges,
            final Long countOfParticipantsReset) {
        // Values are written in slot order, which differs from the parameter order here:
        // forceDisplayResults goes into slot 4, after the count.
        return ClientFactoryImpl.INSTANCE.historyManager().createHistoryItem(
                HistoryToken.SURVEY,
                id,
                forceDisplayQuestions,
                displaySavedMessges,
                countOfParticipantsReset,
                forceDisplayResults);
    }

    @Nonnull
    public static String token(
            final SurveyId id,
            final boolean forceDisplayQuestions,
            final boolean displaySavedMessges,
            final Long countOfParticipantsReset) {
        // Leaves slot 4 unwritten, so forceDisplayResults takes its default.
        return ClientFactoryImpl.INSTANCE.historyManager().createHistoryItem(
                HistoryToken.SURVEY,
                id,
                forceDisplayQuestions,
                displaySavedMessges,
                countOfParticipantsReset);
    }

    @Nonnull
    public static String token(final SurveyId id, final boolean forceDisplayQuestions) {
        // Writes only the survey id and slot 1.
        return ClientFactoryImpl.INSTANCE.historyManager().createHistoryItem(HistoryToken.SURVEY, id, forceDisplayQuestions);
    }
}
