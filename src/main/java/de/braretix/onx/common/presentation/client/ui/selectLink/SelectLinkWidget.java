/*
 * Placeholder panel that asks the mediator for the real link widget and inserts it once it
 * arrives. Calls made before then are queued as commands and replayed in order when the widget is
 * set.
 */
package de.braretix.onx.common.presentation.client.ui.selectLink;

import com.google.gwt.user.client.Command;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.SimplePanel;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.container.shared.model.EntityId;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class SelectLinkWidget extends SimplePanel {
	/**
	 * Holds commands waiting for the inner widget. The list is emptied after each replay, so no
	 * command runs twice.
	 */
	private final List<Command> _commands = new ArrayList<Command>();
	private SelectLinkWidgetImpl _selectLinkWidgetImpl = null;

	public SelectLinkWidget(@Nonnull final ClientFactory clientFactory, @Nullable final EntityId currentEntityId, final String oldHref,
			@Nonnull final List<String> anchors, final AsyncCallback<SelectedLink> callback, final Command cancelCallback) {
		SelectLinkMediator.getInstance().createLinkPopupWidget(clientFactory, currentEntityId, oldHref, anchors, callback, cancelCallback,
				new AsyncCallback<SelectLinkWidgetImpl>() {
					@Override
					public void onSuccess(final SelectLinkWidgetImpl w) {
						_selectLinkWidgetImpl = w;
						setWidget(w);
						runCommandsWhenLoaded();
					}

					@Override
					public void onFailure(final Throwable caught) {
						// Creation failures are forwarded only to the selection callback, and the
						// panel stays empty.
						if (callback != null) {
							callback.onFailure(caught);
						}
					}
				});
	}

	private void runCommandsWhenLoaded() {
		if (_selectLinkWidgetImpl != null) {
			for (final Command c : _commands) {
				c.execute();
			}
			_commands.clear();
		}
	}

	/**
	 * May be called before the inner widget exists; in that case the clear is deferred until the
	 * widget arrives.
	 */
	public void clearInput() {
		_commands.add(new Command() {
			@Override
			public void execute() {
				_selectLinkWidgetImpl.clearInput();
			}
		});
		runCommandsWhenLoaded();
	}
}
