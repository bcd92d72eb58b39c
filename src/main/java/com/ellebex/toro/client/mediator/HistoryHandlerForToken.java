/*
 * Chooses the page handler for a history token by visiting the token. Each token kind has its own
 * visit method, and that method's result is what create hands back to ValueOfMap, which calls
 * create with a token as the key. Some kinds map to a shared INSTANCE handler; the rest get a new
 * handler object, most of them built with the ClientFactory stored at construction. No visit
 * method reads the token's values, so the choice depends only on which visit method the token's
 * accept calls.
 */
package com.ellebex.toro.client.mediator;

import com.ellebex.toro.account.presentation.ui.PersonalStartPageHandler;
import com.ellebex.toro.account.presentation.ui.StartPageHandler;
import com.ellebex.toro.account.presentation.ui.settings.SettingsHandler;
import com.ellebex.toro.common.presentation.ui.FooterContentHandler;

import de.braretix.onx.administration.presentation.client.ui.AdministrationHandler;
import de.braretix.onx.administration.presentation.client.ui.SuperAdminFunctionsHandler;
import de.braretix.onx.album.presentation.client.ui.AlbumOverviewHandler;
import de.braretix.onx.album.presentation.client.ui.AlbumsOverviewHandler;
import de.braretix.onx.album.presentation.client.ui.ImageOverviewHandler;
import de.braretix.onx.allentities.presentation.client.AllEntitiesHistoryHandler;
import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.shared.util.HistoryToken;
import de.braretix.onx.common.shared.util.ValueOfMap;
import de.braretix.onx.container.presentation.client.MyEntityDraftsHandler;
import de.braretix.onx.container.presentation.client.ui.EntityEditHandler;
import de.braretix.onx.container.presentation.client.ui.EntityOverviewHandler;
import de.braretix.onx.container.presentation.client.ui.version.EntityVersionComparePageHandler;
import de.braretix.onx.document.presentation.client.ui.LegacyMDLDocumentHandler;
import de.braretix.onx.drive.presentation.client.RedirectOldJustDrivePreviewLinkHandler;
import de.braretix.onx.person.presentation.client.FriendsHandler;
import de.braretix.onx.person.presentation.client.ProfileDetailsHandler;
import de.braretix.onx.searchnew.presentation.client.SearchHandler;
import de.braretix.onx.survey.presentation.client.ui.SurveyCreateOrEditHandler;
import de.braretix.onx.survey.presentation.client.ui.SurveyDetailsHandler;
import de.braretix.onx.wikieditor.presentation.client.WikiVersionsHandler;
import de.braretix.onx.workstream.presentation.client.ui.WorkstreamMessageHandler;

/**
 * Keys are HistoryTokens and values are their handlers; create supplies the value for a key.
 */
final class HistoryHandlerForToken extends ValueOfMap<HistoryToken, HistoryItemHandler> {
    /**
     * Passed on to the handlers whose constructors take a client factory; the singleton handlers
     * do not receive it.
     */
    private final ClientFactory _clientFactory;

    HistoryHandlerForToken(final ClientFactory clientFactory) {
        _clientFactory = clientFactory;
    }

