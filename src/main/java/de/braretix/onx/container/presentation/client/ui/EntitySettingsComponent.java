/*
 * Exposes, through JsInterop, a component that takes over a host DOM element and fills it with an
 * entity's settings editor. render parses the id and loads the edit model for the given tab
 * asynchronously. A visitor then builds the widget into the content panel, and submit results
 * reach JavaScript as the tab name string. remove empties and detaches the wrapped element.
 */
package de.braretix.onx.container.presentation.client.ui;

import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.google.gwt.dom.client.Element;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.gwt.jsinterop.Callback;
import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.ClientFactoryImpl;
import de.braretix.onx.container.presentation.client.EntityMediator;
import de.braretix.onx.container.presentation.shared.model.entityedit.AbstractEntityEditModel;
import de.braretix.onx.container.shared.model.EditEntityHistoryTokenTabName;
import de.braretix.onx.container.shared.model.EntityId;

import javax.annotation.ParametersAreNonnullByDefault;

import jsinterop.annotations.JsConstructor;
import jsinterop.annotations.JsType;

@ParametersAreNonnullByDefault
@JsType(namespace = "just.toro", name = "EntitySettingsComponent")
public class EntitySettingsComponent {

	final ClientFactory _clientFactory = ClientFactoryImpl.INSTANCE;

	private final HTMLPanel _rootPanel;

	private final SimplePanel _contentPanel;

	@JsConstructor
	public EntitySettingsComponent(final Element element) {
		// HTMLPanel.wrap expects an element already attached to the document. Existing child
		// widgets are cleared before the single content panel is added.
		this._rootPanel = HTMLPanel.wrap(element);
		_rootPanel.clear();

		this._contentPanel = new SimplePanel();
		_rootPanel.add(_contentPanel);
	}

	public void render(final String entityIdString, final String settingsTab, final Callback<String> submitCallback, final Callback<String> cancelCallback) {

		final EntityId entityId = EntityId.parse(entityIdString);
		// An id that cannot be parsed returns silently, and neither callback is invoked.
		if (entityId == null) {
			return;
		}

		// Converts the chosen tab enum to its name for JavaScript, or passes null when no tab is
		// given.
		final Callback<EditEntityHistoryTokenTabName> internalCallback = tab -> submitCallback.call(tab != null ? tab.name() : null);
		// valueOf throws for an unknown tab name, and this happens before any request is sent.
		final EditEntityHistoryTokenTabName tabName = EditEntityHistoryTokenTabName.valueOf(settingsTab);
		final EntityId currentLayoutEntityId = EntityMediator.getInstance().getCurrentLayoutEntityId();
		ClientFactoryImpl.INSTANCE.entityFactory().entityEditRemoteService().getEditModel(entityId, tabName, currentLayoutEntityId, new ErrorHandlingAsyncCallback<AbstractEntityEditModel>() {

			@Override
			public void handleSuccess(final AbstractEntityEditModel editModel) {
				// Each successful load replaces the panel's widget, so with overlapping render
				// calls the last reply wins. Failures go to ErrorHandlingAsyncCallback's own
				// handling.
				Widget widget = editModel.accept(new EntityModifyTabContentCreator(_clientFactory, entityId, internalCallback, cancelCallback));
				_contentPanel.setWidget(widget);
			}
		});
	}

	public void remove() {
		// Child widgets are cleared first, then the wrapped panel itself is detached.
		_rootPanel.clear();
		_rootPanel.removeFromParent();
	}
}
