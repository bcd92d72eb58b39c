/*
 * A single stateless presenter that ignores every edit, save, cancel, click, change and unload
 * event. It is used where an inline editor view needs a presenter but nothing should react, such
 * as the preloading editor the factory builds.
 */
package de.braretix.onx.common.presentation.client.ui.editor.impl;

import de.braretix.onx.common.presentation.client.ui.editor.InlineEditorView;

/**
 * Empty inline editor presenter.
 */

public enum EmptyInlineEditorPresenter implements InlineEditorView.Presenter {
	INSTANCE;

	@Override
	public void onEdit(final boolean respectLock) {
		// ignore
	}

	@Override
	public void onSave(final boolean sendNotificationToSubscribers) {
		// ignore
	}

	@Override
	public void onCancel() {
		// ignore
	}

	@Override
	public void onContentClick(final boolean respectLock) {
		// ignore
	}

	@Override
	public void onChange(final boolean dirty) {
		// ignore
	}

	@Override
	public void onUnload() {
		// ignore
	}

	@Override
	public boolean clearOnUnload() {
		return true;
	}

	@Override
	public boolean resetOnLoad() {
		return true;
	}
}
