/*
 * Inline editor for a section headline that leaves locking and persisting to its EditHandler. edit
 * opens the editor only once onEdit grants the lock, and save just leaves the field and reports
 * the change, since the value is persisted with the whole wiki. Dirtiness is measured against
 * _savedValue, which setHeadline resets.
 */
package de.braretix.onx.multiwiki.presentation.client.ui.presenters;

import com.google.common.base.Objects;
import com.google.common.base.Strings;
import com.google.gwt.user.client.ui.AcceptsOneWidget;

import de.braretix.onx.common.presentation.client.ui.components.AbstractSingleValueInlineEditPresenter;
import de.braretix.onx.common.presentation.client.ui.components.SingleValueInlineEditView;
import de.braretix.onx.common.presentation.client.ui.editor.EditorClientFactory;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class MultiWikiSectionHeadlinePresenter extends AbstractSingleValueInlineEditPresenter<String>
{
    private final MultiWikiEditorPresenter.EditHandler _editHandler;

    public MultiWikiSectionHeadlinePresenter(final EditorClientFactory editorFactory,
                                             final String initialValue,
                                             final boolean mayEdit,
                                             final MultiWikiEditorPresenter.EditHandler editHandler) {
        super(editorFactory, initialValue, mayEdit);
        _editHandler = editHandler;
    }

    @Override
    protected SingleValueInlineEditView<String> initView(final EditorClientFactory editorFactory,
                                                         final boolean mayEdit) {
        return mayEdit ? editorFactory.getMultiWikiSectionHeadingView(this) : editorFactory.getReadOnlyView();
    }

    @Override
    public void edit() {
        // onEdit returns false when the lock cannot be taken, and the headline then stays
        // read-only.
        if(_editHandler.onEdit(null)) {
            super.edit();
        }
    }

    @Override
    public void save() {
        blur();
    }

    @Override
    protected void save(final String value) {
        // done by _editHandler
    }

    public boolean isDirty() {
        // A null view value counts as empty, so a saved "" against an empty field is not dirty.
        return !Objects.equal(_savedValue, getValue());
    }

    @Nonnull
    public String getValue() {
        return Strings.nullToEmpty(_view.getValue());
    }

    @Override
    public void blur() {
        // Marks the field dirty or clean and shows the label before the handler recomputes
        // dirtiness for the whole wiki.
        handleChange();
        _editHandler.onChange();
    }

    private void handleChange() {
        final boolean isDirty = isDirty();
        _view.marksAsDirty(isDirty);
        _view.showLabel();
    }

    public void showIn(final AcceptsOneWidget parent) {
        parent.setWidget(_view);
    }

    public void setHeadline(final String headline) {
        // Unchanged values are ignored. Otherwise the new headline becomes the baseline and is
        // shown, which clears the dirty mark. headline must not be null, because equals is called
        // on it.
        if(headline.equals(_savedValue)) {
            return;
        }
        _savedValue = headline;
        _view.setValue(headline);
        handleChange();
    }
}