    @Override
    protected HistoryItemHandler create(final HistoryToken token) {
        // Dispatches through token.accept, so the visit method for the token's kind produces the
        // handler. The historyToken argument of each visit method goes unused.
        return token.accept(new HistoryToken.Visitor<HistoryItemHandler>() {

            @Override
            public HistoryItemHandler visitSettings(final HistoryToken historyToken) {
                // Returns a shared singleton, so any state this handler holds is shared by every
                // settings token that maps to it.
                return SettingsHandler.INSTANCE;
            }

            @Override
            public HistoryItemHandler visitMyDraftEntities(final HistoryToken historyToken) {
                return MyEntityDraftsHandler.INSTANCE;
            }

            // Home maps to StartPageHandler, whereas visitStart below maps to
            // PersonalStartPageHandler.
            @Override
            public HistoryItemHandler visitHome(final HistoryToken historyToken) {
                return StartPageHandler.INSTANCE;
            }

            @Override
            public HistoryItemHandler visitSuperAdminFunctions(HistoryToken historyToken) {
                return SuperAdminFunctionsHandler.INSTANCE;
            }

            @Override
            public HistoryItemHandler visitWorkstreamItem(final HistoryToken historyToken) {
                // Builds a new handler with the client factory each time create runs for this kind
                // of token.
                return new WorkstreamMessageHandler(_clientFactory);
            }

            @Override
            public HistoryItemHandler visitWikiEditorVersions(final HistoryToken historyToken) {
                return new WikiVersionsHandler(_clientFactory);
            }

            @Override
            public HistoryItemHandler visitAllEntities(final HistoryToken historyToken) {
                // Created without the client factory, unlike most of the per-call handlers here.
                return new AllEntitiesHistoryHandler();
            }

            @Override
            public HistoryItemHandler visitEntity(final HistoryToken historyToken) {
                return new EntityOverviewHandler(_clientFactory);
            }

            @Override
            public HistoryItemHandler visitEntityVersionCompare(final HistoryToken historyToken) {
                return new EntityVersionComparePageHandler(_clientFactory);
            }

            @Override
            public HistoryItemHandler visitSurvey(final HistoryToken historyToken) {
                return new SurveyDetailsHandler(_clientFactory);
            }

            @Override
            public HistoryItemHandler visitConfigSurvey(final HistoryToken historyToken) {
                return new SurveyCreateOrEditHandler(_clientFactory);
            }

            @Override
            public HistoryItemHandler visitSearchText(final HistoryToken historyToken) {
                return new SearchHandler(_clientFactory);
            }

            @Override
            public HistoryItemHandler visitProfile(final HistoryToken historyToken) {
                return ProfileDetailsHandler.INSTANCE;
            }

            @Override
            public HistoryItemHandler visitStart(final HistoryToken historyToken) {
                return PersonalStartPageHandler.INSTANCE;
            }

            @Override
            public HistoryItemHandler visitFriends(final HistoryToken historyToken) {
                return FriendsHandler.INSTANCE;
            }

            @Override
            public HistoryItemHandler visitInfo(final HistoryToken historyToken) {
                // Info tokens go to the shared footer content handler.
                return FooterContentHandler.INSTANCE;
            }

            @Override
            public HistoryItemHandler visitConfigEntity(final HistoryToken historyToken) {
                return new EntityEditHandler(_clientFactory);
            }

            @Override
            public HistoryItemHandler visitMdlImage(final HistoryToken historyToken) {
                // Image tokens share one handler instance, while album tokens below get a new
                // AlbumOverviewHandler each time.
                return ImageOverviewHandler.INSTANCE;
            }

            @Override
            public HistoryItemHandler visitMdlAlbum(final HistoryToken historyToken) {
                return new AlbumOverviewHandler(_clientFactory);
            }

            @Override
            public HistoryItemHandler visitMdlDocument(HistoryToken historyToken) {
                // Also built without the client factory.
                return new LegacyMDLDocumentHandler();
            }

            @Override
            public HistoryItemHandler visitAlbums(final HistoryToken historyToken) {
                return new AlbumsOverviewHandler(_clientFactory);
            }

            @Override
            public HistoryItemHandler visitModifyDefaultEntityDesign(final HistoryToken historyToken) {
                // Default-entity-design tokens are handled by the shared administration handler
                // instance.
                return AdministrationHandler.INSTANCE;
            }

            @Override
            public HistoryItemHandler visitDrivePreview(HistoryToken historyToken) {
                // Drive-preview tokens map to the shared redirect handler instance.
                return RedirectOldJustDrivePreviewLinkHandler.INSTANCE;
            }

        });
    }
}
