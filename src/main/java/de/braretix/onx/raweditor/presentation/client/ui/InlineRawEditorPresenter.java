/*
 * Drives an inline rich-text editor for one raw editor version. The constructor fills the view
 * with the stored text and, when the user may write, registers an edit link and a history-change
 * confirmation. Editing starts from the edit link or a content click, but only after a lock owned
 * by the editor type is taken. Saving sends the text to the raw editor service and stores the
 * cleaned HTML it returns, while cancelling shows the stored text again. Both paths end in
 * stopEditing, which frees the lock, and unloading frees it again and removes the edit link.
 */
package de.braretix.onx.raweditor.presentation.client.ui;

import com.ellebex.toro.client.event.GlobalEventBus;
import com.ellebex.toro.client.event.GlobalEventManager;
import com.ellebex.toro.client.mediator.HistoryManager;
import com.ellebex.toro.common.shared.util.UrlUtil;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.AcceptsOneWidget;

import de.braretix.onx.common.presentation.client.ui.PopupHelper;
import de.braretix.onx.common.presentation.client.ui.editor.EditorClientFactory;
import de.braretix.onx.common.presentation.client.ui.editor.InlineEditorView;
import de.braretix.onx.common.presentation.client.ui.editor.LockHandler;
import de.braretix.onx.common.presentation.client.ui.editor.LockOwner;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.common.shared.model.component.ComponentTypeVisitor;
import de.braretix.onx.common.shared.model.component.DefaultComponentTypeVisitor;
import de.braretix.onx.raweditor.presentation.shared.RawEditorControllerAsync;
import de.braretix.onx.raweditor.presentation.shared.RawInsertVersionResult;
import de.braretix.onx.raweditor.shared.i18n.RawEditorConstants;
import de.braretix.onx.raweditor.shared.model.RawEditorVersion;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class InlineRawEditorPresenter implements InlineEditorView.Presenter {
	/**
	 * Base position of the edit links; each raw editor type adds 0 to 3, so the four links sit at
	 * positions 3 to 6.
	 */
	private static final int RAW_EDITOR_EDIT_LINK_POS = 3;
	/**
	 * Picks the lock owner handed to the LockHandler for each of the four raw editor types; any
	 * other type throws IllegalArgumentException, which aborts construction of the presenter.
	 */
	private static final ComponentTypeVisitor<LockOwner> LOCK_OWNER_VISITOR = new DefaultComponentTypeVisitor<LockOwner>() {

		@Override
		protected  LockOwner visitDefault() {
			throw new IllegalArgumentException(); //consider removing the default method in DefaultComponentTypeVisitor
		}

		@Override
		public LockOwner visitRawEditor1() {
			return LockOwner.RAW_EDITOR_COMPONENT_1;
		}

		@Override
		public LockOwner visitRawEditor2() {
			return LockOwner.RAW_EDITOR_COMPONENT_2;
		}

		@Override
		public LockOwner visitRawEditor3() {
			return LockOwner.RAW_EDITOR_COMPONENT_3;
		}

		@Override
		public LockOwner visitRawEditor4() {
			return LockOwner.RAW_EDITOR_COMPONENT_4;
		}
	};
	private final RawEditorVersion _rawEditorVersion;
	private final InlineEditorView _view;
	private final RawEditorControllerAsync _mediator;
	private final PopupHelper _popupHelper;
	private final String _toolbar;
	private final String _locale;
	private final GlobalEventManager _globalEventManager;
	private final LockHandler _lockHandler;

	/**
	 * True from a successful lock in editText until stopEditing, so a second click or link call
	 * does not restart editing.
	 */
	private boolean _currentlyEditing;

	public InlineRawEditorPresenter(final EditorClientFactory clientFactory, final RawEditorVersion rawEditorVersion, final RawEditorControllerAsync mediator, final PopupHelper popupHelper, final String toolbar,
			final String locale, final HistoryManager historyManager, final GlobalEventManager globalEventManager, final RawEditorConstants i18n) {
		_currentlyEditing = false;
		_rawEditorVersion = rawEditorVersion;
		_mediator = mediator;
		_popupHelper = popupHelper;
		_toolbar = toolbar;
		_locale = locale;
		_globalEventManager = globalEventManager;
		_lockHandler = new LockHandler(clientFactory.lockManager(),_rawEditorVersion.getEditorType().accept(LOCK_OWNER_VISITOR));

		// Write permission decides whether the view is editable and whether the edit link and
		// confirmation are registered; editText checks it again before each edit.
		final boolean editable = _rawEditorVersion.getMay().contains(StaticAction.RAWEDITOR_WRITE);
		_view = clientFactory.getInlineEditorView(this, _rawEditorVersion.getRawEditorId(), editable, false);
		// Uploads from the editor go to a URL derived from the version's parent id.
		_view.setFilebrowserUploadUrl(UrlUtil.generateCKEditorUploadUrl(rawEditorVersion.getParentId()));
		_view.setContent(_rawEditorVersion.getText());

		if (editable) {
			// Registers an edit link keyed by the editor type's name whose callback starts
			// editing; the label and position come from the two visitors below, e.g. RAW_EDITOR3
			// gets editRawEditor3 at position 3 + 2 = 5, and an unknown type gets position 3.
			_globalEventManager.fireRenderWikiEditLink(_rawEditorVersion.getEditorType().getNameAndParam().getName(), new GlobalEventBus.Callback() {
				@Override
				public void call() {
					onEdit(true);
				}
			}, _rawEditorVersion.getEditorType().accept(new DefaultComponentTypeVisitor<String>() {
				@Override
				protected String visitDefault() {
					return "UNSUPPORTED RAW EDITOR TYPE";
				}

				@Override
				public String visitRawEditor1() {
					return i18n.editRawEditor1();
				}

				@Override
				public String visitRawEditor2() {
					return i18n.editRawEditor2();
				}

				@Override
				public String visitRawEditor3() {
					return i18n.editRawEditor3();
				}

				@Override
				public String visitRawEditor4() {
					return i18n.editRawEditor4();
				}
			}), RAW_EDITOR_EDIT_LINK_POS + _rawEditorVersion.getEditorType().accept(new DefaultComponentTypeVisitor<Integer>() {
				
				@Override
				protected Integer visitDefault() {
					return 0;
				}
				
				@Override
				public Integer visitRawEditor1() {
					return 0;
				}
				
				@Override
				public Integer visitRawEditor2() {
					return 1;
				}
				
				@Override
				public Integer visitRawEditor3() {
					return 2;
				}
				
				@Override
				public Integer visitRawEditor4() {
					return 3;
				}
			}));

			// A history change asks for confirmation only while the view reports unsaved changes.
			historyManager.confirmNextHistoryChange(new HistoryManager.ConfirmHistoryChangeCallback() {
				@Override
				public boolean confirmNeeded() {
					return _view.checkDirty();
				}
			});
		}
	}

	/**
	 * Ends a session after a save or a cancel: releases the lock, hides and disables the buttons,
	 * clears the dirty flag and shows the stored text, which is the cleaned HTML after a save and
	 * the old text after a cancel, then re-enables the edit link.
	 */
	private void stopEditing() {
		_lockHandler.freeLock();
		_view.showButtons(false);
		_view.setSaveButtonEnabled(false);
		_view.setDirty(false);
		_view.stopInlineEditing(_rawEditorVersion.getText());
		_currentlyEditing = false;
		_globalEventManager.fireActivateWikiEditLink();
	}

	/**
	 * Does nothing when already editing or without write permission, and also when the lock cannot
	 * be taken. The view is reset to the stored text before editing, so leftover view content is
	 * replaced, and the callback, which may be null, goes to startInlineEditing.
	 */
	private void editText(@Nullable final Runnable callback) {
		if (!_currentlyEditing && _rawEditorVersion.getMay().contains(StaticAction.RAWEDITOR_WRITE)) {
			if (!_lockHandler.tryLock()) {
				return;
			}
			_currentlyEditing = true;
			_globalEventManager.fireDeactivateWikiEditLink();
			_view.showButtons(true);

			_view.setContent(_rawEditorVersion.getText());
			_view.setLanguage(_locale);
			_view.setToolbar(_toolbar);
			_view.startInlineEditing(callback);
		}
	}

	@Override
	public void onEdit(final boolean respectLock) {
		// The respectLock flag is not used; every start goes through the lock attempt in editText.
		editText(null);
	}

	@Override
	public void onSave(final boolean sendNotificationToSubscribers) {
		// The notification flag is not passed on to the service.
		final String text = _view.getContent();

		// On failure only an error popup appears, so editing continues with the lock still held
		// and the user's text kept in the view.
		_mediator.insertVersion(_rawEditorVersion.getRawEditorId(), text, new AsyncCallback<RawInsertVersionResult>() {
			@Override
			public void onSuccess(final RawInsertVersionResult result) {
				// The stored text is replaced before stopEditing, so the view then shows the
				// server's cleaned HTML.
				_rawEditorVersion.setText(result.getCleanedHtml());
				stopEditing();
			}

			@Override
			public void onFailure(final Throwable caught) {
				_popupHelper.showErrorPopup(caught);
			}
		});
	}

	@Override
	public void onCancel() {
		stopEditing();
	}

	@Override
	public void onContentClick(final boolean respectLock) {
		// Passes the view's focus method as the callback for startInlineEditing; respectLock is
		// not used here either.
		editText(_view::focus);
	}

	@Override
	public void onChange(final boolean dirty) {
		// Both the dirty marker and the save button follow the view's dirty state, so saving is
		// possible only with unsaved changes.
		_view.setDirty(dirty);
		_view.setSaveButtonEnabled(dirty);
	}

	/**
	 * Puts the view into the container; the component widget calls this right after construction.
	 */
	public void showIn(final AcceptsOneWidget container) {
		container.setWidget(_view);
	}

	@Override
	public void onUnload() {
		// Releases the lock and removes the edit link registered in the constructor, identified by
		// the editor type's name.
		_lockHandler.freeLock();
		_globalEventManager.fireRemoveWikiEditLink(_rawEditorVersion.getEditorType().getNameAndParam().getName());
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
