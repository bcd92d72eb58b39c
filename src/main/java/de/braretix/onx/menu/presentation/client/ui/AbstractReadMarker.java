package de.braretix.onx.menu.presentation.client.ui;

import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Composite;

import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.menu.presentation.client.WorkstreamReadMediator;

import javax.annotation.Nonnull;

/**
 * A marker shown while an item has unread content: while attached it is registered with the
 * {@link WorkstreamReadMediator} and becomes visible when the item is unread. Subclasses call
 * initWidget.
 */
public abstract class AbstractReadMarker extends Composite {

    private final ItemId _id;

    private final WorkstreamReadMediator _workstreamReadMediator;

    private HandlerRegistration _registration;

    protected AbstractReadMarker(@Nonnull final ItemId id, @Nonnull final WorkstreamReadMediator workstreamReadMediator) {
        _id = id;
        _workstreamReadMediator = workstreamReadMediator;
    }

    @Nonnull
    protected ItemId getItemId() {
        return _id;
    }

    @Override
    protected void onLoad() {
        super.onLoad();
        // Keeps a repeated onLoad from registering a second callback while the first registration
        // is still held.
        if (_registration == null) {
            _registration = _workstreamReadMediator.register(_id, new AsyncCallback<Boolean>() {
                @Override
                public void onSuccess(final Boolean read) {
                    // Null counts as read, so the marker shows only for an explicit false.
                    setVisible(read != null && !read);
                }

                @Override
                public void onFailure(final Throwable caught) {
                    // the state is unknown: no marker
                    setVisible(false);
                }
            });
        }
    }

    @Override
    protected void onUnload() {
        // Removing the registration stops callbacks to a detached marker. Clearing it lets the
        // next onLoad register again.
        if (_registration != null) {
            _registration.removeHandler();
            _registration = null;
        }
        super.onUnload();
    }
}
