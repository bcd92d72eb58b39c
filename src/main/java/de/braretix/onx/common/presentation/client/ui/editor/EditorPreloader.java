package de.braretix.onx.common.presentation.client.ui.editor;

/**
 * Allows preloading editor.
 */
public interface EditorPreloader {

	/**
	 * Called to trigger preloading of editor component.
	 */
	void preloadCKEditor();
}
