/*
 * Widget that renders a native app into a simple panel each time the panel attaches and removes it
 * each time it detaches, passing the same props every time.
 */
package de.braretix.onx.common.presentation.client.ui;

import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class JustNativeAppWidget implements IsWidget {

	private final SimplePanel _panel;

	public JustNativeAppWidget(final JustNativeApp app, final JustNativeApp.JustAppProps props) {
		_panel = new SimplePanel();
		_panel.addAttachHandler(attachEvent -> {
			if (attachEvent.isAttached()) {
				app.render(_panel.getElement(), props);
			} else {
				app.remove();
			}
		});
	}

	@Override
	public Widget asWidget() {
		return _panel;
	}

}
