/*
 * Resolves an old document link, whose history token carries a numeric id, by asking the redirect
 * controller for the target of "DOCUMENT," plus that id. When the target is a drive document, the
 * handler leads to that document's preview. For a deep link it rewrites the current history entry
 * to the preview link; otherwise it opens the preview from the current page. Any other target
 * produces a 404 widget, and only that path hands a widget to the callback.
 */
package de.braretix.onx.document.presentation.client.ui;

import com.ellebex.toro.client.mediator.AbstractHistoryItemHandler;
import com.ellebex.toro.client.mediator.HistoryItemHandler;
import com.ellebex.toro.client.mediator.HistoryTokenState;
import com.ellebex.toro.client.mediator.PageTitleCallback;
import com.ellebex.toro.client.ui.FourOhFourWidget;
import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.google.common.base.Optional;
import com.google.gwt.user.client.History;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.PreviewManager;
import de.braretix.onx.common.presentation.shared.model.RedirectTarget;
import de.braretix.onx.container.shared.model.DefaultItemIdVisitor;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.drive.shared.model.DriveDocumentId;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Handler for old legacy document links.
 */
@ParametersAreNonnullByDefault
public final class LegacyMDLDocumentHandler extends AbstractHistoryItemHandler
{

    @Override
    public void createWidget(final ClientFactory clientFactory,
                             final HistoryTokenState currentHistoryState,
                             final HistoryItemHandler.WidgetCreatedCallback callback,
                             final PageTitleCallback titleCallback)
    {
        // For example, a token whose first parameter is 42 produces the lookup key "DOCUMENT,42".
        final String oldDocumentId = "DOCUMENT," + currentHistoryState.getTokenIdAndParams().longParam(0);

        clientFactory.commonClientFactory().redirectController().getRedirectinfo(oldDocumentId, new ErrorHandlingAsyncCallback<RedirectTarget>(clientFactory)
        {
            @Override
            public void handleSuccess(final RedirectTarget redirectTarget)
            {
                // The visitor maps a DriveDocumentId to a present Optional and every other kind of
                // item id to absent, so only drive documents lead to a preview.
                final Optional<DriveDocumentId> driveDocumentId = redirectTarget.getTargetId().accept(new DefaultItemIdVisitor<Optional<DriveDocumentId>>()
                {

                    @Override
                    public Optional<DriveDocumentId> visitDefault(final ItemId itemId)
                    {
                        return Optional.absent();
                    }

                    @Override
                    public Optional<DriveDocumentId> visit(final DriveDocumentId driveDocumentId)
                    {
                        return Optional.of(driveDocumentId);
                    }
                });

                // redirect to the preview.
                if (driveDocumentId.isPresent())
                {
                    // The parent id is optional; when it is absent, null is passed on to the
                    // preview link or preview.
                    final Optional<ItemId> documentParentId = redirectTarget.getParentId();

                    // we redirect if it is a deeplink
                    final boolean isDeepLink = (currentHistoryState.getPreviousHistoryItem() == null);

                    // With no previous history item the page was opened directly. The legacy token
                    // is then replaced in history by the preview link rather than having an entry
                    // pushed on top, so going back does not return to it.
                    if (isDeepLink)
                    {
                        redirectToDocumentPreview(documentParentId.orNull(), driveDocumentId.get());
                    }
                    else
                    {
                        openDocumentPreview(documentParentId.orNull(), driveDocumentId.get());
                    }
                }
                else
                {
                    // fallback
                    callback.onWidgetCreated(new FourOhFourWidget(clientFactory));
                }
            }
        });
    }

    private void redirectToDocumentPreview(@Nullable final ItemId documentParentId, final DriveDocumentId driveDocumentId)
    {
        final String link = PreviewManager.getPreviewLink(driveDocumentId, documentParentId);
        History.replaceItem(link);
    }

    private void openDocumentPreview(@Nullable final ItemId documentParentId, final DriveDocumentId driveDocumentId)
    {
        PreviewManager.openPreview(driveDocumentId, documentParentId);
    }

    @Override
    public String getParamTypes()
    {
        // createWidget reads its single parameter with longParam(0).
        return "L";
    }

    @Override
    public Object[] getDefaultParams()
    {
        // Returns null; no default parameters are supplied.
        return null;
    }

}
