/*
 * Turns a survey create-or-edit history token into an entity app page that opens on the surveys
 * tab, and reports which item that page belongs to. The token holds four values in this order: a
 * survey id, a parent item id, the parent's item type name and a tab index. If the token names no
 * parent, the survey's details are loaded first to find its parent entity, and the page opens in
 * edit mode. If the parent is an entity, the page opens in creation mode at once. The static token
 * method writes the values in the same order that createWidget and getItemIdOfWidget read them.
 */
package de.braretix.onx.survey.presentation.client.ui;

import com.ellebex.toro.client.mediator.HistoryItemHandler;
import com.ellebex.toro.client.mediator.HistoryTokenState;
import com.ellebex.toro.client.mediator.PageTitleCallback;
import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.google.gwt.user.client.rpc.AsyncCallback;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.ClientFactoryImpl;
import de.braretix.onx.common.shared.model.LongId;
import de.braretix.onx.common.shared.util.HistoryToken;
import de.braretix.onx.common.shared.util.StringUtil;
import de.braretix.onx.common.shared.util.TokenUtil;
import de.braretix.onx.container.presentation.client.ui.JustEntityAppPage;
import de.braretix.onx.container.presentation.client.ui.WidgetPartOfEntityHistoryItemHandler;
import de.braretix.onx.container.presentation.client.ui.model.SelectedTab;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.container.shared.model.StaticEntityTab;
import de.braretix.onx.survey.shared.model.DBSurvey;
import de.braretix.onx.survey.shared.model.SurveyDetails;
import de.braretix.onx.survey.shared.model.SurveyId;

