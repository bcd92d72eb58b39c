/*
 * Base for popup upload handlers in which onUploadStarted does nothing.
 */
package de.braretix.onx.album.presentation.client.ui;

public abstract class DefaultPopupUploadHandler implements ImageUploadPopup.PopupUploadHandler {
	@Override
	public void onUploadStarted() {
	}
}
