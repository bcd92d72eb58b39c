/*
 * Loads an album by id and, once it arrives, builds the page for it and hands that page to the
 * widget-created callback. The page depends on the album's parent id, which is checked with a
 * visitor. An entity parent gets that entity's app page with the albums tab opened on this album.
 * Any other parent gets a plain base page with a breadcrumb header and an AlbumOverviewWidget. A
 * PermissionDeniedException gives a no-permission error page through the same callback, and other
 * failures go to the default error handling.
 */
package de.braretix.onx.album.presentation.client.ui.presenters;

import com.ellebex.toro.client.mediator.HistoryItemHandler;
import com.ellebex.toro.client.mediator.PageTitleCallback;
import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.ellebex.toro.common.shared.model.PermissionDeniedException;

import de.braretix.onx.album.presentation.client.AlbumMediator;
import de.braretix.onx.album.presentation.client.ui.AlbumOverviewWidget;
import de.braretix.onx.album.shared.model.Album;
import de.braretix.onx.album.shared.model.AlbumId;
import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.presenter.ErrorPagePresenter;
import de.braretix.onx.common.presentation.client.ui.BreadCrumbWidget;
import de.braretix.onx.common.presentation.client.ui.JustBasePage;
import de.braretix.onx.common.presentation.client.ui.SmallHeaderView;
import de.braretix.onx.common.presentation.client.ui.SmallHeaderViewPresenter;
import de.braretix.onx.container.presentation.client.ui.JustEntityAppPage;
import de.braretix.onx.container.presentation.client.ui.model.SelectedTab;
import de.braretix.onx.container.shared.model.DefaultItemIdVisitor;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.StaticEntityTab;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class AlbumDetailsPresenter {

    public AlbumDetailsPresenter(final AlbumId albumId, final boolean equals,
            final HistoryItemHandler.WidgetCreatedCallback callback, final ClientFactory clientFactory, final PageTitleCallback titleCallback) {
        // Nothing is built until the album is loaded. The callback fires only on success or on the
        // permission-denied path.
        AlbumMediator.getInstance().getAlbumById(albumId, new ErrorHandlingAsyncCallback<Album>() {

            @Override
            public void handleSuccess(final Album result) {
                result.getParentId().accept(new DefaultItemIdVisitor<Object>() {

                    @Override
                    public Object visit(final EntityId entityId) {
                        // The tab arguments carry the album id as a string and the flag as text,
                        // for example "true". The entity page comes back asynchronously, and only
                        // its success reaches the callback.
                        clientFactory.entityFactory().getJustEntityAppPage(entityId,
                                SelectedTab.create(StaticEntityTab.ALBUMS.name(), "ALBUM",
                                        new String[] {GlobalId.asString(albumId), Boolean.toString(equals)}), titleCallback,
                                null,
                                new ErrorHandlingAsyncCallback<JustEntityAppPage>(clientFactory) {

                                    @Override
                                    public void handleSuccess(final JustEntityAppPage page) {
                                        callback.onWidgetCreated(page);
                                    }
                        });
                        // The visitor's return value is not used by this code.
                        return this;
                    }

                    @Override
                    public Object visitDefault(final ItemId itemId) {
                        final JustBasePage page = clientFactory.commonClientFactory().justBasePage();
                        final SmallHeaderView genericHeader = new SmallHeaderViewPresenter(clientFactory).getView();
                        final BreadCrumbWidget breadCrumbWidget = new BreadCrumbWidget();
                        // The breadcrumb is built for the album itself, with the same true flag
                        // that the entity branch's history tokens use.
                        breadCrumbWidget.set(albumId, true);
                        genericHeader.setBreadcrumb(breadCrumbWidget);
                        final AlbumOverviewWidget content = new AlbumOverviewWidget(albumId, equals, titleCallback,
                                clientFactory);
                        page.setHeader(genericHeader);
                        page.setContent(content);
                        callback.onWidgetCreated(page);
                        return this;
                    }
                });
            }

            @Override
            public void handleFailure(final Throwable cause) {
                // Permission errors are shown as an in-app page through the widget callback
                // instead of the generic failure handling. The early return keeps
                // super.handleFailure from also running.
                if (cause instanceof PermissionDeniedException) {
                    final ErrorPagePresenter errorPresenter = new ErrorPagePresenter(clientFactory, callback);
                    final JustBasePage errorPage = clientFactory.commonClientFactory().justBasePage();
                    errorPresenter.show(errorPage, clientFactory.localizedMessages().basicConstants().noPermission());
                    return;
                }
                super.handleFailure(cause);
            }
        });
    }
}