import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public final class SurveyCreateOrEditHandler extends WidgetPartOfEntityHistoryItemHandler {

    public SurveyCreateOrEditHandler(final ClientFactory clientFactory) {
        super(clientFactory);
    }

    @Override
    public void createWidget(
            final ClientFactory clientFactory,
            final HistoryTokenState state,
            final HistoryItemHandler.WidgetCreatedCallback callback,
            final PageTitleCallback titleCallback) {

        // Slot 0 is the survey id, slots 1 and 2 are the parent, and slot 3 is the tab index.
        final TokenUtil.TokenIdAndParams tokenIdAndParams = state.getTokenIdAndParams();
        final SurveyId id = SurveyId.valueOf(tokenIdAndParams.getLong(0));
        // This returns null when either parent slot is empty. An unknown type name throws
        // IllegalArgumentException, and nothing in this method catches it.
        final GlobalId parentItemId = getParentItemIdFromParams(tokenIdAndParams.getParams());
        final int index = tokenIdAndParams.intParam(3);

        // With no parent in the token, an existing survey is edited. The page is built per entity,
        // so the survey's parent entity has to be fetched before the page can be requested.
        if (parentItemId == null) {
            _clientFactory.surveyClientFactory().controller().getSurveyDetailsById(id,
                    new ErrorHandlingAsyncCallback<SurveyDetails>() {

                        @Override
                        public void handleSuccess(final SurveyDetails result) {
                            final EntityId entityId = result.getParentEntity().getId();
                            // The sub-tab is given as the entity, the survey and the index, all as
                            // strings, under the name "CONFIG_SURVEY". The creation branch uses
                            // "CREATE_SURVEY" instead.
                            clientFactory.entityFactory().getJustEntityAppPage(
                                    entityId,
                                    SelectedTab.create(
                                            StaticEntityTab.SURVEYS.name(),
                                            "CONFIG_SURVEY",
                                            new String[] {
                                                    GlobalId.asString(entityId),
                                                    GlobalId.asString(id),
                                                    Integer.toString(index) }),
                                    titleCallback,
                                    null,
                                    new ErrorHandlingAsyncCallback<JustEntityAppPage>(clientFactory) {

                                        @Override
                                        public void handleSuccess(final JustEntityAppPage page) {
                                            callback.onWidgetCreated(page);
                                        }
                                    });
                        }
                    });
        } else {
            // A new survey can only be created under an entity parent. Any other kind of parent
            // ends in the exception below.
            if (parentItemId instanceof EntityId) {
                final EntityId entityId = (EntityId) parentItemId;
                clientFactory.entityFactory().getJustEntityAppPage(
                        entityId,
                        SelectedTab.create(
                                StaticEntityTab.SURVEYS.name(),
                                "CREATE_SURVEY",
                                new String[] {
                                        GlobalId.asString(entityId),
                                        GlobalId.asString(id),
                                        Integer.toString(index) }),
                        titleCallback,
                        null,
                        new ErrorHandlingAsyncCallback<JustEntityAppPage>(clientFactory) {

                            @Override
                            public void handleSuccess(final JustEntityAppPage result) {
                                callback.onWidgetCreated(result);
                            }
                        });
            } else {
                throw new UnsupportedOperationException("Can't... create... survey... must... abort...");
            }
        }
    }

    @Override
    public Object[] getDefaultParams() {
        // This handler declares no default parameters.
        return null;
    }

    @Override
    public String getParamTypes() {
        // Each letter types one token slot in order: survey id L, parent id L, parent type name S,
        // tab index L. token() writes the index as a long, and createWidget reads it back with
        // intParam.
        return "LLSL";
    }

    @Override
    public void getItemIdOfWidget(final List<?> params, final AsyncCallback<GlobalId> callback) {
        // Slot 0 is cast to Long. When it yields no survey id, the owning item is taken from the
        // parent slots instead.
        final SurveyId id = SurveyId.valueOf((Long) params.get(0));
        // Without a survey id, a missing parent fails the callback with IllegalStateException. An
        // unknown parent type reaches the callback as the caught IllegalArgumentException.
        if (id == null) {
            try {
                GlobalId itemId = getParentItemIdFromParams(params);
                if (itemId == null) {
                    callback.onFailure(new IllegalStateException("SurveyId or ParentId needed"));
                    return;
                }
                callback.onSuccess(getParentItemIdFromParams(params));
            } catch ( final IllegalArgumentException e ) {
                callback.onFailure(e);
            }
        } else {
            // For an existing survey, the owner is the parent id stored with the survey, which is
            // fetched remotely. A null result is reported as a missing survey and not passed on as
            // a null id.
            _clientFactory.surveyClientFactory().controller().getRemoteBySurveyId(id, new AsyncCallback<DBSurvey>() {

                @Override
                public void onSuccess(final DBSurvey result) {
                    if (result == null) {
                        callback.onFailure(new IllegalArgumentException("Survey does not exists"));
                        return;
                    }
                    callback.onSuccess(result.getParentId());
                }

                @Override
                public void onFailure(final Throwable caught) {
                    callback.onFailure(caught);
                }
            });
        }
    }

    /**
     * Reads slot 1 as the id and slot 2 as the type name. For example, id 7 with a blank type
     * gives null, a null id gives null whatever the type, and a type name that ItemType does not
     * know throws.
     */
    @CheckForNull
    private GlobalId getParentItemIdFromParams(final List<?> params) throws IllegalArgumentException {
        final Long id = (Long) params.get(1);
        if (id == null) {
            return null;
        }
        final String type = (String) params.get(2);
        if (StringUtil.isBlank(type)) {
            return null;
        }
        final ItemType itemType = ItemType.getItemTypeByName(type);
        if (itemType == null) {
            throw new IllegalArgumentException("Unknown item type");
        }
        return GlobalId.create(id, itemType);
    }

    /**
     * For creation, pass a null id and a parent. For editing, pass an id and a null parent. A null
     * parent leaves both the parent id slot and the type slot empty, and that takes createWidget
     * into its edit branch.
     */
    @Nonnull
    public static String token(
            @Nullable final SurveyId id,
            @Nullable final GlobalId parentId,
            final int index) {
        final String parentIdType = parentId != null ? parentId.getType().name() : null;
        return ClientFactoryImpl.INSTANCE.historyManager().createHistoryItem(HistoryToken.CONFIG_SURVEY, LongId.value(id), parentId, parentIdType, (long) index);
    }
}
