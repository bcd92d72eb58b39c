/*
 * Turns a version-history navigation token into a page, and builds the links and tokens that lead
 * back to it. createWidget reads the wiki editor id from token parameter 0 and an optional version
 * id from parameter 1. It loads the wiki editor to find its parent entity, then requests that
 * entity's app page with the dashboard tab preset to "WIKI_VERSIONS" and both ids as tab
 * arguments. The static token helpers encode the same two parameters that createWidget decodes,
 * which matches the "LL" parameter types and the two null defaults.
 */
package de.braretix.onx.wikieditor.presentation.client;

import com.ellebex.toro.client.mediator.HistoryItemHandler;
import com.ellebex.toro.client.mediator.HistoryTokenState;
import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.client.mediator.PageTitleCallback;
import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Anchor;
import com.google.gwt.user.client.ui.Hyperlink;
import com.google.gwt.user.client.ui.InlineLabel;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.ClientFactoryImpl;
import de.braretix.onx.common.shared.util.HistoryToken;
import de.braretix.onx.common.shared.util.TokenUtil;
import de.braretix.onx.container.presentation.client.ui.JustEntityAppPage;
import de.braretix.onx.container.presentation.client.ui.WidgetPartOfEntityHistoryItemHandler;
import de.braretix.onx.container.presentation.client.ui.model.SelectedTab;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.container.shared.model.StaticEntityTab;
import de.braretix.onx.wikieditor.presentation.client.ui.WikiVersionsWidget;
import de.braretix.onx.wikieditor.shared.i18n.WikiEditorMessages;
import de.braretix.onx.wikieditor.shared.model.WikiEditor;
import de.braretix.onx.wikieditor.shared.model.WikiEditorId;
import de.braretix.onx.wikieditor.shared.model.WikiVersionId;
import de.braretix.onx.wikieditor.shared.model.WikiVersionTeaser;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * History item handler for the version history of a wiki editor.
 *
 */
@ParametersAreNonnullByDefault
public final class WikiVersionsHandler extends WidgetPartOfEntityHistoryItemHandler {

    /**
     * Message bundle used to format the "version N" labels of every link built here.
     */
    private static final WikiEditorMessages WIKI_EDITOR_MSG = I18nMediator.WIKI_EDITOR_MSG;

    public WikiVersionsHandler(final ClientFactory clientFactory) {
        super(clientFactory);
    }

    @Override
    public void createWidget(final ClientFactory clientFactory,
            final HistoryTokenState state, final HistoryItemHandler.WidgetCreatedCallback callback, final PageTitleCallback titleCallback) {

        // Parameter 0 is read with longParam; parameter 1 is read with getLong. A null from
        // getLong is kept as a null version id, which means no version is preselected.
        final TokenUtil.TokenIdAndParams tokenIdAndParams = state.getTokenIdAndParams();
        final WikiEditorId wikiEditorId = new WikiEditorId(tokenIdAndParams.longParam(0));
        final Long wikiVersionIdParam = tokenIdAndParams.getLong(1);
        final WikiVersionId wikiVersionId = (wikiVersionIdParam == null) ? null : new WikiVersionId(wikiVersionIdParam);

        // The parent entity is only known once the wiki editor is loaded, so the page request has
        // to be nested inside this callback.
        WikiEditorMediator.getInstance().getWikiEditorById(wikiEditorId, new ErrorHandlingAsyncCallback<WikiEditor>() {

            @Override
            public void handleSuccess(final WikiEditor result) {
                // Assumes the wiki editor's parent id is an EntityId; any other parent type would
                // throw a ClassCastException here.
                final EntityId entityId = (EntityId) result.getParentId();
                clientFactory.entityFactory().getJustEntityAppPage(entityId,
                        SelectedTab.create(StaticEntityTab.DASHBOARD.name(), "WIKI_VERSIONS", new String[] { GlobalId.asString(wikiEditorId), GlobalId.asString(wikiVersionId) }),
                        titleCallback, null, new ErrorHandlingAsyncCallback<JustEntityAppPage>(clientFactory) {

                    @Override
                    public void handleSuccess(final JustEntityAppPage page) {
                        // The page is handed over first, then the version-history title is set, so
                        // this title is the last one applied.
                        callback.onWidgetCreated(page);
                        titleCallback.setPageTitle(I18nMediator.WIKI_EDITOR.versionHistory());
                    }
                });
            }
        });
    }

    @Override
    public Object[] getDefaultParams() {
        // Two nulls, one per token parameter: no editor and no selected version.
        return new Object[] { null, null };
    }

    @Override
    public String getParamTypes() {
        // One type letter per token parameter, both Long: the wiki editor id and the version id.
        return "LL";
    }

    @Override
    public void getItemIdOfWidget(final List<?> params, final AsyncCallback<GlobalId> callback) {
        // The item behind this page is the wiki editor from parameter 0; the version id in
        // parameter 1 plays no part here.
        callback.onSuccess(GlobalId.create((Long) params.get(0), ItemType.WIKI_EDITOR));
    }

    @Nonnull
    public static Widget linkToVersion(final WikiVersionsWidget w, final WikiVersionTeaser v) {
        return linkToVersion(w, v.getVersion(), v.getId());
    }

    /**
     * Used inside an already open versions widget: a click calls showVersion instead of
     * navigating. A version without an id gets a non-clickable label with the same text.
     */
    @Nonnull
    public static Widget linkToVersion(final WikiVersionsWidget w, final int version, final @Nullable WikiVersionId versionId) {
        final String text = WIKI_EDITOR_MSG.version(version);
        if (versionId != null) {
            final Anchor versionWidget = new Anchor(text);
            versionWidget.addClickHandler(new ClickHandler() {

                @Override
                public void onClick(final ClickEvent unused) {
                    w.showVersion(versionId);
                }
            });
            return versionWidget;
        }
        else {
            return new InlineLabel(text);
        }
    }

    @Nonnull
    public static Widget linkToVersion(final WikiEditorId id, final WikiVersionTeaser version) {
        // Unlike the widget-bound overload, this link navigates through a history token to the
        // versions page with this version preselected.
        return new Hyperlink(WIKI_EDITOR_MSG.version(version.getVersion()), token(id, version));
    }

    @Nonnull
    public static String token(final WikiEditorId id, @Nullable final WikiVersionTeaser version) {
        // A null teaser gives a null version id, which fills the optional second token parameter.
        final WikiVersionId versionId = (version == null) ? null : version.getId();
        return ClientFactoryImpl.INSTANCE.historyManager().createHistoryItem(HistoryToken.WIKI_EDITOR_VERSIONS, id, versionId);
    }

    /**
     * Returns the history token of the version history without a selected version.
     */
    @Nonnull
    public static String token(final WikiEditorId id) {
        return token(id, null);
    }
}
