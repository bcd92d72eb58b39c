/*
 * Builds editor views and helpers on request, taking the event manager and client logger from the
 * wrapped client factory. Most methods return a new object on each call. The lock manager and the
 * preloader are created on first use and then kept, so all callers share one lock state and one
 * preloaded editor. Inline editor views get a fresh plugin handler bound to their parent id. The
 * preloader's editor instead uses the empty handler and presenter, with editing and the
 * notifications option switched off.
 */
package de.braretix.onx.common.presentation.client.ui.editor.impl;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.ui.components.CheckboxListInlineEditView;
import de.braretix.onx.common.presentation.client.ui.components.InlineEditReadOnlyEditView;
import de.braretix.onx.common.presentation.client.ui.components.InlineEditView;
import de.braretix.onx.common.presentation.client.ui.components.InlinePersonSuggestView;
import de.braretix.onx.common.presentation.client.ui.components.MultipleOptionsInlineEditView;
import de.braretix.onx.common.presentation.client.ui.components.SingleValueInlineEditView;
import de.braretix.onx.common.presentation.client.ui.components.SingleValueInlineEditViewImpl;
import de.braretix.onx.common.presentation.client.ui.editor.ButtonBarView;
import de.braretix.onx.common.presentation.client.ui.editor.EditorClientFactory;
import de.braretix.onx.common.presentation.client.ui.editor.EditorPreloader;
import de.braretix.onx.common.presentation.client.ui.editor.InlineEditorView;
import de.braretix.onx.common.presentation.client.ui.editor.JustEditorPluginHandler;
import de.braretix.onx.common.presentation.client.ui.editor.LockManager;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.searchnew.shared.model.PersonSuggest;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class EditorClientFactoryImpl implements EditorClientFactory {

	/**
	 * Null until lockManager() first runs, which is why the null warning is suppressed.
	 */
	@SuppressWarnings("null")
	private LockManager _lockManager;

	private final ClientFactory _clientFactory;

	/**
	 * Null until getEditorPreloader() first runs, then reused, so only one hidden editor is ever
	 * preloaded through this factory.
	 */
	@SuppressWarnings("null")
	private EditorPreloader _editorPreloader;

	/**
	 * Instantiates a new editor client factory impl.
	 *
	 * @param clientFactory the client factory
	 */
	public EditorClientFactoryImpl(final ClientFactory clientFactory) {
		_clientFactory = clientFactory;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public InlineEditorView getInlineEditorView(final InlineEditorView.Presenter presenter, final GlobalId parentId, final boolean editable,
			final boolean notificationsOptionEnabled) {
		// Each call builds a new plugin handler through getEditorPluginHandler, so views for
		// different parents never share one.
		return new InlineEditorViewImpl(_clientFactory.eventManager(), getEditorPluginHandler(parentId), presenter, editable, notificationsOptionEnabled);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public JustEditorPluginHandler getEditorPluginHandler(final GlobalId parentId) {
		return new JustEditorPluginHandlerImpl(_clientFactory, parentId);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public EditorPreloader getEditorPreloader() {
		// On the first call this builds an editor view with the no-op plugin handler and
		// presenter, not editable and without notifications, because that editor is only loaded
		// and never edited. Later calls return the same preloader, whose own state keeps the load
		// from running twice.
		if (_editorPreloader == null) {
			_editorPreloader = new EditorPreloaderImpl(new InlineEditorViewImpl(_clientFactory.eventManager(), EmptyJustEditorPluginHandler.INSTANCE, EmptyInlineEditorPresenter.INSTANCE, false,
					false));
		}
		return _editorPreloader;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public LockManager lockManager() {
		// One manager per factory is required. If each call made a new one, two components asking
		// for the lock would both be granted it, because each manager starts unlocked.
		if (_lockManager == null) {
			_lockManager = new LockManager(_clientFactory.clientLogger());
		}
		return _lockManager;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ButtonBarView getButtonBarView(final ButtonBarView.Presenter presenter) {
		return new ButtonBarViewImpl(presenter);
	}

	@Override
	public SingleValueInlineEditView<String> getEntityTitleInlineEditView(final InlineEditView.Presenter presenter) {
		// true shows the inline edit buttons for the entity title. The section heading view below
		// passes false and so is built without them.
		return new SingleValueInlineEditViewImpl(presenter, true);
	}

	@Override
	public SingleValueInlineEditView<String> getReadOnlyView() {
		// The same read-only class serves both the single-string and the multiple-options
		// read-only views, with a new instance on every call.
		return new InlineEditReadOnlyEditView();
	}

	@Override
	public MultipleOptionsInlineEditView getMultiOptionsReadOnlyView() {
		return new InlineEditReadOnlyEditView();
	}

	@Override
	public SingleValueInlineEditView<PersonSuggest> getTaskAssignmentView(final InlineEditView.Presenter presenter, final String unassignedLabel) {
		// The label for the unassigned case is passed straight to the person suggest view together
		// with the presenter.
		return new InlinePersonSuggestView(presenter, unassignedLabel);
	}

	@Override
	public SingleValueInlineEditView<String> getMultiWikiSectionHeadingView(final InlineEditView.Presenter presenter) {
		return new SingleValueInlineEditViewImpl(presenter, false);
	}

	@Override
	public MultipleOptionsInlineEditView getMultiWikiSectionVisibilitiesView(final InlineEditView.Presenter presenter) {
		return new CheckboxListInlineEditView(presenter, false);
	}
}
