/*
 * A GWT timer that, whenever it fires, sends the inline editor's current content to the mediator
 * as a backup of the given wiki editor. setInlineEditor must be called first; until then run does
 * nothing. Failures are only logged, so the user never sees that a backup was lost.
 */
package de.braretix.onx.wikieditor.presentation.client.ui;

import com.ellebex.toro.util.client.LoggingUtil;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.rpc.AsyncCallback;

import de.braretix.onx.common.presentation.client.ui.editor.InlineEditorView;
import de.braretix.onx.wikieditor.presentation.client.WikiEditorMediatorInterface;
import de.braretix.onx.wikieditor.shared.model.WikiEditor;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Saves a backup version in a {@link Timer}.
 *
 */
@ParametersAreNonnullByDefault
public class AutomaticBackupSaver extends Timer implements WikiEditorPresenter.BackupTimer {

    final WikiEditor _wikiEditor;

    final WikiEditorMediatorInterface _mediator;

    private InlineEditorView _inlineEditor;

    AutomaticBackupSaver(final WikiEditor wikiEditor, final WikiEditorMediatorInterface mediator) {
        _wikiEditor = wikiEditor;
        _mediator = mediator;

    }

    @Override
    public void setInlineEditor(InlineEditorView inlineEditor) {
      _inlineEditor = inlineEditor;
    }

    @Override
    public void run() {
        // Without an editor view there is no content to save, so this tick is skipped.
        if (_inlineEditor == null) {
          return;
        }
        _mediator.saveWikiBackup(_wikiEditor.getId(), _inlineEditor.getContent(), new AsyncCallback<Void>() {

            @Override
            public void onFailure(final Throwable caught) {
                LoggingUtil.error(this, "Couldn't save backup", caught);
            }

            @Override
            public void onSuccess(final Void result) {
                LoggingUtil.info(this, "Saved backup");
            }
        });
    }

}
