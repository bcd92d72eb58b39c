/*
 * Wraps an inline raw editor in a simple panel. The constructor builds the presenter from the
 * client factory's editor parts, the shared raw editor service proxy, the host's editor toolbar
 * and the current locale. It then lets the presenter place its view into the panel, which asWidget
 * returns.
 */
package de.braretix.onx.raweditor.presentation.client.ui;

import com.ellebex.toro.client.event.GlobalEventManager;
import com.ellebex.toro.client.mediator.I18nMediator;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.gwt.i18n.dynamic.client.LocaleInfo;
import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.raweditor.presentation.client.RawEditorMediator;
import de.braretix.onx.raweditor.shared.model.RawEditorVersion;

import javax.annotation.Nonnull;

public class InlineRawEditorComponentWidget implements IsWidget {
	private final SimplePanel _editorContainer;
	private final InlineRawEditorPresenter _presenter;

	public InlineRawEditorComponentWidget(@Nonnull final RawEditorVersion rawEditorVersion, @Nonnull final ClientFactory clientFactory) {
		_editorContainer = new SimplePanel();
		// The locale name is trimmed here; the presenter hands it to the view as the editor
		// language each time editing starts.
		_presenter = new InlineRawEditorPresenter(clientFactory.editorClientFactory(), rawEditorVersion,
				RawEditorMediator.getInstance(), clientFactory.popupHelper(), clientFactory.getHostPropertiesBean()
						.getEditorToolbar(), LocaleInfo.getCurrentLocaleName().trim(), clientFactory.historyManager(), GlobalEventManager.getInstance(),I18nMediator.RAW_EDITOR);
		_presenter.showIn(_editorContainer);
	}

	@Override
	public Widget asWidget() {
		return _editorContainer;
	}
}
