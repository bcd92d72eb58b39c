/*
 * Builds the link-selection UI, either as a dialog shown right away or as a bare widget handed
 * back through a callback. For the widget path it first settles which entity the link belongs to:
 * the given id, else the mediator's current entity, else none. It then builds the widget from that
 * entity's data and attaches the selection and cancel callbacks before passing the widget on.
 */
package de.braretix.onx.common.presentation.client.ui.selectLink;

import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.google.gwt.user.client.Command;
import com.google.gwt.user.client.rpc.AsyncCallback;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.container.presentation.client.EntityMediator;
import de.braretix.onx.container.shared.model.EntityDetails;
import de.braretix.onx.container.shared.model.EntityDetailsNotVisibleException;
import de.braretix.onx.container.shared.model.EntityDetailsPublicData;
import de.braretix.onx.container.shared.model.EntityId;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class SelectLinkImpl implements SelectLinkInterface {

	@Override
	public void showLinkPopup(
					final ClientFactory clientFactory,
					final EntityId currentEntityId,
					final String oldHref,
					final List<String> anchors,
					final AsyncCallback<SelectedLink> callback,
					final Command cancelCallback) {
		// Showing is not delayed: the dialog's content is filled in later, once the inner widget
		// has been created asynchronously.
		final SelectLinkPopup popup = new SelectLinkPopup(clientFactory,
				currentEntityId, oldHref, anchors, callback, cancelCallback);
		popup.show();
	}

	@Override
	public void createLinkPopupWidget(final ClientFactory clientFactory, final EntityId currentEntityId,
			final String oldHref, final List<String> anchors, final AsyncCallback<SelectedLink> callback,
			final Command cancelCallback, final AsyncCallback<SelectLinkWidgetImpl> onWidgetCreated) {
		// Both lookup paths below share this callback, so cached loading and loading by id end in
		// the same widget construction.
		ErrorHandlingAsyncCallback<EntityDetails> loadEntityCallback = new ErrorHandlingAsyncCallback<EntityDetails>() {
			@Override
			public void handleSuccess(final EntityDetails result) {
				createSelectLinkWidget(clientFactory, result, oldHref, anchors, callback, cancelCallback, onWidgetCreated);
			}

			@Override
			public void handleFailure(final Throwable cause) {
				// A not-visible failure still carries entity data, since it is passed where public
				// entity data is expected. The widget is built from that data instead of an error
				// being reported.
				if (cause instanceof EntityDetailsNotVisibleException) {
					createSelectLinkWidget(clientFactory, (EntityDetailsNotVisibleException) cause, oldHref, anchors,
							callback, cancelCallback, onWidgetCreated);
				} else {
					// Other failures go through the default error handling and are also reported
					// to the waiting caller, which would otherwise never get a widget.
					super.handleFailure(cause);
					onWidgetCreated.onFailure(cause);
				}
			}
		};

		// Without an explicit id, the mediator's current entity is used. If there is none either,
		// the widget is built with no entity at all.
		if (currentEntityId == null) {
			if (EntityMediator.getInstance().getCurrentEntityId() != null) {
				EntityMediator.getInstance().getCurrentEntityCached(loadEntityCallback);
			} else {
				createSelectLinkWidget(clientFactory, null, oldHref, anchors, callback, cancelCallback, onWidgetCreated);
			}
		} else {
			EntityMediator.getInstance().getDetailsById(currentEntityId, loadEntityCallback);
		}
	}

	private void createSelectLinkWidget(@Nonnull final ClientFactory clientFactory, @Nullable final EntityDetailsPublicData entity,
			@Nullable final String oldHref,@Nonnull final List<String> anchors,
			@Nullable final AsyncCallback<SelectedLink> callback, final Command cancelCallback,
			@Nonnull final AsyncCallback<SelectLinkWidgetImpl> onWidgetCreated) {
		SelectLinkWidgetImpl w = new SelectLinkWidgetImpl(clientFactory, entity, oldHref, anchors);
		w.setCallback(callback);
		w.setCancelCallback(cancelCallback);
		onWidgetCreated.onSuccess(w);
	}
}
