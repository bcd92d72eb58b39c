package de.braretix.onx.common.presentation.client.ui.editor.impl;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.core.client.JsArrayString;

import de.braretix.gwt.ckeditor.CKEditor;
import de.braretix.onx.common.presentation.client.ui.editor.JustEditorPluginHandler;

/**
 * Implementation of {@link JustEditorPluginHandler} that provides no-op implementation that could be used in cases when there is no editor associated.
 */

public enum EmptyJustEditorPluginHandler implements JustEditorPluginHandler {
	/**
	 * Stateless singleton shared by all editors without plugins.
	 */
	INSTANCE;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void openPicSelectPopup(final String src, final String width, final String height, final String hspace, final String vspace, final String border, final String align, final String alt,
			final JavaScriptObject insertPicCallback, final JavaScriptObject cancelCallback) {
		// empty
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void openLinkSelectPopup(final String oldHref, final JsArrayString anchors, final JavaScriptObject linkCallback, final JavaScriptObject cancelCallback) {
		// empty
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public native void bindToEditor(CKEditor editor, int count) /*-{
		//empty
	}-*/;

}
