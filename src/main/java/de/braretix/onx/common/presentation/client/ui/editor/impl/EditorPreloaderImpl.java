/*
 * Loads the rich-text editor once ahead of use. The first preloadCKEditor call moves the state
 * from PRISTINE to LOADING, attaches the given editor view inside a styled panel on the root
 * panel, and starts inline editing after a one-second timer. When the editor reports that it has
 * started, the callback marks LOADED, logs the elapsed time, stops editing with empty content and
 * detaches the panel.
 */
package de.braretix.onx.common.presentation.client.ui.editor.impl;

import com.ellebex.toro.util.client.LoggingUtil;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Panel;
import com.google.gwt.user.client.ui.RootPanel;

import de.braretix.onx.common.presentation.client.ui.editor.EditorPreloader;
import de.braretix.onx.common.presentation.client.ui.editor.InlineEditorView;

import java.util.Date;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Allows preloading editor.
 */

@ParametersAreNonnullByDefault
public class EditorPreloaderImpl implements EditorPreloader {

	private static final int LOAD_DELAY_MS = 1000;

	private enum State {
		PRISTINE, LOADING, LOADED
	}

	private State _state = State.PRISTINE;

	/** editor that is preloaded */
	private final InlineEditorView _inlineEditorView;

	/**
	 * Instantiates a new EditorPreloaderImpl.
	 */
	public EditorPreloaderImpl(final InlineEditorView inlineEditorView) {
		_inlineEditorView = inlineEditorView;
		// Clears the upload URL on the preload editor, since it is never used for real editing.
		_inlineEditorView.setFilebrowserUploadUrl("");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void preloadCKEditor() {
		// Any call after the first returns here, also while loading is still under way, so the
		// editor is not started a second time.
		if (_state != State.PRISTINE) {
			return;
		}
		LoggingUtil.info(this, "Preloading CKEditor triggered");
		_state = State.LOADING;

		final Panel p = new FlowPanel();
		p.addStyleName("preload-ckeditor");

		RootPanel.get().add(p);
		p.add(_inlineEditorView);
		new Timer() {

			@Override
			public void run() {
				final long startTime = new Date().getTime();
				_inlineEditorView.startInlineEditing(() -> {
					_state = State.LOADED;
				LoggingUtil.info(this, "CKEditor preloaded (" + (new Date().getTime() - startTime) + " ms)");
				_inlineEditorView.stopInlineEditing("");
				p.removeFromParent();
			});
		}
		}.schedule(LOAD_DELAY_MS);
	}
}
