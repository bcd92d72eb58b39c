/*
 * Panel that stacks widgets as rows, tagging each added child with the "content-row" style.
 */
package de.braretix.onx.common.presentation.client.ui.overlay;

import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.IsWidget;

import javax.annotation.Nonnull;

public class ContentDetailsTypeSpecificWidget extends FlowPanel {
	public void addRow(@Nonnull final IsWidget child) {
		child.asWidget().addStyleName("content-row");
		add(child);
	}
}
