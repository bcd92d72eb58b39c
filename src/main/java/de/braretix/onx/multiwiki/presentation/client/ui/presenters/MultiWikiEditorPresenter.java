/*
 * Connects an inline editor view to an external EditHandler and keeps the last set content in a
 * field. Content clicks are passed to the handler together with a callback that focuses the view.
 * startEditing shows a wait indicator until the view reports that inline editing has started.
 * Change notifications update the view's dirty flag and then notify the handler. getContent reads
 * from the view only while it reports unsaved changes. onCancel hands the stored text back to the
 * view.
 */
package de.braretix.onx.multiwiki.presentation.client.ui.presenters;

import com.ellebex.toro.common.shared.util.UrlUtil;
import com.google.gwt.user.client.ui.AcceptsOneWidget;

import de.braretix.onx.common.presentation.client.ui.editor.EditorClientFactory;
import de.braretix.onx.common.presentation.client.ui.editor.EditorPreloader;
import de.braretix.onx.common.presentation.client.ui.editor.InlineEditorView;
import de.braretix.onx.container.shared.model.GlobalId;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class MultiWikiEditorPresenter implements InlineEditorView.Presenter {

  private final InlineEditorView _view;

  /**
   * Holds the text from the latest setContent call. onCancel passes it back to the view, and
   * getContent returns it while the view is not dirty.
   */
  private String _content;

  private final EditHandler _editHandler;

  private final EditorPreloader _editorPreloader;

  public MultiWikiEditorPresenter(final EditorClientFactory editorFactory,
      final GlobalId parentId, final String content, final String toolbar,
      final EditHandler editHandler, final boolean editable) {
    _editHandler = editHandler;
    _view = editorFactory.getInlineEditorView(this, parentId, editable, true);
    _view.setToolbar(toolbar);
    _view.setFilebrowserUploadUrl(UrlUtil.generateCKEditorUploadUrl(parentId));
    // This call needs _view, so it must run after the view is obtained above.
    setContent(content);
    _editorPreloader = editorFactory.getEditorPreloader();
  }

  public void setEditable(final boolean editable) {
    _view.setEditable(editable);

    // preload ckeditor if possible
    if (editable) {
      // The preload is only requested when editing is turned on. Turning it off only updates the
      // view.
      _editorPreloader.preloadCKEditor();
    }
  }

  @Override
  public void onEdit(final boolean respectLock) {

  }

  @Override
  public void onSave(final boolean sendNotificationToSubscribers) {

  }

  @Override
  public void onCancel() {
    // The dirty flag is cleared first, then the view stops editing with the stored content rather
    // than its edited text.
    _view.setDirty(false);
    _view.stopInlineEditing(_content);
  }

  @Override
  public void onContentClick(final boolean respectLock) {
    // The handler receives a focus callback for the view. Whether and when it runs is up to the
    // handler.
    _editHandler.onEdit(_view::focus);
  }


  public void startEditing(@Nullable final Runnable callback) {
    _view.setWaitIndicatorVisibility(true);
    // The indicator is hidden only inside the completion callback, so it stays visible until the
    // view signals that editing has started. A null callback just skips the extra step.
    _view.startInlineEditing(() -> {
      _view.setWaitIndicatorVisibility(false);
      if (callback != null) {
        callback.run();
      }
    });
  }

  @Override
  public void onChange(final boolean dirty) {
    _view.setDirty(dirty);
    _editHandler.onChange();
  }

  public void showIn(final AcceptsOneWidget container) {
    container.setWidget(_view);
  }

  @Override
  public void onUnload() {
  }

  @Nonnull
  public String getContent() {
    // For example, if the stored content is "a" and the user typed "ab", a dirty view makes this
    // return "ab". Otherwise it returns "a".
    return isDirty() ? _view.getContent() : _content;
  }

  public boolean isDirty() {
    return _view.checkDirty();
  }

  public void setContent(final String content) {
    _content = content;
    _view.setContent(_content);
  }

  @Override
  public boolean clearOnUnload() {
    return _editHandler.clearOnUnload();
  }

  @Override
  public boolean resetOnLoad() {
    return _editHandler.resetOnLoad();
  }

  public void focus() {
    _view.focus();
  }

  @ParametersAreNonnullByDefault
  public interface EditHandler {

    boolean onEdit(@Nullable Runnable callback);

    void onChange();

    boolean resetOnLoad();

    boolean clearOnUnload();

  }

}
