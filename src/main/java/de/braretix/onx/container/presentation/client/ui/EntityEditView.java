/*
 * Lets a presenter give an entity edit view the other tabs it can continue to, each paired with
 * its click handler.
 */
package de.braretix.onx.container.presentation.client.ui;

import com.google.common.collect.ImmutableMap;
import com.google.gwt.event.dom.client.ClickHandler;

import de.braretix.onx.container.shared.model.EditEntityHistoryTokenTabName;

public interface EntityEditView {

	public void addSaveAndContinueButton(final ImmutableMap<EditEntityHistoryTokenTabName, ClickHandler> visibleTabs);

}
