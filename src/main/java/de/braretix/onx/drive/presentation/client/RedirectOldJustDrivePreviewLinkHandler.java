/*
 * Handles history tokens in an older drive preview-link form by rewriting the history entry into
 * the current preview navigation instead of building a widget. createWidget reads the document id
 * and parent item id from the token parameters and then chooses between two paths, depending on
 * whether a page is already shown.
 */
package de.braretix.onx.drive.presentation.client;

import com.ellebex.toro.client.mediator.AbstractHistoryItemHandler;
import com.ellebex.toro.client.mediator.HistoryItemHandler;
import com.ellebex.toro.client.mediator.HistoryTokenState;
import com.ellebex.toro.client.mediator.PageTitleCallback;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.user.client.History;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.PreviewManager;
import de.braretix.onx.common.shared.util.TokenUtil;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.drive.shared.model.DriveDocumentId;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public final class RedirectOldJustDrivePreviewLinkHandler extends AbstractHistoryItemHandler {

  /**
   * One shared instance; the private constructor prevents others.
   */
  public static final RedirectOldJustDrivePreviewLinkHandler INSTANCE =
      new RedirectOldJustDrivePreviewLinkHandler();

  private RedirectOldJustDrivePreviewLinkHandler() {
  }

  @Override
  public void createWidget(
      final ClientFactory clientFactory,
      final HistoryTokenState state,
      final HistoryItemHandler.WidgetCreatedCallback callback,
      final PageTitleCallback titleCallback) {
    // The first parameter is the document id string, and the second is parsed into the parent
    // ItemId.
    final TokenUtil.TokenIdAndParams tokenIdAndParams = state.getTokenIdAndParams();
    final DriveDocumentId documentId =
        new DriveDocumentId(tokenIdAndParams.stringParam(0));
    final ItemId parentId = ItemId.parse(tokenIdAndParams.getString(1));
    final String previousToken = state.getPreviousHistoryItem();
    // With an earlier token and a visible widget, the old token is put back in place and the
    // history manager is told to skip that change so the current page is not rebuilt. The preview
    // then opens on top once the current event finishes.
    if (previousToken != null && clientFactory.historyManager().getCurrentWidget() != null) {
      clientFactory.historyManager().ignoreNextHistoryChange();
      History.replaceItem(previousToken);
      Scheduler.get().scheduleDeferred(() -> PreviewManager.openPreview(documentId, parentId));
    } else {
      // On a direct visit with no page to return to, the entry is replaced by the preview link
      // itself.
      final String previewLink = PreviewManager.getPreviewLink(documentId, parentId);
      History.replaceItem(previewLink);
    }
  }

  @Override
  public Object[] getDefaultParams() {
    // Three null defaults match the three string parameters declared by "SSS"; only the first two
    // are read.
    return new Object[] { null, null, null };
  }

  @Override
  public String getParamTypes() {
    return "SSS";
  }

}
