/*
 * Base presenter that remembers the last saved value of type T and drives a
 * SingleValueInlineEditView. The constructor gets the view from initView, so that call runs before
 * any subclass field initializers, and then shows the initial value as a label. save and blur both
 * read the view's current value, hand it to the abstract save(T) and return to label mode. cancel
 * puts _savedValue back into the view, clears the dirty mark and shows the label.
 */
package de.braretix.onx.common.presentation.client.ui.components;

import com.google.gwt.user.client.ui.IsWidget;

import de.braretix.onx.common.presentation.client.ui.editor.EditorClientFactory;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public abstract class AbstractSingleValueInlineEditPresenter<T> implements InlineEditView.Presenter {

    protected final SingleValueInlineEditView<T> _view;
    /**
     * cancel reverts to this value, so unless a subclass's save(T) updates it, cancel restores the
     * constructor's initial value.
     */
    protected T _savedValue;

    public AbstractSingleValueInlineEditPresenter(final EditorClientFactory editorFactory, @Nullable final T initialValue,
                                                  final boolean mayEdit) {
        this._view = initView(editorFactory, mayEdit);
        this._savedValue = initialValue;
        this._view.setValue(initialValue);
        this._view.showLabel();
    }

    /**
     * Create and return the view to display.
     * @param editorFactory the UI editor client factory
     * @param mayEdit false, when the user does not have EDIT rights
     * @return the view associated with this presenter.
     */
    @Nonnull
    protected abstract SingleValueInlineEditView<T> initView(EditorClientFactory editorFactory, boolean mayEdit);

    @Override
    public void cancel() {
        this._view.setValue(_savedValue);
        this._view.marksAsDirty(false);
        this._view.showLabel();
    }

    @Override
    public void edit() {
        this._view.showEditor();
    }

    @Override
    public void save() {
        save(this._view.getValue());
        this._view.showLabel();
    }

    @Override
    public void blur() {
        // Losing focus commits the edit exactly like an explicit save.
        save();
    }

    @Nonnull
    public IsWidget getView() {
        return this._view;
    }

    protected abstract void save(@Nullable final T value);
}
