/*
 * A message composer view that can also be used as a widget.
 */
package de.braretix.gwt.user.client.ui;

import com.google.gwt.user.client.ui.IsWidget;

public interface MessageComposerWidgetView extends MessageComposerView, IsWidget {
	
}
