/*
 * Shows the wiki presenter's content inside a fullscreen view. The view is built by the component
 * factory with this presenter attached. show places the inherited content into the fullscreen
 * view's container before displaying it. Closing is refused while there are unsaved changes, and a
 * save-or-discard notification is posted instead. A clean close hides the view and then tells the
 * parent callback.
 */
package de.braretix.onx.multiwiki.presentation.client.ui.presenters;

import com.ellebex.toro.client.event.GlobalEventManager;
import com.ellebex.toro.client.mediator.HistoryManager;

import de.braretix.onx.common.presentation.client.ui.FullscreenView;
import de.braretix.onx.common.presentation.client.ui.editor.EditorClientFactory;
import de.braretix.onx.container.shared.i18n.EntityConstants;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.multiwiki.presentation.client.MultiWikiComponentFactory;
import de.braretix.onx.multiwiki.presentation.shared.MultiWikiControllerAsync;
import de.braretix.onx.multiwiki.shared.i18n.MultiWikiMessages;
import de.braretix.onx.multiwiki.shared.model.MultiWikiClientModel;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class MultiWikiFullscreenPresenter extends MultiWikiPresenter implements
    FullscreenView.Presenter {

  private final MultiWikiComponentFactory _componentFactory;

  private final FullscreenView.OnFullscreenClosedCallback _parentCallback;

  private final FullscreenView _fullscreenView;

  public MultiWikiFullscreenPresenter(final FullscreenView.OnFullscreenClosedCallback onCloseCallback,
      final MultiWikiComponentFactory componentFactory, final EntityConstants entityConstants,
      final MultiWikiControllerAsync controller, final EditorClientFactory editorFactory,
      final MultiWikiClientModel wiki, final EntityId parentId, final String toolbar,
      final boolean browserSearchEnabled, final HistoryManager historyManager,
      final GlobalEventManager globalEventManager, final MultiWikiMessages i18n) {
    super(componentFactory, entityConstants, controller, editorFactory, wiki, parentId, toolbar, browserSearchEnabled,
        historyManager, globalEventManager, i18n);
    _componentFactory = componentFactory;
    _parentCallback = onCloseCallback;
    // The view is built after the superclass is set up, so it gets a presenter whose wiki state
    // already exists.
    _fullscreenView = componentFactory.multiWikiFullscreenView(this);
  }

  @Override
  public void onClose() {
    // With unsaved edits the view stays open and the parent callback is not called. The user must
    // save or discard before a later close succeeds.
    if (isDirty()) {
      _componentFactory.overlayNotificationListPresenter()
          .addNotification(_componentFactory.multiWikiMessages().saveOrDiscardChanges());
    } else {
      _fullscreenView.hide();
      _parentCallback.handleFullscreenClosed();
    }
  }

  public void show() {
    // The content goes into the container first, so the view has something to display when it
    // appears.
    super.showIn(_fullscreenView.getContentContainer());
    _fullscreenView.show();
  }

}
