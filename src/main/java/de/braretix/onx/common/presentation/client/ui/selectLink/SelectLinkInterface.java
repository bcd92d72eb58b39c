/*
 * Contract for link selection, offered either as a popup or as an embeddable widget delivered
 * asynchronously. Parameters are non-null unless marked @Nullable.
 */
package de.braretix.onx.common.presentation.client.ui.selectLink;

import com.google.gwt.user.client.Command;
import com.google.gwt.user.client.rpc.AsyncCallback;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.container.shared.model.EntityId;

import java.util.List;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface SelectLinkInterface {
	void showLinkPopup(
		ClientFactory clientFactory,
		@Nullable EntityId currentEntityId,
		String oldHref,
		@Nullable final List<String> anchors,
		AsyncCallback<SelectedLink> callback,
		@Nullable Command cancelCallback);

	/**
	 * Unlike showLinkPopup, this displays nothing: the result arrives through onWidgetCreated, and
	 * the caller decides where to place the widget.
	 */
	void createLinkPopupWidget(
		ClientFactory clientFactory,
		@Nullable EntityId currentEntityId,
		@Nullable String oldHref,
		@Nullable final List<String> anchors,
		@Nullable AsyncCallback<SelectedLink> callback,
		@Nullable Command cancelCallback,
		AsyncCallback<SelectLinkWidgetImpl> onWidgetCreated);
}
