/*
 * Supplies the wiki editor's fullscreen view and the handler that embeds wiki editors in entity
 * pages.
 */
package de.braretix.onx.wikieditor.presentation.client;

import de.braretix.onx.wikieditor.presentation.client.ui.WikiFullscreenView;

import javax.annotation.Nonnull;

public interface WikiEditorClientFactory {

	@Nonnull
	WikiFullscreenView getWikiFullscreenView();

	@Nonnull
	WikiEditorComponentHandler getComponentHandler();
}
