/*
 * A message composer view that can be shown as a popup.
 */
package de.braretix.gwt.user.client.ui;

public interface MessageComposerPopupView extends MessageComposerView {
	
	/**
	 * Shows the popup.
	 */
	public abstract void show();
	
}
