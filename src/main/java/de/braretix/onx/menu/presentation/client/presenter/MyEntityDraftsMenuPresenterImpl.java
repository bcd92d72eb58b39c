package de.braretix.onx.menu.presentation.client.presenter;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.google.gwt.user.client.rpc.AsyncCallback;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.events.EventManager;
import de.braretix.onx.container.presentation.client.EntityChangedEvent;
import de.braretix.onx.container.presentation.client.EntityVersionChangedEvent;
import de.braretix.onx.menu.presentation.client.ui.MyEntityDraftsMenuView;
import de.braretix.onx.menu.shared.model.ExpandStatus;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Shows the number of the user's drafts in the drafts link of the left menu, e.g. "My drafts (3)";
 * with auto hide the link is hidden while there are none. The number is loaded when the link is
 * attached and again after every change of an entity or entity version.
 */
@ParametersAreNonnullByDefault
public class MyEntityDraftsMenuPresenterImpl implements MyEntityDraftsMenuView.MyEntityDraftsMenuPresenter {

    private final ClientFactory _clientFactory;

    private final boolean _autoHide;

    private final MyEntityDraftsMenuView _view;

    private EventManager.EventManagerHelper _eventManagerHelper;

    public MyEntityDraftsMenuPresenterImpl(final ClientFactory clientFactory, final boolean autoHide,
            final ExpandStatus expandStatus, final boolean hasChildren) {
        _clientFactory = clientFactory;
        _autoHide = autoHide;
        // The view starts with label(0), the bare text without a number, until the first count
        // arrives.
        _view = clientFactory.menuFactory().myDraftsMenuView(this, label(0), expandStatus, hasChildren);
        // hidden until the number is known, so that an empty entry does not flash
        _view.setVisible(!autoHide);
    }

    @Override
    public void viewAttached() {
        // Every entity or version change sends a new count request.
        _eventManagerHelper = _clientFactory.eventManager().helper()
                .registerListener(EntityVersionChangedEvent.class, event -> loadCount())
                .registerListener(EntityChangedEvent.class, event -> loadCount());
        // Loaded once right away, since no change event may come while the link is shown.
        loadCount();
    }

    @Override
    public void viewDetached() {
        // The helper is null before the first attach and after a detach, so a second detach does
        // nothing.
        if (_eventManagerHelper != null) {
            _eventManagerHelper.onUnloadRemoveHandlersFromManager();
            _eventManagerHelper = null;
        }
    }

    @Override
    @Nonnull
    public MyEntityDraftsMenuView getView() {
        return _view;
    }

    private void loadCount() {
        _clientFactory.entityVersionFactory().controller().getMyDraftCount(new AsyncCallback<Integer>() {
            @Override
            public void onSuccess(final Integer count) {
                // A null count is treated as zero, which hides the link under auto hide.
                final int drafts = count != null ? count : 0;
                _view.setLabel(label(drafts));
                // Without auto hide the link is always shown; with it, only for one or more
                // drafts.
                _view.setVisible(!_autoHide || drafts > 0);
            }

            @Override
            public void onFailure(final Throwable caught) {
                // the link stays as it is; the drafts page shows the error when it is opened
            }
        });
    }

    @Nonnull
    private static String label(final int drafts) {
        final String text = I18nMediator.getEntityConstantsByEntityType(null).myDrafts();
        // With the default text, 3 drafts give "My drafts (3)"; 0 gives the bare text, never
        // "(0)".
        return drafts > 0 ? text + " (" + drafts + ")" : text;
    }
}
